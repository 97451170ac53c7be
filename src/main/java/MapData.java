public final class MapData {
    public Blueprint[] tiles;
    public int count;
    public String name;
}
