// One entry of the first list that PacketSender.sendSelection sends (the monsters picked for
// an attack): the server knows it by a one-byte number.
public class SelectionRow {
    public int rowCount;
}
