public final class Point3 {
    public int z;
    public int x;
    public int y;

    public Point3(int x, int y, int z, int i) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Point3(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
