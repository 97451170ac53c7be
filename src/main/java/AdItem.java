// One advert of AdManager: an item the player sells or buys, under a short label that players
// name it by. It sells countA of the item for amount, and buys valueB of it for valueA.
public final class AdItem {
    public String label;
    public ItemDef item;
    public int countA;
    public int amount;
    public int valueA;
    public int valueB;

    // A new advert for the item under the label, or null without an item or a label.
    public static AdItem create(ItemDef item, String label) {
        if (item == null || label == null || label.length() == 0) {
            return null;
        }
        AdItem adItem = new AdItem();
        adItem.item = item;
        adItem.label = label;
        return adItem;
    }

    // True when the advert sells the item.
    public boolean isEnabled() {
        return countA > 0 && amount > 0;
    }

    // True when the advert buys the item.
    public boolean isActive() {
        return valueB > 0 && valueA > 0;
    }

    // How many of the item the player holds.
    public String countText() {
        return String.valueOf(Entity.countByType(item.id));
    }

    // The same count, on the line of an advert that only buys.
    public String extraText() {
        return countText();
    }
}
