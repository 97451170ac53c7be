import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

// The program's listener on the server connection (registered by GameMidlet.startApp). It
// hands on what arrives from the server and tells the player when the connection ends.
public final class PacketHandler implements PacketListener {
    // seconds the reconnect countdown shows before GameState2 reconnects
    static final int RECONNECT_SECONDS = 5;
    // GameState2's event that closes the dialog and shows the start (save slot) screen
    private static final int SHOW_START_SCREEN = 8884;

    // GameState2's events that the two-field dialog's buttons send: send both texts
    // (PacketSender.sendTwoStringsB), and close the dialog
    private static final int SEND_TWO_TEXTS = 88816;
    private static final int CLOSE_DIALOG = 8882;

    // Entries of PacketSender's opcode table. A reply comes under the type of the request it
    // answers; under the type of openPacketB and of the image request, after the sub-opcode byte
    // of the request.
    private static final int REQUEST_B = 17;
    private static final int IMAGE_REQUEST = 138;
    // sub-opcodes: an image (ImageCache, asked by sendShortG), a sprite frame (SpriteSheetCache,
    // asked by sendIntT) and an effect's animation or image (FrameEffect, asked by sendByteShort)
    private static final int IMAGE = 14;
    private static final int FRAME_IMAGE = 105;
    private static final int EFFECT_IMAGE = 133;
    // the messages that no request asks for
    private static final int TABLES = 171;     // the item and skill tables: GraphNode.loadTables
    private static final int CHARACTERS = 172; // the character list: LevelSelect
    private static final int MAP = 173;        // the map the player enters: World.enterMap, its lists, GcTask
    private static final int CHAT = 174;       // a chat line: TabManager, GameController.onChatMessage
    private static final int NOTICE = 175;     // a server notice: TextBuffer, GameController.onServerMessage
    private static final int MESSAGE = 176;    // a message box: GameState2.showMessage (DialogBox2)
    private static final int CHOICE = 177;     // a dialog with two fields: ChoiceDialog
    private static final int FORM = 178;       // the form with seven fields: SelectMenu
    // the effects the server starts on the map: an animation at a spot or on a character
    // (Effect), a sprite's animation (FrameEffect), a homing shot (HomingShot), a lightning bolt
    // (LightningBolt) and the map's weather (Config)
    private static final int EFFECT = 183;
    private static final int EFFECT_ON = 184;
    private static final int SPRITE_EFFECT = 185;
    private static final int SHOT = 186;
    private static final int LIGHTNING = 187;
    private static final int WEATHER = 188;
    // the game's data, sent before the character list: the tables the world draws and the tasks
    // read (readGameData)
    private static final int GAME_DATA = 189;
    // the player's own character (readPlayer), sent again whenever it changes, and the party
    private static final int PLAYER = 190;
    private static final int PARTY = 191;
    // the world's changing state: the battle the player is in, the trade window, a timed entry
    // of the HUD, the kind of NPC of the next quest step, the item a quest step upgrades with
    // the parts it takes, the potions the player carries, the NPC shops' lists and the number of
    // players in each zone of the map
    private static final int BATTLE = 192;
    private static final int TRADE = 193;
    private static final int COUNTDOWN = 194;
    private static final int QUEST_KIND = 195;
    private static final int UPGRADE = 196;
    private static final int POTIONS = 197;
    private static final int SHOPS = 198;
    private static final int ZONES = 199;
    // the map's changes: a monster's state again (readMob), a drop that falls and one that is
    // gone (its id), a character that arrives, moves or changes (readCharacter) and one that
    // leaves (its id)
    private static final int MOB = 200;
    private static final int DROP = 201;
    private static final int DROP_GONE = 202;
    private static final int CHARACTER = 203;
    private static final int CHARACTER_GONE = 204;
    // a trade another player asks for: its id and name (BotController.setTarget)
    private static final int TRADE_ASKED = 205;
    // the server's answer to an NPC menu pick comes under the type of that request
    // (PacketSender.sendByteTriple); it wakes the tasks that wait for it (MonitorGate)
    private static final int NPC_MENU = 145;

    // Tells a message apart by its type (and sub-opcode) and hands it to its reader. The
    // character list and the map end the wait of the thread that waits for the server's answer
    // (Reconnector, after it has logged in again).
    public void onPacket(Packet packet) {
        try {
            read(packet, packet.getDataIn());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // any message may be the one that sends the player's items again
        Screen3 task = GameController.currentScreen;
        if (task != null) {
            task.onRefresh();
        }
    }

    private static void read(Packet packet, DataInputStream in) throws IOException {
        byte type = packet.type;
        if (is(type, IMAGE_REQUEST)) {
            if (is(in.readByte(), IMAGE)) {
                short id = in.readShort();
                ImageCache.storeImage(id, GameUtil.readBytes(packet));
                // a map object that waited for this image takes it, in the background
                for (int i = 0; i < MapRenderer.pendingList.size(); i++) {
                    if (((Sprite3) MapRenderer.pendingList.elementAt(i)).spriteId == id) {
                        new Thread(new GameSessionThread(i)).start();
                        break;
                    }
                }
            }
        } else if (is(type, REQUEST_B)) {
            byte sub = in.readByte();
            if (is(sub, FRAME_IMAGE)) {
                SpriteSheetCache.storeFrameImage(in.readInt(), GameUtil.readBytes(packet));
            } else if (is(sub, EFFECT_IMAGE)) {
                // the kind the request asked for, the effect's sprite id, then the data
                FrameEffect.store(in.readByte(), in.readShort(), GameUtil.readBytes(packet));
            }
        } else if (is(type, TABLES)) {
            GraphNode.loadTables(packet);
        } else if (is(type, GAME_DATA)) {
            readGameData(in);
        } else if (is(type, CHARACTERS)) {
            LevelSelect.getInstance().readList(packet);
            LevelSelect.getInstance().activate();
            ServerConnection.notifyAllWaiters();
        } else if (is(type, MAP)) {
            World.enterMap(in.readInt(), in.readInt(), in.readUTF(), in.readInt(), in.readByte(), in.readInt(), in.readInt());
            readEntities(in, World.players);
            // the party's members link to their characters on this map
            Actor.refreshAll();
            readMobs(in);
            for (int i = in.readUnsignedByte(); i > 0; i--) {
                World.npcs.addElement(new Block2(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt()));
            }
            for (int i = in.readUnsignedByte(); i > 0; i--) {
                World.drops.addElement(readDrop(in));
            }
            // the map's objects: each waits for its image (ImageCache asks the server for one it
            // does not hold) and leaves the pending list once it is there
            for (int i = in.readUnsignedByte(); i > 0; i--) {
                Sprite3 object = new Sprite3(in.readInt(), in.readInt());
                object.spriteId = in.readShort();
                MapRenderer.objects.addElement(object);
                MapRenderer.pendingList.addElement(object);
                MapRenderer.updateSprite(MapRenderer.pendingList.size() - 1);
            }
            // the areas of the map the world map marks
            for (int i = in.readUnsignedByte(); i > 0; i--) {
                MapData.areas.addElement(new RectBounds(in.readShort(), in.readShort(), in.readShort(), in.readShort()));
            }
            // the map's objects load their images in the background, then the loading box closes
            GameState2.loading = true;
            new Thread(new GcTask(-1)).start();
            ServerConnection.notifyAllWaiters();
        } else if (is(type, CHAT)) {
            // the tab, the sender and the line; a whisper's tab is named after its sender
            String title = in.readUTF();
            String sender = in.readUTF();
            String text = in.readUTF();
            TabManager tabs = TabManager.getInstance();
            tabs.putTabEntry(title, sender, text);
            if (tabs.getCurrentTab() != tabs.findTab(title)) {
                tabs.addToHistory(title);
            }
            GameController.onChatMessage(sender, text, title.equals(sender));
        } else if (is(type, NOTICE)) {
            // the tab and the line
            String title = in.readUTF();
            String text = in.readUTF();
            TextBuffer tab = TabManager.getInstance().findTab(title);
            if (tab == null) {
                tab = TabManager.getInstance().addTab(title);
            }
            tab.appendLines(text);
            GameController.onServerMessage(text);
        } else if (is(type, MESSAGE)) {
            GameState2.showMessage(in.readUTF());
        } else if (is(type, CHOICE)) {
            // each field's title and input mode, then the text over them
            String first = in.readUTF();
            int firstMode = in.readByte();
            String second = in.readUTF();
            int secondMode = in.readByte();
            GameState2.choiceDialog.layoutItems(first, second);
            GameState2.choiceDialog.setup(in.readUTF(),
                    new MenuItem(StringConstants.okLabel, GameState2.instance, SEND_TWO_TEXTS, null),
                    new MenuItem(StringConstants.cancelLabel, GameState2.instance, CLOSE_DIALOG, null),
                    firstMode, secondMode);
        } else if (is(type, FORM)) {
            GameState2.selectMenu.readFields(packet);
            GameState2.selectMenu.activate();
        } else if (is(type, EFFECT)) {
            Effect.spawnEffect(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readByte());
        } else if (is(type, EFFECT_ON)) {
            Effect.spawnAt(in.readInt(), World.findEntity(in.readInt()), in.readInt());
        } else if (is(type, SPRITE_EFFECT)) {
            FrameEffect.spawn(in.readShort(), in.readInt(), in.readInt(), in.readByte(), in.readShort(), in.readInt());
        } else if (is(type, SHOT)) {
            HomingShot.spawnAt(in.readInt(), in.readInt(), in.readBoolean(), in.readShort(), in.readInt(), in.readInt(),
                    in.readInt(), World.findEntity(in.readInt()));
        } else if (is(type, LIGHTNING)) {
            // the head, then the points the bolt runs through
            Tile head = new Tile(in.readInt(), in.readInt());
            SyncVector points = new SyncVector();
            for (int i = in.readUnsignedByte(); i > 0; i--) {
                points.addElement(new Tile(in.readInt(), in.readInt(), in.readByte()));
            }
            LightningBolt.spawn(points, head, in.readBoolean(), in.readInt());
        } else if (is(type, WEATHER)) {
            World.weather = new Config(in.readByte(), in.readBoolean(), in.readInt());
        } else if (is(type, PLAYER)) {
            readPlayer(in);
        } else if (is(type, PARTY)) {
            // each member's id, kind, name and active flag; one on the map is linked to its
            // character (Actor)
            Vector party = new Vector();
            for (int i = in.readUnsignedByte(); i > 0; i--) {
                party.addElement(new Actor(in.readInt(), in.readByte(), in.readUTF(), in.readBoolean()));
            }
            World.actors = party;
            Actor.refreshAll();
        } else if (is(type, BATTLE)) {
            // whether the player is in one, then the battle's time limit, the second it started
            // and the lines of its result (0 until it is over)
            World.inBattle = in.readBoolean();
            Battle battle = World.BattleController();
            battle.timeLimit = in.readInt();
            battle.startSecond = in.readInt();
            battle.resultCount = in.readInt();
            // the battle the item-use task asked for has begun
            if (World.inBattle && GameController.currentScreen instanceof AutoFarmTask) {
                AutoFarmTask task = (AutoFarmTask) GameController.currentScreen;
                if (task.state == 0) {
                    task.state = 37;
                    task.lastTickTime = System.currentTimeMillis();
                }
            }
        } else if (is(type, TRADE)) {
            // whether the window is open and the items the other player has put in, then how far
            // that player is, the money it puts in and this player's lock
            World.dialogOpen = in.readBoolean();
            World.slots = readItems(in);
            Battle trade = World.battle();
            trade.energy = in.readInt();
            trade.requiredEnergy = in.readInt();
            trade.queued = in.readInt();
            // the window the trade bot's invite waits for (its state -1) has opened
            if (World.dialogOpen && GameController.currentScreen instanceof BotController) {
                BotController bot = (BotController) GameController.currentScreen;
                if (bot.state == -1) {
                    bot.state = 37;
                    bot.actionTime = System.currentTimeMillis();
                }
            }
        } else if (is(type, COUNTDOWN)) {
            // its icon, kind, seconds (mode 0: the time it ends), label and mode
            World.countdowns.addElement(new Countdown(in.readShort(), in.readShort(), in.readLong(), in.readUTF(), in.readByte()));
        } else if (is(type, QUEST_KIND)) {
            World.questKind = in.readByte();
        } else if (is(type, UPGRADE)) {
            // the item as it is now, read into the one the task upgrades (World.focusUnit, whose
            // loop watches it), then the parts still to go in: a slot the server took is empty
            readItem(in, World.focusUnit != null ? World.focusUnit : new Building());
            World.pendingUnits = readItems(in);
        } else if (is(type, POTIONS)) {
            World.resourceCount = in.readInt();
        } else if (is(type, SHOPS)) {
            // each list in World's order
            World.typeZeroItems = readItems(in);
            World.typeZeroItemsOther = readItems(in);
            World.typeOneItems = readItems(in);
            World.typeTwoItems = readItems(in);
            World.typeTwoItemsOther = readItems(in);
            World.typeThreeItems = readItems(in);
            World.typeFourItems = readItems(in);
            World.typeFourItemsOther = readItems(in);
            World.typeFiveItems = readItems(in);
            World.typeSixItems = readItems(in);
            World.typeSixItemsOther = readItems(in);
            World.typeSevenItems = readItems(in);
            World.typeEightItems = readItems(in);
            World.typeEightItemsOther = readItems(in);
            World.typeNineItems = readItems(in);
        } else if (is(type, ZONES)) {
            World.getInstance().scores = readInts(in);
        } else if (is(type, MOB)) {
            readMob(in, World.units);
        } else if (is(type, DROP)) {
            World.drops.addElement(readDrop(in));
        } else if (is(type, DROP_GONE)) {
            short id = in.readShort();
            for (int i = World.drops.size() - 1; i >= 0; i--) {
                if (((Sprite2) World.drops.elementAt(i)).id == id) {
                    World.drops.removeElementAt(i);
                }
            }
        } else if (is(type, CHARACTER)) {
            readCharacter(in, World.players);
            Actor.refreshAll();
        } else if (is(type, CHARACTER_GONE)) {
            int i = indexOf(World.players, in.readInt());
            if (i >= 0) {
                World.players.removeElementAt(i);
            }
            Actor.refreshAll();
        } else if (is(type, TRADE_ASKED)) {
            if (GameController.currentScreen instanceof BotController) {
                ((BotController) GameController.currentScreen).setTarget(in.readInt(), in.readUTF());
            }
        } else if (is(type, NPC_MENU)) {
            MonitorGate.notifyDataDirty();
        }
    }

    // Whether a type or sub-opcode is the entry of PacketSender's opcode table at this index.
    private static boolean is(byte value, int index) {
        return value == (byte) PacketSender.opcode(index);
    }

    // A list of characters on the map: its length, then each (readCharacter).
    static void readEntities(DataInputStream in, Vector list) throws IOException {
        for (int i = in.readUnsignedByte(); i > 0; i--) {
            readCharacter(in, list);
        }
    }

    // A character on the map (readEntity): it takes the place of the one with its id in the
    // list, or is added.
    static void readCharacter(DataInputStream in, Vector list) throws IOException {
        Entity entity = readEntity(in, new Entity());
        place(list, entity, indexOf(list, entity.groupId));
    }

    // The index of the character with this id in the list, or -1.
    private static int indexOf(Vector list, int id) {
        for (int i = 0; i < list.size(); i++) {
            if (((Entity) list.elementAt(i)).groupId == id) {
                return i;
            }
        }
        return -1;
    }

    // Puts the item at this index of the list, or at its end when the index is -1.
    private static void place(Vector list, Object item, int index) {
        if (index < 0) {
            list.addElement(item);
        } else {
            list.setElementAt(item, index);
        }
    }

    // A drop on the map (Sprite2): its id, kind, the x it falls from, then where it lies.
    static Sprite2 readDrop(DataInputStream in) throws IOException {
        return new Sprite2(in.readShort(), in.readShort(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
    }

    // What every character on the map has, the player too: its id, the ids of the one it fights
    // and of the one fighting it (-1: none), position, sprite height,
    // level, state, name, hit points and their maximum, its kind, the way it faces and its body
    // parts.
    static Entity readEntity(DataInputStream in, Entity entity) throws IOException {
        entity.groupId = in.readInt();
        entity.minLimit = in.readInt();
        entity.groupId2 = in.readInt();
        entity.posX = in.readInt();
        entity.posY = in.readInt();
        entity.ammo = in.readInt();
        entity.level = in.readInt();
        entity.state = in.readInt();
        entity.label = in.readUTF();
        entity.currentHealth = in.readInt();
        entity.maxHealth = in.readInt();
        entity.kind2 = in.readInt();
        entity.facing = in.readInt();
        entity.parts = new byte[in.readUnsignedByte()];
        in.readFully(entity.parts);
        return entity;
    }

    // The player's own character (Entity.getInstance()): what every character has (readEntity),
    // then what only the player has, in Entity's order: whether it is held where it stands, its
    // experience, the experience it has lost and its fatigue, whether the bot tasks may move it,
    // its money, bag and quests, its mana and their maximum, its main quest and the step of it
    // (present flag, then the quest), its class, power points, attack stage and second currency,
    // its equipment and storage box, its status level, skills and companion (present flag, then
    // readEntity), and its daily tasks (FrameInfo).
    static void readPlayer(DataInputStream in) throws IOException {
        Entity player = readEntity(in, Entity.getInstance());
        player.blocked = in.readBoolean();
        player.lastTick = in.readLong();
        player.expiresAt = in.readLong();
        player.fatigue = in.readInt();
        Entity.comboEnabled = in.readBoolean();
        player.money = in.readInt();
        player.allParts = readItems(in);
        SyncVector quests = new SyncVector();
        for (int i = in.readUnsignedByte(); i > 0; i--) {
            quests.addElement(readQuest(in));
        }
        player.quests = quests;
        player.cooldown2 = in.readInt();
        player.maxMana = in.readInt();
        player.experience = in.readInt();
        player.sfxSet = in.readBoolean() ? readQuest(in) : null;
        player.aiState.kindIndex = in.readInt();
        player.energy = in.readInt();
        player.attackStage = in.readInt();
        player.budget = in.readInt();
        player.slots2 = readItems(in);
        player.slots = readItems(in);
        player.statusLevel = in.readInt();
        player.bodyBounds = readSkills(in, player.bodyBounds);
        player.partner = in.readBoolean() ? readEntity(in, new Entity()) : null;
        // a daily task the player had stays the same FrameInfo, so a task that holds it
        // (BattleTask) sees its count go up
        SyncVector tasks = new SyncVector();
        for (int i = in.readUnsignedByte(); i > 0; i--) {
            FrameInfo task = new FrameInfo(in.readByte(), in.readInt(), in.readInt(), in.readUTF(), in.readUTF(), in.readInt(), in.readInt());
            FrameInfo before = Entity.getFrame(task.originX);
            if (before != null) {
                before.width = task.width;
                before.height = task.height;
                before.label = task.label;
                before.text = task.text;
                before.offsetY = task.offsetY;
                before.frameCount = task.frameCount;
                task = before;
            }
            tasks.addElement(task);
        }
        Entity.tasks = tasks;
    }

    // A list of item slots (a bag, a box, the equipment, a shop's list, the trade's items): the
    // number of slots, then for each whether it holds an item and, if so, the item.
    static Building[] readItems(DataInputStream in) throws IOException {
        Building[] items = new Building[in.readUnsignedByte()];
        for (int i = 0; i < items.length; i++) {
            if (in.readBoolean()) {
                items[i] = readItem(in, new Building());
            }
        }
        return items;
    }

    // An item, the fields of Building the program reads, in its order: its slot id, lock, size
    // index, the list it is in, its level, how many, its kind (ItemDef, by id) and its upgrade.
    static Building readItem(DataInputStream in, Building item) throws IOException {
        item.id = in.readInt();
        item.locked = in.readBoolean();
        item.slotIndex = in.readInt();
        item.container = in.readInt();
        item.level = in.readInt();
        item.count = in.readInt();
        item.type = ItemRegistry.getById(in.readShort());
        item.offset = in.readInt();
        return item;
    }

    // A quest: the location it leads to, the step the player is at, then its steps.
    static Quest readQuest(DataInputStream in) throws IOException {
        Quest quest = new Quest();
        quest.slotIndex = in.readInt();
        quest.phase = in.readInt();
        quest.frames = readInts(in);
        return quest;
    }

    // The player's skills: their number, then each one's template (kind, id, group of effects),
    // range, most targets and cooldown. A skill the player had before stays the same Skill, so
    // its last use (and a task's hold on it) is kept when the server sends the skills again.
    static SyncVector readSkills(DataInputStream in, SyncVector before) throws IOException {
        SyncVector skills = new SyncVector();
        for (int i = in.readUnsignedByte(); i > 0; i--) {
            SkillTemplate template = new SkillTemplate();
            template.category = in.readInt();
            template.typeId = in.readInt();
            template.groupKey = in.readInt();
            Skill skill = new Skill();
            for (int j = 0; j < before.size(); j++) {
                if (((Skill) before.elementAt(j)).template.typeId == template.typeId) {
                    skill = (Skill) before.elementAt(j);
                }
            }
            skill.template = template;
            skill.baseX = in.readInt();
            skill.baseY = in.readInt();
            skill.frameWidth = in.readInt();
            skill.duration = in.readInt();
            skills.addElement(skill);
        }
        return skills;
    }

    // The monsters on the map (World.units): their number, then each (readMob).
    static void readMobs(DataInputStream in) throws IOException {
        for (int i = in.readUnsignedByte(); i > 0; i--) {
            readMob(in, World.units);
        }
    }

    // A monster, its fields in order: it takes the place of the one with its number (rowCount)
    // in the list, or is added.
    static void readMob(DataInputStream in, Vector units) throws IOException {
        Mob mob = new Mob();
        mob.rowCount = in.readInt();
        mob.x = in.readInt();
        mob.y = in.readInt();
        mob.halfWidth = in.readInt();
        mob.halfHeight = in.readInt();
        mob.hp = in.readInt();
        mob.bufferLimit = in.readInt();
        mob.level = in.readInt();
        mob.variant = in.readInt();
        mob.status = in.readInt();
        mob.visible = in.readBoolean();
        mob.affected = in.readBoolean();
        mob.vulnerable = in.readBoolean();
        mob.exposed = in.readBoolean();
        int i = units.size() - 1;
        while (i >= 0 && ((Mob) units.elementAt(i)).rowCount != mob.rowCount) {
            i--;
        }
        place(units, mob, i);
    }

    // The game's data: each table, in this order, as a count and then its entries field by field
    // in its class's order. The size and map-id tables are int lists (readInts); the frame table
    // comes last, as its record's length and bytes.
    static void readGameData(DataInputStream in) throws IOException {
        Entity.directionTable = readDirections(in);
        World.animations = readAnimations(in);
        Block2.types = readBlockTypes(in);
        World.stageInfos = readStageInfos(in);
        Block.tileKinds = readTileKinds(in);
        World.BattleController = new long[in.readUnsignedShort()];
        for (int i = 0; i < World.BattleController.length; i++) {
            World.BattleController[i] = in.readLong();
        }
        World.widthsA = readInts(in);
        World.heightsA = readInts(in);
        World.widthsB = readInts(in);
        World.heightsB = readInts(in);
        World.widthsC = readInts(in);
        World.heightsC = readInts(in);
        World.advanceCounts = readInts(in);
        MapData.locationNames = readStrings(in);
        MapRenderer.townMaps = readInts(in);
        MapRenderer.cityMaps = readInts(in);
        MapRenderer.specialMaps = readInts(in);
        MapRenderer.openMaps = readInts(in);
        // the kinds of item (ItemRegistry), each as ItemDef is made: its id, category, subtype,
        // name, description, slot, cost, largest stack and whether it stacks
        for (int i = in.readUnsignedShort(); i > 0; i--) {
            ItemRegistry.register(new ItemDef(in.readShort(), in.readByte(), in.readByte(), in.readUTF(), in.readUTF(),
                    in.readByte(), in.readShort(), in.readShort(), in.readBoolean()));
        }
        // the sprite-part tables: each its kind, which sets its number of cells, then the cells
        World.cellTables = new CellTable[in.readUnsignedShort()];
        for (int i = 0; i < World.cellTables.length; i++) {
            CellTable table = new CellTable(in.readByte());
            for (int j = 0; j < table.cells.length; j++) {
                Cell cell = new Cell();
                cell.id = in.readShort();
                cell.offsetX = in.readByte();
                cell.offsetY = in.readByte();
                table.cells[j] = cell;
            }
            World.cellTables[i] = table;
        }
        // the frame table of the sprite sheets, in the layout of its record (SpriteSheetCache)
        SpriteSheetCache.storeFrameTable(GameUtil.readBytes(in));
    }

    // Entity.directionTable: per animation, per body part, its frame index, x and y offset.
    static int[][][] readDirections(DataInputStream in) throws IOException {
        int[][][] table = new int[in.readUnsignedShort()][][];
        for (int i = 0; i < table.length; i++) {
            table[i] = new int[in.readUnsignedShort()][];
            for (int j = 0; j < table[i].length; j++) {
                table[i][j] = readInts(in);
            }
        }
        return table;
    }

    // The effect animations (World.animations), each with its frames.
    static Animation[] readAnimations(DataInputStream in) throws IOException {
        Animation[] animations = new Animation[in.readUnsignedShort()];
        for (int i = 0; i < animations.length; i++) {
            Animation animation = new Animation();
            animation.frameCount = in.readInt();
            animation.frames = new Frame[in.readUnsignedShort()];
            for (int j = 0; j < animation.frames.length; j++) {
                Frame frame = new Frame();
                frame.delay = in.readInt();
                frame.sourceX = in.readInt();
                frame.sourceY = in.readInt();
                animation.frames[j] = frame;
            }
            animations[i] = animation;
        }
        return animations;
    }

    // The kinds of NPC (Block2.types).
    static BlockType[] readBlockTypes(DataInputStream in) throws IOException {
        BlockType[] types = new BlockType[in.readUnsignedShort()];
        for (int i = 0; i < types.length; i++) {
            BlockType type = new BlockType();
            type.firstLayer = in.readInt();
            type.secondLayer = in.readInt();
            type.thirdLayer = in.readInt();
            type.kind = in.readInt();
            type.label = in.readUTF();
            type.tileNames = new String[in.readUnsignedShort()][];
            for (int j = 0; j < type.tileNames.length; j++) {
                type.tileNames[j] = readStrings(in);
            }
            types[i] = type;
        }
        return types;
    }

    // The templates of the item option lines (World.stageInfos).
    static StageInfo[] readStageInfos(DataInputStream in) throws IOException {
        StageInfo[] infos = new StageInfo[in.readUnsignedShort()];
        for (int i = 0; i < infos.length; i++) {
            StageInfo info = new StageInfo();
            info.kind = in.readInt();
            info.baseName = in.readUTF();
            info.formatted = in.readInt();
            info.depth = in.readInt();
            infos[i] = info;
        }
        return infos;
    }

    // The kinds of effect on an entity (Block.tileKinds).
    static TextEntry[] readTileKinds(DataInputStream in) throws IOException {
        TextEntry[] kinds = new TextEntry[in.readUnsignedShort()];
        for (int i = 0; i < kinds.length; i++) {
            TextEntry kind = new TextEntry();
            kind.kind = in.readByte();
            kind.flags = in.readByte();
            kind.index = in.readInt();
            kind.text = in.readUTF();
            kinds[i] = kind;
        }
        return kinds;
    }

    // A list of ints: its length, then each.
    static int[] readInts(DataInputStream in) throws IOException {
        int[] values = new int[in.readUnsignedShort()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    // A list of texts: its length, then each.
    static String[] readStrings(DataInputStream in) throws IOException {
        String[] values = new String[in.readUnsignedShort()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readUTF();
        }
        return values;
    }

    // In the game world the countdown runs and then reconnects (GameState2.update, Reconnector);
    // before that, the player is told and goes back to the start screen.
    public void onConnectionLost() {
        if (GameState2.currentScreen != null && GameState2.currentScreen == World.mainScreen) {
            GameState2.reconnectCountdown = RECONNECT_SECONDS;
        } else {
            GameState2.showErrorAlert(StringConstants.connectionLostText, SHOW_START_SCREEN, null);
        }
        MonitorGate.notifyConnectionLost();
    }

    public void onConnectionFailed() {
        onConnectFailed();
    }

    public void onConnectFailed() {
        GameState2.showErrorAlert(StringConstants.connectFailedText, SHOW_START_SCREEN, null);
    }
}
