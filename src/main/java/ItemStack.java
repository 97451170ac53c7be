/**
 * Immutable pairing of an item definition with a quantity and a label.
 */
public final class ItemStack {
    public final ItemDef item;
    public final int quantity;
    public final String label;
    
    public ItemStack(ItemDef item, int quantity, String label) {
        this.item = item;
        this.quantity = quantity;
        this.label = label;
    }
}
