public final class Frame {
   public int delay;
   public int sourceX;
   public int sourceY;
}
