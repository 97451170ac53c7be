/*
 * Makes five Vector mutators and elementAt synchronized on the vector itself, so calls to these
 * methods from different threads run one at a time. Each one delegates directly to Vector.
 */
import java.util.Vector;

public final class SyncVector extends Vector {
    private static int opaqueFlag;

    @Override
    public final synchronized void removeAllElements() {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }
        super.removeAllElements();
    }

    @Override
    public final synchronized void addElement(Object element) {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }
        super.addElement(element);
    }

    @Override
    public final synchronized boolean removeElement(Object element) {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }
        // Removes only the first element equal to the argument and reports whether one was found.
        return super.removeElement(element);
    }

    @Override
    public final synchronized void removeElementAt(int index) {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }
        super.removeElementAt(index);
    }

    @Override
    public final synchronized Object elementAt(int index) {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }
        // Reads are ordered with the synchronized writes; an index out of range still throws from
        // Vector.
        return super.elementAt(index);
    }

    @Override
    public final synchronized void insertElementAt(Object element, int index) {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }
        super.insertElementAt(element, index);
    }
}
