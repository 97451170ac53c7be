public final class ImageData {
   public byte[] data;

   public ImageData() {
      new SyncVector();
      new SyncVector();
   }
}
