// Set when a send that MonitorGate.awaitHostReady() waits for is cancelled; the wait then
// clears it and reports failure.
public final class ArmySendState {
    public static boolean cancelled;
}
