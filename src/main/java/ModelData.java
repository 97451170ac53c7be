/**
 * Holds five public arrays, each null until a caller assigns it.
 */
public final class ModelData {

    public short[] positions;
    public byte[] normals;
    public short[] indices;
    public byte[] colors;
    public byte[] flags;
}
