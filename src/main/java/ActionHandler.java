/**
 * Drives one entity through a staged task sequence, reacting to its current state each time
 * handleState is called. The static initializer decodes embedded text, unpacks constantPool from
 * it, and then builds seven lookup tables indexed by variant or by aiState.kindIndex. handleState
 * switches on e.experience, and inside a case usually on e.sfxSet.phase. Most branches either call
 * moveToGoal toward a value, or, once MapRenderer.bonusValue already equals that value, call
 * setGoal and queueAction. Some branches block the calling thread with sleeps and MonitorGate
 * waits while sending PacketSender requests, and isFinished shares the constantPool[0] energy
 * threshold with case 16.
 */
public class ActionHandler extends GameStage
{
/**
 * Filled once by initConstants3 during class initialization; every threshold, index and goal value
 * below is read from it, so nothing may use it before the static block runs.
 */
private static int [] constantPool;
/**
 * Decoded text whose characters initConstants3 packs into constantPool; it must be set before that
 * method runs.
 */
private static String constantSource;
private static String primaryText;
private static String pendingText;
private static String description;
/**
 * Selects a column of slotIds1..slotIds4 and slotFlags in case 9; 0 takes a separate path that
 * shows primaryText and resets the session instead of using the tables.
 */
private int variant;
public ActionHandler(int type)
{
super();
// The parent is initialized before variant is set, so nothing in that step can see the variant of
// this handler.
super.initialize();
variant = type;
}

// Decodes an obfuscated string; returns an empty string if the trailing checksum does not match
private static String decodeString12(byte[] data)
{
int iTwo = 2;
// The last two input bytes are not text: they hold a big-endian 16-bit checksum that is checked
// after decoding.
int length = data.length - iTwo;
byte [] result = new byte[length];
byte [] xorKey = {};
for (int i = 0; i < length; i++)
{
// Each byte is unmixed in four steps: XOR with a salt from its index (i * 13, low 8 bits), XOR
// with a key byte chosen by (i * 7 + 3) & 0xF, subtract a key byte chosen by i & 0xF, and mask
// back to 0..255.
int temp = data[i] & 0xFF; // value
temp = temp ^ (i * 13 & 0xFF); // salt
temp = temp ^ (xorKey[((i * 7) + 3) & 0xF] & 0xFF); // position key
temp = temp - (xorKey[i & 0xF] & 0xFF); // running key
temp = temp & 0xFF;
result[i] = (byte) temp;
}
int checksum = 0;
for (int i = 0; i < length; i++)
{
// Running hash h = (h * 31 + b) & 0xFFFF over the decoded bytes; for decoded bytes {1, 2} it gives
// 1, then 33, so the trailer must be 0x00, 0x21.
checksum = checksum * 31;
checksum = checksum + (result[i] & 0xFF);
checksum = checksum & 0xFFFF;
}
int expectedChecksum = ((data[length] & 0xFF) << 8) | (data[length + 1] & 0xFF);
// A checksum mismatch, like a failed UTF-8 conversion below, yields an empty string rather than an
// exception.
if (checksum != expectedChecksum) return ("");
try
{
return (new String(result, 0, length, "UTF-8"));
}catch(Exception e){}
return ("");
}

@Override
public void handleState(Entity e, byte param, byte value)
{
// Entities whose experience is below constantPool[3] are handled entirely by the parent class;
// this class only drives the stages numbered from case 9 upward.
if (e.experience < constantPool[3])
{
super.handleState(e, param, value);
return;
}
switch (e.experience)
{
case 9:
// A nonzero kindIndex only travels to the constantPool[4] goal and queues the next action; the
// hand-in sequence below runs only when kindIndex is 0.
if (e.aiState.kindIndex != 0)
{
if (MapRenderer.bonusValue == constantPool[4])
{
setGoal(constantPool[5]);
queueAction(constantPool[5], constantPool[1]);
}
else
{
moveToGoal(constantPool[4], constantPool[5], constantPool[5], constantPool[5]);
}
return;
}
if (variant == 0)
{
World.showMessage(primaryText);
GameController.resetSession();
}
else
{
// slotIds1[variant] is the location this variant must reach before the sequence starts; until then
// each call only moves toward it.
if (MapRenderer.bonusValue != slotIds1[variant])
{
moveToGoal(slotIds1[variant], constantPool[6], constantPool[5], constantPool[5]);
}
else
{
World.setMode(constantPool[7], constantPool[1], constantPool[2]);
// Sends every part whose category matches either of two values, then pauses a second so the
// requests are processed before the next step.
for (int a = constantPool[2]; a < e.allParts.length; a++)
{
Building b = e.allParts[a];
if ((b != null) && ((b.type.category == constantPool[8]) || (b.type.category == constantPool[9])))
{
PacketSender.getInstance().sendByteR2(b.id);
}
}
GameMidlet.sleep(1000L);
Building winder = e.slots2[constantPool[1]];
if (winder != null)
{
PacketSender.getInstance().sendByteN((short) winder.type.category);
MonitorGate.awaitTimeoutFlag();
}
World.setMode(slotIds2[variant], constantPool[1], slotFlags[variant]);
// wait until the item shows up
while (true)
{
GameMidlet.sleep(1000L);
Building rm = Entity.findByKind(slotIds3[variant]);
if (rm != null)
{
break;
}
}
// Both items are looked up again by kind, and each is sent only when found, so a missing one is
// skipped rather than failing.
Building pelt = Entity.findByKind(slotIds4[variant]);
if (pelt != null)
{
PacketSender.getInstance().sendByteR2(pelt.id);
}
Building rm = Entity.findByKind(slotIds3[variant]);
if (rm != null)
{
PacketSender.getInstance().sendByteR2(rm.id);
}
GameMidlet.sleep(1000L);
World.setMode(constantPool[10], constantPool[2], constantPool[2]);
// Sends each part that passes any of four category or subtype tests, passing b.id as both
// arguments, and then waits in awaitLoadPending for the result.
for (int a = constantPool[2]; a < e.allParts.length; a++)
{
Building b = e.allParts[a];
if ((b != null) && ((b.type.category < constantPool[11]) || (b.type.category == constantPool[12]) || (b.type.category == constantPool[13]) || (b.type.subtype == constantPool[14])))
{
PacketSender.getInstance().sendIntByteOpt(b.id, b.id);
}
}
PacketSender.getInstance().sendBlankR();
MonitorGate.awaitLoadPending();
}
}
return;
case 10:
// The phases here follow one pattern: phase 0, constantPool[1] and constantPool[16] each pick a
// location and a queued action, and any other phase breaks out with nothing done.
if (e.sfxSet.phase == 0)
{
if (MapRenderer.bonusValue == constantPool[4])
{
setGoal(constantPool[5]);
queueAction(constantPool[7], constantPool[1]);
}
else
{
moveToGoal(constantPool[4], constantPool[5], constantPool[5], constantPool[5]);
}
return;
}
if (e.sfxSet.phase == constantPool[1])
{
if (MapRenderer.bonusValue == constantPool[10])
{
setGoal(constantPool[5]);
queueAction(constantPool[15], constantPool[1]);
}
else
{
moveToGoal(constantPool[10], constantPool[5], constantPool[5], constantPool[5]);
}
return;
}
if (e.sfxSet.phase == constantPool[16])
{
if (MapRenderer.bonusValue == constantPool[17])
{
setGoal(constantPool[5]);
queueAction(constantPool[18], constantPool[1]);
}
else
{
moveToGoal(constantPool[17], constantPool[5], constantPool[5], constantPool[5]);
}
return;
}
break;
case 11:
if (e.sfxSet.phase == 0)
{
if (MapRenderer.bonusValue == constantPool[4])
{
setGoal(constantPool[5]);
queueAction(constantPool[5], constantPool[1]);
}
else
{
moveToGoal(constantPool[4], constantPool[5], constantPool[5], constantPool[5]);
}
return;
}
if (e.sfxSet.phase == constantPool[1])
{
// Sends the label of every non-null entity in World.entities before checking for the entity found
// through constantPool[19].
for (int a = constantPool[2]; a < World.entities.size(); a++)
{
Entity n = (Entity) World.entities.elementAt(a);
if (n != null)
{
PacketSender.getInstance().sendStringM(n.label);
}
}
// cursor carries the last chosen table index between calls, so each call continues from the entry
// picked last time.
int pos = cursor;
World battle = World.getInstance();
Entity enemy = World.findEntity(constantPool[19]);
if ((enemy != null) && (enemy.state != constantPool[20]))
{
// The entity first moves next to the target only when it is more than constantPool[8] away on
// either axis.
if ((Math.abs(enemy.posX - Entity.getInstance().posX) > constantPool[8]) || (Math.abs(enemy.posY - Entity.getInstance().posY) > constantPool[8]))
{
Entity.moveTo(enemy.posX, enemy.posY);
}
PacketSender.getInstance().sendBlankM();
MonitorGate.awaitBuildReady();
int bestIdx = constantPool[5];
int bestVal = constantPool[2];
// An out-of-range cursor wraps: a negative value becomes the last index, and a value at or past
// the end becomes index constantPool[2].
if (pos < 0)
{
pos = battle.scores.length - constantPool[1];
}
else if (pos >= battle.scores.length)
{
pos = constantPool[2];
}
// scan once around the table, starting after the current position
for (int a = (pos + constantPool[1]) % battle.scores.length; a != pos; a = (a + constantPool[1]) % battle.scores.length)
{
if ((battle.scores[a] < constantPool[0]) && (battle.scores[a] > bestVal))
{
bestVal = battle.scores[a];
bestIdx = a;
}
}
// If no score qualified, bestIdx keeps its starting value constantPool[5], and that value is both
// stored and sent.
cursor = bestIdx;
PacketSender.getInstance().sendBytePair(bestIdx, constantPool[5]);
MapRenderer.pause();
GameMidlet.sleep(100L);
}
else
{
// With no qualifying target, cursor is resynchronized to MapRenderer.mode so that a later call
// starts from the current mode.
cursor = MapRenderer.mode;
}
return;
}
break;
case 12:
{
if (e.sfxSet.phase == 0)
{
if (MapRenderer.bonusValue == constantPool[21])
{
setGoal(constantPool[5]);
queueAction(constantPool[5], constantPool[1]);
}
else
{
moveToGoal(constantPool[21], constantPool[5], constantPool[5], constantPool[5]);
}
}
else
{
int typeId = constantPool[2];
int itemIndex = constantPool[5];
Building target = null;
// typeId records where the target came from: 1 when it is in one of the entity's own slots2, 0
// when it was found in the world with findByKind. Only a slot target is first sent with sendByteP.
if (e.sfxSet.phase == constantPool[1])
{
typeId = constantPool[1];
// The seven entries of prizeMap sit at the same indices as the static tables; entries one to six
// match slotIds3, while the entry at constantPool[2] holds constantPool[22] instead.
int[] prizeMap = new int[constantPool[18]];
prizeMap[constantPool[2]] = constantPool[22];
prizeMap[constantPool[1]] = constantPool[23];
prizeMap[constantPool[16]] = constantPool[24];
prizeMap[constantPool[21]] = constantPool[25];
prizeMap[constantPool[10]] = constantPool[26];
prizeMap[constantPool[7]] = constantPool[27];
prizeMap[constantPool[15]] = constantPool[28];
itemIndex = prizeMap[e.aiState.kindIndex];

target = e.slots2[constantPool[1]];
if (target == null)
{
typeId = constantPool[2];
target = Entity.findByKind(itemIndex);
}
}
else if (e.sfxSet.phase == constantPool[16])
{
typeId = constantPool[1];
itemIndex = constantPool[29];

target = e.slots2[constantPool[3]];
if (target == null)
{
typeId = constantPool[2];
target = Entity.findByKind(constantPool[29]);
}
}
else if (e.sfxSet.phase == constantPool[21])
{
typeId = constantPool[1];
// Phase constantPool[21] picks one of two item kinds depending on whether attackStage equals
// constantPool[1].
itemIndex = (e.attackStage == constantPool[1]) ? constantPool[30] : constantPool[31];

target = e.slots2[constantPool[32]];
if (target == null)
{
typeId = constantPool[2];
target = Entity.findByKind(itemIndex);
}
}
if (target == null)
{
if (MapRenderer.bonusValue == constantPool[10])
{
setGoal(itemIndex);
queueAction(constantPool[5], constantPool[1]);
}
else
{
moveToGoal(constantPool[10], constantPool[5], constantPool[5], constantPool[5]);
}
}
else
{
int w = constantPool[2];
int h = constantPool[2];
// Width and height come from one of three size tables chosen by the target's type, and the width
// is divided by constantPool[16]; a target that matches none of the three keeps both at
// constantPool[2].
if (target.isTypeY())
{
w = World.widthsA[target.offset] / constantPool[16];
h = World.heightsA[target.offset];
}
else if (target.isTypeX())
{
w = World.widthsB[target.offset] / constantPool[16];
h = World.heightsB[target.offset];
}
else if (target.isTypeOne())
{
w = World.widthsC[target.offset] / constantPool[16];
h = World.heightsC[target.offset];
}
// Twice the size (a shift by constantPool[1]) must fit Entity.capacity() and e.budget. Otherwise
// the entity first goes to location constantPool[17] and sets goal constantPool[1].
if ((w << constantPool[1]) > Entity.capacity() || (h << constantPool[1]) > e.budget)
{
if (MapRenderer.bonusValue == constantPool[17])
{
setGoal(constantPool[1]);
queueAction(constantPool[5], constantPool[1]);
}
else
{
moveToGoal(constantPool[17], constantPool[5], constantPool[5], constantPool[5]);
}
}
else if (MapRenderer.bonusValue != constantPool[8])
{
moveToGoal(constantPool[8], constantPool[6], constantPool[5], constantPool[5]);
}
else
{
if (typeId != 0)
{
PacketSender.getInstance().sendByteP(target.type.category);
MonitorGate.awaitTimeoutFlag();
}
int key = target.offset;
World.setMode(constantPool[15], constantPool[2], constantPool[2]);
MonitorGate.awaitTimeoutFlag();
World.focusUnit = target;
// Runs at most constantPool[16] rounds and stops early once target.offset changes from the saved
// key, which signals that the server applied a round.
for (int b = constantPool[2]; b < constantPool[16] && target.offset == key; b++)
{
World.pendingUnits = new Building[constantPool[33]];
int slot = constantPool[2];
int size = constantPool[2];
// Collects matching parts until their summed widthsA widths reach w. Each taken part is nulled in
// e.allParts, so a later round cannot send it again.
for (int a = constantPool[2]; a < e.allParts.length && size < w; a++)
{
Building part = e.allParts[a];
if ((part != null) && (part.type.category == constantPool[34]) && (part.type.subtype <= constantPool[21]))
{
e.allParts[a] = null;
World.pendingUnits[slot++] = part;
size = size + World.widthsA[part.type.subtype];
}
}
// resend until the server has taken the first pending unit
do
{
// Each send is followed by a three-second sleep and awaitTimeoutFlag. The loop exits only when
// World.pendingUnits[constantPool[2]] is cleared elsewhere, because this code never clears it.
GameMidlet.sleep(3000L);
PacketSender.getInstance().sendUnitAndTargets(target, World.pendingUnits);
MonitorGate.awaitTimeoutFlag();
}while(World.pendingUnits[constantPool[2]] != null);
}
// focusUnit is set only for the duration of the rounds and cleared before the target is sent with
// sendByteR2.
World.focusUnit = null;
PacketSender.getInstance().sendByteR2(target.id);
// awaitExitSignal is reached only when the offset actually grew. An unchanged offset returns
// without waiting.
if (target.offset > key)
{
MonitorGate.awaitExitSignal();
}
}
}
}
break;
}
case 13:
{
Building target = e.slots2[constantPool[1]];
// Uses the slot target only while its offset is below constantPool[16]; otherwise the phase-driven
// branch below runs instead.
if ((target != null) && (target.offset < constantPool[16]))
{
int w = World.widthsC[target.offset] / constantPool[16];
int h = World.heightsC[target.offset];
if ((w << constantPool[1]) > Entity.capacity() || (h << constantPool[1]) > e.budget)
{
if (MapRenderer.bonusValue == constantPool[10])
{
setGoal(constantPool[1]);
queueAction(constantPool[5], constantPool[1]);
}
else
{
moveToGoal(constantPool[10], constantPool[5], constantPool[5], constantPool[5]);
}
}
else if (MapRenderer.bonusValue != constantPool[8])
{
moveToGoal(constantPool[8], constantPool[6], constantPool[5], constantPool[5]);
}
else
{
PacketSender.getInstance().sendByteP(target.type.category);
MonitorGate.awaitTimeoutFlag();
int key = target.offset;
World.setMode(constantPool[15], constantPool[2], constantPool[2]);
MonitorGate.awaitTimeoutFlag();
World.focusUnit = target;
for (int b = constantPool[2]; b < constantPool[16] && target.offset == key; b++)
{
World.pendingUnits = new Building[constantPool[33]];
int slot = constantPool[2];
int size = constantPool[2];
for (int a = constantPool[2]; a < e.allParts.length && size < w; a++)
{
Building part = e.allParts[a];
if ((part != null) && (part.type.category == constantPool[34]) && (part.type.subtype <= constantPool[21]))
{
e.allParts[a] = null;
World.pendingUnits[slot++] = part;
size = size + World.widthsA[part.type.subtype];
}
}
do
{
GameMidlet.sleep(3000L);
// Same resend loop as case 12, but sent through sendUnitsFlag with the flag constantPool[2] != 0.
PacketSender.getInstance().sendUnitsFlag(target, World.pendingUnits, constantPool[2] != 0);
MonitorGate.awaitTimeoutFlag();
} while (World.pendingUnits[constantPool[2]] != null);
}
World.focusUnit = null;
PacketSender.getInstance().sendByteR2(target.id);
}
}
else
{
if (e.sfxSet.phase == 0)
{
if (MapRenderer.bonusValue == constantPool[10])
{
setGoal(constantPool[5]);
queueAction(constantPool[5], constantPool[1]);
}
else
{
moveToGoal(constantPool[10], constantPool[5], constantPool[5], constantPool[5]);
}
}
else
{
int nextGoal = constantPool[36];
if (e.sfxSet.phase == constantPool[1])
{
nextGoal = constantPool[35];
}
else if (e.sfxSet.phase == constantPool[16])
{
nextGoal = constantPool[2];
}
if (MapRenderer.bonusValue != nextGoal)
{
if (MapRenderer.bonusValue != param)
{
super.moveToGoal(param, constantPool[6], constantPool[5], constantPool[5]);
}
else if ((World.resourceCount < constantPool[11]) && (e.budget >= (constantPool[37] * (constantPool[11] - World.resourceCount))))
{
World.setMode(constantPool[21], constantPool[2], constantPool[2]);
PacketSender.getInstance().sendByteTripleC(constantPool[18], constantPool[1], constantPool[11] - World.resourceCount);
MonitorGate.awaitQueueDirty();
}
else
{
World.setMode(value, constantPool[2], constantPool[2]);
PacketSender.getInstance().sendByteTriple(value, constantPool[2], constantPool[5]);
MapRenderer.pause();
}
}
else
{
// The health and mana items are used below half of maximum, counted by division by
// constantPool[16]. Both checks require currentHealth above 0.
if ((e.currentHealth < (e.maxHealth / constantPool[16])) && (e.currentHealth > 0))
{
e.activateIfPresent(constantPool[12]);
}
if ((e.cooldown2 < (e.maxMana / constantPool[16])) && (e.currentHealth > 0))
{
e.activateIfPresent(constantPool[13]);
}
if (World.entities.size() > 0)
{
Entity en = (Entity) World.entities.elementAt(constantPool[2]);
if (en != null)
{
Skill gp = Screen3.selectedSkill;
// Moves toward the first entity only when it lies outside the selected skill's baseX or baseY
// range, and clamps x to MapRenderer.screenWidth minus constantPool[38].
if (TrigUtil.abs(e.posX - en.posX) > gp.baseX || TrigUtil.abs(e.posY - en.posY) > gp.baseY)
{
int newX = en.posX < MapRenderer.screenWidth ? en.posX : MapRenderer.screenWidth - constantPool[38];
int newY = en.posY;
Entity.moveTo(newX, newY);
}
Screen3.selectionA.removeAllElements();
Screen3.selectionB.removeAllElements();
Screen3.selectionB.addElement(en);
PacketSender.getInstance().sendSelection(Screen3.selectionA, Screen3.selectionB, constantPool[1]);
// The skill restarts only after its duration has fully elapsed since startTime. Restarting stamps
// a new startTime and starts the template's animation.
if ((System.currentTimeMillis() - gp.startTime) >= gp.duration)
{
gp.startTime = System.currentTimeMillis();
gp.active = constantPool[1] != 0;
e.init(World.animations[gp.template.typeId], constantPool[2]);
}
}
}
}
}
}
break;
}
case 14:
{
// This hand-in check runs before the phase dispatch on every call, so a matching item is sent
// whenever energy reaches constantPool[20], whatever the phase.
if (e.energy >= constantPool[20])
{
Building target = Entity.findByKind(petIds[e.aiState.kindIndex]);
if (target != null)
{
World.showMessage(pendingText);
PacketSender.getInstance().sendByteR2(target.id);
GameMidlet.sleep(1000L);
}
}
if (e.sfxSet.phase == 0)
{
if (MapRenderer.bonusValue == constantPool[39])
{
setGoal(constantPool[5]);
queueAction(constantPool[5], constantPool[1]);
}
else
{
moveToGoal(constantPool[39], constantPool[5], constantPool[5], constantPool[5]);
}
return;
}
if (e.sfxSet.phase == constantPool[1])
{
if ((MapRenderer.bonusValue == constantPool[39]) && (cursor == MapRenderer.mode))
{
// bestDist is held squared so it compares directly with dx² + dy². timerA sets the search radius,
// and a negative starting bestDist accepts the first qualifying drop.
int bestDist = (GameController.timerA < 0) ? constantPool[5] : GameController.timerA * GameController.timerA;
Sprite2 bestMatch = null;
// nearest unclaimed sprite of the wanted kind
for (int a = constantPool[2]; a < World.drops.size(); a++)
{
Sprite2 target = (Sprite2) World.drops.elementAt(a);
int dx = Math.abs(target.targetX - e.posX);
int dy = Math.abs(target.targetY - e.posY);
int dist = dx * dx + dy * dy;
if (!target.claimed)
{
if (target.type.subtype == constantPool[40])
{
// A drop of the wanted subtype is considered only when more than constantPool[16] slots are empty
// or a unit of that type is already held.
if (Entity.countEmptySlots() > constantPool[16] || Entity.hasUnitOfType(constantPool[40]))
{
if ((bestDist < 0) || (dist < bestDist))
{
bestDist = dist;
bestMatch = target;
}
}
}
}
}
if (bestMatch == null)
{
// With no match, cursor steps to the next value modulo constantPool[41]. On later calls the cursor
// == MapRenderer.mode test fails, so moveToGoal is called with that cursor value instead.
cursor = (cursor + constantPool[1]) % constantPool[41];
return;
}
Entity.moveTo(bestMatch.targetX, bestMatch.targetY);
PacketSender.getInstance().sendShortB(bestMatch.id);
// Waits up to constantPool[7] times for the flag, stopping early once awaitFlagTimeout returns
// true.
for (int a = constantPool[2]; a < constantPool[7]; a++)
{
if (MonitorGate.awaitFlagTimeout())
{
break;
}
}
// The drop is marked claimed whether or not a wait succeeded, so it is never chosen again.
bestMatch.claimed = constantPool[1] != 0;
}
else
{
moveToGoal(constantPool[39], cursor, constantPool[5], constantPool[5]);
}
return;
}
if (e.sfxSet.phase == constantPool[16])
{
if (MapRenderer.bonusValue == constantPool[42])
{
queueAction(constantPool[20], constantPool[1]);
setGoal(constantPool[43]);
}
else
{
moveToGoal(constantPool[42], constantPool[5], constantPool[5], constantPool[5]);
}
return;
}
break;
}
case 15:
{
if (e.sfxSet.phase == 0)
{
if (MapRenderer.bonusValue == constantPool[32])
{
setGoal(constantPool[5]);
queueAction(constantPool[5], constantPool[1]);
}
else
{
moveToGoal(constantPool[32], constantPool[5], constantPool[5], constantPool[5]);
}
return;
}
// param is the location for this stage. Once the entity is there, the mode is set to value and the
// call blocks until the exit signal before resetting the screen.
if (MapRenderer.bonusValue != param)
{
super.moveToGoal(param, constantPool[6], constantPool[5], constantPool[5]);
return;
}
World.setMode(value, constantPool[2], constantPool[2]);
MonitorGate.awaitExitSignal();
Screen3.resetScreen();
return;
}
case 16:
{
// Uses the same constantPool[0] energy threshold that isFinished checks, handing in the skillIds
// item for this kindIndex.
if (e.energy >= constantPool[0])
{
Building target = Entity.findByKind(skillIds[e.aiState.kindIndex]);
if (target != null)
{
World.showMessage(pendingText);
PacketSender.getInstance().sendByteR2(target.id);
GameMidlet.sleep(1000L);
}
}
if (e.sfxSet.phase == 0)
{
if (MapRenderer.bonusValue == constantPool[32])
{
setGoal(constantPool[5]);
queueAction(constantPool[5], constantPool[1]);
}
else
{
moveToGoal(constantPool[32], constantPool[5], constantPool[5], constantPool[5]);
}
return;
}
if (e.sfxSet.phase == constantPool[1])
{
if (MapRenderer.bonusValue == constantPool[44])
{
setGoal(constantPool[5]);
queueAction(constantPool[14], constantPool[1]);
}
else
{
moveToGoal(constantPool[44], constantPool[5], constantPool[5], constantPool[5]);
}
return;
}
if (e.sfxSet.phase == constantPool[16])
{
if (MapRenderer.bonusValue == constantPool[45])
{
setGoal(constantPool[5]);
queueAction(constantPool[46], constantPool[1]);
}
else
{
moveToGoal(constantPool[45], constantPool[5], constantPool[5], constantPool[5]);
}
return;
}
}
}
}

@Override
public boolean isFinished(Entity e)
{
// The result depends only on e.energy compared with constantPool[0]; the two outcomes are
// constantPool[1] != 0 and constantPool[2] != 0.
return ((e.energy >= constantPool[0]) ? (constantPool[1] != 0) : (constantPool[2] != 0)); 
}


// Packs four chars of the source string into each int
private static void initConstants3()
{
String code = constantSource;
// Four characters make one int in big-endian order, and any characters beyond a multiple of four
// are ignored. For example, characters with codes 0, 1, 2, 3 give 0x00010203.
int []	storage = new int[code.length() / 4];
for (int a = 0; a < storage.length; a++)
{
storage[a] = (code.charAt(a * 4) << 24) | (code.charAt((a * 4) + 1) << 16) | (code.charAt((a * 4) + 2) << 8) | (code.charAt((a * 4) + 3));
}
constantPool = storage;
}

private static void initStrings()
{
primaryText = decodeString12(new byte[]{});
pendingText = decodeString12(new byte[]{});
description = decodeString12(new byte[]{});
constantSource = decodeString12(new byte[]{(byte) 69,(byte) 172,(byte) 87,(byte) 42,(byte) 48,(byte) 186,(byte) 231,(byte) 30,(byte) 211,(byte) 214,(byte) 205,(byte) 64,(byte) 126,(byte) 181,(byte) 248,(byte) 92,(byte) 149,(byte) 124,(byte) 167,(byte) 226,(byte) 69,(byte) 43,(byte) 244,(byte) 168,(byte) 78,(byte) 167,(byte) 222,(byte) 87,(byte) 203,(byte) 36,(byte) 141,(byte) 118,(byte) 160,(byte) 205,(byte) 180,(byte) 52,(byte) 208,(byte) 26,(byte) 71,(byte) 130,(byte) 179,(byte) 182,(byte) 109,(byte) 206,(byte) 222,(byte) 85,(byte) 24,(byte) 226,(byte) 53,(byte) 220,(byte) 199,(byte) 170,(byte) 160,(byte) 74,(byte) 23,(byte) 183,(byte) 99,(byte) 70,(byte) 189,(byte) 0,(byte) 238,(byte) 5,(byte) 104,(byte) 164,(byte) 5,(byte) 236,(byte) 23,(byte) 109,(byte) 112,(byte) 122,(byte) 39,(byte) 227,(byte) 19,(byte) 22,(byte) 141,(byte) 2,(byte) 62,(byte) 245,(byte) 184,(byte) 113,(byte) 85,(byte) 188,(byte) 103,(byte) 13,(byte) 64,(byte) 170,(byte) 247,(byte) 26,(byte) 195,(byte) 38,(byte) 221,(byte) 103,(byte) 78,(byte) 165,(byte) 136,(byte) 74,(byte) 165,(byte) 76,(byte) 183,(byte) 249,(byte) 146,(byte) 218,(byte) 135,(byte) 121,(byte) 81,(byte) 246,(byte) 45,(byte) 160,(byte) 12,(byte) 149,(byte) 216,(byte) 7,(byte) 16,(byte) 28,(byte) 135,(byte) 230,(byte) 127,(byte) 10,(byte) 87,(byte) 73,(byte) 20,(byte) 134,(byte) 125,(byte) 240,(byte) 39,(byte) 69,(byte) 40,(byte) 215,(byte) 131,(byte) 218,(byte) 215,(byte) 150,(byte) 176,(byte) 190,(byte) 103,(byte) 153,(byte) 83,(byte) 213,(byte) 77,(byte) 192,(byte) 254,(byte) 45,(byte) 120,(byte) 231,(byte) 21,(byte) 238,(byte) 39,(byte) 70,(byte) 128,(byte) 12,(byte) 55,(byte) 233,(byte) 3,(byte) 174,(byte) 157,(byte) 16,(byte) 14,(byte) 62,(byte) 72,(byte) 183,(byte) 98,(byte) 248,(byte) 119,(byte) 118,(byte) 80,(byte) 212,(byte) 199,(byte) 57,(byte) 51,(byte) 21,(byte) 237,(byte) 96,(byte) 94,(byte) 136,(byte) 236,(byte) 71,(byte) 181,(byte) 92,(byte) 169,(byte) 38,(byte) 32,(byte) 202,(byte) 191,(byte) 9,(byte) 227,(byte) 198,(byte) 254,(byte) 29,(byte) 110,(byte) 133,(byte) 232,(byte) 214,(byte) 133,(byte) 108,(byte) 151,(byte) 133,(byte) 240,(byte) 250,(byte) 167,(byte) 113,(byte) 147,(byte) 150,(byte) 13,(byte) 248,(byte) 190,(byte) 117,(byte) 56,(byte) 18,(byte) 213,(byte) 60,(byte) 231,(byte) 215,(byte) 192,(byte) 42,(byte) 119,(byte) 231,(byte) 67,(byte) 166,(byte) 93,(byte) 147,(byte) 206,(byte) 37,(byte) 8,(byte) 3,(byte) 37,(byte) 204,(byte) 55,(byte) 203,(byte) 144,(byte) 90,(byte) 7,(byte) 166,(byte) 115,(byte) 118,(byte) 173,(byte) 107,(byte) 30,(byte) 21,(byte) 88,(byte) 123,(byte) 117,(byte) 156,(byte) 7,(byte) 19,(byte) 96,(byte) 138,(byte) 215,(byte) 163,(byte) 35,(byte) 6,(byte) 253,(byte) 42,(byte) 46,(byte) 197,(byte) 168,(byte) 154,(byte) 69,(byte) 172,(byte) 87,(byte) 82,(byte) 48,(byte) 186,(byte) 231,(byte) 98,(byte) 211,(byte) 214,(byte) 205,(byte) 54,(byte) 126,(byte) 181,(byte) 248,(byte) 142,(byte) 227,(byte) 119});
}


@Override
public String toString()
{
// Returns the decoded description, which is set once during class initialization.
return (description);
}
private static final int[] slotIds1;
private static final int[] slotIds2;
private static final int[] slotFlags;
private static final int[] slotIds3;
private static final int[] slotIds4;
private static final int[] petIds;
private static final int[] skillIds;
static
{
// The order is required: initStrings sets constantSource, which initConstants3 reads, and every
// table below is sized and indexed from constantPool.
initStrings();
initConstants3();
// Each table has constantPool[18] entries and is filled at the same seven indices that case 12
// uses for prizeMap. They are looked up by variant in case 9 and by kindIndex in cases 14 and 16.
int sz = constantPool[18];
int[] m1 = new int[sz];
m1[constantPool[2]] = constantPool[2]; m1[constantPool[1]] = constantPool[1]; m1[constantPool[16]] = constantPool[1]; m1[constantPool[21]] = constantPool[47]; m1[constantPool[10]] = constantPool[47]; m1[constantPool[7]] = constantPool[9]; m1[constantPool[15]] = constantPool[9];
slotIds1 = m1;
int[] m2 = new int[sz];
m2[constantPool[2]] = constantPool[2]; m2[constantPool[1]] = constantPool[3]; m2[constantPool[16]] = constantPool[3]; m2[constantPool[21]] = constantPool[11]; m2[constantPool[10]] = constantPool[11]; m2[constantPool[7]] = constantPool[48]; m2[constantPool[15]] = constantPool[48];
slotIds2 = m2;
int[] m3 = new int[sz];
m3[constantPool[2]] = constantPool[2]; m3[constantPool[1]] = constantPool[2]; m3[constantPool[16]] = constantPool[1]; m3[constantPool[21]] = constantPool[2]; m3[constantPool[10]] = constantPool[1]; m3[constantPool[7]] = constantPool[2]; m3[constantPool[15]] = constantPool[1];
slotFlags = m3;
int[] m4 = new int[sz];
m4[constantPool[2]] = constantPool[2]; m4[constantPool[1]] = constantPool[23]; m4[constantPool[16]] = constantPool[24]; m4[constantPool[21]] = constantPool[25]; m4[constantPool[10]] = constantPool[26]; m4[constantPool[7]] = constantPool[27]; m4[constantPool[15]] = constantPool[28];
slotIds3 = m4;
int[] m5 = new int[sz];
m5[constantPool[2]] = constantPool[5]; m5[constantPool[1]] = constantPool[42]; m5[constantPool[16]] = constantPool[49]; m5[constantPool[21]] = constantPool[50]; m5[constantPool[10]] = constantPool[51]; m5[constantPool[7]] = constantPool[52]; m5[constantPool[15]] = constantPool[53];
slotIds4 = m5;
int[] m6 = new int[sz];
m6[constantPool[2]] = constantPool[5]; m6[constantPool[1]] = constantPool[54]; m6[constantPool[16]] = constantPool[38]; m6[constantPool[21]] = constantPool[55]; m6[constantPool[10]] = constantPool[56]; m6[constantPool[7]] = constantPool[57]; m6[constantPool[15]] = constantPool[58];
petIds = m6;
int[] m7 = new int[sz];
m7[constantPool[2]] = constantPool[5]; m7[constantPool[1]] = constantPool[59]; m7[constantPool[16]] = constantPool[60]; m7[constantPool[21]] = constantPool[61]; m7[constantPool[10]] = constantPool[62]; m7[constantPool[7]] = constantPool[63]; m7[constantPool[15]] = constantPool[64];
skillIds = m7;
}
}
