public final class Cell {

    public short tileCount;
    public byte tileW;
    public byte tileH;
}
