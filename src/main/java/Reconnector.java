public final class Reconnector implements Runnable {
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

    static {
        initTexts();
    }

    private static void initTexts() {
        texts = new String[] {authExtraText()};
    }
    private static String authExtraText() {
        byte[] enc = new byte[] {
        };
        return decodeText(enc);
    }

    private ServerConnection owner;

    Reconnector(ServerConnection srv) {
        owner = srv;
    }

    public final void run() {
        for (;;) {
            try {
                GameState2.resetForReconnect();
                owner.close();
                Thread.sleep(5000L);
                owner.connect(ServerConnection.connectHost, ServerConnection.port);
                GameMidlet.selectedLevel = ServerConnection.protocol;
                PacketSender.getInstance().sendAuthStrings(
                    SaveSlotScreen.savedName, SaveSlotScreen.savedCode, texts[0]
                );
                ServerConnection.waitFor(15000L);
                PacketSender.getInstance().sendStringP(LevelSelect.currentLevel);
                ServerConnection.waitFor(5000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!ServerConnection.reconnecting || GameState2.currentScreen == World.mainScreen) {
                break;
            }
        }
    }
}
