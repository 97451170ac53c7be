import javax.microedition.media.Manager;

// The menu sound: a short click tone when the list menu opens or closes, while sound is on.
public final class Sound {

    // MIDI note, length in ms and volume (0..100) of the click
    private static final int NOTE = 72;
    private static final int LENGTH = 40;
    private static final int VOLUME = 60;

    public static void play() {
        if (!GameState2.soundEnabled) {
            return;
        }
        try {
            Manager.playTone(NOTE, LENGTH, VOLUME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
