// A bolt of lightning that travels across the screen.
public final class LightningBolt extends Screen {
    // Counts the segments drawn in the current frame.
    private int glowTimer;
    
    // The number of segments that may be drawn in one frame while the bolt chains through its points.
    private int glowLimit;
    
    // The points describing the positions of this lightning bolt.
    private SyncVector points;
    
    // The time, in hundredths of a second, at which the head last moved on to the next point.
    private long life;
    
    // The layered points making up this lightning bolt, one layer for each target point.
    private SyncVector[] pointLists;
    
    // The starting point of this lightning bolt.
    private Tile head;
    
    // Set on creation; together with branching it enables the chaining and the second glow line.
    private boolean boosted;
    
    // Whether the bolt chains through the points in order; otherwise every segment starts at the head.
    private boolean branching;
    
    // The colors of this lightning bolt: one for the beams and one for their glow.
    private int[] colors;
    
    // The amount of updates this lightning bolt has lived.
    private int clock;
    
    // The draw phase, advanced and wrapped on every frame.
    private int glowPhase;
    
    // The constants.
    private static int[] constants;
    
    // The encoded constants, four characters to each value.
    private static String encodedConstants;
    
    // A flag that is compared with itself; the checks on it never pass.
    private static int opaqueFlag;
    
    static {
        initStrings();
        initConstants();
    }
    
    // Initialize the new instance.
    public LightningBolt() {
        // Create the array of colors that this lightning bolt will use.
        colors = new int[constants[0]];
        
        // Set the default color to use for the beams.
        colors[constants[1]] = constants[2];
        
        // Set the color to use for the glow of the beams.
        colors[constants[3]] = constants[4];
        
        // Create the list to hold the points defining the position of this beam.
        points = new SyncVector();
        
        // The head has not moved on yet.
        life = 0L;
        
        // Determines whether this lightning bolt chains through its points.
        branching = constants[1] != 0;
        
        boosted = constants[3] != 0;
        
        // Initialize the clock.
        clock = constants[1];
        
        // Initialize the draw phase.
        glowPhase = constants[1];
        
        // Start the glow timer at zero.
        glowTimer = constants[1];
        
        // Initialize the number of segments drawn per frame.
        glowLimit = constants[5];
    }
    
    // Spawn a new lightning bolt.
    public static void spawn(SyncVector points, Tile head, boolean boosted, int glowColor) {
        if (opaqueFlag != opaqueFlag) {
            int value = opaqueFlag;
        }
        LightningBolt lightningBolt = new LightningBolt();
        
        // Set the glow color.
        lightningBolt.colors[constants[3]] = glowColor;
        
        // Linear search through the points and rip any that are too far away from the head of the lightning bolt.
        for (int i = constants[1]; i < points.size(); i++) {
            Tile tile = (Tile)points.elementAt(i);
            
            if (tile != null) {
                if (TrigUtil.abs(tile.x - head.x) >= constants[6] || TrigUtil.abs(tile.y - head.y) >= constants[7]) {
                    points.removeElementAt(i);
                    i--;
                }
            }
        }
        
        lightningBolt.layout(points, head, boosted);
        
        // Add the lightning bolt to the normal panel.
        Screen.normalPanel.addElement(lightningBolt);
    }
    
    // Draw this lightning bolt.
    @Override
    public final void draw(ScaledGraphics g) {
        if (opaqueFlag != opaqueFlag) {
            int value = opaqueFlag;
        }
        // Reset the glow timer when we start to draw.
        glowTimer = constants[1];
        
        // Increment the draw phase.
        glowPhase += constants[3];
        
        // Wrap the draw phase.
        if (glowPhase >= constants[15]) {
            glowPhase = constants[1];
        }
        
        // If the bolt has points in it, draw the beams.
        if (pointLists != null) {
            for (int i = constants[1]; i < pointLists.length; i++) {
                for (int j = constants[1]; j < pointLists[i].size(); j++) {
                    Tile prev = (Tile)pointLists[i].elementAt(j);
                    
                    if (prev.parentIndex < 0 || prev.parentIndex >= pointLists[i].size()) {
                        continue;
                    }
                    
                    Tile tile = (Tile)pointLists[i].elementAt(prev.parentIndex);
                    
                    if (GameState2.isVisible(prev.x, prev.y) && GameState2.isVisible(tile.x, tile.y)) {
                        // Draw the center of the beam.
                        g.setColor(colors[constants[1]]);
                        g.drawScaledLine(prev.x, prev.y, tile.x, tile.y);
                        
                        // Draw the glow if the point is marked.
                        if (prev.mark == constants[8]) {
                            // Draw the glow outline of the beam.
                            g.setColor(colors[constants[3]]);
                            g.drawScaledLine(prev.x - constants[3], prev.y, tile.x - constants[3], tile.y);
                            
                            if (branching && boosted) {
                                g.drawScaledLine(prev.x + constants[3], prev.y, tile.x + constants[3], tile.y);
                            }
                        }
                    }
                    
                    // While chaining, stop drawing once the limit is reached and allow more segments next frame.
                    if (branching && boosted) {
                        glowTimer += constants[3];
                        
                        if (glowTimer >= glowLimit) {
                            glowLimit += constants[5];
                            return;
                        }
                    }
                }
                
                // Advance the phase of the point.
                Tile tmp = (Tile)points.elementAt(i);
                tmp.phase += constants[3];
                
                if (tmp.phase >= constants[15]) {
                    tmp.phase = (byte)constants[1];
                }
            }
        }
    }
    
    // Create the layered points that make up this lightning bolt.
    private void layout(SyncVector points, Tile head, boolean boosted) {
        if (opaqueFlag != opaqueFlag) {
            int value = opaqueFlag;
        }
        if (points.size() == 0) {
            // There are no points.
            return;
        }
        
        this.branching = boosted;
        
        if (!boosted) {
            // Sort the points in the order of left to right.
            SyncVector list = points;
            int size = points.size();
            
            for (int i = constants[1]; i < size - constants[3]; i++) {
                Tile tile = (Tile)list.elementAt(i);
                
                for (int j = i + constants[3]; j < size; j++) {
                    Tile currentTile = (Tile)list.elementAt(j);
                    
                    if (tile.x > currentTile.x) {
                        // Swap the tiles.
                        list.setElementAt(tile, j);
                        list.setElementAt(currentTile, i);
                        tile = currentTile;
                    }
                }
            }
        }
        
        this.points = points;
        this.head = head;
        pointLists = new SyncVector[points.size()];
        
        for (int i = constants[1]; i < pointLists.length; i++) {
            pointLists[i] = new SyncVector();
        }
        
        head.parentIndex = (byte)constants[8];
        pointLists[constants[1]].addElement(head);
        
        // The index of the point the bolt travels to next.
        int o = constants[8];
        
        // Create the layers.
        for (int i = constants[1]; i < points.size(); i++) {
            int fromX = head.x;
            int fromY = head.y;
            
            if (boosted && o != constants[8]) {
                Tile fireworkPoint = (Tile)points.elementAt(o);
                fromX = fireworkPoint.x;
                fromY = fireworkPoint.y;
            }
            
            if (!boosted) {
                // Pick one of the marked points at random and clear its mark.
                SyncVector list = points;
                int count = constants[1];
                
                for (int j = constants[1]; j < list.size(); j++) {
                    Tile currentTile = (Tile)list.elementAt(j);
                    
                    if (currentTile.mark == constants[8]) {
                        count++;
                    }
                }
                
                int chosen = constants[8];
                
                if (count != 0) {
                    int r = TrigUtil.nextRandom(count);
                    int srmd = constants[1];
                    
                    for (int j = constants[1]; j < list.size(); j++) {
                        Tile currentTile = (Tile)list.elementAt(j);
                        
                        if (currentTile.mark == constants[8]) {
                            if (r == srmd) {
                                currentTile.mark = (short)constants[1];
                                chosen = j;
                                break;
                            }
                            
                            srmd++;
                        }
                    }
                }
                
                o = chosen;
            }
            
            if (boosted) {
                o++;
            }
            
            int layer = pointLists[o].size() - constants[3];
            
            // The point the bolt will travel to.
            Tile fireworkPoint = (Tile)points.elementAt(o);
            
            int finalAngle = TrigUtil.atan2(fireworkPoint.x - fromX, -(fireworkPoint.y - fromY));
            int radius = constants[10];
            radius += TrigUtil.nextRandom(constants[9]);
            int p = constants[1];
            
            for (; ; ) {
                int stepAngle = constants[1];
                
                if (p != 0) {
                    // Use a random angle around the final angle.
                    stepAngle = finalAngle - constants[11] + TrigUtil.nextRandom(constants[10]);
                }
                
                int powRadius = radius * p;
                
                // Normalize the angle.
                int angle = TrigUtil.normalizeAngle(stepAngle);
                
                // Convert to cartesian coordinates from polar coordinates.
                int xo = powRadius * TrigUtil.cos(angle) >> constants[10];
                int yo = -(powRadius * TrigUtil.sin(angle)) >> constants[10];
                Tile point = new Tile(fromX + xo, fromY + yo, layer++);
                pointLists[o].addElement(point);
                
                // Stop creating layers, we have reached our destination.
                if (TrigUtil.distance(fromX, fromY, fromX + xo, fromY + yo) >= TrigUtil.distance(fromX, fromY, fireworkPoint.x, fireworkPoint.y) - constants[12]) {
                    break;
                }
                
                p++;
            }
        }
        
        // Close every layer and add short random branches to it.
        for (int j = constants[1]; j < pointLists.length; j++) {
            int detailCount = pointLists[j].size();
            
            // Retrieve the target point of this layer.
            Tile first = (Tile)points.elementAt(j);
            
            // Link the point to the last node of its layer and mark it.
            first.parentIndex = (byte)(pointLists[j].size() - constants[3]);
            first.mark = (short)constants[8];
            
            // Add a marked copy of the point to the end of the layer.
            Tile last = new Tile(first.x, first.y, first.parentIndex);
            last.mark = (short)constants[8];
            pointLists[j].addElement(last);
            
            for (int i = constants[3]; i < detailCount; i++) {
                Tile base = (Tile)pointLists[j].elementAt(i);
                int branchLayers = TrigUtil.nextRandom(constants[0]);
                
                for (int lj = constants[1]; lj < branchLayers; lj++) {
                    // Pick a random angle and length for the branch.
                    int angle = constants[13] + TrigUtil.nextRandom(constants[13]);
                    int radius = constants[11] + TrigUtil.nextRandom(constants[10]);
                    
                    // Convert to cartesian coordinates from polar coordinates.
                    int xo = (radius * TrigUtil.cos(TrigUtil.normalizeAngle(angle))) >> constants[10];
                    int yo = -(radius * TrigUtil.sin(TrigUtil.normalizeAngle(angle))) >> constants[10];
                    
                    Tile v = new Tile(base.x + xo, base.y + yo, i);
                    v.mark = (short)constants[1];
                    pointLists[j].addElement(v);
                }
            }
        }
    }
    
    // Update this screen.
    @Override
    public final void update() {
        if (opaqueFlag != opaqueFlag) {
            int value = opaqueFlag;
        }
        if (head == null) {
            // No point was left to lay out: end the lightning bolt.
            Screen.normalPanel.removeElement(this);
            return;
        }
        
        try {
            // Only update on one out of every few ticks.
            if (GameState2.frameCount % constants[0] != constants[3]) {
                return;
            }
            
            // Mark the head and every point.
            head.parentIndex = (byte)constants[8];
            head.mark = (short)constants[8];
            
            for (int i = constants[1]; i < points.size(); i++) {
                Tile tile = (Tile)points.elementAt(i);
                tile.mark = (short)constants[8];
                tile.parentIndex = (byte)constants[8];
            }
            
            // While chaining, move the head on to the next point every 30 hundredths of a second.
            if (branching && boosted && points.size() > constants[3] && System.currentTimeMillis() / 10L - life > 30L) {
                life = System.currentTimeMillis() / 10L;
                head = (Tile)points.elementAt(constants[1]);
                points.removeElementAt(constants[1]);
            }
            
            // Rebuild the layout of the lightning bolt.
            layout(points, head, branching);
            
            if (clock > constants[14]) {
                // Reset the number of segments drawn per frame.
                glowLimit = constants[5];
                
                // Remove this element to end the lightning bolt.
                Screen.normalPanel.removeElement(this);
            }
            
            // Increment the clock.
            clock += constants[3];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // Decode a scrambled string whose last two bytes hold a checksum.
    private static String decodeString(byte[] encoded) {
        if (opaqueFlag != opaqueFlag) {
            int value = opaqueFlag;
        }
        // Leave out the checksum.
        int length = encoded.length - 2;
        byte[] data = new byte[length];
        byte[] key = new byte[]{};
        
        // Unscramble each byte with the key.
        for (int i = 0; i < length; i++) {
            data[i] = (byte)(((encoded[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF));
        }
        
        int sum = 0;
        
        // Compute the checksum.
        for (int j = 0; j < length; j++) {
            sum = ((sum * 31) + (data[j] & 0xFF)) & 0xFFFF;
        }
        
        // Verify that the checksum is correct.
        if (sum != ((encoded[length] & 0xFF) << 8 | (encoded[length + 1] & 0xFF)))  {
            return "";
        }
        
        // Create the decoded string.
        try {
            return new String(data, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
    
    // Initialize the constants.
    private static void initConstants() {
        if (opaqueFlag != opaqueFlag) {
            int value = opaqueFlag;
        }
        String tmp = encodedConstants;
        int count = tmp.length() / 4;
        constants = new int[count];
        
        for (int i = 0; i < count; i++) {
            constants[i] = tmp.charAt(i * 4) << 24 | tmp.charAt(i * 4 + 1) << 16 | tmp.charAt(i * 4 + 2) << 8 | tmp.charAt(i * 4 + 3);
        }
    }
    
    // Initialize the strings.
    private static void initStrings() {
        if (opaqueFlag != opaqueFlag) {
            int value = opaqueFlag;
        }
        encodedConstants = decodeString(new byte[]{});
    }
}
