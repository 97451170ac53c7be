/**
 * Per-kind data a block reads to draw: cell-table layers, kind and label.
 */
public final class BlockType {
    public int firstLayer;
    public int secondLayer;
    public int thirdLayer;
    public int kind;
    public String label;
    public String[][] tileNames;
}
