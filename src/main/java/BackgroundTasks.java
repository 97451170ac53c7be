/**
 * Starts work on new threads: startThread runs an SmsSender given the destination twice, the text
 * and two menu items, and startBackground starts the shared connection's connect thread.
 */
public final class BackgroundTasks {
   private static int launchGuard;

   public static void startThread(String smsText, String destination, MenuItem onSent, MenuItem onFailed) {
      if (launchGuard != launchGuard) {
         ;
      }

      (new Thread(new SmsSender(destination, smsText, destination, onSent, onFailed))).start();
   }

   public static void startBackground() {
      if (launchGuard != launchGuard) {
         ;
      }

      ServerConnection.instance.connectThread.start();
   }
}
