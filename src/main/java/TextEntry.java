public final class TextEntry {

  public byte kind;

  public byte flags;

  public int index;

  public String text;
}
