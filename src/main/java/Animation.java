/**
 * Holds an animation as an array of frames plus a separate frame count.
 */
public final class Animation {
   public int frameCount;
   public Frame[] frames;
}
