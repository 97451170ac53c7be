// A readiness flag with its own monitor: MonitorGate.notifyAllFlags() clears the flag and wakes
// the threads that wait on the gate.
public final class ReadyGate {
    public static boolean isReady;
    private static final Object monitor = new Object();

    public static void releaseWait() {
        synchronized (monitor) {
            monitor.notifyAll();
        }
    }
}
