// The travel target the user picks for RouteTask: a map id (-1 while none is picked) and the
// zones of that map (null: no zone picked). RouteTask reads it when it starts and clears it
// when it arrives.
public final class Route {
    public static int targetMap = -1;
    public static int[] targetZones;

    public static void clear() {
        targetMap = -1;
        targetZones = null;
    }
}
