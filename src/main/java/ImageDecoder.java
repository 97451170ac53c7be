import javax.microedition.lcdui.Image;

// Turns image bytes (PNG, as saved in RMS or received from the server) into an Image.
// No bytes, or bytes that are not an image, give null, and the caller asks the server again.
public final class ImageDecoder {

    public static Image createImage(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return Image.createImage(data, 0, data.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static Image decode(byte[] data) {
        return createImage(data);
    }

    public static Image decodeImage(byte[] data) {
        return createImage(data);
    }
}
