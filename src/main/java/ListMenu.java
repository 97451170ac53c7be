/*
 * Shows a horizontal strip of menu items and turns keys and pointer drags into a selection, a
 * scroll and a delayed action. setItems lays out the items: it wraps long labels and sets the
 * strip origin, the hit area and the scroll bounds. Each call of handleKeys reads input and moves
 * the selection or targetScroll, or it schedules actionDelay. updateScroll eases scrollPos toward
 * targetScroll, decays any fling and slides the panel to scrollLimit; when actionDelay reaches
 * zero it closes the menu and fires the selected item. paint draws the strip offset by scrollPos,
 * and onEvent rebuilds the list after a tab closes.
 */
import javax.microedition.lcdui.Image;

public final class ListMenu implements EventListener {

    /**
     * Drawn behind every item except the selected one; loaded once in the static initializer from
     * iconPathA.
     */
    private static Image normalIcon;

    private static Image selectedIcon;

    private static String iconPathA;

    private static String iconPathB;

    /**
     * Horizontal scroll offset that paint translates by; static, so all instances share it along
     * with targetScroll, inertia and maxScroll.
     */
    private static int scrollPos;

    /**
     * Replaced by setItems but cleared and refilled in place by onEvent, so the caller's vector
     * changes too.
     */
    private SyncVector items;

    /**
     * Built with constants[0], so it relies on the static initializer having filled constants
     * before any instance is made.
     */
    private MenuItem confirmItem = new MenuItem(StringConstants.defaultText, constants[0]);

    /**
     * Close-tab action offered for the highlighted item; handleKeys nulls it and rebuilds it on
     * every active call, so it only lives for one pass.
     */
    private MenuItem tapAction;

    private int panelHeight;

    /**
     * Horizontal step between items: item i starts at originX + i * itemHeight, and the strip is
     * items.size() * itemHeight wide.
     */
    private int itemHeight;

    private int originX;

    /**
     * Current panel y; updateScroll moves it toward scrollLimit whenever it lies below that.
     */
    private int scrollY;

    /**
     * Fling speed scaled up by constants[19]; updateScroll adds velocity / constants[19] to
     * targetScroll each call.
     */
    private int velocity;

    /**
     * Resting panel y, also the top of the pointer hit rectangle.
     */
    private int scrollLimit;

    /**
     * Counts down in updateScroll; reaching zero closes the menu and fires the selected item.
     */
    private int actionDelay;

    /**
     * Recent pointer x samples with the newest at index 0, used for drag deltas and the fling
     * speed.
     */
    private int[] touchHistory;

    private boolean dragging;

    /**
     * Pointer x where a drag began; set to constants[15] once a tap or long press has picked an
     * item.
     */
    private int dragStart;

    private boolean wasActive;

    /**
     * scrollDelta and scrollSpeed form a fixed-point accumulator: the low bits kept in scrollSpeed
     * carry the fractional part of each easing step.
     */
    private int scrollDelta;

    private int scrollSpeed;

    /**
     * Calls spent dragging; above constants[11] with the pointer unmoved since the press, the drag
     * becomes a long-press selection.
     */
    private int holdTicks;

    public boolean active;

    /**
     * Decremented on each active handleKeys call; a release outside the list only closes the menu
     * once this is at or below zero.
     */
    public byte cooldown;

    /**
     * Width of the pointer hit rectangle: strip width less constants[2], capped at screen width
     * less constants[6].
     */
    private int hitWidth;

    private static int targetScroll;

    private static int inertia;

    /**
     * Strip width minus screen width, floored at zero, so targetScroll stays within [0,
     * maxScroll].
     */
    private static int maxScroll;

    /**
     * When set, the current press can neither select an item nor start a fling; it is set on a
     * press that lands while velocity is nonzero.
     */
    private boolean suppressSelect;

    /**
     * Every numeric setting in this class is read from this table by index; initConstants fills
     * it.
     */
    private static int[] constants;

    private static String encodedConstants;

    /**
     * Present only outside touch mode; handleKeys passes it to ActionBar.canSelect as another way
     * to close the menu.
     */
    private MenuItem helpItem;

    private static int guard;

    /**
     * While true, neither the close key nor a release outside the list closes the menu.
     */
    boolean locked;

    /**
     * Index into items, or constants[8] for no selection, which touch mode starts with and any
     * drag movement restores.
     */
    public int selectedIndex;

    static {
        // Order matters: initStrings must set encodedConstants and the icon paths before
        // initConstants and loadImage read them.
        initStrings();
        initConstants();
        normalIcon = GameState2.loadImage(iconPathA);
        selectedIcon = GameState2.loadImage(iconPathB);
    }

    /**
     * Touch mode has no soft-key help item; otherwise it sits at the bottom right, offset from the
     * action bar.
     */
    public ListMenu() {
        if (GameState2.touchMode) {
            helpItem = null;
        } else {
            helpItem = new MenuItem(StringConstants.helpLabel, constants[0], GameState2.screenWidth - constants[1], GameState2.screenHeight - ActionBar.layoutY + constants[2]);
        }
        tapAction = null;
        touchHistory = new int[constants[3]];
    }

    private static void initStrings() {
        if (guard != guard) {
            return;
        }
        iconPathA = decodeString(new byte[] {});
        iconPathB = decodeString(new byte[] {});
        encodedConstants = decodeString(new byte[] {
            36, -7, -77, -44, 23, -26, 121, -75, 119, 118,
            -36, 68, -89, -99, 18, 117, -12, 41, 67, 64,
            39, -74, 41, -70, 39, 70, 12, -107, 87, 77,
            34, 116, 65, -98, -50, -11, 50, -121, 26, -99,
            23, 22, 124, -29, 7, 125, -14, -40, 84, -119,
            35, 123, -121, 22, -119, 94, -57, -26, -84, 56,
            55, 45, -113, 69, -100, 122, 50, 73, -106, -29,
            125, 26, -73, -74, -100, 19, -25, -35, 82, -68,
            -15, 46, 94, 5, -94, 55, -86, 20, 103, -122,
            -52, -13, -105, -115, 98, 80, -60, 25, 83, -35,
            55, -122, 25, -85, 104, -107, 127, -26, -126, 124,
            -4, -82, -108, 73, 99, 53, -57, 86, -65, 97,
            102, 38, 108, 25, -78, -57, -62, -62, -38, -70,
            -53, -41, 0
        });
    }

    /**
     * With an empty vector the previous items and layout stay, but locked, wasActive and
     * DialogBox.current are still reset and the sound still plays.
     */
    public final void setItems(SyncVector items) {
        if (guard != guard) {
            return;
        }
        locked = constants[0] != 0;
        wasActive = constants[0] != 0;
        DialogBox.current = null;
        Sound.play();
        if (items.size() != 0) {
            this.items = items;
            itemHeight = constants[4];
            panelHeight = constants[4];
            for (int i = constants[0]; i < items.size(); i++) {
                MenuItem menuItem = (MenuItem) items.elementAt(i);
                // Labels wider than the slot less a margin of constants[5] get wrapped lines; the
                // rest keep items null, and paint then draws the label as one line.
                if (BitmapFont.normalFont.measureWidth(menuItem.label) > itemHeight - constants[5]) {
                    menuItem.items = BitmapFont.normalFont.wrapLines(menuItem.label, itemHeight - constants[5]);
                }
            }
            // Centres the strip, e.g. a 240-wide screen, three items of 60 and a divisor of 2 give
            // (240 - 180) / 2 = 30; a strip wider than the screen falls back to constants[2].
            originX = (GameState2.screenWidth - items.size() * itemHeight) / constants[6];
            if (originX <= 0) {
                originX = constants[2];
            }
            // Panel rests above the menu bar; touch mode lifts it by a further constants[3].
            scrollLimit = GameState2.screenHeight - panelHeight - (MenuRenderer.barHeight + constants[2]);
            if (GameState2.touchMode) {
                scrollLimit -= constants[3];
            }
            // Starting at scrollLimit means updateScroll has no slide to perform for a fresh list.
            scrollY = scrollLimit;
            active = constants[2] != 0;
            selectedIndex = constants[0];
            // E.g. five items of 60 on a 240-wide screen let the strip scroll by 60; a strip that
            // fits gives zero.
            maxScroll = this.items.size() * itemHeight - GameState2.screenWidth;
            if (maxScroll < 0) {
                maxScroll = constants[0];
            }
            targetScroll = constants[0];
            scrollPos = constants[0];
            inertia = constants[7];
            hitWidth = items.size() * itemHeight - constants[2];
            if (hitWidth > GameState2.screenWidth - constants[6]) {
                hitWidth = GameState2.screenWidth - constants[6];
            }
            // Touch mode starts with no item selected, so nothing is highlighted until a tap.
            if (GameState2.touchMode) {
                selectedIndex = constants[8];
            }
        }
    }

    public final void updateScroll() {
        if (guard != guard) {
            return;
        }
        if (velocity != 0 && !dragging) {
            // At either bound targetScroll is clamped and scrollPos is not copied, so the easing
            // step below carries scrollPos there.
            targetScroll += velocity / constants[19];
            if (targetScroll < 0) {
                targetScroll = constants[0];
            } else if (targetScroll > maxScroll) {
                targetScroll = maxScroll;
            } else {
                scrollPos = targetScroll;
            }
            // Velocity shrinks by constants[22] / constants[17] each call and snaps to zero once
            // inside the open range between constants[23] and constants[19].
            velocity = velocity * constants[22] / constants[17];
            if (velocity < constants[19] && velocity > constants[23]) {
                velocity = constants[0];
            }

        }
        // Skipped while dragging, since handleKeys then writes scrollPos directly from the
        // pointer.
        if (scrollPos != targetScroll && !dragging) {
            // The gap is shifted up, added to scrollSpeed and shifted back down by constants[9] to
            // move scrollPos; masking with constants[24] keeps only the remainder for the next
            // call.
            scrollDelta = targetScroll - scrollPos << constants[6];
            scrollSpeed += scrollDelta;
            scrollPos += scrollSpeed >> constants[9];
            scrollSpeed &= constants[24];
        }
        // Moves the panel up by its distance to scrollLimit shifted right by constants[2], with at
        // least constants[2] per call so a small gap still closes.
        if (scrollY > scrollLimit) {
            int amount;
            amount = scrollY - scrollLimit >> constants[2];
            if (amount <= 0) {
                amount = constants[2];
            }
            scrollY -= amount;
        }
        if (inertia != 0) {
            inertia >>= constants[2];
            if (inertia < 0) {
                inertia = constants[0];
            }
        }
        // While the countdown runs, tab highlighting is switched off.
        if (actionDelay > 0) {
            actionDelay -= constants[2];
            World.highlightTabs = constants[0] != 0;
            if (actionDelay == 0) {
                active = constants[0] != 0;
                MenuItem item;
                // A negative selectedIndex fires nothing, though the menu still closes.
                if (selectedIndex >= 0) {
                    item = (MenuItem) items.elementAt(selectedIndex);
                    if (item != null) {
                        item.fireAction();
                    }
                }
            }
        }
    }

    // Unpacks four characters of the decoded string into each int.
    private static void initConstants() {
        if (guard != guard) {
            return;
        }
        String source = encodedConstants;
        // Characters past the last full group of four are ignored.
        int count = source.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; i++) {
            constants[i] = source.charAt(i * 4) << 24 | source.charAt(i * 4 + 1) << 16 | source.charAt(i * 4 + 2) << 8 | source.charAt(i * 4 + 3);
        }
    }

    /**
     * Resets the origin, then shifts left by scrollPos so items are drawn in strip coordinates;
     * any exception is printed and swallowed.
     */
    public final void paint(ScaledGraphics g) {
        if (guard != guard) {
            return;
        }
        try {
            g.translateScaled(-g.getOriginX(), -g.getOriginY());
            g.translateScaled(-scrollPos, constants[0]);
            if (GameState2.touchMode) {
                for (int i = constants[0]; i < items.size(); i++) {
                    if (i == selectedIndex) {
                        g.drawScaledImage(selectedIcon, originX + i * itemHeight + constants[2], scrollY + constants[2], constants[0]);
                    } else {
                        g.drawScaledImage(normalIcon, originX + i * itemHeight + constants[2], scrollY + constants[2], constants[0]);
                    }
                    // Unwrapped items get a one-element array holding the label, so both cases
                    // share the loop below.
                    String[] itemLines = ((MenuItem) items.elementAt(i)).items;
                    if (itemLines == null) {
                        itemLines = new String[constants[2]];
                        itemLines[constants[0]] = ((MenuItem) items.elementAt(i)).label;
                    }
                    // Centres the text block in the panel: free height, panel less lines times
                    // line height constants[20], split by constants[6].
                    int textY = scrollY + (panelHeight - itemLines.length * constants[20]) / constants[6] + constants[2];
                    for (int i2 = constants[0]; i2 < itemLines.length; i2++) {
                        if (World.highlightTabs) {
                            if (TabManager.getInstance().historyContains(itemLines[i2])) {
                                // Labels found in the tab history blink by switching fonts with
                                // the frame counter modulo constants[17].
                                if (GameState2.frameCount % constants[17] > constants[11]) {
                                    // Text x is the middle of the item slot, nudged left by
                                    // constants[6].
                                    BitmapFont.highlightFont.drawText(g, itemLines[i2], originX + i * itemHeight + itemHeight / constants[6] - constants[6], textY + i2 * constants[20], constants[6]);
                                } else {
                                    BitmapFont.normalFont.drawText(g, itemLines[i2], originX + i * itemHeight + itemHeight / constants[6] - constants[6], textY + i2 * constants[20], constants[6]);
                                }
                            } else {
                                BitmapFont.normalFont.drawText(g, itemLines[i2], originX + i * itemHeight + itemHeight / constants[6] - constants[6], textY + i2 * constants[20], constants[6]);
                            }
                        } else {
                            BitmapFont.normalFont.drawText(g, itemLines[i2], originX + i * itemHeight + itemHeight / constants[6] - constants[6], textY + i2 * constants[20], constants[6]);
                        }
                    }
                }
            } else {
                // Same drawing as touch mode, except icons and text sit constants[21] higher.
                for (int i = constants[0]; i < items.size(); i++) {
                    if (i == selectedIndex) {
                        g.drawScaledImage(selectedIcon, originX + i * itemHeight + constants[2], scrollY + constants[2] - constants[21], constants[0]);
                    } else {
                        g.drawScaledImage(normalIcon, originX + i * itemHeight + constants[2], scrollY + constants[2] - constants[21], constants[0]);
                    }
                    String[] itemLines = ((MenuItem) items.elementAt(i)).items;
                    if (itemLines == null) {
                        itemLines = new String[constants[2]];
                        itemLines[constants[0]] = ((MenuItem) items.elementAt(i)).label;
                    }
                    int textY = scrollY + (panelHeight - itemLines.length * constants[20]) / constants[6] + constants[2] - constants[21];
                    for (int i2 = constants[0]; i2 < itemLines.length; i2++) {
                        if (World.highlightTabs) {
                            if (TabManager.getInstance().historyContains(itemLines[i2])) {
                                if (GameState2.frameCount % constants[17] > constants[11]) {
                                    BitmapFont.highlightFont.drawText(g, itemLines[i2], originX + i * itemHeight + itemHeight / constants[6] - constants[6], textY + i2 * constants[20], constants[6]);
                                } else {
                                    BitmapFont.normalFont.drawText(g, itemLines[i2], originX + i * itemHeight + itemHeight / constants[6] - constants[6], textY + i2 * constants[20], constants[6]);
                                }
                            } else {
                                BitmapFont.normalFont.drawText(g, itemLines[i2], originX + i * itemHeight + itemHeight / constants[6] - constants[6], textY + i2 * constants[20], constants[6]);
                            }
                        } else {
                            BitmapFont.normalFont.drawText(g, itemLines[i2], originX + i * itemHeight + itemHeight / constants[6] - constants[6], textY + i2 * constants[20], constants[6]);
                        }
                    }
                }
            }
            g.translateScaled(-g.getOriginX(), -g.getOriginY());
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Only constants[14], the close-tab command, is handled: the tab leaves the history and tab
     * list, and the strip is rebuilt from the remaining tabs.
     */
    @Override
    public final void onEvent(int eventCode, Object data) {
        if (guard != guard) {
            return;
        }
        if (eventCode == constants[14]) {
            TextBuffer tb = (TextBuffer) data;
            items.removeAllElements();
            TabManager.getInstance().removeFromHistory(tb.title);
            TabManager.getInstance().tabs.removeElement(tb);
            for (int i = constants[0]; i < TabManager.getInstance().tabs.size(); i++) {
                TextBuffer element = (TextBuffer) TabManager.getInstance().tabs.elementAt(i);
                // Each tab item carries its position in the shortened tab list as data, with
                // command constants[25].
                items.addElement(new MenuItem(element.title, null, constants[25], Integer.valueOf(i)));
            }
            items.addElement(new MenuItem(StringConstants.appendedOptionLabel, null, constants[26], null));
            items.addElement(new MenuItem(StringConstants.finalOptionLabel, null, constants[27], null));
            for (int i = constants[0]; i < items.size(); i++) {
                MenuItem menuItem = (MenuItem) items.elementAt(i);
                if (BitmapFont.normalFont.measureWidth(menuItem.label) > itemHeight - constants[5]) {
                    menuItem.items = BitmapFont.normalFont.wrapLines(menuItem.label, itemHeight - constants[5]);
                }
            }
            // Redoes the width-based layout of setItems; scrollLimit and scrollY stay as they
            // were.
            maxScroll = items.size() * itemHeight - GameState2.screenWidth;
            if (maxScroll < 0) {
                maxScroll = constants[0];
            }
            // the list is shorter now: its origin and its hit area shrink with it
            originX = (GameState2.screenWidth - items.size() * itemHeight) / constants[6];
            if (originX <= 0) {
                originX = constants[2];
            }
            hitWidth = items.size() * itemHeight - constants[2];
            if (hitWidth > GameState2.screenWidth - constants[6]) {
                hitWidth = GameState2.screenWidth - constants[6];
            }
            // Centres the selection, e.g. index 3, slots of 60, screen 240 and a divisor of 2 give
            // 180 + 60 - 120 = 120, then clamped to [0, maxScroll].
            targetScroll = selectedIndex * itemHeight + itemHeight - GameState2.screenWidth / constants[6];
            if (targetScroll > maxScroll) {
                targetScroll = maxScroll;
            }
            if (targetScroll < 0) {
                targetScroll = constants[0];
            }
            // At the first or last item scrollPos jumps straight to the target with no easing.
            if (selectedIndex == items.size() - constants[2] || selectedIndex == 0) {
                scrollPos = targetScroll;
            }
        }
    }

    /**
     * Runs only while active; the else-if chain handles at most one key per call, and the clears
     * at the end make each press count once.
     */
    public final void handleKeys() {
        if (guard != guard) {
            return;
        }
        if (active) {
            if (cooldown > 0) {
                cooldown -= constants[2];
            }
            int dir;
            dir = constants[0];
            // Moving left past the first item wraps to the last; moving right past the last wraps
            // to the first.
            if (GameState2.keyPressed[constants[6]] || GameState2.keyPressed[constants[9]]) {
                dir = constants[2];
                selectedIndex -= constants[2];
                if (selectedIndex < 0) {
                    selectedIndex = items.size() - constants[2];
                }
            } else if (GameState2.keyPressed[constants[5]] || GameState2.keyPressed[constants[10]]) {
                dir = constants[2];
                selectedIndex += constants[2];
                if (selectedIndex > items.size() - constants[2]) {
                    selectedIndex = constants[0];
                }
            } else if (GameState2.keyPressed[constants[11]]) {
                if (tapAction != null) {
                    if (tapAction.command > 0) {
                        if (tapAction.listener == World.getInstance()) {
                            World.getInstance().handleCommand(tapAction.command, tapAction.data);
                        } else {
                            onEvent(tapAction.command, tapAction.data);
                        }
                    }
                } else {
                    actionDelay = constants[6];
                }
            } else if (GameState2.keyPressed[constants[12]]) {
                // Second key: confirmItem's command goes to onEvent when positive, otherwise the
                // selected item fires after a delay as above.
                if (confirmItem.command > 0) {
                    onEvent(confirmItem.command, confirmItem.data);
                } else {
                    actionDelay = constants[6];
                }
            } else if (!locked && (GameState2.keyPressed[constants[13]] || ActionBar.canSelect(helpItem))) {
                active = constants[0] != 0;
                Sound.play();
                boolean wasActive = this.wasActive;
            }
            tapAction = null;
            // Outside touch mode, with highlighting on and an item selected, a tab named by that
            // label at depth constants[6] can be closed with the fire key.
            if (World.highlightTabs && !GameState2.touchMode && selectedIndex != constants[8]) {
                MenuItem menuItem = (MenuItem) items.elementAt(selectedIndex);
                TextBuffer element = TabManager.getInstance().findTab(menuItem.label);
                if (element != null && element.depth == constants[6]) {
                    tapAction = new MenuItem(StringConstants.closeTabLabel, this, constants[14], element);
                }
            }
            // Only key navigation recentres the strip here; drags move targetScroll below.
            if (dir != 0) {
                targetScroll = selectedIndex * itemHeight + itemHeight - GameState2.screenWidth / constants[6];
                if (targetScroll > maxScroll) {
                    targetScroll = maxScroll;
                }
                if (targetScroll < 0) {
                    targetScroll = constants[0];
                }
                if (selectedIndex == items.size() - constants[2] || selectedIndex == 0) {
                    scrollPos = targetScroll;
                }
            }
            // A release outside the list closes the menu.
            if (cooldown <= 0 && !locked && GameState2.pointerReleased && !GameState2.isPointerIn(originX, scrollLimit, hitWidth, panelHeight) && !dragging) {
                holdTicks = dragStart = constants[0];
                dragging = constants[0] != 0;
                active = constants[0] != 0;
                GameState2.pointerReleased = constants[0] != 0;
                boolean wasActive = this.wasActive;
                return;
            }
            if (GameState2.pointerDown) {
                // Seeding every history slot with the press x makes the first drag delta zero.
                if (!dragging && GameState2.isPointerIn(originX, scrollLimit, hitWidth, panelHeight)) {
                    for (int i = constants[0]; i < touchHistory.length; i++) {
                        touchHistory[i] = GameState2.pointerX;
                    }
                    dragStart = GameState2.pointerX;
                    dragging = constants[2] != 0;
                    suppressSelect = velocity != 0 ? (constants[2] & 1) != 0 : (constants[0] & 1) != 0;
                    velocity = constants[0];
                } else if (dragging) {
                    holdTicks += constants[2];
                    if (holdTicks > constants[11] && dragStart == GameState2.pointerX && !suppressSelect) {
                        dragStart = constants[15];
                        // Strip coordinate under the pointer divided by slot width, e.g.
                        // targetScroll 60, pointer 100, origin 10 and slot 60 give 150 / 60 = item
                        // 2.
                        selectedIndex = (targetScroll + GameState2.pointerX - originX) / itemHeight;
                    }
                    int delta = GameState2.pointerX - touchHistory[constants[0]];
                    // Any horizontal movement drops the selection.
                    if (delta != 0 && selectedIndex != constants[8]) {
                        selectedIndex = constants[8];
                    }
                    for (int i = touchHistory.length - constants[2]; i > 0; i--) {
                        touchHistory[i] = touchHistory[i - constants[2]];
                    }
                    touchHistory[constants[0]] = GameState2.pointerX;
                    // targetScroll is clamped, but scrollPos follows the pointer past the ends,
                    // moving by only delta / constants[6] while out of range.
                    targetScroll -= delta;
                    if (targetScroll < 0) {
                        targetScroll = constants[0];
                    }
                    if (targetScroll > maxScroll) {
                        targetScroll = maxScroll;
                    }
                    if (scrollPos < 0 || scrollPos > maxScroll) {
                        delta /= constants[6];
                    }
                    scrollPos -= delta;
                }
            }
            if (GameState2.pointerReleased && dragging) {
                int dT = GameState2.pointerX - touchHistory[constants[0]];
                GameState2.pointerReleased = constants[0] != 0;
                // A release with little movement since both the last sample and the press counts
                // as a tap: it selects the item under the pointer, stops scrolling and fires after
                // constants[17] calls.
                if (TrigUtil.abs(dT) < constants[16] && TrigUtil.abs(GameState2.pointerX - dragStart) < constants[16] && !suppressSelect) {
                    velocity = constants[0];
                    targetScroll = scrollPos;
                    dragStart = constants[15];
                    selectedIndex = (targetScroll + GameState2.pointerX - originX) / itemHeight;
                    holdTicks = constants[0];
                    actionDelay = constants[17];
                } else if (selectedIndex != constants[8] && holdTicks > constants[11]) {
                    holdTicks = constants[0];
                    actionDelay = constants[2];
                } else if (selectedIndex == constants[8] && !suppressSelect) {
                    if (scrollPos < 0) {
                        targetScroll = constants[0];
                    } else if (scrollPos > maxScroll) {
                        targetScroll = maxScroll;
                    } else {
                        // Fling speed from the recent pointer movement, clamped.
                        int base;
                        int fling;
                        // The three differences telescope to pointerX -
                        // touchHistory[constants[6]], movement over the recent samples; clamped to
                        // [constants[18], constants[17]] and negated, so a rightward drag scrolls
                        // toward zero.
                        base = GameState2.pointerX - touchHistory[constants[0]] + (touchHistory[constants[0]] - touchHistory[constants[2]]) + (touchHistory[constants[2]] - touchHistory[constants[6]]);
                        if (base > constants[17]) {
                            fling = constants[17];
                        } else if (base < constants[18]) {
                            fling = constants[18];
                        } else {
                            fling = base;
                        }
                        velocity = -fling * constants[19];
                    }
                }
                // Every release ends the drag and consumes the release flag, whichever branch ran.
                dragging = constants[0] != 0;
                holdTicks = constants[0];
                GameState2.pointerReleased = constants[0] != 0;
            }
            GameState2.clearKeyStates();
            GameState2.clearPointerStates();
        }
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum.
    private static String decodeString(byte[] encoded) {
        if (guard != guard) {
            return null;
        }
        int dataLen = encoded.length - 2;
        byte[] decoded = new byte[dataLen];
        byte[] key = new byte[] {

        };
        for (int i = 0; i < dataLen; i++) {
            decoded[i] = (byte) (((encoded[i] & 0xFF) ^ (i * 13) & 0xFF ^ key[i * 7 + 3 & 0xF] & 0xFF) - (key[i & 0xF] & 0xFF) & 0xFF);
        }
        int chk = 0;
        for (int i = 0; i < dataLen; i++) {
            chk = (chk * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
        }
        int chkHi = ((encoded[dataLen] & 0xFF) << 8) | (encoded[dataLen + 1] & 0xFF);
        if (chk != chkHi) {
            return "";
        }
        try {
            return new String(decoded, 0, dataLen, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
