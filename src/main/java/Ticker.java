import java.util.Random;

public class Ticker implements Runnable {
    private static String texts[];
    private static String decodeText(byte[] enc) {
        int ks_len = 16, enc_len = enc.length;
        int p_len = enc_len - 2;

        byte[] payload = new byte[p_len];
        byte ks[] =  new byte[] {
        };

        for (int i = 0; i < p_len; i++) {
            int decVal = (enc[i] & 0xFF) ^ ((i * 13) & 0xFF);
            decVal ^= (ks[(i * 7 + 3) & (ks_len - 1)] & 0xFF);
            decVal -= (ks[i & (ks_len - 1)] & 0xFF);

            payload[i] = (byte) (decVal & 0xFF);
        }

        int sum = 0;
        for (int i = 0; i < p_len; i++) {
            sum = (sum * 31 + (payload[i] & 0xFF)) & 0xFFFF;
        }

        int expCs = ((enc[p_len] & 0xFF) << 8) | (enc[p_len + 1] & 0xFF);

        if (sum != expCs) {
            return "";
        }

        try {
            return new String(payload, 0, p_len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static int ints[];
    private static void initIntTable() {
        String s = intTableText();

        int enc[] = new int[s.length() / 4];

        for (int i = 0; i < enc.length; i++) {
            int b0 = s.charAt(i * 4), b1 = s.charAt(i * 4 + 1), b2 = s.charAt(i * 4 + 2), b3 = s.charAt(i * 4 + 3);

            enc[i] = b0 << 24 | b1 << 16 | b2 << 8 | b3;
        }

        ints = enc;
    }
    private static String intTableText() {
        byte[] enc = new byte[] {
        };
        return decodeText(enc);
    }

    static {
        initTexts();
        initIntTable();
    }

    private static void initTexts() {
        texts = new String[] {wrongMapText()};
    }
    private static String wrongMapText() {
        byte[] enc = new byte[] {
        };
        return decodeText(enc);
    }

    public static long delayMs = 10L; 
    public static int counter; 

    private int loopCount;
    static {
        new Random();
    }
    
    Ticker(int loopCount) {
        this.loopCount = loopCount;
    }

    public final void run() {
        if (MapRenderer.bonusValue != ints[0]) {
            World.log(texts[0]);
            World.log("0");
            return;
        }

        int i = ints[1];
        World.openMenu(ints[2], ints[1], ints[1]);
        do {
            i++;

            PacketSender.getInstance().sendBlankW();
            GameState2.processFrame();

            try {
                Thread.sleep(Ticker.delayMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (i <= loopCount);
    }
}
