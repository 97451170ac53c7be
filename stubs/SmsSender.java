// Stand-in for the text-message (SMS) sending that GameUtil.showAlert starts through
// BackgroundTasks.startThread: MicroEmulator here has no messaging API and there is no phone
// network to bill a message, so no message is sent and every send ends as failed (onFailed),
// as an unpaid purchase would.
final class SmsSender implements Runnable {
    private final String destination;
    private final MenuItem onFailed;

    SmsSender(String address, String text, String destination, MenuItem onSent, MenuItem onFailed) {
        this.destination = destination;
        this.onFailed = onFailed;
    }

    public void run() {
        System.out.println("SMS to " + destination + " not sent: no messaging here");
        if (onFailed != null) {
            onFailed.fireAction();
        }
    }
}
