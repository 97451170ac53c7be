import java.util.Calendar;

public final class AutomationRoutine extends Screen3 {
   public static boolean finishedFlag;
   public static boolean completed;
   public static boolean pendingCheck;
   public int index;
   public int phase;
   private boolean isPriority;
   private boolean isUrgent;
   private long stateStartTime;
   private long lastCheckTime;
   private int dayOfWeek;
   private int targetId;
   private int savedLevel;
   private int savedMode;
   private boolean savedFlag;
   private boolean waiting;
   // Compared with itself at the start of each method; the check never passes.
   private static int opaqueGuard;
   private static int[] constants;
   private static String messagePrefix;
   private static String firstBandFirstKeyword;
   private static String firstBandSecondKeyword;
   private static String firstBandThirdKeyword;
   private static String firstBandFourthKeyword;
   private static String firstBandFifthKeyword;
   private static String firstBandSixthKeyword;
   private static String firstBandSeventhKeyword;
   private static String secondBandFirstKeyword;
   private static String secondBandSecondKeyword;
   private static String thirdBandFirstKeyword;
   private static String thirdBandSecondKeyword;
   private static String thirdBandThirdKeyword;
   private static String thirdBandFourthKeyword;
   private static String fourthBandFirstKeyword;
   private static String fourthBandSecondKeyword;
   private static String fourthBandThirdKeyword;
   private static String fifthBandFirstKeyword;
   private static String fifthBandSecondKeyword;
   private static String phaseEndMessage;
   private static String statusMessagePrefix;
   private static String priorityAndUrgentLabel;
   private static String priorityLabel;
   private static String urgentLabel;
   private static String labelPrefix;
   private static String defaultLabel;
   private static String encodedInts;

   static {
      initStrings();
      initConstants();
   }

   public AutomationRoutine() {
   }

   private static void initStrings() {
      if (opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      messagePrefix = decodeString(new byte[]{});
      firstBandFirstKeyword = decodeString(new byte[]{});
      firstBandSecondKeyword = decodeString(new byte[]{});
      firstBandThirdKeyword = decodeString(new byte[]{});
      firstBandFourthKeyword = decodeString(new byte[]{});
      firstBandFifthKeyword = decodeString(new byte[]{});
      firstBandSixthKeyword = decodeString(new byte[]{});
      firstBandSeventhKeyword = decodeString(new byte[]{});
      secondBandFirstKeyword = decodeString(new byte[]{});
      secondBandSecondKeyword = decodeString(new byte[]{});
      thirdBandFirstKeyword = decodeString(new byte[]{});
      byte[] encoded = new byte[11];
      encoded[0] = -13;
      encoded[2] = 55;
      encoded[3] = 67;
      encoded[4] = 67;
      encoded[5] = 107;
      encoded[6] = 31;
      encoded[7] = -2;
      encoded[8] = 63;
      encoded[9] = 59;
      encoded[10] = 70;
      thirdBandSecondKeyword = decodeString(encoded);
      thirdBandThirdKeyword = decodeString(new byte[]{});
      thirdBandFourthKeyword = decodeString(new byte[]{});
      fourthBandFirstKeyword = decodeString(new byte[]{});
      fourthBandSecondKeyword = decodeString(new byte[]{});
      fourthBandThirdKeyword = decodeString(new byte[]{});
      fifthBandFirstKeyword = decodeString(new byte[]{});
      fifthBandSecondKeyword = decodeString(new byte[]{});
      phaseEndMessage = decodeString(new byte[]{});
      statusMessagePrefix = decodeString(new byte[]{});
      priorityAndUrgentLabel = decodeString(new byte[]{});
      priorityLabel = decodeString(new byte[]{});
      urgentLabel = decodeString(new byte[]{});
      labelPrefix = decodeString(new byte[]{});
      defaultLabel = decodeString(new byte[]{});
      encodedInts = decodeString(new byte[]{});
   }

   // Every four characters of the encoded string pack one int constant.
   private static void initConstants() {
      if (opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      String packed = encodedInts;
      int count = packed.length() / 4;
      constants = new int[count];

      for (int i = 0; i < count; i++) {
         constants[i] = packed.charAt(i * 4) << 24
            | packed.charAt(i * 4 + 1) << 16
            | packed.charAt(i * 4 + 2) << 8
            | packed.charAt(i * 4 + 3);
      }
   }

   // The last two bytes hold a checksum of the decoded text; a mismatch yields an empty string.
   private static String decodeString(byte[] encoded) {
      if (opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      int length = encoded.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = {};

      for (int i = 0; i < length; i++) {
         int value = encoded[i] & 255;
         int mask = i * 13 & 0xFF;
         int keyByte = key[(i * 7 + 3) & 15] & 255;
         int offset = key[i & 15] & 255;
         decoded[i] = (byte)((value ^ mask ^ keyByte) - offset & 0xFF);
      }

      int hash = 0;

      for (int i = 0; i < length; i++) {
         hash = hash * 31 + (decoded[i] & 255) & 65535;
      }

      int expected = (encoded[length] & 255) << 8 | encoded[length + 1] & 255;
      if (hash != expected) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   public final void configure(int index, int targetMap, int targetZone, boolean priority, boolean urgent) {
      if (opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      super.reset();
      super.targetMap = targetMap;
      super.targetZone = targetZone;
      this.index = index;
      this.isPriority = priority;
      this.isUrgent = urgent;
      this.phase = constants[0];
      this.lastCheckTime = 0L;
      this.waiting = constants[1] != 0;
      this.targetId = constants[2];
      Calendar calendar = TrigUtil.getCalendar();
      this.dayOfWeek = calendar.get(constants[3]) < constants[4] ? calendar.get(constants[5]) - constants[1] : calendar.get(constants[5]);
   }

   @Override
   public final void reset() {
      if (opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      this.lastCheckTime = 0L;
      super.reset();
   }

   public final void advancePhase() {
      if (opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      if (this.phase == 0) {
         this.dayOfWeek = TrigUtil.getCalendar().get(constants[5]);
         if (!MapRenderer.isSpecialStage(super.targetMap)) {
            this.phase = constants[4];
            this.stateStartTime = System.currentTimeMillis();
            this.savedLevel = super.targetMap;
            this.savedMode = super.targetZone;
            this.savedFlag = super.autoMode;
            this.waiting = constants[0] != 0;
            completed = constants[0] != 0;
            finishedFlag = constants[0] != 0;
            return;
         }
      } else {
         if (this.phase == constants[1]) {
            this.phase = constants[37];
            this.stateStartTime = System.currentTimeMillis();
            this.waiting = constants[0] != 0;
            return;
         }

         if (this.phase == constants[4]) {
            this.phase = constants[1];
            this.stateStartTime = System.currentTimeMillis();
            pendingCheck = constants[0] != 0;
            return;
         }

         if (this.phase == constants[37]) {
            this.phase = constants[0];
            this.waiting = constants[0] != 0;
            GameController.refreshAll();
            return;
         }

         if (this.phase == constants[38]) {
            this.phase = constants[0];
            this.waiting = constants[0] != 0;
         }
      }
   }

   public final boolean isRunnable() {
      if (opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      return !(GameController.currentScreen instanceof AutomationRoutine)
            || this.phase != constants[4]
            || Entity.getInstance().level < constants[7]
            || Entity.getInstance().level >= constants[20]
         ? constants[0] != 0
         : constants[1] != 0;
   }

   @Override
   protected final void onTick() {
      if (opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      if (Screen3.isPaused()) {
         Screen3.setPaused(constants[1] != 0);
         return;
      }

      Calendar calendar = TrigUtil.getCalendar();
      int currentDay = calendar.get(constants[5]);
      int currentHour = calendar.get(constants[3]);
      int currentMinute = calendar.get(constants[39]);
      switch (this.phase) {
         case 0:
            if (!this.waiting && this.targetId > 0) {
               if (MapRenderer.bonusValue != this.targetId) {
                  travelTo(this.targetId, constants[40], constants[2], constants[2]);
                  return;
               }

               World.requestAction(constants[5], constants[1], constants[0]);
               if (MonitorGate.awaitDataDirty()) {
                  this.waiting = constants[1] != 0;
                  super.targetMap = this.savedLevel;
                  super.targetZone = this.savedMode;
                  super.autoMode = this.savedFlag;
                  super.anyZone = constants[0] != 0;
                  return;
               }

               return;
            }

            if (this.targetId < 0 && (MapRenderer.isSolidTile(MapRenderer.bonusValue)
                  || MapRenderer.isActionKey2(MapRenderer.bonusValue))) {
               this.targetId = MapRenderer.bonusValue;
            }

            if (currentDay != this.dayOfWeek && currentHour >= constants[4] && currentMinute >= constants[41]) {
               break;
            }

            if (super.targetMap == MapRenderer.bonusValue && (super.anyZone || super.targetZone == MapRenderer.mode)) {
               if (Entity.returnWhenFull
                  && GameController.isAutoPlay()
                  && Entity.countEmptySlots() < constants[5]
                  && !MapRenderer.isSpecialStage(MapRenderer.bonusValue)) {
                  Screen3.handleFullBag();
                  return;
               }

               if (!this.isUrgent && !this.isPriority) {
                  queueAction(this.index, buildHuntMode(Entity.primaryHuntFilter, Entity.secondaryHuntFilter, Entity.tertiaryHuntFilter));
                  setGoal(constants[2]);
               } else {
                  Entity player = Entity.getInstance();
                  Entity firstMember = World.actors.size() > 0 ? ((Actor)World.actors.firstElement()).owner : null;
                  if (this.isUrgent && World.actors.size() > 0 && player.aiState.kindIndex == constants[42]) {
                     for (int i = constants[0]; i < player.bodyBounds.size(); i++) {
                        Skill skill;
                        if ((skill = (Skill)player.bodyBounds.elementAt(i)) != null && skill.template.category == constants[38]) {
                           if (!skill.isExpired()) {
                              for (int j = constants[0]; j < World.actors.size(); j++) {
                                 Actor member;
                                 if ((member = (Actor)World.actors.elementAt(j)).entityId != player.groupId
                                    && member.owner != null
                                    && member.owner.currentHealth <= 0) {
                                    int x = player.posX;
                                    int y = player.posY;
                                    Entity fallen;
                                    Entity.moveTo((fallen = member.owner).posX, fallen.posY);
                                    GameMidlet.sleep(500L);
                                    PacketSender.getInstance().sendIntG(member.entityId);
                                    skill.startTime = System.currentTimeMillis();
                                    skill.active = constants[1] != 0;
                                    player.init(World.animations[skill.template.typeId], constants[0]);
                                    GameMidlet.sleep(1000L);
                                    Entity.moveTo(x, y);
                                    return;
                                 }
                              }
                           }

                           break;
                        }
                     }
                  }

                  if (this.isPriority && canSupport() && firstMember != null && player.aiState.kindIndex == constants[42]) {
                     for (int i = constants[0]; i < player.bodyBounds.size(); i++) {
                        Skill skill;
                        if ((skill = (Skill)player.bodyBounds.elementAt(i)) != null
                           && !skill.isExpired()
                           && skill.template.category == constants[4]
                           && (skill.template.typeId < constants[21] || skill.template.typeId > constants[43])
                           && (skill.template.typeId != constants[44] || firstMember.currentHealth < firstMember.maxHealth * Entity.bestScore / constants[29])) {
                           System.currentTimeMillis();

                           for (int j = constants[0]; j < firstMember.effects.size(); j++) {
                              firstMember.effects.elementAt(j);
                           }

                           int x = player.posX;
                           int y = player.posY;
                           Entity.moveTo(firstMember.posX, firstMember.posY);
                           PacketSender.getInstance().sendShortA(skill.template.typeId);
                           PacketSender.getInstance().sendPlayerId();
                           skill.startTime = System.currentTimeMillis();
                           skill.active = constants[1] != 0;
                           player.init(World.animations[skill.template.typeId], constants[0]);
                           GameMidlet.sleep(1000L);
                           Entity.moveTo(x, y);
                           break;
                        }
                     }
                  }
               }

               Building building;
               if (System.currentTimeMillis() - this.lastCheckTime > 602000L
                  && Entity.countEmptySlots() > constants[1]
                  && (building = Entity.findByKind(constants[17])) != null) {
                  PacketSender.getInstance().sendByteR2(building.id);
                  this.lastCheckTime = System.currentTimeMillis();
                  return;
               }

               return;
            }

            travelTo(super.targetMap, super.targetZone, super.targetX, super.targetY);
            return;
         case 1:
            if (GameController.lastLoginName != null && System.currentTimeMillis() - this.stateStartTime < 3600000L) {
               if (MapRenderer.bonusValue == constants[1] && MapRenderer.mode == constants[45]) {
                  FrameInfo frame = Entity.getFrame(constants[1]);
                  boolean isSelf = Entity.getInstance().label.equals(GameController.lastLoginName);
                  if (pendingCheck && isSelf) {
                     this.advancePhase();
                     PacketSender.getInstance().sendStringB(phaseEndMessage);
                     return;
                  }

                  if (frame == null) {
                     Entity npc;
                     Entity.moveTo((npc = World.findBlock(constants[46])).posX, npc.posY);
                     MonitorGate.waitForNamesUntil(300000L);
                     if (isSelf) {
                        BattleTask.sendAttack(constants[46], World.selectedIndex + constants[1], constants[0]);
                        MonitorGate.awaitErrorPending();
                        GameMidlet.sleep(2000L);
                        return;
                     }

                     return;
                  }

                  if (frame.width >= frame.height) {
                     BattleTask.sendAttack(constants[46], World.selectedIndex + constants[1], constants[4]);
                     MonitorGate.awaitCacheStale();
                     GameMidlet.sleep(2000L);
                     return;
                  }

                  if (isSelf) {
                     ListScreen screen;
                     (screen = GameController.listScreen).reset();
                     screen.autoMode = constants[1] != 0;
                     GameController.pushLayer(screen);
                     PacketSender.getInstance().sendStringB(statusMessagePrefix + screen.targetMap + " " + screen.targetZone + " " + screen.selectedIndex);
                     return;
                  }

                  return;
               }

               travelTo(constants[1], constants[45], constants[2], constants[2]);
               return;
            }

            this.advancePhase();
            return;
         case 2:
            if (Entity.getInstance().level >= constants[41] && System.currentTimeMillis() - this.stateStartTime < 10800000L) {
               if (!this.waiting) {
                  if (MapRenderer.bonusValue == constants[1] && MapRenderer.mode == constants[45]) {
                     if (Entity.maxCooldown <= constants[19]) {
                        int count = Entity.countByType(
                           Entity.maxCooldown == constants[19] ? constants[47] : constants[48] + Entity.maxCooldown / constants[14]
                        );
                        int missing = count >= constants[4] ? constants[0] : constants[4] - count;
                        if (missing > 0) {
                           World.requestAction(constants[38], constants[0], constants[0]);
                           if (Entity.maxCooldown == constants[19]) {
                              PacketSender.getInstance().sendByteTripleC(constants[49], constants[50], missing);
                           } else {
                              PacketSender.getInstance().sendByteTripleC(constants[49], Entity.maxCooldown / constants[14], missing);
                           }

                           MonitorGate.awaitQueueDirty();
                        }
                     }

                     if (calendar.get(constants[50]) == constants[4]) {
                        World.requestAction(constants[27], constants[1], constants[0]);
                        GameMidlet.sleep(2000L);
                     }

                     this.waiting = constants[1] != 0;
                     int level;
                     if ((level = Entity.getInstance().level) >= constants[34]) {
                        MonitorGate.awaitNamesAndLoads();
                        GameController.pushLayer(new HighLevelScreen());
                        completed = constants[1] != 0;
                        return;
                     }

                     super.targetMap = level < constants[6]
                        ? constants[51]
                        : (
                           level < constants[19]
                              ? constants[52]
                              : (
                                 level < constants[7] ? constants[53] : (level < constants[20] ? constants[54] : constants[55])
                              )
                        );
                     super.anyZone = constants[1] != 0;
                     super.autoMode = constants[0] != 0;
                     if (level >= constants[7] && level < constants[20]) {
                        if (World.actors.size() > constants[1]) {
                           PacketSender.getInstance().sendBlankG();
                           return;
                        }

                        return;
                     }

                     if (GameController.lastLoginName != null) {
                        MonitorGate.awaitNamesAndLoads();
                        return;
                     }

                     break;
                  }

                  travelTo(constants[1], constants[45], constants[2], constants[2]);
                  return;
               }

               if (!completed) {
                  if (MapRenderer.bonusValue == super.targetMap) {
                     queueAction(constants[2], constants[2]);
                     setGoal(constants[2]);
                     return;
                  }

                  travelTo(super.targetMap, constants[40], constants[2], constants[2]);
                  return;
               }

               if (!MapRenderer.isActionKey2(MapRenderer.bonusValue)) {
                  return;
               }

               World.requestAction(constants[0], constants[4], constants[0]);
               PacketSender.getInstance().sendBlankH();
               this.waiting = constants[0] != 0;
               completed = constants[0] != 0;
               if (!finishedFlag) {
                  return;
               }

               break;
            }

            this.advancePhase();
            return;
         case 3:
            if (!this.waiting) {
               if (MapRenderer.bonusValue == constants[1] && MapRenderer.mode == constants[45]) {
                  World.requestAction(constants[5], constants[1], constants[0]);
                  if (MonitorGate.awaitDataDirty()) {
                     if (calendar.get(constants[50]) == constants[4]) {
                        World.requestAction(constants[27], constants[1], constants[0]);
                        GameMidlet.sleep(2000L);
                     }

                     this.waiting = constants[1] != 0;
                     return;
                  }

                  return;
               }

               travelTo(constants[1], constants[45], constants[2], constants[2]);
               return;
            }

            break;
         default:
            return;
      }

      this.advancePhase();
   }

   @Override
   public final String toString() {
      if (opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      String label;
      if (this.isPriority && this.isUrgent) {
         label = priorityAndUrgentLabel;
      } else if (this.isPriority) {
         label = priorityLabel;
      } else if (this.isUrgent) {
         label = urgentLabel;
      } else if (this.index >= 0 && this.index < BattleSprite.unitTypes.length) {
         label = labelPrefix + BattleSprite.unitTypes[this.index].name;
      } else {
         label = defaultLabel;
      }

      return label;
   }

   // True while the player can help the party: it is alive.
   private boolean canSupport() {
      return Entity.getInstance().currentHealth > 0;
   }

   public final void handleMessage(String message) {
      if (opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      if (GameController.lastLoginName != null && !MapRenderer.isSpecialStage(super.targetMap)) {
         if (message.startsWith(messagePrefix)) {
            if (Entity.getInstance().label.equals(GameController.lastLoginName)) {
               int level = Entity.getInstance().level;
               SyncVector requestCodes = new SyncVector();
               SyncVector requestAmounts = new SyncVector();
               if (level >= constants[6] && level <= constants[7]) {
                  if (message.indexOf(firstBandFirstKeyword) > 0) {
                     requestCodes.addElement(constants[8]);
                     requestAmounts.addElement(constants[9]);
                  }

                  if (message.indexOf(firstBandSecondKeyword) > 0) {
                     requestCodes.addElement(constants[10]);
                     requestAmounts.addElement(constants[9]);
                  }

                  if (message.indexOf(firstBandThirdKeyword) > 0) {
                     requestCodes.addElement(constants[11]);
                     requestAmounts.addElement(constants[12]);
                  }

                  if (message.indexOf(firstBandFourthKeyword) > 0) {
                     requestCodes.addElement(constants[13]);
                     requestAmounts.addElement(constants[14]);
                  }

                  if (message.indexOf(firstBandFifthKeyword) > 0) {
                     requestCodes.addElement(constants[15]);
                     requestAmounts.addElement(constants[14]);
                  }

                  if (message.indexOf(firstBandSixthKeyword) > 0) {
                     requestCodes.addElement(constants[16]);
                     requestAmounts.addElement(constants[17]);
                  }

                  if (message.indexOf(firstBandSeventhKeyword) > 0) {
                     requestCodes.addElement(constants[18]);
                     requestAmounts.addElement(constants[14]);
                  }
               }

               if (level >= constants[19] && level <= constants[20]) {
                  if (message.indexOf(secondBandFirstKeyword) > 0) {
                     requestCodes.addElement(constants[21]);
                     requestAmounts.addElement(constants[17]);
                  }

                  if (message.indexOf(secondBandSecondKeyword) > 0) {
                     requestCodes.addElement(constants[22]);
                     requestAmounts.addElement(constants[23]);
                  }
               }

               if (level >= constants[7] && level <= constants[24]) {
                  if (message.indexOf(thirdBandFirstKeyword) > 0) {
                     requestCodes.addElement(constants[25]);
                     requestAmounts.addElement(constants[23]);
                  }

                  if (message.indexOf(thirdBandSecondKeyword) > 0) {
                     requestCodes.addElement(constants[26]);
                     requestAmounts.addElement(constants[17]);
                  }

                  if (message.indexOf(thirdBandThirdKeyword) > 0) {
                     requestCodes.addElement(constants[27]);
                     requestAmounts.addElement(constants[17]);
                  }

                  if (message.indexOf(thirdBandFourthKeyword) > 0) {
                     requestCodes.addElement(constants[28]);
                     requestAmounts.addElement(constants[23]);
                  }
               }

               if (level >= constants[20] && level <= constants[29]) {
                  if (message.indexOf(fourthBandFirstKeyword) > 0) {
                     requestCodes.addElement(constants[30]);
                     requestAmounts.addElement(constants[31]);
                  }

                  if (message.indexOf(fourthBandSecondKeyword) > 0) {
                     requestCodes.addElement(constants[32]);
                     requestAmounts.addElement(constants[17]);
                  }

                  if (message.indexOf(fourthBandThirdKeyword) > 0) {
                     requestCodes.addElement(constants[33]);
                     requestAmounts.addElement(constants[23]);
                  }
               }

               if (level >= constants[34]) {
                  if (message.indexOf(fifthBandFirstKeyword) > 0) {
                     requestCodes.addElement(constants[35]);
                     requestAmounts.addElement(this.targetId);
                  }

                  if (message.indexOf(fifthBandSecondKeyword) > 0) {
                     requestCodes.addElement(constants[36]);
                     requestAmounts.addElement(this.targetId);
                  }
               }

               if (requestCodes.size() > 0) {
                  Request request = new Request(requestCodes, requestAmounts, this.targetId);
                  GameController.pushLayer(request);
               }
            } else {
               GameController.pushLayer(new Request(this.targetId));
            }
         }
      }
   }
}
