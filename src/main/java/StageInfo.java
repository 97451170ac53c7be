/**
 * Stage description: kind code, "#" name template, formatted flag and depth.
 */
public final class StageInfo {
    public int kind;
    public String baseName;
    public int formatted;
    public int depth;
}
