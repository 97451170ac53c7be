/**
 * Pairs a start and an end SyncVector in two public, mutable fields.
 */
public final class CellPair {

    public SyncVector start;
    public SyncVector end;

    public CellPair(SyncVector s, SyncVector e) {
        start = s;
        end = e;
    }
}
