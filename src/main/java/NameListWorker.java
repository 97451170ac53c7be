public class NameListWorker implements Runnable {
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
        texts = new String[] {stoppedText(), invalidPrefixText(), invalidSuffixText(), finishedText()};
    }
    private static String stoppedText() {
        byte[] enc = new byte[] {
        };
        return decodeText(enc);
    }
    private static String invalidPrefixText() {
        byte[] enc = new byte[] {
        };
        return decodeText(enc);
    }
    private static String invalidSuffixText() {
        byte[] enc = new byte[] {
        };
        return decodeText(enc);
    }
    private static String finishedText() {
        byte[] enc = new byte[] {
        };
        return decodeText(enc);
    }

    public void run() {
        String name;
        String label;
        int power;
        String powerStr;
        SyncVector nameList = RecordStore2.listEntries();
        for (int i = ints[0]; i < nameList.size(); i++) {
            if (!GameController.flagged) {
                World.log(texts[0]);
                return;
            }

            label = (String)nameList.elementAt(i);
            name = label.substring(label.indexOf(".") + ints[1]).trim();
            if (World.isNameValid(name)) {
                if ((power = RecordStore2.getValue(name)) == ints[2]) {
                    power = GameUtil.randomRange(ints[3], ints[4]);
                }
                
                TabManager.getInstance().putTabEntry(name, Entity.getInstance().label, String.valueOf(powerStr = String.valueOf(power)));
                PacketSender.getInstance().sendTwoStrings(name, powerStr);
                GameController.travelToWorld(name);
            } 
            else {
                World.log(texts[1] + name + texts[2]);
            }
        }

        World.log(texts[3]);
        GameController.flagged  = ints[0] != 0;
    }
}
