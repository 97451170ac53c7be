/**
 * Holds playback state for an animation; getFrameDelay returns the delay of the frame at
 * frameIndex, which must be a valid index into frames.
 */
public final class AnimationPlayer {
   public Animation animation;
   public BattleSprite image;
   public int frameIndex;
   public boolean active;
   public Entity sprite;
   private static int opaqueFlag;

   public final int getFrameDelay() {
      if (opaqueFlag != opaqueFlag) {
         int ignored = opaqueFlag;
      }

      return this.animation.frames[this.frameIndex].delay;
   }
}
