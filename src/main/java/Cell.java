/**
 * Holds a short id plus two signed byte offsets, each from -128 to 127.
 */
public final class Cell {

    public short id;
    public byte offsetX;
    public byte offsetY;
}
