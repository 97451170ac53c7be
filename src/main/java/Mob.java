// A monster on the map (an element of World.units). The server knows it by its one-byte number,
// rowCount, which the attack request sends (PacketSender.sendSelection).
public class Mob extends SelectionRow {
    // position on the map
    public int x;
    public int y;
    // the size of its sprite, which a target marker (Sprite) aims at
    public int halfWidth;
    public int halfHeight;
    // hit points and their maximum
    public int hp;
    public int bufferLimit;
    // its kind and the variant of that kind (0: the plain one)
    public int level;
    public int variant;
    // its state on the map (0: gone)
    public int status;
    public boolean visible;
    // the states the skills check: already under an effect, open to a debuff, open to a hit
    public boolean affected;
    public boolean vulnerable;
    public boolean exposed;
}
