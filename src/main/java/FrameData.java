/**
 * Plain mutable holder for a frame's source size, offsets and frame count.
 */
public final class FrameData {
    public int sourceWidth;
    public int sourceHeight;
    public int offsetX;
    public int offsetY;
    public int frameCount;
}
