/**
 * Pairs a string with one byte code, both public and set by the constructor.
 */
public final class TaggedValue {

    public String text;
    public byte code;

    public TaggedValue(String t, byte b) {
        text = t;
        code = b;
    }
}
