import javax.microedition.lcdui.Image;

// Images drawn by the world's effects: the sprite sheet of a homing shot, one frame per direction
// (HomingShot). Its image name is not in the first commit, so it is loaded nowhere yet.
public final class ImageBank {
    public static Image shotSheet;
}
