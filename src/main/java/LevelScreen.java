/*
 * Draws and drives a travel screen with two views: a world-map image with coloured markers for
 * monsters, other players' actors, NPCs, areas and the player, and a location view where labelled
 * slots sit over a background image. A cursor moves by keys or taps, and the camera eases toward a
 * target that centres the cursor, while a drag pans the camera at once. Most state is static and
 * shared by paint, release, updateHover and layout. activate must run before painting, because it
 * loads the images and map data that layout and paint read. onHide frees them again. Every numeric
 * constant is read from intTable3, so the static block fills that table before anything else.
 */
import javax.microedition.lcdui.Image;

/**
 * Implements EventListener so the three MenuItems it builds with this as listener deliver their
 * ids back to onEvent. getInstance keeps one shared instance, and because almost all fields are
 * static, cursor, camera and hover values carry over from one activation to the next.
 */
public final class LevelScreen extends ActionBar
        implements EventListener {

    /**
     * Loaded together with the background and marker images whenever activate finds
     * backgroundImage null; onHide clears the other two but not this one.
     */
    private static Image cursorImage;
    /**
     * Refreshed on every release call from World.targetLocation(). A negative value means no
     * target. When it is non-negative, paint draws that slot's name in bold with a marker and uses
     * its label row to keep the hover label apart.
     */
    private static int targetSlot;
    /**
     * Text produced by initStrings and read only by initIntTable, which packs each run of four
     * characters into one int of intTable3.
     */
    private static String encodedData;
    /**
     * Read by updateHover for hit tests, by paint for labels and markers, and by layout to place
     * the cursor on the current location. It has the same length as slotY, so one index addresses
     * both coordinates of a slot.
     */
    private static int[] slotX;
    /**
     * Carries the low bits of the vertical easing step between release calls, so a sub-pixel step
     * still adds up to whole pixels over several calls instead of being lost.
     */
    private static int velYRemainder;
    /**
     * Vertical camera offset in content pixels; paint translates by its negative. layout resets it
     * to the origin, and release keeps it inside 0..maxCamY.
     */
    private static int camY;
    /**
     * Largest camY allowed. layout derives it from the map or the location-view extent and never
     * lets it drop below intTable3[0].
     */
    private static int maxCamY;
    /**
     * Counter bumped by each release call and wrapped back to intTable3[0] once it passes
     * intTable3[29].
     */
    private static int frameTick;
    /**
     * Vertical slot positions, parallel to slotX; a slot is drawn at slotY[i] + camConstY.
     */
    private static int[] slotY;
    /**
     * Resource name decoded by initStrings and passed to GameState2.loadImage in activate.
     */
    private static String cursorImageName;
    private static String backgroundImageName;
    /**
     * Largest camX allowed, set by layout and used to clamp both the eased camera and the drag
     * target.
     */
    private static int maxCamX;
    /**
     * Horizontal easing step for one release call: the remaining distance to targetCamX shifted
     * left by intTable3[17], then added into velXRemainder.
     */
    private static int velX;
    /**
     * Hover result of the previous updateHover call. A hit on the same slot twice in a row is what
     * opens the travel menu, so this has to hold the prior value, not the current one.
     */
    private static int prevHoverIndex;
    /**
     * Lazily created by getInstance and returned by every later call.
     */
    private static LevelScreen instance;
    /**
     * Top edge of the world-map image in content coordinates, computed by layout and never
     * negative. Every map marker is drawn relative to it.
     */
    private int mapOriginY;
    /**
     * Pointer x at the previous drag step. release pans by the difference from it and then stores
     * the new pointer x, so each call applies only the fresh movement.
     */
    private int dragStartX;
    /**
     * Index of the slot under the cursor, or the intTable3[4] value when none is hit. paint draws
     * its name and, when it is above 0, a counter made from countPrefix and this index; event
     * 14004 travels to it.
     */
    private static int hoverIndex;
    /**
     * Vertical easing step, worked out like velX but from targetCamY - camY.
     */
    private static int velY;
    /**
     * Camera x that release eases toward. Key moves, taps and layout set it to cursorX - centerX
     * so the cursor ends up in the middle of the screen, and drags set it directly.
     */
    private static int targetCamX;
    /**
     * Cursor x in content coordinates, the same space as slotX + camConstX. paint draws it after
     * the camera translate, so it scrolls with the content.
     */
    private static int cursorX;
    /**
     * Accumulator for horizontal easing. release adds velX, moves camX by the part above
     * intTable3[30] bits, and keeps the rest by masking with intTable3[31].
     */
    private static int velXRemainder;
    /**
     * Measured once, when the background is loaded. It picks the drawing anchor in paint and the
     * centring offset camConstX in activate.
     */
    private static int backgroundWidth;
    /**
     * false shows the location view with the background and slots, true shows the world map. Event
     * 1001 changes it, and layout then recomputes bounds and the cursor for the chosen view.
     */
    private boolean showMap;
    /**
     * Cursor y in content coordinates. Key moves clamp it between camConstY - intTable3[13] and
     * maxY.
     */
    private static int cursorY;
    /**
     * Filled by initIntTable from encodedData. Every count, colour, key index, offset and slot
     * coordinate in the class is read from it, so it must exist before the rest of the static
     * block and before the instance field dragging is initialised.
     */
    private static int[] intTable3;
    /**
     * Horizontal offset added to every slot x. It starts at intTable3[0], and activate replaces it
     * with a centring value only when the screen is wider than the background.
     */
    private static int camConstX;
    /**
     * null means not loaded. activate loads all three images when it sees null, and onHide sets it
     * back to null to free memory.
     */
    private static Image backgroundImage;
    /**
     * Horizontal camera offset, kept between 0 and maxCamX by release.
     */
    private static int camX;
    /**
     * Text placed in front of hoverIndex in the counter that paint draws.
     */
    private static String countPrefix;
    /**
     * Camera y that release eases toward, set in the same places as targetCamX.
     */
    private static int targetCamY;
    /**
     * Left edge of the world-map image in content coordinates, clamped to at least intTable3[0] by
     * layout.
     */
    private int mapOriginX;
    /**
     * Drawn on NPCs, the target slot, quest slots and the legend. paint uses whether it was drawn
     * to decide where the counter and legend go.
     */
    private static Image markerImage;
    private static String markerImageName;
    /**
     * Vertical offset added to every slot y, set by activate only when the screen is taller than
     * the background.
     */
    private static int camConstY;
    private static int opaqueValue;
    /**
     * Largest cursorY that the down key can reach, set by layout for the current view.
     */
    private int maxY;
    private static int backgroundHeight;
    /**
     * Pointer y at the previous drag step, used the same way as dragStartX.
     */
    private int dragStartY;
    /**
     * Label of the centre command. layout and activate create that command, and layout removes it
     * while the world map is shown.
     */
    private static String toggleLabel;
    /**
     * Largest cursorX that the right key can reach, set by layout.
     */
    private int maxX;
    /**
     * True from a press above the action bar until the pointer is released. While set, release
     * pans the camera with the pointer.
     */
    private boolean dragging = LevelScreen.intTable3[0] != 0;

    static {
        initStrings();
        initIntTable();
        // Leaves the images unloaded, so the first activate loads them.
        backgroundImage = null;
        // Both offsets start at intTable3[0]. activate overwrites them only when the screen is
        // larger than the background in that axis.
        camConstX = intTable3[0];
        camConstY = intTable3[0];
        // Screen positions of the map locations, indexed by location.
        slotX = new int[intTable3[38]];
        slotX[intTable3[0]] = intTable3[17];
        slotX[intTable3[17]] = intTable3[39];
        slotX[intTable3[5]] = intTable3[40];
        slotX[intTable3[18]] = intTable3[41];
        slotX[intTable3[30]] = intTable3[42];
        slotX[intTable3[21]] = intTable3[43];
        slotX[intTable3[32]] = intTable3[44];
        slotX[intTable3[45]] = intTable3[46];
        slotX[intTable3[19]] = intTable3[39];
        slotX[intTable3[47]] = intTable3[48];
        slotX[intTable3[13]] = intTable3[49];
        slotX[intTable3[50]] = intTable3[51];
        slotX[intTable3[9]] = intTable3[52];
        slotX[intTable3[53]] = intTable3[54];
        slotX[intTable3[37]] = intTable3[55];
        slotX[intTable3[31]] = intTable3[56];
        slotX[intTable3[57]] = intTable3[58];
        slotX[intTable3[24]] = intTable3[59];
        slotX[intTable3[28]] = intTable3[60];
        slotX[intTable3[61]] = intTable3[62];
        slotX[intTable3[6]] = intTable3[63];
        slotX[intTable3[64]] = intTable3[65];
        slotX[intTable3[66]] = intTable3[67];
        slotX[intTable3[68]] = intTable3[69];
        slotX[intTable3[70]] = intTable3[71];
        slotX[intTable3[72]] = intTable3[73];
        slotX[intTable3[8]] = intTable3[74];
        slotX[intTable3[75]] = intTable3[76];
        slotX[intTable3[77]] = intTable3[46];
        slotX[intTable3[78]] = intTable3[79];
        slotX[intTable3[27]] = intTable3[80];
        slotX[intTable3[69]] = intTable3[81];
        slotX[intTable3[82]] = intTable3[83];
        slotX[intTable3[84]] = intTable3[85];
        slotX[intTable3[86]] = intTable3[60];
        slotX[intTable3[35]] = intTable3[12];
        slotX[intTable3[87]] = intTable3[88];
        slotX[intTable3[89]] = intTable3[90];
        slotX[intTable3[91]] = intTable3[92];
        slotX[intTable3[93]] = intTable3[94];
        slotX[intTable3[7]] = intTable3[95];
        slotX[intTable3[96]] = intTable3[97];
        slotX[intTable3[98]] = intTable3[99];
        slotX[intTable3[100]] = intTable3[101];
        slotX[intTable3[102]] = intTable3[103];
        slotX[intTable3[104]] = intTable3[105];
        slotX[intTable3[106]] = intTable3[86];
        slotX[intTable3[107]] = intTable3[108];
        slotX[intTable3[109]] = intTable3[7];
        slotX[intTable3[110]] = intTable3[111];
        slotX[intTable3[112]] = intTable3[67];
        slotX[intTable3[113]] = intTable3[114];
        slotX[intTable3[108]] = intTable3[115];
        slotX[intTable3[116]] = intTable3[117];
        slotX[intTable3[118]] = intTable3[119];
        slotX[intTable3[73]] = intTable3[120];
        slotX[intTable3[121]] = intTable3[17];
        slotX[intTable3[122]] = intTable3[123];
        slotX[intTable3[124]] = intTable3[125];
        slotX[intTable3[67]] = intTable3[126];
        slotX[intTable3[127]] = intTable3[128];
        slotX[intTable3[129]] = intTable3[130];
        slotX[intTable3[94]] = intTable3[131];
        slotX[intTable3[132]] = intTable3[68];
        slotX[intTable3[133]] = intTable3[63];
        slotX[intTable3[134]] = intTable3[135];
        slotX[intTable3[136]] = intTable3[137];
        slotX[intTable3[138]] = intTable3[139];
        slotX[intTable3[140]] = intTable3[54];
        slotX[intTable3[141]] = intTable3[6];
        slotX[intTable3[142]] = intTable3[106];
        slotX[intTable3[131]] = intTable3[142];
        slotX[intTable3[143]] = intTable3[111];
        slotX[intTable3[144]] = intTable3[5];
        // Each slot set from here to the end of slotX gets intTable3[17] as its x, and slotY below
        // gives the same slots intTable3[17] as their y. paint treats a slot with both coordinates
        // equal to intTable3[17] as having no position when it marks the current location.
        slotX[intTable3[145]] = intTable3[17];
        slotX[intTable3[146]] = intTable3[17];
        slotX[intTable3[147]] = intTable3[17];
        slotX[intTable3[148]] = intTable3[17];
        slotX[intTable3[111]] = intTable3[17];
        slotX[intTable3[149]] = intTable3[17];
        slotX[intTable3[150]] = intTable3[17];
        slotX[intTable3[74]] = intTable3[17];
        slotX[intTable3[114]] = intTable3[17];
        slotX[intTable3[151]] = intTable3[17];
        slotX[intTable3[152]] = intTable3[17];
        slotX[intTable3[153]] = intTable3[17];
        slotX[intTable3[154]] = intTable3[17];
        slotX[intTable3[155]] = intTable3[17];
        slotX[intTable3[36]] = intTable3[17];
        slotX[intTable3[156]] = intTable3[17];
        slotX[intTable3[65]] = intTable3[17];
        slotX[intTable3[157]] = intTable3[17];
        slotX[intTable3[95]] = intTable3[17];
        slotX[intTable3[158]] = intTable3[17];
        slotX[intTable3[159]] = intTable3[17];
        slotX[intTable3[160]] = intTable3[17];
        slotX[intTable3[161]] = intTable3[17];
        slotX[intTable3[162]] = intTable3[17];
        slotX[intTable3[163]] = intTable3[17];
        slotX[intTable3[99]] = intTable3[17];
        slotX[intTable3[25]] = intTable3[17];
        slotX[intTable3[164]] = intTable3[17];
        slotX[intTable3[165]] = intTable3[17];
        slotX[intTable3[166]] = intTable3[17];
        slotX[intTable3[167]] = intTable3[17];
        slotX[intTable3[168]] = intTable3[17];
        slotX[intTable3[169]] = intTable3[17];
        slotX[intTable3[170]] = intTable3[17];
        slotX[intTable3[171]] = intTable3[17];
        slotX[intTable3[172]] = intTable3[17];
        slotX[intTable3[173]] = intTable3[17];
        slotX[intTable3[76]] = intTable3[17];
        slotX[intTable3[174]] = intTable3[17];
        slotX[intTable3[175]] = intTable3[17];
        slotX[intTable3[115]] = intTable3[17];
        slotX[intTable3[176]] = intTable3[17];
        slotX[intTable3[63]] = intTable3[17];
        slotX[intTable3[97]] = intTable3[17];
        slotX[intTable3[177]] = intTable3[17];
        slotX[intTable3[178]] = intTable3[17];
        slotX[intTable3[179]] = intTable3[17];
        slotX[intTable3[180]] = intTable3[17];
        slotX[intTable3[181]] = intTable3[17];
        slotX[intTable3[182]] = intTable3[17];
        slotX[intTable3[183]] = intTable3[17];
        slotX[intTable3[44]] = intTable3[17];
        slotX[intTable3[135]] = intTable3[17];
        slotX[intTable3[184]] = intTable3[17];
        slotX[intTable3[185]] = intTable3[17];
        slotX[intTable3[186]] = intTable3[17];
        slotX[intTable3[187]] = intTable3[17];
        slotX[intTable3[188]] = intTable3[17];
        slotX[intTable3[189]] = intTable3[17];
        slotX[intTable3[190]] = intTable3[17];
        slotX[intTable3[101]] = intTable3[17];
        slotX[intTable3[191]] = intTable3[17];
        slotX[intTable3[192]] = intTable3[17];
        slotX[intTable3[193]] = intTable3[17];
        slotX[intTable3[194]] = intTable3[17];
        slotX[intTable3[195]] = intTable3[17];
        slotX[intTable3[40]] = intTable3[17];
        slotX[intTable3[196]] = intTable3[17];
        slotX[intTable3[120]] = intTable3[17];
        slotX[intTable3[197]] = intTable3[17];
        slotX[intTable3[198]] = intTable3[17];
        slotX[intTable3[199]] = intTable3[17];
        slotX[intTable3[200]] = intTable3[17];
        slotX[intTable3[128]] = intTable3[17];
        slotX[intTable3[46]] = intTable3[17];
        slotX[intTable3[201]] = intTable3[17];
        slotX[intTable3[202]] = intTable3[17];
        slotX[intTable3[203]] = intTable3[17];
        slotX[intTable3[204]] = intTable3[17];
        slotX[intTable3[205]] = intTable3[17];
        slotX[intTable3[103]] = intTable3[17];
        slotX[intTable3[206]] = intTable3[17];
        slotX[intTable3[39]] = intTable3[17];
        slotX[intTable3[207]] = intTable3[17];
        slotX[intTable3[119]] = intTable3[17];
        slotX[intTable3[208]] = intTable3[17];
        slotX[intTable3[34]] = intTable3[17];
        slotX[intTable3[209]] = intTable3[17];
        slotX[intTable3[210]] = intTable3[17];
        slotX[intTable3[211]] = intTable3[17];
        slotX[intTable3[212]] = intTable3[17];
        slotX[intTable3[213]] = intTable3[17];
        slotX[intTable3[214]] = intTable3[17];
        slotX[intTable3[215]] = intTable3[17];
        slotX[intTable3[216]] = intTable3[17];
        slotX[intTable3[217]] = intTable3[17];
        slotX[intTable3[218]] = intTable3[17];
        slotX[intTable3[219]] = intTable3[17];
        slotX[intTable3[220]] = intTable3[17];
        slotX[intTable3[48]] = intTable3[17];
        slotX[intTable3[41]] = intTable3[17];
        slotX[intTable3[105]] = intTable3[17];
        slotX[intTable3[221]] = intTable3[17];
        slotX[intTable3[222]] = intTable3[17];
        slotX[intTable3[223]] = intTable3[17];
        slotX[intTable3[117]] = intTable3[17];
        slotX[intTable3[224]] = intTable3[17];
        slotX[intTable3[225]] = intTable3[17];
        slotX[intTable3[226]] = intTable3[17];
        slotX[intTable3[227]] = intTable3[17];
        slotX[intTable3[228]] = intTable3[17];
        slotX[intTable3[229]] = intTable3[17];
        slotX[intTable3[230]] = intTable3[17];
        slotX[intTable3[79]] = intTable3[17];
        slotX[intTable3[231]] = intTable3[17];
        slotX[intTable3[232]] = intTable3[17];
        slotX[intTable3[233]] = intTable3[17];
        slotX[intTable3[234]] = intTable3[17];
        slotX[intTable3[235]] = intTable3[17];
        // Same length as slotX, so each index addresses both coordinates.
        slotY = new int[intTable3[38]];
        slotY[intTable3[0]] = intTable3[17];
        slotY[intTable3[17]] = intTable3[140];
        slotY[intTable3[5]] = intTable3[146];
        slotY[intTable3[18]] = intTable3[36];
        slotY[intTable3[30]] = intTable3[150];
        slotY[intTable3[21]] = intTable3[170];
        slotY[intTable3[32]] = intTable3[155];
        slotY[intTable3[45]] = intTable3[115];
        slotY[intTable3[19]] = intTable3[192];
        slotY[intTable3[47]] = intTable3[34];
        slotY[intTable3[13]] = intTable3[216];
        slotY[intTable3[50]] = intTable3[42];
        slotY[intTable3[9]] = intTable3[236];
        slotY[intTable3[53]] = intTable3[80];
        slotY[intTable3[37]] = intTable3[237];
        slotY[intTable3[31]] = intTable3[238];
        slotY[intTable3[57]] = intTable3[239];
        slotY[intTable3[24]] = intTable3[240];
        slotY[intTable3[28]] = intTable3[241];
        slotY[intTable3[61]] = intTable3[242];
        slotY[intTable3[6]] = intTable3[76];
        slotY[intTable3[64]] = intTable3[114];
        slotY[intTable3[66]] = intTable3[149];
        slotY[intTable3[68]] = intTable3[67];
        slotY[intTable3[70]] = intTable3[216];
        slotY[intTable3[72]] = intTable3[84];
        slotY[intTable3[8]] = intTable3[77];
        slotY[intTable3[75]] = intTable3[86];
        slotY[intTable3[77]] = intTable3[104];
        slotY[intTable3[78]] = intTable3[6];
        slotY[intTable3[27]] = intTable3[118];
        slotY[intTable3[69]] = intTable3[102];
        slotY[intTable3[82]] = intTable3[61];
        slotY[intTable3[84]] = intTable3[7];
        slotY[intTable3[86]] = intTable3[127];
        slotY[intTable3[35]] = intTable3[25];
        slotY[intTable3[87]] = intTable3[105];
        slotY[intTable3[89]] = intTable3[213];
        slotY[intTable3[91]] = intTable3[101];
        slotY[intTable3[93]] = intTable3[225];
        slotY[intTable3[7]] = intTable3[49];
        slotY[intTable3[96]] = intTable3[243];
        slotY[intTable3[98]] = intTable3[244];
        slotY[intTable3[100]] = intTable3[245];
        slotY[intTable3[102]] = intTable3[80];
        slotY[intTable3[104]] = intTable3[244];
        slotY[intTable3[106]] = intTable3[43];
        slotY[intTable3[107]] = intTable3[246];
        slotY[intTable3[109]] = intTable3[247];
        slotY[intTable3[110]] = intTable3[248];
        slotY[intTable3[112]] = intTable3[249];
        slotY[intTable3[113]] = intTable3[250];
        slotY[intTable3[108]] = intTable3[251];
        slotY[intTable3[116]] = intTable3[252];
        slotY[intTable3[118]] = intTable3[71];
        slotY[intTable3[73]] = intTable3[248];
        slotY[intTable3[121]] = intTable3[5];
        slotY[intTable3[122]] = intTable3[253];
        slotY[intTable3[124]] = intTable3[254];
        slotY[intTable3[67]] = intTable3[195];
        slotY[intTable3[127]] = intTable3[57];
        slotY[intTable3[129]] = intTable3[28];
        slotY[intTable3[94]] = intTable3[243];
        slotY[intTable3[132]] = intTable3[255];
        slotY[intTable3[133]] = intTable3[256];
        slotY[intTable3[134]] = intTable3[230];
        slotY[intTable3[136]] = intTable3[179];
        slotY[intTable3[138]] = intTable3[178];
        slotY[intTable3[140]] = intTable3[191];
        slotY[intTable3[141]] = intTable3[170];
        slotY[intTable3[142]] = intTable3[44];
        slotY[intTable3[131]] = intTable3[135];
        slotY[intTable3[143]] = intTable3[46];
        slotY[intTable3[144]] = intTable3[18];
        // Matches the run of slotX entries that get intTable3[17]; these slots end up with
        // intTable3[17] in both arrays.
        slotY[intTable3[145]] = intTable3[17];
        slotY[intTable3[146]] = intTable3[17];
        slotY[intTable3[147]] = intTable3[17];
        slotY[intTable3[148]] = intTable3[17];
        slotY[intTable3[111]] = intTable3[17];
        slotY[intTable3[149]] = intTable3[17];
        slotY[intTable3[150]] = intTable3[17];
        slotY[intTable3[74]] = intTable3[17];
        slotY[intTable3[114]] = intTable3[17];
        slotY[intTable3[151]] = intTable3[17];
        slotY[intTable3[152]] = intTable3[17];
        slotY[intTable3[153]] = intTable3[17];
        slotY[intTable3[154]] = intTable3[17];
        slotY[intTable3[155]] = intTable3[17];
        slotY[intTable3[36]] = intTable3[17];
        slotY[intTable3[156]] = intTable3[17];
        slotY[intTable3[65]] = intTable3[17];
        slotY[intTable3[157]] = intTable3[17];
        slotY[intTable3[95]] = intTable3[17];
        slotY[intTable3[158]] = intTable3[17];
        slotY[intTable3[159]] = intTable3[17];
        slotY[intTable3[160]] = intTable3[17];
        slotY[intTable3[161]] = intTable3[17];
        slotY[intTable3[162]] = intTable3[17];
        slotY[intTable3[163]] = intTable3[17];
        slotY[intTable3[99]] = intTable3[17];
        slotY[intTable3[25]] = intTable3[17];
        slotY[intTable3[164]] = intTable3[17];
        slotY[intTable3[165]] = intTable3[17];
        slotY[intTable3[166]] = intTable3[17];
        slotY[intTable3[167]] = intTable3[17];
        slotY[intTable3[168]] = intTable3[17];
        slotY[intTable3[169]] = intTable3[17];
        slotY[intTable3[170]] = intTable3[17];
        slotY[intTable3[171]] = intTable3[17];
        slotY[intTable3[172]] = intTable3[17];
        slotY[intTable3[173]] = intTable3[17];
        slotY[intTable3[76]] = intTable3[17];
        slotY[intTable3[174]] = intTable3[17];
        slotY[intTable3[175]] = intTable3[17];
        slotY[intTable3[115]] = intTable3[17];
        slotY[intTable3[176]] = intTable3[17];
        slotY[intTable3[63]] = intTable3[17];
        slotY[intTable3[97]] = intTable3[17];
        slotY[intTable3[177]] = intTable3[17];
        slotY[intTable3[178]] = intTable3[17];
        slotY[intTable3[179]] = intTable3[17];
        slotY[intTable3[180]] = intTable3[17];
        slotY[intTable3[181]] = intTable3[17];
        slotY[intTable3[182]] = intTable3[17];
        slotY[intTable3[183]] = intTable3[17];
        slotY[intTable3[44]] = intTable3[17];
        slotY[intTable3[135]] = intTable3[17];
        slotY[intTable3[184]] = intTable3[17];
        slotY[intTable3[185]] = intTable3[17];
        slotY[intTable3[186]] = intTable3[17];
        slotY[intTable3[187]] = intTable3[17];
        slotY[intTable3[188]] = intTable3[17];
        slotY[intTable3[189]] = intTable3[17];
        slotY[intTable3[190]] = intTable3[17];
        slotY[intTable3[101]] = intTable3[17];
        slotY[intTable3[191]] = intTable3[17];
        slotY[intTable3[192]] = intTable3[17];
        slotY[intTable3[193]] = intTable3[17];
        slotY[intTable3[194]] = intTable3[17];
        slotY[intTable3[195]] = intTable3[17];
        slotY[intTable3[40]] = intTable3[17];
        slotY[intTable3[196]] = intTable3[17];
        slotY[intTable3[120]] = intTable3[17];
        slotY[intTable3[197]] = intTable3[17];
        slotY[intTable3[198]] = intTable3[17];
        slotY[intTable3[199]] = intTable3[17];
        slotY[intTable3[200]] = intTable3[17];
        slotY[intTable3[128]] = intTable3[17];
        slotY[intTable3[46]] = intTable3[17];
        slotY[intTable3[201]] = intTable3[17];
        slotY[intTable3[202]] = intTable3[17];
        slotY[intTable3[203]] = intTable3[17];
        slotY[intTable3[204]] = intTable3[17];
        slotY[intTable3[205]] = intTable3[17];
        slotY[intTable3[103]] = intTable3[17];
        slotY[intTable3[206]] = intTable3[17];
        slotY[intTable3[39]] = intTable3[17];
        slotY[intTable3[207]] = intTable3[17];
        slotY[intTable3[119]] = intTable3[17];
        slotY[intTable3[208]] = intTable3[17];
        slotY[intTable3[34]] = intTable3[17];
        slotY[intTable3[209]] = intTable3[17];
        slotY[intTable3[210]] = intTable3[17];
        slotY[intTable3[211]] = intTable3[17];
        slotY[intTable3[212]] = intTable3[17];
        slotY[intTable3[213]] = intTable3[17];
        slotY[intTable3[214]] = intTable3[17];
        slotY[intTable3[215]] = intTable3[17];
        slotY[intTable3[216]] = intTable3[17];
        slotY[intTable3[217]] = intTable3[17];
        slotY[intTable3[218]] = intTable3[17];
        slotY[intTable3[219]] = intTable3[17];
        slotY[intTable3[220]] = intTable3[17];
        slotY[intTable3[48]] = intTable3[17];
        slotY[intTable3[41]] = intTable3[17];
        slotY[intTable3[105]] = intTable3[17];
        slotY[intTable3[221]] = intTable3[17];
        slotY[intTable3[222]] = intTable3[17];
        slotY[intTable3[223]] = intTable3[17];
        slotY[intTable3[117]] = intTable3[17];
        slotY[intTable3[224]] = intTable3[17];
        slotY[intTable3[225]] = intTable3[17];
        slotY[intTable3[226]] = intTable3[17];
        slotY[intTable3[227]] = intTable3[17];
        slotY[intTable3[228]] = intTable3[17];
        slotY[intTable3[229]] = intTable3[17];
        slotY[intTable3[230]] = intTable3[17];
        slotY[intTable3[79]] = intTable3[17];
        slotY[intTable3[231]] = intTable3[17];
        slotY[intTable3[232]] = intTable3[17];
        slotY[intTable3[233]] = intTable3[17];
        slotY[intTable3[234]] = intTable3[17];
        slotY[intTable3[235]] = intTable3[17];

    }

    /**
     * Builds the right, left and centre commands with ids intTable3[1], intTable3[2] and
     * intTable3[3], which onEvent receives. activate rebuilds the same three commands each time,
     * so labels decoded at class load are applied again.
     */
    public LevelScreen() {
        rightCommand = new MenuItem(StringConstants.rightLabel, this, intTable3[1], null);
        leftCommand = new MenuItem(StringConstants.leftLabel, this, intTable3[2], null);
        centerCommand = new MenuItem(toggleLabel, this, intTable3[3], null);
        // Starts with no remembered hover, so the first hit on a slot only highlights it and does
        // not yet count as a repeat selection.
        prevHoverIndex = intTable3[4];
    }

    /**
     * Clears the screen, shifts by a fixed margin and by minus the camera, then draws either the
     * world map with its markers or the background with slot labels. After that it restores the
     * translation so the inherited action bar and the overlay text are drawn in screen
     * coordinates.
     */
    @Override
    public final void paint(ScaledGraphics g) {
        if (opaqueValue != opaqueValue) {
            int guard = opaqueValue;
        }
        // Set to intTable3[17] when a marker image is drawn in the view. At the end it decides
        // whether the legend appears and at which y the hover counter goes.
        int markerShown = intTable3[0];
        g.setColor(intTable3[0]);
        g.fillRect(intTable3[0], intTable3[0], GameState2.screenWidth, GameState2.screenHeight);
        // The first translate adds a margin of intTable3[13], and the second moves content by
        // minus the camera, so everything drawn until the reset is placed in content coordinates.
        g.translate(intTable3[13], intTable3[13]);
        g.translate(-camX, -camY);
        if (showMap) {
            g.drawImage(MapData.worldMapImage, mapOriginX, mapOriginY, intTable3[0]);
            for (int index = intTable3[0]; index < World.monsters.size(); index++) {
                Mob monster;
                // World coordinates are divided by intTable3[9] to land on the map image; the
                // player, NPCs and actors use the same scale.
                int x = (monster = (Mob) World.monsters.elementAt(index)).x / intTable3[9];
                int y = monster.y / intTable3[9];
                // Colour comes from the level gap against the player, with margin m =
                // intTable3[5]. Example: player level 10 and a monster below 10 - m gets
                // intTable3[14], above 10 + m gets intTable3[15], and anything in between gets
                // intTable3[16].
                if (monster.level < Entity.getInstance().level - intTable3[5]) {
                    g.setColor(intTable3[14]);
                } else if (monster.level > Entity.getInstance().level + intTable3[5]) {
                    g.setColor(intTable3[15]);
                } else {
                    g.setColor(intTable3[16]);
                }
                g.fillRect(mapOriginX + x - intTable3[17], mapOriginY + y - intTable3[17], intTable3[18], intTable3[18]);
            }
            for (int index = intTable3[0]; index < World.actors.size(); index++) {
                Actor slot;
                // Only actors with an owner other than the local player are drawn. Their two-tone
                // squares appear only while frameCount % intTable3[13] < intTable3[19], which
                // makes them blink.
                if ((slot = (Actor) World.actors.elementAt(index)).owner != null && slot.owner != Entity.getInstance()) {
                    int x = slot.owner.posX / intTable3[9];
                    int y = slot.owner.posY / intTable3[9];
                    if (GameState2.frameCount % intTable3[13] < intTable3[19]) {
                        g.setColor(intTable3[20]);
                        g.fillRect(mapOriginX + x - intTable3[5], mapOriginY + y - intTable3[5], intTable3[21], intTable3[21]);
                        g.setColor(intTable3[22]);
                        g.fillRect(mapOriginX + x - intTable3[17], mapOriginY + y - intTable3[17], intTable3[18], intTable3[18]);
                    }
                }
            }
            // World.refresh runs before the NPC list is read, so the markers below use the
            // refreshed list.
            World.getInstance();
            World.refresh();
            for (int index = intTable3[0]; index < World.npcs.size(); index++) {
                Entity npc;
                // Each element is cast to Block2 and used through its Entity position.
                int x = (npc = (Block2) World.npcs.elementAt(index)).posX / intTable3[9];
                int y = npc.posY / intTable3[9];
                g.setColor(intTable3[20]);
                g.fillRect(mapOriginX + x - intTable3[5], mapOriginY + y - intTable3[5], intTable3[21], intTable3[21]);
                g.setColor(intTable3[22]);
                g.fillRect(mapOriginX + x - intTable3[17], mapOriginY + y - intTable3[17], intTable3[18], intTable3[18]);
                // Each NPC gets the marker image on top of its squares, and markerShown is then
                // set, which hides the map name and shows the legend.
                g.drawImage(markerImage, mapOriginX + x, mapOriginY + y, intTable3[18]);
                markerShown = intTable3[17];
            }
            for (int index = intTable3[0]; index < MapData.areas.size(); index = (byte) (index + intTable3[17])) {
                RectBounds area;
                // An area's marker point is its left-plus-right and top-plus-bottom sums divided
                // by intTable3[5] and then scaled by intTable3[9]. Its squares blink on the same
                // frame test as the actors.
                int x = ((area = (RectBounds) MapData.areas.elementAt(index)).left + area.right) / intTable3[5] / intTable3[9];
                int y = (area.top + area.bottom) / intTable3[5] / intTable3[9];
                if (GameState2.frameCount % intTable3[13] < intTable3[19]) {
                    g.setColor(intTable3[0]);
                    g.fillRect(mapOriginX + x - intTable3[5], mapOriginY + y - intTable3[5], intTable3[21], intTable3[21]);
                    g.setColor(intTable3[20]);
                    g.fillRect(mapOriginX + x - intTable3[17], mapOriginY + y - intTable3[17], intTable3[18], intTable3[18]);
                }
            }
            // The player's outer square is drawn on every call, and the inner square only while
            // frameCount % intTable3[13] > intTable3[21], so the inside flashes.
            int playerX = Entity.getInstance().posX / intTable3[9];
            int playerY = Entity.getInstance().posY / intTable3[9];
            g.setColor(intTable3[20]);
            g.fillRect(mapOriginX + playerX - intTable3[5], mapOriginY + playerY - intTable3[5], intTable3[21], intTable3[21]);
            if (GameState2.frameCount % intTable3[13] > intTable3[21]) {
                g.setColor(intTable3[23]);
                g.fillRect(mapOriginX + playerX - intTable3[17], mapOriginY + playerY - intTable3[17], intTable3[18], intTable3[18]);
            }
            // The cursor is drawn while the camera translation is still active, shifted left by
            // intTable3[5].
            g.drawImage(cursorImage, cursorX - intTable3[5], cursorY, intTable3[0]);
            // Undoes both translations so super.paint draws the action bar fixed to the screen.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            super.paint(g);
            // The map name is shown only when no NPC marker was drawn, because the legend takes
            // that space otherwise.
            if (markerShown == 0) {
                BitmapFont.boldFont.drawString(g, MapRenderer.mapName, intTable3[13], GameState2.screenHeight - intTable3[24], intTable3[0]);
            }
        } else {
            // There are four placements. If the screen exceeds the image in both axes it is
            // centred, if it is wider only it is top-centred, if it is taller only it is
            // left-centred, and otherwise it starts at the content origin and the camera scrolls
            // over it.
            if (GameState2.screenWidth > backgroundWidth && GameState2.screenHeight > backgroundHeight) {
                g.drawImage(backgroundImage, GameState2.centerX, GameState2.centerY, Anchors.CENTER);
            } else if (GameState2.screenWidth > backgroundWidth) {
                g.drawImage(backgroundImage, GameState2.centerX, intTable3[0], Anchors.TOP_CENTER);
            } else if (GameState2.screenHeight > backgroundHeight) {
                g.drawImage(backgroundImage, intTable3[0], GameState2.centerY, Anchors.LEFT_CENTER);
            } else {
                g.drawImage(backgroundImage, intTable3[0], intTable3[0], intTable3[0]);
            }
            // The current location MapRenderer.bonusValue must index MapData.locationNames;
            // outside that range no frame, label, quest marker or hover label is drawn.
            if (MapRenderer.bonusValue < MapData.locationNames.length && MapRenderer.bonusValue >= 0) {
                int currentAnchor = intTable3[0];
                // The frame is drawn only when the current slot has a real position, meaning not
                // intTable3[17] in both axes. The label anchor depends on slot x: below
                // intTable3[25] uses intTable3[0], above intTable3[26] uses intTable3[17], and
                // otherwise intTable3[5].
                if (slotX[MapRenderer.bonusValue] != intTable3[17] || slotY[MapRenderer.bonusValue] != intTable3[17]) {
                    currentAnchor = slotX[MapRenderer.bonusValue] < intTable3[25] ? intTable3[0]
                            : slotX[MapRenderer.bonusValue] > intTable3[26] ? intTable3[17] : intTable3[5];
                    GameState2.drawFrameAtFlag(slotX[MapRenderer.bonusValue] + camConstX, slotY[MapRenderer.bonusValue] + camConstY, g, intTable3[0] != 0);
                }
                // Records the y of whichever label is drawn next, so the hover label can be moved
                // away from it.
                int labelY = intTable3[0];
                // A target slot is labelled instead of the current location, in bold with a
                // marker; that also turns on the legend.
                if (targetSlot >= 0) {
                    int anchor = slotX[targetSlot] < intTable3[25] ? intTable3[0]
                            : slotX[targetSlot] > intTable3[26] ? intTable3[17] : intTable3[5];
                    BitmapFont.boldFont.drawString(g, MapData.locationNames[targetSlot], slotX[targetSlot] + camConstX, slotY[targetSlot] + camConstY - intTable3[6], anchor, BitmapFont.textStyle);
                    g.drawImage(markerImage, slotX[targetSlot] + camConstX, slotY[targetSlot] + camConstY, intTable3[18]);
                    markerShown = intTable3[17];
                    labelY = slotY[targetSlot] - intTable3[6];
                } else if (slotX[MapRenderer.bonusValue] != intTable3[17] || slotY[MapRenderer.bonusValue] != intTable3[17]) {
                    labelY = slotY[MapRenderer.bonusValue] - intTable3[6];
                    BitmapFont.normalFont.drawString(g, MapData.locationNames[MapRenderer.bonusValue], slotX[MapRenderer.bonusValue] + camConstX, slotY[MapRenderer.bonusValue] + camConstY - intTable3[6], currentAnchor, BitmapFont.textStyle);
                }
                // Each quest whose slotIndex lies inside slotX gets a marker at that slot.
                // Out-of-range or negative indexes are skipped.
                for (int index = intTable3[0]; index < Entity.getInstance().quests.size(); index++) {
                    Quest quest;
                    if ((quest = (Quest) Entity.getInstance().quests.elementAt(index)).slotIndex >= 0 && quest.slotIndex < slotX.length) {
                        g.drawImage(markerImage, slotX[quest.slotIndex] + camConstX, slotY[quest.slotIndex] + camConstY, intTable3[18]);
                    }
                }
                // The hover label is drawn only when it names a different slot from the one
                // already labelled: the target slot if there is one, otherwise the current
                // location.
                if (hoverIndex >= 0 && (targetSlot < 0 && MapRenderer.bonusValue != hoverIndex || targetSlot >= 0 && hoverIndex != targetSlot)) {
                    int anchor = slotX[hoverIndex] < intTable3[25] ? intTable3[0]
                            : slotX[hoverIndex] > intTable3[26] ? intTable3[17] : intTable3[5];
                    int hoverX = slotX[hoverIndex];
                    int hoverY;
                    // Keeps the hover label from overlapping the other label.
                    if ((hoverY = slotY[hoverIndex] - intTable3[6]) > labelY && hoverY - labelY < intTable3[27]) {
                        // A label just below the other one is pushed 40 down. Example: with labelY
                        // 100 and hoverY 110, the gap 10 is under intTable3[27], so hoverY becomes
                        // 150.
                        hoverY += 40;
                    }
                    if (hoverY < labelY && labelY - hoverY < intTable3[6]) {
                        // A label just above the other one is lifted by 5. Example: with labelY
                        // 100 and hoverY 98, the gap 2 is under intTable3[6], so hoverY becomes
                        // 93.
                        hoverY -= 5;
                    }
                    BitmapFont.normalFont.drawString(g, MapData.locationNames[hoverIndex], hoverX + camConstX, hoverY + camConstY, anchor, BitmapFont.textStyle);
                }
            }
            g.drawImage(cursorImage, cursorX - intTable3[5], cursorY, intTable3[0]);
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            super.paint(g);
        }
        // The counter appears only for hover indexes above 0. It moves down to intTable3[28] when
        // the legend is showing and otherwise sits at intTable3[21].
        if (hoverIndex > 0) {
            int countY = markerShown != 0 ? intTable3[28] : intTable3[21];
            BitmapFont.normalFont.drawString(g, new StringBuilder(countPrefix).append(hoverIndex).toString(), intTable3[21], countY, intTable3[0], BitmapFont.textStyle);
        }
        if (markerShown != 0) {
            g.drawImage(markerImage, intTable3[13], intTable3[13], intTable3[18]);
            BitmapFont.boldFont.drawString(g, StringConstants.markerLegend, intTable3[6], intTable3[21], intTable3[0]);
        }
    }

    /**
     * Prepares the screen each time it is shown. Sprite sheets and map data load first, because
     * layout measures MapData.worldMapImage. Images load only when onHide has dropped them. The
     * centring offsets must be set before layout places the cursor at slot + offset. updateHover
     * then runs against the new cursor.
     */
    @Override
    public final void activate() {
        if (opaqueValue != opaqueValue) {
            int guard = opaqueValue;
        }
        super.activate();
        SpriteSheetCache.loadSpriteSheets();
        MapData.load();
        // Rebuilds the commands, replacing any left command that onEvent took from the world
        // screen earlier.
        rightCommand = new MenuItem(StringConstants.rightLabel, this, intTable3[1], null);
        leftCommand = new MenuItem(StringConstants.leftLabel, this, intTable3[2], null);
        centerCommand = new MenuItem(toggleLabel, this, intTable3[3], null);
        if (backgroundImage == null) {
            backgroundImage = GameState2.loadImage(backgroundImageName);
            markerImage = GameState2.loadImage(markerImageName);
            cursorImage = GameState2.loadImage(cursorImageName);
            // Sizes are read once per load, right after the image, and are reused by paint and by
            // the offsets below.
            backgroundWidth = ScaledGraphics.imageWidth(backgroundImage);
            backgroundHeight = ScaledGraphics.imageHeight(backgroundImage);
        }
        if (GameState2.screenWidth > backgroundWidth) {
            // Centres the background horizontally with an extra shift of intTable3[9]. If the
            // screen is not wider, the previous offset stays in place.
            camConstX = GameState2.centerX - backgroundWidth / intTable3[5] - intTable3[9];
        }
        if (GameState2.screenHeight > backgroundHeight) {
            camConstY = GameState2.centerY - backgroundHeight / intTable3[5];
        }
        // Must follow the offset updates and MapData.load, since it reads both the map image and
        // camConst values.
        layout();
        updateHover();
        loadFonts();
        System.gc();
        prevHoverIndex = intTable3[4];
    }

    // Loads the fonts that onHide releases; the world screen loads them again when it is shown.
    static void loadFonts() {
        BitmapFont.iconFont.load();
        BitmapFont.menuFont.load();
        BitmapFont.smallFont.load();
        BitmapFont.largeFont.load();
        BitmapFont.largeFont.load();
        BitmapFont.numberFont.load();
        BitmapFont.systemFont.load();
        BitmapFont.dialogFont.load();
        BitmapFont.titleFont.load();
        BitmapFont.hudFont.load();
        BitmapFont.itemFont.load();
        BitmapFont.nameFont.load();
        BitmapFont.chatFont.load();
        BitmapFont.digitFont.load();
        BitmapFont.damageFont.load();
    }

    // Selects the slot under the cursor; selecting the same slot again opens it.
    private static void updateHover() {
        if (opaqueValue != opaqueValue) {
            int guard = opaqueValue;
        }
        prevHoverIndex = hoverIndex;
        hoverIndex = intTable3[4];
        int index = intTable3[0];
        // Scans the slots in index order, and the first slot whose drawn position lies within
        // intTable3[13] of the cursor in both x and y wins, so the hit area is a square. Example:
        // cursor (50, 50) and slot drawn at (55, 48) hit when intTable3[13] exceeds 5.
        while (index < slotX.length) {
            if (TrigUtil.abs(cursorX - (slotX[index] + camConstX)) >= intTable3[13] || TrigUtil.abs(cursorY - (slotY[index] + camConstY)) >= intTable3[13]) {
                index++;
                continue;
            }
            hoverIndex = index;
            // Two calls in a row landing on the same slot open the travel menu for it. This covers
            // a second tap on that slot and also a key move that leaves the cursor over the same
            // slot. Both indexes are then cleared so the sequence starts over.
            if (prevHoverIndex != intTable3[4] && prevHoverIndex == hoverIndex) {
                TravelMenu.getInstance().open(hoverIndex);
                prevHoverIndex = intTable3[4];
                hoverIndex = intTable3[4];
                return;
            }
            break;
        }
    }

    /**
     * Each call runs the inherited update, eases the camera, moves the cursor from held keys,
     * refreshes the target slot, handles drag and tap, and in touch mode lays out the three
     * commands along the bottom.
     */
    @Override
    public final void release() {
        if (opaqueValue != opaqueValue) {
            int guard = opaqueValue;
        }
        super.release();
        if ((frameTick += intTable3[17]) > intTable3[29]) {
            frameTick = intTable3[0];
        }
        // Eases the camera towards the target position.
        if (camX != targetCamX || camY != targetCamY) {
            // Easing step: the distance is shifted left by intTable3[17], added to a remainder,
            // and the bits above intTable3[30] move the camera. The mask intTable3[31] keeps the
            // rest for the next call. Because the shift of a negative sum rounds downward and the
            // mask leaves the low bits, moving left or up carries its fraction the same way as
            // moving right or down.
            velX = targetCamX - camX << intTable3[17];
            velY = targetCamY - camY << intTable3[17];
            velXRemainder += velX;
            camX += velXRemainder >> intTable3[30];
            velXRemainder &= intTable3[31];
            velYRemainder += velY;
            camY += velYRemainder >> intTable3[30];
            velYRemainder &= intTable3[31];
            // The eased camera is clamped to 0..max after each step, so a target outside the
            // content never scrolls past its edge.
            if (camX < 0) {
                camX = intTable3[0];
            }
            if (camX > maxCamX) {
                camX = maxCamX;
            }
            if (camY < 0) {
                camY = intTable3[0];
            }
            if (camY > maxCamY) {
                camY = maxCamY;
            }
        }
        int moved = intTable3[0];
        // Key indexes intTable3[5], intTable3[19], intTable3[30] and intTable3[32] move the cursor
        // up, down, left and right by intTable3[30] per call. Up and left stop at the offset minus
        // intTable3[13], and down and right stop at maxY and maxX.
        if (GameState2.keyStates[intTable3[5]]) {
            if ((cursorY -= intTable3[30]) < camConstY - intTable3[13]) {
                cursorY = camConstY - intTable3[13];
            }
            moved = intTable3[17];
        }
        if (GameState2.keyStates[intTable3[19]]) {
            if ((cursorY += intTable3[30]) > maxY) {
                cursorY = maxY;
            }
            moved = intTable3[17];
        }
        if (GameState2.keyStates[intTable3[30]]) {
            if ((cursorX -= intTable3[30]) < camConstX - intTable3[13]) {
                cursorX = camConstX - intTable3[13];
            }
            moved = intTable3[17];
        }
        if (GameState2.keyStates[intTable3[32]]) {
            if ((cursorX += intTable3[30]) > maxX) {
                cursorX = maxX;
            }
            moved = intTable3[17];
        }
        // Only a key move recentres the camera target on the cursor and re-runs the hover test, so
        // an idle cursor does not keep firing repeat selections.
        if (moved != 0) {
            targetCamX = cursorX - GameState2.centerX;
            targetCamY = cursorY - GameState2.centerY;
            updateHover();
        }
        World.getInstance();
        targetSlot = World.targetLocation();
        // A press above the action bar, whose height is ActionBar.layoutY, starts a drag and
        // clears pointerDown so the same press is not handled again. Presses on the bar are left
        // for the bar's own handling.
        if (GameState2.pointerDown && GameState2.pointerY < GameState2.screenHeight - ActionBar.layoutY) {
            GameState2.pointerDown = intTable3[0] != 0;
            dragging = intTable3[17] != 0;
            dragStartX = GameState2.pointerX;
            dragStartY = GameState2.pointerY;
        } else if (!GameState2.inputConsumed && dragging) {
            // Dragging moves the target against the pointer and sets the camera to it at once,
            // with no easing. Example: pointer x going from 100 to 130 lowers targetCamX by 30,
            // then it is clamped to 0..maxCamX.
            targetCamX -= GameState2.pointerX - dragStartX;
            targetCamY -= GameState2.pointerY - dragStartY;
            if (targetCamX < 0) {
                targetCamX = intTable3[0];
            }
            if (targetCamY < 0) {
                targetCamY = intTable3[0];
            }
            if (targetCamX > maxCamX) {
                targetCamX = maxCamX;
            }
            if (targetCamY > maxCamY) {
                targetCamY = maxCamY;
            }
            camX = targetCamX;
            camY = targetCamY;
            dragStartX = GameState2.pointerX;
            dragStartY = GameState2.pointerY;
        }
        if (GameState2.pointerReleased) {
            int distanceX = TrigUtil.abs(GameState2.pointerX - GameState2.pressX);
            int distanceY = TrigUtil.abs(GameState2.pointerY - GameState2.pressY);
            // A release within intTable3[13] of the press point in both axes counts as a tap. It
            // places the cursor at the tapped content point, camera + pointer - intTable3[19], and
            // runs the hover test, so tapping one slot twice opens the travel menu.
            if (distanceX < intTable3[13] && distanceY < intTable3[13]) {
                cursorX = camX + GameState2.pointerX - intTable3[19];
                cursorY = camY + GameState2.pointerY - intTable3[19];
                updateHover();
            }
            // Ends any drag and consumes the release flag so the next call does not see it again.
            dragging = intTable3[0] != 0;
            GameState2.pointerReleased = intTable3[0] != 0;
        }
        // On touch screens at least intTable3[33] wide, the three commands are spread around the
        // horizontal centre and all placed at screenHeight - intTable3[8].
        if (GameState2.touchMode && GameState2.screenWidth >= intTable3[33]) {
            this.centerCommand.x = GameState2.screenWidth / intTable3[5] - intTable3[34];
            this.leftCommand.x = GameState2.screenWidth / intTable3[5] - intTable3[35];
            this.rightCommand.x = GameState2.screenWidth / intTable3[5] + intTable3[36];
            MenuItem center = this.centerCommand;
            MenuItem left = this.leftCommand;
            MenuItem right = this.rightCommand;
            int buttonY = GameState2.screenHeight - intTable3[8];
            right.y = buttonY;
            left.y = buttonY;
            center.y = buttonY;
        }
    }

    /**
     * Fills the label, image-name, counter-prefix and encodedData strings from byte arrays through
     * decode. It must run before initIntTable, which reads encodedData.
     */
    private static void initStrings() {
        if (opaqueValue != opaqueValue) {
            int guard = opaqueValue;
        }
        toggleLabel = decode(new byte[]{});
        byte[] nameBytes = new byte[9];
        nameBytes[0] = -11;
        nameBytes[1] = 90;
        nameBytes[2] = 88;
        nameBytes[3] = -101;
        nameBytes[4] = -45;
        nameBytes[5] = 80;
        nameBytes[6] = -81;
        nameBytes[7] = 48;
        backgroundImageName = decode(nameBytes);
        markerImageName = decode(new byte[]{});
        cursorImageName = decode(new byte[]{});
        countPrefix = decode(new byte[]{});
        // decode treats the last two of these bytes as the checksum, and the bytes before them
        // become encodedData. Entries that are never assigned keep Java's default of 0.
        byte[] tableBytes = new byte[1141];
        tableBytes[0] = -38;
        tableBytes[1] = -45;
        tableBytes[2] = -51;
        tableBytes[3] = -87;
        tableBytes[4] = 99;
        tableBytes[5] = -62;
        tableBytes[6] = 75;
        tableBytes[7] = 122;
        tableBytes[8] = -90;
        tableBytes[9] = 26;
        tableBytes[10] = -28;
        tableBytes[11] = -70;
        tableBytes[12] = -23;
        tableBytes[13] = -14;
        tableBytes[14] = 49;
        tableBytes[15] = -64;
        tableBytes[16] = -36;
        tableBytes[17] = 69;
        tableBytes[18] = -15;
        tableBytes[19] = -66;
        tableBytes[20] = 18;
        tableBytes[21] = -41;
        tableBytes[22] = 87;
        tableBytes[23] = 10;
        tableBytes[24] = -103;
        tableBytes[25] = 111;
        tableBytes[26] = -11;
        tableBytes[27] = 109;
        tableBytes[28] = -36;
        tableBytes[29] = 123;
        tableBytes[30] = 3;
        tableBytes[31] = -112;
        tableBytes[32] = 122;
        tableBytes[33] = 115;
        tableBytes[34] = 65;
        tableBytes[35] = 73;
        tableBytes[36] = -125;
        tableBytes[37] = 98;
        tableBytes[38] = 48;
        tableBytes[39] = 31;
        tableBytes[40] = 110;
        tableBytes[41] = 122;
        tableBytes[42] = 126;
        tableBytes[43] = 29;
        tableBytes[44] = -116;
        tableBytes[45] = 75;
        tableBytes[46] = -27;
        tableBytes[47] = 96;
        tableBytes[48] = -86;
        tableBytes[49] = -92;
        tableBytes[50] = 49;
        tableBytes[51] = 25;
        tableBytes[52] = -13;
        tableBytes[53] = 53;
        tableBytes[54] = 66;
        tableBytes[55] = 47;
        tableBytes[56] = -66;
        tableBytes[57] = -115;
        tableBytes[58] = -54;
        tableBytes[59] = -51;
        tableBytes[60] = -68;
        tableBytes[61] = 27;
        tableBytes[62] = -101;
        tableBytes[63] = 48;
        tableBytes[64] = -40;
        tableBytes[65] = 45;
        tableBytes[66] = 79;
        tableBytes[67] = 87;
        tableBytes[68] = 97;
        tableBytes[69] = 92;
        tableBytes[70] = -120;
        tableBytes[71] = -70;
        tableBytes[72] = 9;
        tableBytes[73] = -38;
        tableBytes[74] = -92;
        tableBytes[75] = -3;
        tableBytes[76] = -87;
        tableBytes[77] = -88;
        tableBytes[78] = 50;
        tableBytes[79] = -61;
        tableBytes[80] = -54;
        tableBytes[81] = -61;
        tableBytes[82] = -3;
        tableBytes[83] = -71;
        tableBytes[84] = 16;
        tableBytes[85] = -46;
        tableBytes[86] = 88;
        tableBytes[87] = -113;
        tableBytes[88] = 29;
        tableBytes[89] = -22;
        tableBytes[90] = -12;
        tableBytes[91] = -83;
        tableBytes[92] = 20;
        tableBytes[93] = -69;
        tableBytes[94] = 2;
        tableBytes[95] = 19;
        tableBytes[96] = 121;
        tableBytes[97] = 114;
        tableBytes[98] = -18;
        tableBytes[99] = 74;
        tableBytes[100] = 67;
        tableBytes[101] = -94;
        tableBytes[102] = 40;
        tableBytes[103] = -40;
        tableBytes[104] = 46;
        tableBytes[105] = 58;
        tableBytes[106] = -55;
        tableBytes[107] = 30;
        tableBytes[108] = -52;
        tableBytes[109] = -117;
        tableBytes[110] = 17;
        tableBytes[111] = -96;
        tableBytes[112] = 41;
        tableBytes[113] = 34;
        tableBytes[114] = 29;
        tableBytes[115] = 89;
        tableBytes[116] = -77;
        tableBytes[117] = 69;
        tableBytes[118] = -8;
        tableBytes[119] = -17;
        tableBytes[120] = 126;
        tableBytes[121] = -18;
        tableBytes[122] = 84;
        tableBytes[123] = 13;
        tableBytes[124] = -4;
        tableBytes[125] = 36;
        tableBytes[126] = 89;
        tableBytes[127] = 112;
        tableBytes[128] = 90;
        tableBytes[129] = 83;
        tableBytes[130] = 107;
        tableBytes[131] = 41;
        tableBytes[132] = -29;
        tableBytes[133] = 66;
        tableBytes[134] = -6;
        tableBytes[135] = 63;
        tableBytes[136] = -114;
        tableBytes[137] = 115;
        tableBytes[138] = 84;
        tableBytes[139] = 61;
        tableBytes[140] = -84;
        tableBytes[141] = 43;
        tableBytes[142] = -115;
        tableBytes[143] = 64;
        tableBytes[144] = -118;
        tableBytes[145] = -125;
        tableBytes[146] = -118;
        tableBytes[147] = -7;
        tableBytes[148] = -45;
        tableBytes[149] = 18;
        tableBytes[150] = -98;
        tableBytes[151] = 79;
        tableBytes[152] = -34;
        tableBytes[153] = -83;
        tableBytes[154] = -12;
        tableBytes[155] = -19;
        tableBytes[156] = 92;
        tableBytes[157] = -5;
        tableBytes[158] = -61;
        tableBytes[159] = -16;
        tableBytes[160] = -6;
        tableBytes[161] = -13;
        tableBytes[162] = -19;
        tableBytes[163] = -18;
        tableBytes[164] = 3;
        tableBytes[165] = -30;
        tableBytes[166] = 104;
        tableBytes[167] = -57;
        tableBytes[168] = -18;
        tableBytes[169] = -6;
        tableBytes[170] = -60;
        tableBytes[171] = -113;
        tableBytes[172] = 12;
        tableBytes[173] = -53;
        tableBytes[174] = 81;
        tableBytes[175] = 39;
        tableBytes[176] = -85;
        tableBytes[177] = 35;
        tableBytes[178] = -35;
        tableBytes[179] = -103;
        tableBytes[180] = 49;
        tableBytes[181] = 30;
        tableBytes[182] = 56;
        tableBytes[183] = -81;
        tableBytes[184] = 62;
        tableBytes[185] = 76;
        tableBytes[186] = -96;
        tableBytes[187] = 77;
        tableBytes[188] = 60;
        tableBytes[189] = -101;
        tableBytes[190] = 99;
        tableBytes[191] = 98;
        tableBytes[192] = 26;
        tableBytes[193] = 19;
        tableBytes[194] = 13;
        tableBytes[195] = -82;
        tableBytes[196] = 47;
        tableBytes[197] = -126;
        tableBytes[198] = 8;
        tableBytes[199] = -1;
        tableBytes[200] = -115;
        tableBytes[201] = -33;
        tableBytes[202] = 36;
        tableBytes[203] = 125;
        tableBytes[204] = -20;
        tableBytes[205] = -18;
        tableBytes[206] = -15;
        tableBytes[207] = -128;
        tableBytes[208] = 74;
        tableBytes[209] = 90;
        tableBytes[210] = 125;
        tableBytes[211] = 57;
        tableBytes[212] = -109;
        tableBytes[213] = 20;
        tableBytes[214] = 108;
        tableBytes[215] = 15;
        tableBytes[216] = -98;
        tableBytes[217] = 106;
        tableBytes[218] = 127;
        tableBytes[219] = 45;
        tableBytes[220] = -100;
        tableBytes[221] = 59;
        tableBytes[222] = -125;
        tableBytes[223] = -67;
        tableBytes[224] = -70;
        tableBytes[225] = -77;
        tableBytes[226] = -83;
        tableBytes[227] = -50;
        tableBytes[228] = 74;
        tableBytes[229] = 34;
        tableBytes[230] = -88;
        tableBytes[231] = 95;
        tableBytes[232] = -91;
        tableBytes[233] = -70;
        tableBytes[234] = -124;
        tableBytes[235] = -35;
        tableBytes[236] = -119;
        tableBytes[237] = -68;
        tableBytes[238] = -111;
        tableBytes[239] = 32;
        tableBytes[240] = -22;
        tableBytes[241] = -90;
        tableBytes[242] = 59;
        tableBytes[243] = -39;
        tableBytes[244] = 51;
        tableBytes[245] = -14;
        tableBytes[246] = 69;
        tableBytes[247] = 111;
        tableBytes[248] = -2;
        tableBytes[249] = -51;
        tableBytes[250] = -36;
        tableBytes[251] = -115;
        tableBytes[252] = 124;
        tableBytes[253] = -38;
        tableBytes[254] = 74;
        tableBytes[255] = -16;
        tableBytes[256] = -38;
        tableBytes[257] = -44;
        tableBytes[258] = -32;
        tableBytes[259] = -87;
        tableBytes[260] = 99;
        tableBytes[261] = -62;
        tableBytes[262] = 120;
        tableBytes[263] = -65;
        tableBytes[264] = 14;
        tableBytes[265] = 29;
        tableBytes[266] = -50;
        tableBytes[267] = -67;
        tableBytes[268] = 44;
        tableBytes[269] = -86;
        tableBytes[270] = -30;
        tableBytes[271] = -64;
        tableBytes[272] = 10;
        tableBytes[273] = 4;
        tableBytes[274] = 114;
        tableBytes[275] = 121;
        tableBytes[276] = 83;
        tableBytes[277] = -110;
        tableBytes[278] = 43;
        tableBytes[279] = -49;
        tableBytes[280] = 94;
        tableBytes[281] = 45;
        tableBytes[282] = 113;
        tableBytes[283] = 109;
        tableBytes[284] = -36;
        tableBytes[285] = 123;
        tableBytes[286] = -115;
        tableBytes[287] = -112;
        tableBytes[288] = 122;
        tableBytes[289] = 115;
        tableBytes[290] = 64;
        tableBytes[291] = 73;
        tableBytes[292] = -125;
        tableBytes[293] = 98;
        tableBytes[294] = 2;
        tableBytes[295] = 31;
        tableBytes[296] = 110;
        tableBytes[297] = 122;
        tableBytes[298] = 122;
        tableBytes[299] = 29;
        tableBytes[300] = -116;
        tableBytes[301] = 75;
        tableBytes[302] = 26;
        tableBytes[303] = 96;
        tableBytes[304] = -86;
        tableBytes[305] = -93;
        tableBytes[306] = 114;
        tableBytes[307] = 25;
        tableBytes[308] = -13;
        tableBytes[309] = 50;
        tableBytes[310] = -105;
        tableBytes[311] = 47;
        tableBytes[312] = -66;
        tableBytes[313] = -118;
        tableBytes[314] = -84;
        tableBytes[315] = -51;
        tableBytes[316] = -68;
        tableBytes[317] = 27;
        tableBytes[318] = -30;
        tableBytes[319] = -20;
        tableBytes[320] = -102;
        tableBytes[321] = -109;
        tableBytes[322] = -115;
        tableBytes[323] = -64;
        tableBytes[324] = 35;
        tableBytes[325] = 2;
        tableBytes[326] = -120;
        tableBytes[327] = 70;
        tableBytes[328] = -50;
        tableBytes[329] = -38;
        tableBytes[330] = -92;
        tableBytes[331] = 44;
        tableBytes[332] = 108;
        tableBytes[333] = -21;
        tableBytes[334] = 113;
        tableBytes[335] = 127;
        tableBytes[336] = -54;
        tableBytes[337] = -61;
        tableBytes[338] = -3;
        tableBytes[339] = -54;
        tableBytes[340] = 19;
        tableBytes[341] = -46;
        tableBytes[342] = 88;
        tableBytes[343] = -109;
        tableBytes[344] = 30;
        tableBytes[345] = -22;
        tableBytes[346] = -12;
        tableBytes[347] = -80;
        tableBytes[348] = 28;
        tableBytes[349] = -69;
        tableBytes[350] = 65;
        tableBytes[351] = 22;
        tableBytes[352] = 97;
        tableBytes[353] = 51;
        tableBytes[354] = 45;
        tableBytes[355] = -119;
        tableBytes[356] = 14;
        tableBytes[357] = 15;
        tableBytes[358] = 40;
        tableBytes[359] = -33;
        tableBytes[360] = 46;
        tableBytes[361] = 127;
        tableBytes[362] = -61;
        tableBytes[363] = 93;
        tableBytes[364] = -52;
        tableBytes[365] = -117;
        tableBytes[366] = 49;
        tableBytes[367] = -96;
        tableBytes[368] = 106;
        tableBytes[369] = 100;
        tableBytes[370] = 51;
        tableBytes[371] = 89;
        tableBytes[372] = -77;
        tableBytes[373] = 114;
        tableBytes[374] = -39;
        tableBytes[375] = -17;
        tableBytes[376] = 126;
        tableBytes[377] = 77;
        tableBytes[378] = 4;
        tableBytes[379] = 13;
        tableBytes[380] = -4;
        tableBytes[381] = 91;
        tableBytes[382] = -61;
        tableBytes[383] = 112;
        tableBytes[384] = 90;
        tableBytes[385] = 83;
        tableBytes[386] = 17;
        tableBytes[387] = 41;
        tableBytes[388] = -29;
        tableBytes[389] = 69;
        tableBytes[390] = -28;
        tableBytes[391] = 63;
        tableBytes[392] = -114;
        tableBytes[393] = -102;
        tableBytes[394] = 75;
        tableBytes[395] = 61;
        tableBytes[396] = -84;
        tableBytes[397] = 42;
        tableBytes[398] = 124;
        tableBytes[399] = 64;
        tableBytes[400] = -118;
        tableBytes[401] = -125;
        tableBytes[402] = -29;
        tableBytes[403] = -7;
        tableBytes[404] = -45;
        tableBytes[405] = 21;
        tableBytes[406] = -66;
        tableBytes[407] = 79;
        tableBytes[408] = -34;
        tableBytes[409] = -86;
        tableBytes[410] = -99;
        tableBytes[411] = -19;
        tableBytes[412] = 92;
        tableBytes[413] = -5;
        tableBytes[414] = 71;
        tableBytes[415] = 16;
        tableBytes[416] = -6;
        tableBytes[417] = -13;
        tableBytes[418] = -119;
        tableBytes[419] = -55;
        tableBytes[420] = 3;
        tableBytes[421] = -30;
        tableBytes[422] = -79;
        tableBytes[423] = -97;
        tableBytes[424] = -18;
        tableBytes[425] = -6;
        tableBytes[426] = 91;
        tableBytes[427] = -99;
        tableBytes[428] = 12;
        tableBytes[429] = -53;
        tableBytes[430] = -117;
        tableBytes[431] = -32;
        tableBytes[432] = 42;
        tableBytes[433] = 35;
        tableBytes[434] = -66;
        tableBytes[435] = -103;
        tableBytes[436] = 115;
        tableBytes[437] = -78;
        tableBytes[438] = -29;
        tableBytes[439] = -81;
        tableBytes[440] = 62;
        tableBytes[441] = 10;
        tableBytes[442] = -42;
        tableBytes[443] = -57;
        tableBytes[444] = 60;
        tableBytes[445] = -101;
        tableBytes[446] = 33;
        tableBytes[447] = -36;
        tableBytes[448] = 26;
        tableBytes[449] = 19;
        tableBytes[450] = 13;
        tableBytes[451] = -81;
        tableBytes[452] = 57;
        tableBytes[453] = -126;
        tableBytes[454] = 8;
        tableBytes[455] = -1;
        tableBytes[456] = 123;
        tableBytes[457] = 90;
        tableBytes[458] = 36;
        tableBytes[459] = 125;
        tableBytes[460] = 46;
        tableBytes[461] = 56;
        tableBytes[462] = -15;
        tableBytes[463] = -128;
        tableBytes[464] = 74;
        tableBytes[465] = 113;
        tableBytes[466] = 125;
        tableBytes[467] = 57;
        tableBytes[468] = -109;
        tableBytes[469] = -125;
        tableBytes[470] = -40;
        tableBytes[471] = 15;
        tableBytes[472] = -98;
        tableBytes[473] = -66;
        tableBytes[474] = 116;
        tableBytes[475] = 45;
        tableBytes[476] = -100;
        tableBytes[477] = -21;
        tableBytes[478] = -63;
        tableBytes[479] = 80;
        tableBytes[480] = -70;
        tableBytes[481] = -124;
        tableBytes[482] = -83;
        tableBytes[483] = 9;
        tableBytes[484] = -61;
        tableBytes[485] = -48;
        tableBytes[486] = -88;
        tableBytes[487] = 95;
        tableBytes[488] = -82;
        tableBytes[489] = 108;
        tableBytes[490] = -124;
        tableBytes[491] = -35;
        tableBytes[492] = 76;
        tableBytes[493] = -60;
        tableBytes[494] = -111;
        tableBytes[495] = 32;
        tableBytes[496] = -22;
        tableBytes[497] = 53;
        tableBytes[498] = -99;
        tableBytes[499] = -39;
        tableBytes[500] = 51;
        tableBytes[501] = 100;
        tableBytes[502] = 120;
        tableBytes[503] = 111;
        tableBytes[504] = -2;
        tableBytes[505] = 17;
        tableBytes[506] = -44;
        tableBytes[507] = -115;
        tableBytes[508] = 124;
        tableBytes[509] = -91;
        tableBytes[510] = 50;
        tableBytes[511] = -16;
        tableBytes[512] = -38;
        tableBytes[513] = -45;
        tableBytes[514] = -125;
        tableBytes[515] = -87;
        tableBytes[516] = 99;
        tableBytes[517] = -62;
        tableBytes[518] = 10;
        tableBytes[519] = 33;
        tableBytes[520] = 14;
        tableBytes[521] = 26;
        tableBytes[522] = -28;
        tableBytes[523] = -5;
        tableBytes[524] = -94;
        tableBytes[525] = -85;
        tableBytes[526] = 49;
        tableBytes[527] = -64;
        tableBytes[528] = -46;
        tableBytes[529] = 3;
        tableBytes[530] = 61;
        tableBytes[531] = 121;
        tableBytes[532] = -88;
        tableBytes[533] = -110;
        tableBytes[534] = 24;
        tableBytes[535] = -49;
        tableBytes[536] = -99;
        tableBytes[537] = 83;
        tableBytes[538] = 52;
        tableBytes[539] = 109;
        tableBytes[540] = -36;
        tableBytes[541] = -67;
        tableBytes[542] = 1;
        tableBytes[543] = -112;
        tableBytes[544] = 123;
        tableBytes[545] = 86;
        tableBytes[546] = 109;
        tableBytes[547] = 73;
        tableBytes[548] = -125;
        tableBytes[549] = 39;
        tableBytes[550] = -70;
        tableBytes[551] = 31;
        tableBytes[552] = 110;
        tableBytes[553] = 122;
        tableBytes[555] = 29;
        tableBytes[556] = -116;
        tableBytes[557] = 75;
        tableBytes[558] = -109;
        tableBytes[559] = -105;
        tableBytes[560] = -86;
        tableBytes[561] = -93;
        tableBytes[562] = 93;
        tableBytes[563] = 84;
        tableBytes[564] = -13;
        tableBytes[565] = 50;
        tableBytes[566] = -71;
        tableBytes[568] = -66;
        tableBytes[569] = -118;
        tableBytes[570] = -108;
        tableBytes[571] = 6;
        tableBytes[572] = -68;
        tableBytes[573] = 27;
        tableBytes[574] = -95;
        tableBytes[575] = 115;
        tableBytes[576] = -102;
        tableBytes[577] = -109;
        tableBytes[578] = -115;
        tableBytes[579] = -87;
        tableBytes[580] = 35;
        tableBytes[581] = 2;
        tableBytes[582] = -120;
        tableBytes[583] = 60;
        tableBytes[584] = -50;
        tableBytes[585] = -38;
        tableBytes[586] = -92;
        tableBytes[587] = 127;
        tableBytes[588] = 108;
        tableBytes[589] = -21;
        tableBytes[590] = 113;
        tableBytes[591] = 70;
        tableBytes[592] = -54;
        tableBytes[593] = -61;
        tableBytes[594] = -4;
        tableBytes[595] = -120;
        tableBytes[596] = 19;
        tableBytes[597] = -46;
        tableBytes[598] = 88;
        tableBytes[599] = -54;
        tableBytes[600] = 30;
        tableBytes[601] = -22;
        tableBytes[602] = -9;
        tableBytes[603] = 79;
        tableBytes[604] = 28;
        tableBytes[605] = -69;
        tableBytes[606] = 65;
        tableBytes[607] = -108;
        tableBytes[608] = 58;
        tableBytes[609] = 51;
        tableBytes[610] = 45;
        tableBytes[611] = -52;
        tableBytes[612] = 67;
        tableBytes[613] = -94;
        tableBytes[614] = 40;
        tableBytes[615] = -103;
        tableBytes[616] = 46;
        tableBytes[617] = 58;
        tableBytes[618] = 4;
        tableBytes[619] = -107;
        tableBytes[620] = -52;
        tableBytes[621] = -117;
        tableBytes[622] = 17;
        tableBytes[623] = -23;
        tableBytes[624] = 106;
        tableBytes[625] = 99;
        tableBytes[626] = 29;
        tableBytes[627] = 7;
        tableBytes[628] = -77;
        tableBytes[629] = 114;
        tableBytes[630] = -8;
        tableBytes[631] = -94;
        tableBytes[632] = 126;
        tableBytes[633] = 74;
        tableBytes[634] = 84;
        tableBytes[635] = -63;
        tableBytes[636] = -4;
        tableBytes[637] = 91;
        tableBytes[638] = -31;
        tableBytes[639] = 61;
        tableBytes[640] = 90;
        tableBytes[641] = 83;
        tableBytes[642] = 77;
        tableBytes[643] = 122;
        tableBytes[644] = -29;
        tableBytes[645] = 66;
        tableBytes[646] = -56;
        tableBytes[647] = 111;
        tableBytes[648] = -114;
        tableBytes[649] = -102;
        tableBytes[650] = 100;
        tableBytes[651] = -22;
        tableBytes[652] = -84;
        tableBytes[653] = 43;
        tableBytes[654] = -79;
        tableBytes[655] = -12;
        tableBytes[656] = -118;
        tableBytes[657] = -125;
        tableBytes[658] = -67;
        tableBytes[659] = -84;
        tableBytes[660] = -45;
        tableBytes[661] = 18;
        tableBytes[662] = -104;
        tableBytes[663] = 25;
        tableBytes[664] = -34;
        tableBytes[665] = -86;
        tableBytes[666] = -76;
        tableBytes[667] = 54;
        tableBytes[668] = 92;
        tableBytes[669] = -5;
        tableBytes[670] = -127;
        tableBytes[671] = -87;
        tableBytes[672] = -6;
        tableBytes[673] = -13;
        tableBytes[674] = -19;
        tableBytes[675] = -90;
        tableBytes[676] = 3;
        tableBytes[677] = -30;
        tableBytes[678] = 104;
        tableBytes[679] = -64;
        tableBytes[680] = -18;
        tableBytes[681] = -6;
        tableBytes[682] = -60;
        tableBytes[683] = 63;
        tableBytes[684] = 12;
        tableBytes[685] = -53;
        tableBytes[686] = 81;
        tableBytes[687] = 67;
        tableBytes[688] = 42;
        tableBytes[689] = 35;
        tableBytes[690] = -35;
        tableBytes[691] = -7;
        tableBytes[692] = 115;
        tableBytes[693] = -78;
        tableBytes[694] = 56;
        tableBytes[695] = -52;
        tableBytes[696] = 62;
        tableBytes[697] = 10;
        tableBytes[698] = 20;
        tableBytes[699] = -21;
        tableBytes[700] = 60;
        tableBytes[701] = -101;
        tableBytes[702] = 33;
        tableBytes[703] = 21;
        tableBytes[704] = 26;
        tableBytes[705] = 19;
        tableBytes[706] = 13;
        tableBytes[707] = 19;
        tableBytes[708] = -93;
        tableBytes[709] = -126;
        tableBytes[710] = 8;
        tableBytes[711] = -106;
        tableBytes[712] = 78;
        tableBytes[713] = 90;
        tableBytes[714] = 36;
        tableBytes[715] = -43;
        tableBytes[716] = -20;
        tableBytes[717] = 107;
        tableBytes[718] = -15;
        tableBytes[719] = 41;
        tableBytes[720] = 74;
        tableBytes[721] = 67;
        tableBytes[722] = 125;
        tableBytes[723] = 71;
        tableBytes[724] = -109;
        tableBytes[725] = 82;
        tableBytes[726] = -40;
        tableBytes[727] = 98;
        tableBytes[728] = -98;
        tableBytes[729] = 106;
        tableBytes[730] = 116;
        tableBytes[731] = -127;
        tableBytes[732] = -100;
        tableBytes[733] = 59;
        tableBytes[734] = -63;
        tableBytes[735] = -3;
        tableBytes[736] = -70;
        tableBytes[737] = -77;
        tableBytes[738] = -83;
        tableBytes[739] = 123;
        tableBytes[740] = -61;
        tableBytes[741] = 34;
        tableBytes[742] = -88;
        tableBytes[743] = 47;
        tableBytes[744] = -82;
        tableBytes[745] = -70;
        tableBytes[746] = -124;
        tableBytes[747] = 108;
        tableBytes[748] = 76;
        tableBytes[749] = 11;
        tableBytes[750] = -111;
        tableBytes[751] = -73;
        tableBytes[752] = -22;
        tableBytes[753] = -29;
        tableBytes[754] = -99;
        tableBytes[755] = 83;
        tableBytes[756] = 51;
        tableBytes[757] = -14;
        tableBytes[758] = 120;
        tableBytes[759] = 22;
        tableBytes[760] = -2;
        tableBytes[761] = -54;
        tableBytes[762] = -44;
        tableBytes[763] = 53;
        tableBytes[764] = 124;
        tableBytes[765] = -37;
        tableBytes[766] = 97;
        tableBytes[767] = 105;
        tableBytes[768] = -38;
        tableBytes[769] = -45;
        tableBytes[770] = -51;
        tableBytes[771] = 39;
        tableBytes[772] = 99;
        tableBytes[773] = -62;
        tableBytes[774] = 72;
        tableBytes[775] = -62;
        tableBytes[776] = 14;
        tableBytes[777] = 26;
        tableBytes[778] = -28;
        tableBytes[779] = 1;
        tableBytes[780] = 44;
        tableBytes[781] = -85;
        tableBytes[782] = 49;
        tableBytes[783] = 67;
        tableBytes[784] = 10;
        tableBytes[785] = 3;
        tableBytes[786] = 61;
        tableBytes[787] = -65;
        tableBytes[788] = -45;
        tableBytes[789] = -110;
        tableBytes[790] = 24;
        tableBytes[791] = -49;
        tableBytes[792] = -100;
        tableBytes[793] = -83;
        tableBytes[794] = 52;
        tableBytes[795] = 109;
        tableBytes[796] = -36;
        tableBytes[797] = 5;
        tableBytes[798] = -125;
        tableBytes[799] = -112;
        tableBytes[800] = 122;
        tableBytes[801] = 115;
        tableBytes[802] = -81;
        tableBytes[803] = -50;
        tableBytes[804] = -125;
        tableBytes[805] = 98;
        tableBytes[806] = -24;
        tableBytes[807] = -35;
        tableBytes[808] = -30;
        tableBytes[809] = 122;
        tableBytes[810] = 68;
        tableBytes[811] = 29;
        tableBytes[812] = 78;
        tableBytes[813] = -10;
        tableBytes[814] = -47;
        tableBytes[815] = 96;
        tableBytes[816] = -86;
        tableBytes[817] = -27;
        tableBytes[818] = -30;
        tableBytes[819] = 25;
        tableBytes[820] = -13;
        tableBytes[821] = 50;
        tableBytes[822] = -6;
        tableBytes[823] = -89;
        tableBytes[824] = -66;
        tableBytes[825] = -118;
        tableBytes[826] = -108;
        tableBytes[827] = -117;
        tableBytes[828] = 55;
        tableBytes[829] = 27;
        tableBytes[830] = -95;
        tableBytes[831] = 48;
        tableBytes[832] = -40;
        tableBytes[833] = 13;
        tableBytes[834] = -115;
        tableBytes[835] = -23;
        tableBytes[836] = 35;
        tableBytes[837] = 68;
        tableBytes[838] = 51;
        tableBytes[839] = 127;
        tableBytes[840] = -50;
        tableBytes[841] = -38;
        tableBytes[842] = 102;
        tableBytes[843] = 112;
        tableBytes[844] = 108;
        tableBytes[845] = -21;
        tableBytes[846] = 113;
        tableBytes[847] = -58;
        tableBytes[848] = 69;
        tableBytes[849] = -61;
        tableBytes[850] = -3;
        tableBytes[851] = -71;
        tableBytes[852] = 81;
        tableBytes[853] = 98;
        tableBytes[854] = 88;
        tableBytes[855] = -113;
        tableBytes[856] = 30;
        tableBytes[857] = -84;
        tableBytes[858] = 71;
        tableBytes[859] = -83;
        tableBytes[860] = 28;
        tableBytes[861] = -69;
        tableBytes[862] = 3;
        tableBytes[863] = 38;
        tableBytes[864] = 58;
        tableBytes[865] = 51;
        tableBytes[866] = 45;
        tableBytes[867] = 79;
        tableBytes[868] = -36;
        tableBytes[869] = -94;
        tableBytes[870] = 40;
        tableBytes[871] = -33;
        tableBytes[872] = -20;
        tableBytes[873] = 64;
        tableBytes[874] = 4;
        tableBytes[875] = 93;
        tableBytes[876] = -52;
        tableBytes[877] = -11;
        tableBytes[878] = -66;
        tableBytes[879] = -96;
        tableBytes[880] = 106;
        tableBytes[881] = 99;
        tableBytes[882] = -33;
        tableBytes[883] = -15;
        tableBytes[884] = -77;
        tableBytes[885] = 114;
        tableBytes[886] = -8;
        tableBytes[887] = 45;
        tableBytes[888] = -25;
        tableBytes[889] = 74;
        tableBytes[890] = 84;
        tableBytes[891] = 13;
        tableBytes[892] = 62;
        tableBytes[893] = -4;
        tableBytes[894] = -31;
        tableBytes[895] = 112;
        tableBytes[896] = 90;
        tableBytes[897] = 21;
        tableBytes[898] = -24;
        tableBytes[899] = 41;
        tableBytes[900] = -29;
        tableBytes[901] = 66;
        tableBytes[902] = -118;
        tableBytes[903] = -98;
        tableBytes[904] = -114;
        tableBytes[905] = -102;
        tableBytes[906] = 100;
        tableBytes[907] = 123;
        tableBytes[908] = 79;
        tableBytes[909] = 43;
        tableBytes[910] = -79;
        tableBytes[911] = 64;
        tableBytes[912] = -56;
        tableBytes[913] = 37;
        tableBytes[914] = -67;
        tableBytes[915] = -7;
        tableBytes[916] = -45;
        tableBytes[917] = 84;
        tableBytes[918] = 59;
        tableBytes[919] = 79;
        tableBytes[920] = -34;
        tableBytes[921] = -86;
        tableBytes[922] = 118;
        tableBytes[923] = -119;
        tableBytes[924] = 92;
        tableBytes[925] = -5;
        tableBytes[926] = -127;
        tableBytes[927] = -42;
        tableBytes[928] = 95;
        tableBytes[929] = -13;
        tableBytes[930] = -19;
        tableBytes[931] = -55;
        tableBytes[932] = 65;
        tableBytes[933] = -72;
        tableBytes[934] = 104;
        tableBytes[935] = -97;
        tableBytes[936] = -18;
        tableBytes[937] = -68;
        tableBytes[938] = 109;
        tableBytes[939] = -99;
        tableBytes[940] = 12;
        tableBytes[941] = -53;
        tableBytes[942] = 19;
        tableBytes[943] = 8;
        tableBytes[944] = 42;
        tableBytes[945] = 35;
        tableBytes[946] = -35;
        tableBytes[947] = 95;
        tableBytes[948] = 24;
        tableBytes[949] = -78;
        tableBytes[950] = 56;
        tableBytes[951] = -81;
        tableBytes[952] = -4;
        tableBytes[953] = 100;
        tableBytes[954] = 20;
        tableBytes[955] = 77;
        tableBytes[956] = 60;
        tableBytes[957] = -27;
        tableBytes[958] = 122;
        tableBytes[959] = -80;
        tableBytes[960] = 26;
        tableBytes[961] = 19;
        tableBytes[962] = -49;
        tableBytes[963] = -43;
        tableBytes[964] = -93;
        tableBytes[965] = -126;
        tableBytes[966] = 8;
        tableBytes[967] = 61;
        tableBytes[968] = -2;
        tableBytes[969] = 90;
        tableBytes[970] = 36;
        tableBytes[971] = 125;
        tableBytes[972] = 46;
        tableBytes[973] = 58;
        tableBytes[974] = -15;
        tableBytes[975] = -128;
        tableBytes[976] = 74;
        tableBytes[977] = 5;
        tableBytes[978] = -81;
        tableBytes[979] = 57;
        tableBytes[980] = -109;
        tableBytes[981] = 82;
        tableBytes[982] = -102;
        tableBytes[983] = -69;
        tableBytes[984] = -98;
        tableBytes[985] = 106;
        tableBytes[986] = 116;
        tableBytes[987] = 107;
        tableBytes[988] = 75;
        tableBytes[989] = 59;
        tableBytes[990] = -63;
        tableBytes[991] = 80;
        tableBytes[992] = -8;
        tableBytes[993] = -7;
        tableBytes[994] = -83;
        tableBytes[995] = 9;
        tableBytes[996] = -61;
        tableBytes[997] = 100;
        tableBytes[998] = -1;
        tableBytes[999] = 95;
        tableBytes[1000] = -82;
        tableBytes[1001] = -70;
        tableBytes[1002] = 70;
        tableBytes[1003] = -91;
        tableBytes[1004] = 76;
        tableBytes[1005] = 11;
        tableBytes[1006] = -111;
        tableBytes[1007] = -26;
        tableBytes[1008] = -77;
        tableBytes[1009] = -29;
        tableBytes[1010] = -99;
        tableBytes[1011] = -39;
        tableBytes[1012] = 113;
        tableBytes[1013] = -68;
        tableBytes[1014] = 120;
        tableBytes[1015] = 111;
        tableBytes[1016] = -2;
        tableBytes[1017] = -116;
        tableBytes[1018] = 16;
        tableBytes[1019] = -115;
        tableBytes[1020] = 124;
        tableBytes[1021] = -37;
        tableBytes[1022] = 35;
        tableBytes[1023] = 45;
        tableBytes[1024] = -38;
        tableBytes[1025] = -45;
        tableBytes[1026] = -51;
        tableBytes[1027] = 111;
        tableBytes[1028] = 37;
        tableBytes[1029] = -62;
        tableBytes[1030] = 72;
        tableBytes[1031] = -65;
        tableBytes[1032] = -52;
        tableBytes[1033] = 91;
        tableBytes[1034] = -28;
        tableBytes[1035] = -67;
        tableBytes[1036] = 44;
        tableBytes[1037] = -44;
        tableBytes[1038] = -79;
        tableBytes[1039] = -64;
        tableBytes[1040] = 10;
        tableBytes[1041] = 3;
        tableBytes[1042] = -2;
        tableBytes[1043] = -47;
        tableBytes[1044] = 83;
        tableBytes[1045] = -110;
        tableBytes[1046] = 24;
        tableBytes[1047] = 10;
        tableBytes[1048] = -26;
        tableBytes[1049] = 42;
        tableBytes[1050] = 52;
        tableBytes[1051] = 108;
        tableBytes[1052] = -41;
        tableBytes[1053] = 123;
        tableBytes[1054] = 1;
        tableBytes[1055] = -111;
        tableBytes[1056] = 78;
        tableBytes[1057] = 115;
        tableBytes[1058] = 109;
        tableBytes[1059] = 72;
        tableBytes[1060] = -113;
        tableBytes[1061] = 98;
        tableBytes[1062] = -24;
        tableBytes[1063] = 31;
        tableBytes[1064] = -83;
        tableBytes[1065] = 18;
        tableBytes[1066] = 68;
        tableBytes[1067] = 29;
        tableBytes[1068] = -116;
        tableBytes[1069] = 52;
        tableBytes[1070] = 101;
        tableBytes[1071] = 96;
        tableBytes[1072] = -86;
        tableBytes[1073] = -93;
        tableBytes[1074] = -98;
        tableBytes[1075] = -119;
        tableBytes[1076] = -13;
        tableBytes[1077] = 50;
        tableBytes[1078] = -72;
        tableBytes[1079] = -22;
        tableBytes[1080] = 27;
        tableBytes[1081] = -118;
        tableBytes[1082] = -108;
        tableBytes[1083] = -51;
        tableBytes[1084] = 121;
        tableBytes[1085] = -65;
        tableBytes[1086] = -95;
        tableBytes[1087] = 48;
        tableBytes[1088] = -102;
        tableBytes[1089] = -42;
        tableBytes[1090] = 36;
        tableBytes[1091] = -23;
        tableBytes[1092] = 35;
        tableBytes[1093] = 2;
        tableBytes[1094] = -53;
        tableBytes[1095] = -55;
        tableBytes[1096] = -50;
        tableBytes[1097] = -38;
        tableBytes[1098] = -92;
        tableBytes[1099] = -70;
        tableBytes[1100] = -72;
        tableBytes[1101] = -21;
        tableBytes[1102] = 113;
        tableBytes[1104] = -119;
        tableBytes[1105] = -115;
        tableBytes[1106] = -3;
        tableBytes[1107] = -71;
        tableBytes[1108] = 16;
        tableBytes[1109] = -21;
        tableBytes[1110] = 88;
        tableBytes[1111] = -113;
        tableBytes[1112] = 31;
        tableBytes[1113] = -32;
        tableBytes[1114] = -12;
        tableBytes[1115] = -83;
        tableBytes[1116] = 28;
        tableBytes[1117] = -60;
        tableBytes[1118] = 16;
        tableBytes[1119] = -48;
        tableBytes[1120] = 58;
        tableBytes[1121] = 51;
        tableBytes[1122] = -18;
        tableBytes[1123] = 57;
        tableBytes[1124] = 67;
        tableBytes[1125] = -94;
        tableBytes[1126] = 40;
        tableBytes[1127] = 26;
        tableBytes[1128] = -93;
        tableBytes[1129] = 58;
        tableBytes[1130] = 4;
        tableBytes[1131] = 93;
        tableBytes[1132] = 9;
        tableBytes[1133] = 40;
        tableBytes[1134] = 17;
        tableBytes[1135] = -96;
        tableBytes[1136] = 106;
        tableBytes[1137] = 38;
        tableBytes[1138] = -54;
        tableBytes[1139] = -119;
        tableBytes[1140] = 8;
        encodedData = decode(tableBytes);
    }

    // Unpacks four characters into each table entry.
    private static void initIntTable() {
        if (opaqueValue != opaqueValue) {
            int guard = opaqueValue;
        }
        String packed = encodedData;
        // Integer division drops any characters past the last full group of four, so only complete
        // groups become table entries.
        int count = packed.length() / 4;
        intTable3 = new int[count];
        for (int index = 0; index < count; index++) {
            // Each entry is packed big-endian, first character highest. Example: characters 0x00,
            // 0x01, 0x02, 0x03 give 0x00010203, which is 66051. A character above 0xFF would spill
            // into the next higher byte through the OR.
            intTable3[index] = packed.charAt(index * 4) << 24 | packed.charAt(index * 4 + 1) << 16 | packed.charAt(index * 4 + 2) << 8
                    | packed.charAt(index * 4 + 3);
        }
    }

    /**
     * Receives the ids of this screen's commands. 1000 returns to the world screen, 1001 switches
     * the view, and 14004 travels to the hovered slot; other ids are ignored.
     */
    @Override
    public final void onEvent(int id, Object source) {
        if (opaqueValue != opaqueValue) {
            int guard = opaqueValue;
        }
        switch (id) {
            case 1000:
                // When the player has no busy ticks left, or is in state intTable3[37], this
                // screen takes the world screen's left command and the busy counter is zeroed. The
                // world screen is activated in either case.
                if (Entity.getInstance().busyTicks <= 0 || Entity.getInstance().state == intTable3[37]) {
                    leftCommand = World.getInstance().leftCommand;
                    Entity.getInstance().busyTicks = intTable3[0];
                }
                World.getInstance().activate();
                return;
            case 1001:
                // The new value comes from the low bit of intTable3[17] when the map is hidden and
                // from intTable3[0] when it is shown. layout runs straight after, so bounds,
                // cursor and camera match the new view.
                showMap = !showMap ? (intTable3[17] & 1) != 0 : (intTable3[0] & 1) != 0;
                layout();
                return;
            case 14004:
                // Uses whatever hoverIndex the last hover test left.
                MapData.travelTo(hoverIndex);
                break;
            default:
                break;
        }
    }

    /**
     * Recomputes the centre command, map origin, camera limits, cursor start and cursor limits for
     * the view chosen by showMap. It then resets the camera to the origin and aims it at the
     * cursor, so release eases in from there.
     */
    private void layout() {
        if (opaqueValue != opaqueValue) {
            int guard = opaqueValue;
        }
        if (showMap) {
            centerCommand = null;
        } else {
            centerCommand = new MenuItem(toggleLabel, this, intTable3[3], null);
        }
        int mapWidth = ScaledGraphics.imageWidth(MapData.worldMapImage);
        // Centres the map horizontally and vertically above a bottom strip of height intTable3[6].
        // A map larger than the screen is pinned at intTable3[0] instead of going negative.
        mapOriginX = (GameState2.screenWidth - mapWidth) / intTable3[5];
        mapOriginY = (GameState2.screenHeight - intTable3[6] - ScaledGraphics.imageHeight(MapData.worldMapImage)) / intTable3[5];
        if (mapOriginX < 0) {
            mapOriginX = intTable3[0];
        }
        if (mapOriginY < 0) {
            mapOriginY = intTable3[0];
        }
        if (showMap) {
            // In map view the scroll range is the map size plus margins intTable3[6] and
            // intTable3[7] minus the screen. Cursor limits are at least the screen size, keeping
            // the cursor reachable on a small map. The cursor starts on the player's scaled
            // position.
            maxCamX = mapWidth + intTable3[6] - GameState2.screenWidth;
            maxCamY = ScaledGraphics.imageHeight(MapData.worldMapImage) + intTable3[7] - GameState2.screenHeight;
            maxX = mapWidth + intTable3[6];
            maxY = ScaledGraphics.imageHeight(MapData.worldMapImage) + intTable3[7];
            if (maxY < GameState2.screenHeight - intTable3[8]) {
                maxY = GameState2.screenHeight - intTable3[8];
            }
            if (maxX < GameState2.screenWidth) {
                maxX = GameState2.screenWidth;
            }
            cursorX = mapOriginX + Entity.getInstance().posX / intTable3[9];
            cursorY = mapOriginY + Entity.getInstance().posY / intTable3[9];
        } else {
            // In location view the scroll range is the fixed extent intTable3[10] minus the
            // screen. The cursor starts on the current location's slot, and cursor limits come
            // from intTable3[11] and intTable3[12] plus the offsets.
            maxCamX = intTable3[10] - GameState2.screenWidth;
            maxCamY = intTable3[10] - GameState2.screenHeight;
            cursorX = slotX[MapRenderer.bonusValue] + camConstX;
            cursorY = slotY[MapRenderer.bonusValue] + camConstY;
            maxX = intTable3[11] + camConstX;
            maxY = intTable3[12] + camConstY;
        }
        // Pulls both cursor limits in by intTable3[13], the same margin paint applies when
        // translating.
        maxX -= intTable3[13];
        maxY -= intTable3[13];
        if (maxCamX < 0) {
            maxCamX = intTable3[0];
        }
        if (maxCamY < 0) {
            maxCamY = intTable3[0];
        }
        // The camera restarts at the origin, and the target is set to centre the cursor. Example:
        // cursorX 400 and centerX 120 give targetCamX 280, which release later clamps to maxCamX.
        camY = intTable3[0];
        camX = intTable3[0];
        targetCamY = intTable3[0];
        targetCamX = intTable3[0];
        targetCamX = cursorX - GameState2.centerX;
        targetCamY = cursorY - GameState2.centerY;
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static LevelScreen getInstance() {
        if (opaqueValue != opaqueValue) {
            int guard = opaqueValue;
        }
        if (instance == null) {
            instance = new LevelScreen();
        }
        return instance;
    }

    /**
     * Frees what activate loaded: the background and marker images, map data, sprite sheets and
     * the fonts. activate reloads the images because backgroundImage becomes null, and loadFonts
     * reloads the fonts.
     */
    @Override
    public final void onHide() {
        if (opaqueValue != opaqueValue) {
            int guard = opaqueValue;
        }
        super.onHide();
        backgroundImage = null;
        markerImage = null;
        System.gc();
        MapData.unload();
        SpriteSheetCache.releaseSheets();
        BitmapFont.iconFont.unload();
        BitmapFont.menuFont.unload();
        BitmapFont.smallFont.unload();
        BitmapFont.largeFont.unload();
        BitmapFont.largeFont.unload();
        BitmapFont.numberFont.unload();
        BitmapFont.systemFont.unload();
        BitmapFont.dialogFont.unload();
        BitmapFont.titleFont.unload();
        BitmapFont.hudFont.unload();
        BitmapFont.itemFont.unload();
        BitmapFont.nameFont.unload();
        BitmapFont.chatFont.unload();
        BitmapFont.digitFont.unload();
        BitmapFont.damageFont.unload();
    }

    // The last two bytes hold a checksum of the decoded text.
    private static String decode(byte[] data) {
        if (opaqueValue != opaqueValue) {
            int guard = opaqueValue;
        }
        // The last two input bytes are not part of the text; they are the stored checksum compared
        // below.
        int length = data.length - 2;
        byte[] out = new byte[length];
        byte[] key = {};
        for (int index = 0; index < length; index++) {
            out[index] = (byte) ((data[index] & 0xff ^ index * 13 & 0xff ^ key[index * 7 + 3 & 0xf] & 0xff) - (key[index & 0xf] & 0xff)
                    & 0xff);
        }
        int checksum = 0;
        for (int index = 0; index < length; index++) {
            // Rolling hash over the decoded bytes, times 31 plus each unsigned byte, kept to 16
            // bits. Example: decoded bytes 1 and 2 give 0*31+1 = 1, then 1*31+2 = 33, so the
            // stored pair must be 0x00 followed by 0x21.
            checksum = checksum * 31 + (out[index] & 0xff) & 0xffff;
        }
        // The stored checksum is big-endian. On a mismatch the method returns an empty string
        // rather than wrongly decoded text.
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            // The decoded bytes are read as UTF-8; a decoding failure also yields an empty string.
            return new String(out, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
