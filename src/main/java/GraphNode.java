/**
 * Builds node graphs from a packet into static tables shared by every caller. loadTables clears
 * the tables, then reads a fixed sequence of sections from the stream. Each record becomes a
 * parent GraphNode whose children table holds child GraphNodes, keyed by the decimal string of a
 * short key. frameTable instead maps keys to int[][] rows. The static block must fill
 * numberConstants before any node is built, because the constructor and every loop bound read it.
 * Lookups must use the same String.valueOf(short) form, so key -5 is stored as "-5".
 */
public final class GraphNode {

    /**
     * Shared across all instances and rebuilt by loadTables. The six type tables hold GraphNode
     * parents, while frameTable holds int[][] values, so readers must cast according to the table.
     */
    public static SyncHashtable typeOneNodes, typeTwoNodes, typeThreeNodes, typeFourNodes, typeFiveNodes, typeSixNodes, frameTable;
    /**
     * Filled by loadTables from the section between the first three and the last three tables; its
     * entries are parents with no children.
     */
    private static SyncHashtable cachedNode;
    
    /**
     * Per-node child table, keyed by String.valueOf of each child's short key; each child is
     * itself a GraphNode whose own children table stays empty.
     */
    public SyncHashtable children = new SyncHashtable();
    public int value1;
    public int value2;
    public int state;
    
    private static String encodedText;
    private static int[] numberConstants;

    static {
        // initStrings must run first, because initNumberConstants parses the text it decodes.
        initStrings();
        initNumberConstants();
        
        typeOneNodes = new SyncHashtable();
        typeTwoNodes = new SyncHashtable();
        typeThreeNodes = new SyncHashtable();
        typeFourNodes = new SyncHashtable();
        typeFiveNodes = new SyncHashtable();
        typeSixNodes = new SyncHashtable();
        cachedNode = new SyncHashtable();
        frameTable = new SyncHashtable();
    }

    /**
     * Seeds value1 and state from the number table; value2 keeps the int default of 0 unless
     * loadTables sets it on a parent node.
     */
    public GraphNode() {
        value1 = numberConstants[0];
        state = numberConstants[0];
    }
    
    private static void initStrings() {
        encodedText = decodeString(new byte[] {});
    }

    // Each int is packed big-endian into four chars of the decoded text.
    private static void initNumberConstants() {
        String input = encodedText;
        // Characters beyond the last full group of four are dropped, and an empty text yields an
        // empty table; for example, chars 0x00 0x00 0x01 0x2C give 300.
        int count = input.length() / 4;
        numberConstants = new int[count];
        for (int i = 0; i < count; i++) {
            int value = (input.charAt(i * 4) << 24) |
                        (input.charAt(i * 4 + 1) << 16) |
                        (input.charAt(i * 4 + 2) << 8) |
                        (input.charAt(i * 4 + 3));
            numberConstants[i] = value;
        }
    }
    
    // Reverses the string obfuscation; the last two bytes hold a checksum, an empty string is returned on mismatch.
    private static String decodeString(byte[] enc) {
        // The final two bytes are reserved for the checksum, so only the bytes before them are
        // decoded.
        int len = enc.length - 2;
        byte[] data = new byte[len];
        
        byte[] key = {};

        // Each byte is undone in a fixed order: XOR with the low byte of i*13, XOR with one key
        // byte, then subtract another key byte and mask back to eight bits; the & 0xF masks keep
        // key indices within 0..15.
        for (int i = 0; i < len; i++) {
            int b = enc[i] & 0xFF;
            b ^= (i * 13) & 0xFF;
            b ^= key[(i * 7 + 3) & 0xF] & 0xFF;
            b -= key[i & 0xF] & 0xFF;
            data[i] = (byte) (b & 0xFF);
        }
        
        // Rolling hash over the decoded bytes, kept to 16 bits; for example, bytes 0x41 0x42 give
        // 65, then 65*31+66 = 2081.
        int h = 0;
        for (int i = 0; i < len; i++) {
            h = (h * 31 + (data[i] & 0xFF)) & 0xFFFF;
        }
        
        // The stored checksum is big-endian, with the high byte first and the low byte second.
        int expected = ((enc[len] & 0xFF) << 8) | (enc[len + 1] & 0xFF);
        if (h != expected) return "";
        
        try {
            return new String(data, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static void loadTables(Packet p) {
        try {
            // Every table except cachedNode is emptied before reading, so a load replaces earlier
            // contents; cachedNode is not cleared here, so its earlier entries remain.
            typeThreeNodes.clear();
            typeOneNodes.clear();
            typeTwoNodes.clear();
            typeSixNodes.clear();
            typeFourNodes.clear();
            typeFiveNodes.clear();
            frameTable.clear();

            // This one count governs all three of the following sections.
            int limit = p.getDataIn().readUnsignedByte();
            
            GraphNode node;
            GraphNode child;
            short childKey;
            short nodeKey;
            short nodeValue;
            
            // Record layout is a signed byte subLimit, a short key and a short value, then child
            // triples of three shorts each.
            for (int i = numberConstants[0]; i < limit; i++) {
                int subLimit = p.getDataIn().readByte();
                nodeKey = p.getDataIn().readShort();
                nodeValue = p.getDataIn().readShort();
                node = new GraphNode();
                node.value2 = nodeValue;
                
                // Each pass reads one child's three shorts while j grows by 3, so subLimit is
                // measured in the same units as j; a subLimit at or below the bound reads no
                // children.
                for (int j = numberConstants[0]; j < subLimit - numberConstants[1]; j += 3) {
                    childKey = p.getDataIn().readShort();
                    int childValue = p.getDataIn().readShort();
                    int childState = p.getDataIn().readShort();
                    child = new GraphNode();
                    child.value1 = childValue;
                    child.state = childState;
                    
                    // Child value1 and state come from the stream and replace the constructor
                    // defaults; child value2 stays 0.
                    node.children.put(String.valueOf(childKey), child);
                }
                
                // The parent is stored only after all of its children have been read.
                typeOneNodes.put(String.valueOf(nodeKey), node);
            }
            
            // Same record layout and count as the first section, but stored into typeTwoNodes;
            // sections must be consumed in exactly this order, or every later field is misaligned.
            for (int i = numberConstants[0]; i < limit; i++) {
                int subLimit = p.getDataIn().readByte();
                nodeKey = p.getDataIn().readShort();
                nodeValue = p.getDataIn().readShort();
                node = new GraphNode();
                node.value2 = nodeValue;
                
                for (int j = numberConstants[0]; j < subLimit - numberConstants[1]; j += 3) {
                    childKey = p.getDataIn().readShort();
                    int childValue = p.getDataIn().readShort();
                    int childState = p.getDataIn().readShort();
                    child = new GraphNode();
                    child.value1 = childValue;
                    child.state = childState;
                    
                    node.children.put(String.valueOf(childKey), child);
                }
                
                typeTwoNodes.put(String.valueOf(nodeKey), node);
            }
            
            // Third section read with the shared count, stored into typeThreeNodes.
            for (int i = numberConstants[0]; i < limit; i++) {
                int subLimit = p.getDataIn().readByte();
                nodeKey = p.getDataIn().readShort();
                nodeValue = p.getDataIn().readShort();
                node = new GraphNode();
                node.value2 = nodeValue;
                
                for (int j = numberConstants[0]; j < subLimit - numberConstants[1]; j += 3) {
                    childKey = p.getDataIn().readShort();
                    int childValue = p.getDataIn().readShort();
                    int childState = p.getDataIn().readShort();
                    child = new GraphNode();
                    child.value1 = childValue;
                    child.state = childState;
                    
                    node.children.put(String.valueOf(childKey), child);
                }
                
                typeThreeNodes.put(String.valueOf(nodeKey), node);
            }
            
            // The cached section has its own count, and i steps by 2 per entry; each entry is just
            // a short key and a short value, with no child list.
            int limit2 = p.getDataIn().readUnsignedByte();
            for (int i = numberConstants[0]; i < limit2; i += 2) {
                nodeKey = p.getDataIn().readShort();
                nodeValue = p.getDataIn().readShort();
                node = new GraphNode();
                node.value2 = nodeValue;
                
                cachedNode.put(String.valueOf(nodeKey), node);
            }
            
            // limit3 is shared by the next three sections, each in the record layout used above.
            int limit3 = p.getDataIn().readUnsignedByte();
            for (int i = numberConstants[0]; i < limit3; i++) {
                int subLimit = p.getDataIn().readByte();
                nodeKey = p.getDataIn().readShort();
                nodeValue = p.getDataIn().readShort();
                node = new GraphNode();
                node.value2 = nodeValue;
                
                for (int j = numberConstants[0]; j < subLimit - numberConstants[1]; j += 3) {
                    childKey = p.getDataIn().readShort();
                    int childValue = p.getDataIn().readShort();
                    int childState = p.getDataIn().readShort();
                    child = new GraphNode();
                    child.value1 = childValue;
                    child.state = childState;
                    
                    node.children.put(String.valueOf(childKey), child);
                }
                
                typeFourNodes.put(String.valueOf(nodeKey), node);
            }
            
            // Fifth section, same layout, stored into typeFiveNodes.
            for (int i = numberConstants[0]; i < limit3; i++) {
                int subLimit = p.getDataIn().readByte();
                nodeKey = p.getDataIn().readShort();
                nodeValue = p.getDataIn().readShort();
                node = new GraphNode();
                node.value2 = nodeValue;
                
                for (int j = numberConstants[0]; j < subLimit - numberConstants[1]; j += 3) {
                    childKey = p.getDataIn().readShort();
                    int childValue = p.getDataIn().readShort();
                    int childState = p.getDataIn().readShort();
                    child = new GraphNode();
                    child.value1 = childValue;
                    child.state = childState;
                    
                    node.children.put(String.valueOf(childKey), child);
                }
                
                typeFiveNodes.put(String.valueOf(nodeKey), node);
            }
            
            // Sixth section, same layout, stored into typeSixNodes.
            for (int i = numberConstants[0]; i < limit3; i++) {
                int subLimit = p.getDataIn().readByte();
                nodeKey = p.getDataIn().readShort();
                nodeValue = p.getDataIn().readShort();
                node = new GraphNode();
                node.value2 = nodeValue;
                
                for (int j = numberConstants[0]; j < subLimit - numberConstants[1]; j += 3) {
                    childKey = p.getDataIn().readShort();
                    int childValue = p.getDataIn().readShort();
                    int childState = p.getDataIn().readShort();
                    child = new GraphNode();
                    child.value1 = childValue;
                    child.state = childState;
                    
                    node.children.put(String.valueOf(childKey), child);
                }
                
                typeSixNodes.put(String.valueOf(nodeKey), node);
            }
            
            // Frame section is a signed byte count of entries; each entry is a short key followed
            // by numberConstants[2] rows, and each row is a byte length followed by that many
            // shorts.
            int frameLimit = p.getDataIn().readByte();
            for (int i = numberConstants[0]; i < frameLimit; i++) {
                nodeKey = p.getDataIn().readShort();
                int[][] frameData = new int[numberConstants[2]][];
                
                for (int j = numberConstants[0]; j < numberConstants[2]; j++) {
                    int vLen = p.getDataIn().readByte();
                    // A negative length throws here, and the outer catch turns that into an early
                    // return.
                    frameData[j] = new int[vLen];
                    
                    for (int k = numberConstants[0]; k < vLen; k++) {
                        frameData[j][k] = p.getDataIn().readShort();
                    }
                }
                
                // Stored as a raw int[][] rather than wrapped in a GraphNode.
                frameTable.put(String.valueOf(nodeKey), frameData);
            }
        } catch (Exception e) {
            // Any read or format failure ends loading silently, leaving the already-cleared tables
            // filled only with the sections read before the failure.
            return;
        }
    }
}
