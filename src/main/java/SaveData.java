/**
 * Save record of profile, points, score, turns and a title that starts empty.
 */
public final class SaveData {
    public Building profile;
    public int points;
    public int score;
    public int turns;
    public String title = "";
}
