/*
 * Is the game's single full-screen canvas. getInstance creates it once, and setEngine must attach
 * a Screen2 before events or run use it. After that, key, pointer and paint callbacks are
 * forwarded to that screen. On construction it picks a pixel scale from the screen area, stores it
 * in ScaledGraphics.scale and works out a smaller logical view size. Pointer coordinates are
 * divided by that scale before they are forwarded. run loops calling screen.update and sleeps to
 * pad each frame to GameController.fadeLevel milliseconds, until running becomes false.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Target of every forwarded event; setEngine assigns it.
     */
    public Screen2 screen;
    /**
     * Ratio of device pixels to logical pixels; it starts at a table value and the constructor may
     * replace it.
     */
    private int scale = numbers[0];
    private static int opaqueFlag;
    /**
     * Logical height, set only when the constructor picks one of the two larger scales.
     */
    private int scaledHeight;
    private static int[] numbers;
    private static String encodedText;
    /**
     * Created on the first call to getInstance.
     */
    public static GameCanvas instance;
    /**
     * Logical width, set under the same conditions as scaledHeight.
     */
    private int scaledWidth;
    /**
     * Set from the table when the class loads; when true, the constructor skips choosing a scale.
     */
    private static boolean scalingEnabled;
    /**
     * Keeps run looping; run sets it when it starts, and once it is false the loop ends after the
     * current frame.
     */
    public static boolean running;

    static {
        // The table is unpacked from the decoded text, so the text is decoded first.
        initEncodedText();
        initNumbers();
        scalingEnabled = numbers[0] != 0;
    }

    public GameCanvas() {
        setFullScreenMode(numbers[0] != 0);
        ScaledGraphics.scale = numbers[0];
        if (!scalingEnabled) {
            // Larger screens get larger scales. An area above the first threshold takes one
            // factor, an area above the second takes another, and anything else keeps the base
            // scale. Logical size is the device size divided by the scale plus table padding; for
            // example, with scale 2 and padding 1, a width of 480 gives 241.
            if (getWidth() * getHeight() > numbers[1]) {
                ScaledGraphics.scale = scale = numbers[2];
                scaledWidth = getWidth() / scale + numbers[3];
                scaledHeight = getHeight() / scale + numbers[3];
            } else if (getWidth() * getHeight() > numbers[4]) {
                ScaledGraphics.scale = scale = numbers[5];
                scaledWidth = getWidth() / scale + numbers[3];
                scaledHeight = getHeight() / scale + numbers[3];
            } else {
                // Here the scaled sizes stay unset, and the getters return the real size whenever
                // the scale equals the base value.
                ScaledGraphics.scale = scale = numbers[0];
            }
        }
    }

    protected final void keyReleased(int keyCode) {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }
        screen.keyReleased(keyCode);
    }

    protected final void pointerPressed(int x, int y) {
        int i = opaqueFlag;
        // Integer division brings device pixels down to logical ones, so a touch at x = 301 with
        // scale 2 reaches the screen as 150.
        x /= scale;
        y /= scale;
        if (i != opaqueFlag) {
            opaqueFlag = i;
        }
        screen.pointerPressed(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        int i = opaqueFlag;
        x /= scale;
        y /= scale;
        if (i != opaqueFlag) {
            opaqueFlag = i;
        }
        screen.pointerReleased(x, y);
    }

    private static void initNumbers() {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }
        String str = encodedText;
        int count = str.length() / 4;
        numbers = new int[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = (str.charAt(i * 4) << 24) | (str.charAt((i * 4) + 1) << 16) | (str.charAt((i * 4) + 2) << 8) | str.charAt((i * 4) + 3);
        }
    }

    public final void setEngine(Screen2 engine) {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }
        screen = engine;
    }

    /**
     * Uses the same byte transform and 16-bit checksum check as DialogBox2, and returns an empty
     * string on a mismatch.
     */
    private static String decodeString(byte[] coded) {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }
        int len = coded.length - 2;
        byte[] decoded = new byte[len];
        byte[] salt = new byte[]{};
        for (int i = 0; i < len; i++) {
            decoded[i] = (byte) ((((coded[i] & 255) ^ ((i * 13) & 255)) ^ (salt[((i * 7) + 3) & 15] & 255)) - (salt[i & 15] & 255));
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = ((checksum * 31) + (decoded[i] & 255)) & 65535;
        }
        int stored = ((coded[len] & 255) << 8) | (coded[len + 1] & 255);
        if (checksum != stored) {
            return "";
        }
        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public final int getViewWidth() {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }
        // Real width at the base scale, otherwise the logical width from the constructor.
        return scale == numbers[0] ? getWidth() : scaledWidth;
    }

    @Override
    public final void run() {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }
        // Waits briefly before the first frame; an interrupt only cuts the wait short.
        try {
            Thread.sleep(10);
        } catch (InterruptedException interruptedException) {
        }
        running = numbers[0] != 0;
        while (running) {
            try {
                // Frames are padded to fadeLevel: if update took 30 ms and fadeLevel is 50, the
                // thread sleeps 20 ms, and a frame taking 50 ms or more still sleeps 1 ms.
                long startTime = System.currentTimeMillis();
                this.screen.update();
                long delay = System.currentTimeMillis() - startTime;
                try {
                    long sleepTime = delay < GameController.fadeLevel ? GameController.fadeLevel - delay : 1L;
                    Thread.sleep(sleepTime);
                } catch (InterruptedException interruptedException2) {
                }
            } catch (Exception e) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException interruptedException3) {
                    interruptedException3.printStackTrace();
                }
                e.printStackTrace();
            }
        }
    }

    public final int getViewHeight() {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }
        return scale == numbers[0] ? getHeight() : scaledHeight;
    }

    public static GameCanvas getInstance() {
        int i = opaqueFlag;
        // Creates the canvas on the first call and returns that same canvas on later calls.
        if (instance == null) {
            instance = new GameCanvas();
        }
        if (i != opaqueFlag) {
            opaqueFlag = i;
        }
        return instance;
    }

    protected final void keyPressed(int keyCode) {
        int i = opaqueFlag;
        this.screen.keyPressed(keyCode);
        if (i != opaqueFlag) {
            opaqueFlag = i;
        }
    }

    protected final void paint(Graphics g) {
        int i = opaqueFlag;
        this.screen.paint(g);
        if (i != opaqueFlag) {
            opaqueFlag = i;
        }
    }

    /**
     * Decodes the text that initNumbers turns into the constant table.
     */
    private static void initEncodedText() {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }
        encodedText = decodeString(new byte[]{(byte) 32, (byte) 1, (byte) -29, (byte) 13, (byte) 123, (byte) -109, (byte) 74, (byte) -26, (byte) -62, (byte) -9, (byte) -11, (byte) 44, (byte) 13, (byte) 106, (byte) 0, (byte) -56, (byte) -14, (byte) -47, (byte) 17, (byte) 102, (byte) 75, (byte) -94, (byte) -40, (byte) -14, (byte) -111, (byte) -123, (byte) 113});
    }

    protected final void pointerDragged(int x, int y) {
        int i = opaqueFlag;
        x /= scale;
        y /= scale;
        if (i != opaqueFlag) {
            opaqueFlag = i;
        }
        this.screen.pointerDragged(x, y);
    }
}
