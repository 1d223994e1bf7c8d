import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Game screen. Most game variables live in fixed slots of the state array, and each row of
 * barLevels is one entity, with slot 0 the player. Entity x is in map pixels, so entities are
 * drawn at x - state[55]. The player's x is kept in screen pixels, and state[55] is added to it
 * whenever the map is probed or a shot is spawned.
 */
final class GameCanvas extends Canvas implements Runnable {

    private SoundPlayer effects = new SoundPlayer(6, this.musicFiles);

    MIDlet midlet;


    private Image[] images = new Image[6];


    private int[] counters = new int[6];


    private int[] colorTable;


    private int[] levelOffsets;
    private int[] counters2;
    private int[] counters3;


    private int flipMode = 0;


    private byte[][] tileData;


    private int[] counters4;


    private long flags;

    private int[] state;

    private int columnIndex;

    private int cursorCol;

    private int blocked;

    private int attackCounter;

    private int hitCounter;

    private int pendingSprite;

    private int carryFlag;

    private int health;

    private int defense;

    private int flyMode;

    private int chargeTimer;

    private int attackPower2;

    private int defense2;

    private int keyLeft;

    private int downKey;

    private int actionKey;

    private int fireKey;

    private int actionKey2;

    private int coins;

    private int animFrame;

    private int exitType;

    /**
     * Weapon energy, indexed by weapon number state[24]. Each bar cell stands for 4 units and
     * (ammo + 3) / 4 cells are shown, so the respawn refill of 80 fills all 20 cells.
     */
    private int[] ammo;

    private int[] scores;

    /**
     * Tile map stored in rows of state[53] bytes. Cell (row, col) is drawn at screen x = (col - 1)
     * * 8 and y = (row - 4) * 8. (255 & value) indexes tileTypes, and the movement code treats
     * tileTypes value 1 as blocking.
     */
    private byte[] commandBuffer;

    private byte[] tileTypes;

    private byte[] exitFlags;

    private short[][] entityTypes;

    /**
     * Entity rows hold: [0] the type index into entityTypes, [2] x, [3] y, [4] health, [5] 1 while
     * active, [8] an animation counter and [11] a hit-blink countdown. A [5] of -1 is turned into
     * 0 by the next frame's entity loop.
     */
    private short[][] barLevels;

    private Image background;

    private Graphics screenGraphics;

    private Graphics bufferGraphics;

    private short[] recordValues;

    private String[] labels;

    private int gameMode;

    private TextPages audio;

    private boolean bossSeen;

    public static boolean active;

    public static boolean debugMode;

    private byte exitState;

    private byte menuSubState;

    public int coins2;

    private int attemptsC;

    // Runs one game frame: input, player movement, shots, entities and the status bars.
    private void updateFrame() {
        // The early returns below end the frame before the bars and score are drawn, so code
        // placed after them does not run in those scenes.
        short playerType = this.barLevels[0][0];
        this.state[26] = 0;
        // With weapon 4 selected, coins counts down to 0. Weapon 4 fires only at 0 and then sets
        // coins to 2, so it fires every other frame.
        if (this.state[24] == 4 && this.coins != 0) {
            this.coins--;
        }

        if (this.state[49] != 0) {
            this.state[49]--;
        }

        // state[50] is the lifetime of the unit made by weapons 10 and 11, set to 32 frames at
        // spawn. When it runs out, removeUnit is called on slot state[66].
        if (this.state[50] != 0) {
            this.state[50]--;
            if (this.state[50] == 0 && this.state[66] != 0 && (this.state[24] == 10 || this.state[24] == 11)) {
                removeUnit(this.state[66]);
            }
        }

        // animFrame alternates between 0 and 1 and picks overlay frame 10 or 11 when entities are
        // drawn.
        this.animFrame++;
        if (this.animFrame >= 2) {
            this.animFrame = 0;
        }

        this.state[43] = 0;
        // A jump needs blocked to be 0 and sets it to 1, so holding the key starts only one jump.
        // Releasing the key clears it.
        if (isKeyDown(this.actionKey2) == -1) {
            this.blocked = 0;
        }

        // A shot fires only while state[20] is 0, and firing sets it to 1, so each press fires
        // once and releasing the key clears it. Weapon 4 clears it every frame, so it auto-fires,
        // paced by the coins countdown.
        if (isKeyDown(this.fireKey) == -1 || this.state[24] == 4) {
            this.state[20] = 0;
        }

        // Scene 90 only scrolls the background. Two copies drawn 120 apart cover the wrap: with
        // state[55] = 130 they sit at x -10 and 110.
        if (this.state[4] == 90) {
            setClipScaled(this.screenGraphics, 0, 0, 120, 120);
            drawImageScaled(this.screenGraphics, this.background, 0 - this.state[55] % 120, 0);
            drawImageScaled(this.screenGraphics, this.background, 120 - this.state[55] % 120, 0);
            return;
        }

        // Phase 0 sets the stage up in a single frame: start the music, reset the scroll and the
        // death counter, redraw the map, then move to phase 1 and skip the rest of the frame.
        if (this.state[7] == 0) {
            if (this.state[31] == 0 && this.barLevels[0][4] > 0 && this.state[4] == 70) {
                // A room whose first map byte is 240 plays sound 12 instead of the stage tune 3 +
                // state[9].
                if ((this.commandBuffer[0] & 255) == 240) {
                    playSound(12, -1);
                } else {
                    playSound(3 + this.state[9], -1);
                }
            }

            this.state[55] = 0;
            this.state[22] = 0;
            // From stage 58 on, image 5 is swapped to 13 while the map is drawn, then to state[10]
            // - 58 + 5; for example, stage 60 ends with image 7.
            if (this.state[10] >= 58) {
                reloadImage(5, 13);
            }

            drawMap();
            if (this.state[10] >= 58) {
                reloadImage(5, this.state[10] - 58 + 5);
            }

            this.state[7] = 1;
            this.cursorCol = 0;
            return;
        }

        // Phase 2 records a finished stage and then returns to phase 0, so the next frame redraws.
        if (this.state[7] == 2) {
            if (this.state[4] == 190) {
                this.state[62] = 0;
                this.cursorCol = 0;
                setDelay(200);
            } else {
                setDelay(120);
                if (this.state[9] != 8) {
                    // Bit state[9] + 2 of state[46] is counted into state[63] only once. The next
                    // line clears it, because x & (x ^ bit) drops just that bit. The fourth count
                    // toggles bit 11 (2048). When the bit is already clear, only the delay
                    // changes.
                    if ((this.state[46] & (1 << (this.state[9] + 2))) == 0) {
                        setDelay(50);
                    } else {
                        this.state[63]++;
                        this.state[46] &= this.state[46] ^ 1 << (this.state[9] + 2);
                        if (this.state[63] == 4) {
                            this.state[46] ^= 2048;
                        }
                    }

                    // Progress records are written only when state[30] is not 1. High-score record
                    // 4 is written only when state[30] is 1 and scores[0] beats scores[1].
                    if (this.state[30] != 1) {
                        setRecordInt(23, this.state[63]);
                        setRecordInt(5, this.state[46]);
                        setRecordInt(6, this.state[16]);
                    }

                    if (this.scores[0] > this.scores[1] && this.state[30] == 1) {
                        setRecordInt(4, this.scores[0]);
                    }
                }
            }

            this.state[7] = 0;
            this.state[29] = 0;
            this.state[28] = 0;
            this.state[37] = 4;
            return;
        }

        if (this.state[4] == 140 || this.state[4] == 190) {
            this.state[29]++;
            if (this.state[29] == 40) {
                playSound(13, 1);
                this.state[68] = 0;
            }

            // && binds tighter than ||, so this fires at 110 or from 230 on, and at 30 only when
            // state[9] is 8. When state[9] is not 8 the 110 case ends the scene. The 120 and 180
            // captions below are therefore reached only when state[9] is 8 and state[10] is 66 or
            // more; lower stages leave for scene 20 at frame 30.
            if (this.state[29] >= 230 || this.state[29] == 110 || this.state[29] == 30 && this.state[9] == 8) {
                if (this.state[10] == 56) {
                    this.state[63] = 9;
                }

                if (this.state[9] != 8) {
                    this.state[7] = 2;
                    if (this.state[30] != 1) {
                        setRecordInt(5, this.state[46]);
                        setRecordInt(6, this.state[16]);
                    }

                    if (this.scores[0] > this.scores[1] && this.state[30] == 1) {
                        setRecordInt(4, this.scores[0]);
                    }

                    return;
                }

                if (this.state[10] >= 58) {
                    reloadImage(5, 13);
                    // Rows 12 to 15 of column 15 are set back to tile 7 and redrawn at x 112, y
                    // 64..88. These are the cells that were set to tile 0 when the room closed.
                    this.commandBuffer[12 * this.state[53] + 15] = 7;
                    this.commandBuffer[13 * this.state[53] + 15] = 7;
                    this.commandBuffer[14 * this.state[53] + 15] = 7;
                    this.commandBuffer[15 * this.state[53] + 15] = 7;
                    drawSprite(this.bufferGraphics, 5, 8, 8, 112, 64, 7);
                    drawSprite(this.bufferGraphics, 5, 8, 8, 112, 72, 7);
                    drawSprite(this.bufferGraphics, 5, 8, 8, 112, 80, 7);
                    drawSprite(this.bufferGraphics, 5, 8, 8, 112, 88, 7);
                    this.state[64] = 0;
                    this.state[28] = 0;
                    if (this.state[10] != 66) {
                        this.state[29] = 0;
                        this.state[4] = 20;
                        setPrompt(this.labels[67], this.labels[68]);
                    }
                }

                if (this.state[29] >= 230) {
                    setDelay(190);
                    this.state[7] = 2;
                }

                if (this.state[10] < 66) {
                    setPrompt(this.labels[67], this.labels[68]);
                    playSound(3 + this.state[9], -1);
                    this.state[29] = 0;
                    this.state[28] = 0;
                    this.state[4] = 20;
                }
            }

            // From frame 90 the player leaves as a column of two 8x8 tiles, drawn 8 px higher each
            // frame. state[68] stops at 15, which is 120 px.
            if (this.state[29] >= 90) {
                if (this.state[29] == 90) {
                    playSound(16, 1);
                }

                setClipScaled(this.screenGraphics, 0, 0, 120, 120);
                drawImageScaled(this.screenGraphics, this.background, 0 - this.state[55] % 120, 0);
                drawImageScaled(this.screenGraphics, this.background, 120 - this.state[55] % 120, 0);
                if (this.state[68] != 15) {
                    drawSprite(this.screenGraphics, 1, 8, 8, this.barLevels[0][2], this.barLevels[0][3] - (this.state[68] << 3) - 8, 120);
                    drawSprite(this.screenGraphics, 1, 8, 8, this.barLevels[0][2], this.barLevels[0][3] - (this.state[68] << 3) - 16, 120);
                    this.state[68]++;
                }

                if (this.state[29] >= 180) {
                    setClipScaled(this.screenGraphics, 0, 0, 120, 120);
                    this.screenGraphics.setColor(0, 0, 0);
                    fillRectScaled(this.screenGraphics, 0, 100, 120, 20);
                    drawCenteredText(this.screenGraphics, 102, "很遗憾...又被威利逃了!");
                    return;
                }

                if (this.state[29] >= 120) {
                    setClipScaled(this.screenGraphics, 0, 0, 120, 120);
                    this.screenGraphics.setColor(0, 0, 0);
                    fillRectScaled(this.screenGraphics, 0, 100, 120, 20);
                    drawCenteredText(this.screenGraphics, 102, "你不要紧吧?洛克!");
                }

                return;
            }
        }

        if (this.state[67] == 0) {
            // Once state[28] passes 16 in a room whose first map byte is 240, column 1 closes over
            // six frames. state[64] running 1..6 gives rows 12, 13, 13, 14, 14, 15 (row =
            // state[64] / 2 + 12). Each row is set to tile 0 and drawn at y = (row - 4) * 8.
            // Column 15 does the same when state[9] is 8 and state[10] is not 16.
            if (this.state[64] != 6 && this.state[28] > 16 && this.state[10] != 56) {
                setClipScaled(this.bufferGraphics, 0, 0, 120, 120);
                if ((this.commandBuffer[0] & 255) == 240 && this.state[10] != 66) {
                    playSound(23, 1);
                    this.state[64]++;
                    this.commandBuffer[(this.state[64] / 2 + 4 + 8) * this.state[53] + 1] = 0;
                    drawSprite(this.bufferGraphics, 5, 8, 8, 0, (this.state[64] / 2 + 8) << 3, 0);
                    if (this.state[9] == 8 && this.state[10] != 16) {
                        this.commandBuffer[(this.state[64] / 2 + 4 + 8) * this.state[53] + 15] = 0;
                        drawSprite(this.bufferGraphics, 5, 8, 8, 112, (this.state[64] / 2 + 8) << 3, 0);
                    }
                }
            }

            // Scenes 100 and 130 are timed by state[28]. The mask clears bit 61 of flags.
            if (this.state[4] == 100 || this.state[4] == 130) {
                this.flags &= 0xdfffffffffffffffL;
                this.state[28]++;
                if (this.state[28] > 21) {
                    this.state[25] = 0;
                    // Scene 100 adds one state[38] bar cell per frame while state[28] runs from 22
                    // to 41, which is 20 cells. At 41 it switches to scene 110.
                    if (this.state[4] == 100) {
                        playSound(17, 1);
                        this.state[38]++;
                        if (this.state[10] == 66 && this.pendingSprite != 0) {
                            this.barLevels[this.pendingSprite][4]++;
                        }

                        if (this.state[28] > 40) {
                            setPrompt(this.labels[67], this.labels[68]);
                            if (this.state[4] == 100) {
                                this.state[4] = 110;
                            }

                            if (this.pendingSprite != 0) {
                                playSound(12, -1);
                            }
                        }
                    }

                    // Scene 130 ends after 120 frames. Rows 14 to 18, columns 7 to 10, become tile
                    // 7, and unit 58 is spawned at (104, 108).
                    if (this.state[4] == 130 && this.state[28] > 120) {
                        setPrompt(this.labels[67], this.labels[68]);
                        this.state[4] = 20;

                        for (int row = 14; row < 19; row++) {
                            for (int col = 7; col < 11; col++) {
                                this.commandBuffer[row * this.state[53] + col] = 7;
                                drawSprite(this.bufferGraphics, 5, 8, 8, col - 1 << 3, row - 4 << 3, 7);
                            }
                        }

                        this.state[28] = 0;
                        spawnUnit((short) 58, (short) 104, 108);
                    }
                }

                // For the first 5 frames the player is walked 2 px per frame, unless state[5] is
                // 210 or pendingSprite is set. After that the speed is 0, and below stage 10 the
                // pose is reset.
                if (this.state[28] < 6) {
                    if (this.state[5] != 210 && this.pendingSprite == 0) {
                        this.state[25] = 0;
                        this.state[25] = 5;
                        this.barLevels[0][2] += 2;
                    } else {
                        this.state[25] = 0;
                    }
                } else {
                    this.state[25] = 0;
                    if (this.state[10] < 10) {
                        this.attackCounter = 0;
                        selectPlayerFrame();
                    }
                }
            }

            this.state[21] = 0;

            // Entities start at slot 1 because slot 0 is the player; state[15] bounds the slots in
            // use. state[21] counts active entities with a nonzero typeGroup and is compared with
            // counters4 before a shot may fire.
            for (int slot = 1; slot < this.state[15]; slot++) {
                short[] entity;
                if ((entity = this.barLevels[slot])[5] == -1) {
                    entity[5] = 0;
                }

                if (entity[5] == 1) {
                    // The shot stored in state[48], which weapon 5 sets, is steered 1 px per frame
                    // by attackPower2 and defense2.
                    if (this.state[48] == slot) {
                        if (isKeyDown(this.attackPower2) == 0) {
                            entity[3]--;
                        }

                        if (isKeyDown(this.defense2) == 0) {
                            entity[3]++;
                        }
                    }

                    if (entity[11] != 0) {
                        entity[11]--;
                    }

                    // Entities stay frozen during scene 100.
                    if (this.state[4] != 100) {
                        stepEntity(slot);
                        updateEntity(slot);
                    }

                    if (typeGroup(entity[0]) != 0) {
                        this.state[21]++;
                    }
                }
            }

            // A nonzero state[17] freezes player control and is counted down in the else branch
            // instead. state[12] counts down after a hit. From 15 up, keys are ignored and
            // state[25] is set to ±2 by facing. On odd values the player sprite is skipped, which
            // makes it blink. Hazard tiles act only when state[12] is 0.
            if (this.state[4] != 70 && this.state[17] == 0) {
                if (this.state[12] != 0) {
                    this.state[12]--;
                }

                if (this.state[12] < 15) {
                    if (this.state[4] != 100 && this.barLevels[0][4] > 0) {
                        // firing the selected weapon
                        if (isKeyDown(this.fireKey) == 0 && this.state[20] == 0 && this.state[11] < 14 && this.state[4] != 140 && this.counters4[this.state[24]] > this.state[21] && this.state[62] == 0 && this.state[29] == 0) {
                            if (this.gameMode == 2 && this.ammo[this.state[24]] < 0) {
                                this.state[4] = 2000;
                                this.exitState = 3;
                                this.menuSubState = 2;
                            }

                            if (this.gameMode == 1 && this.ammo[this.state[24]] < 0) {
                                this.state[4] = 2000;
                                this.exitState = 3;
                                this.menuSubState = 2;
                                this.audio.updateSentCount(this.attemptsC, 3);
                            }

                            // shotType 0 means no shot was chosen. Each weapon picks a second type
                            // when state[27] is 0. Costs per shot are: weapon 2 four, 3 two, 4
                            // one, 5 eight, 7 four, 8 eight, 9 two. Weapons 10 and 11 cost nothing
                            // here. From a refill of 80, weapon 5 gives 10 shots.
                            int fired = 0;
                            int shotType = 0;
                            if (this.state[24] == 0) {
                                shotType = 10;
                                if (this.state[27] == 0) {
                                    shotType = 11;
                                }

                                fired = 1;
                                playSound(15, 1);
                            }

                            if (this.state[24] == 2 && this.ammo[2] > 0) {
                                shotType = 12;
                                if (this.state[27] == 0) {
                                    shotType = 13;
                                }

                                this.ammo[2] -= 4;
                                fired = 1;
                                playSound(15, 1);
                            }

                            if (this.state[24] == 3 && this.ammo[3] > 0) {
                                shotType = 15;
                                if (this.state[27] == 0) {
                                    shotType = 16;
                                }

                                this.ammo[3] -= 2;
                                fired = 1;
                                playSound(15, 1);
                            }

                            if (this.state[24] == 4 && this.ammo[4] > 0 && this.coins == 0) {
                                shotType = 23;
                                if (this.state[27] == 0) {
                                    shotType = 24;
                                }

                                this.ammo[4]--;
                                fired = 1;
                                this.coins = 2;
                                playSound(15, 1);
                            }

                            if (this.state[24] == 5 && this.ammo[5] > 0) {
                                shotType = 25;
                                if (this.state[27] == 0) {
                                    shotType = 26;
                                }

                                this.ammo[5] -= 8;
                                fired = 1;
                                playSound(15, 1);
                            }

                            // Weapon 6 spawns no shot. It only starts a 16-frame state[49]
                            // countdown, and only while cursorCol is not 0.
                            if (this.state[24] == 6 && this.ammo[6] > 0 && this.state[49] == 0 && this.cursorCol != 0) {
                                this.state[49] = 16;
                            }

                            // Weapon 7 fires only while state[21] is 0.
                            if (this.state[24] == 7 && this.ammo[7] > 0 && this.state[21] == 0) {
                                shotType = 45;
                                if (this.state[27] == 0) {
                                    shotType = 48;
                                }

                                this.ammo[7] -= 4;
                                fired = 1;
                                playSound(15, 1);
                            }

                            if (this.state[24] == 8 && this.ammo[8] > 0) {
                                shotType = 31;
                                if (this.state[27] == 0) {
                                    shotType = 32;
                                }

                                this.ammo[8] -= 8;
                                fired = 1;
                                playSound(15, 1);
                            }

                            if (this.state[24] == 9 && this.ammo[9] > 0) {
                                shotType = 43;
                                if (this.state[27] == 0) {
                                    shotType = 35;
                                }

                                // Weapon 9 aims by the keys held: attackPower2 gives type 39, and
                                // adding downKey gives 41 or keyLeft gives 37.
                                if (isKeyDown(this.attackPower2) == 0) {
                                    shotType = 39;
                                    if (isKeyDown(this.downKey) == 0) {
                                        shotType = 41;
                                    }

                                    if (isKeyDown(this.keyLeft) == 0) {
                                        shotType = 37;
                                    }
                                }

                                this.ammo[9] -= 2;
                                fired = 1;
                                playSound(15, 1);
                            }

                            if (this.state[24] == 10 && this.ammo[10] > 0) {
                                // Without a unit in state[66], weapon 10 creates one (type 68 or
                                // 69). While a unit exists, it fires plain type 10 or 11 shots.
                                if (this.state[66] == 0) {
                                    shotType = 68;
                                    if (this.state[27] == 0) {
                                        shotType = 69;
                                    }
                                } else {
                                    shotType = 10;
                                    if (this.state[27] == 0) {
                                        shotType = 11;
                                    }
                                }

                                fired = 1;
                                playSound(15, 1);
                            }

                            if (this.state[24] == 11 && this.ammo[11] > 0) {
                                // Weapon 11 creates its unit only when no unit exists and
                                // carryFlag is 0.
                                if (this.state[66] == 0 && this.carryFlag == 0) {
                                    this.chargeTimer = 0;
                                    shotType = 76;
                                    if (this.state[27] == 0) {
                                        shotType = 77;
                                    }
                                } else {
                                    shotType = 10;
                                    if (this.state[27] == 0) {
                                        shotType = 11;
                                    }
                                }

                                fired = 1;
                                playSound(15, 1);
                            }

                            if (fired == 1) {
                                // A cost above the remaining ammo drives it negative (3 - 4 = -1),
                                // so it is clamped to 0.
                                if (this.ammo[this.state[24]] < 0) {
                                    this.ammo[this.state[24]] = 0;
                                }

                                this.state[20] = 1;
                                int shotSlot;
                                // Returning here ends the whole frame and skips the rest of the
                                // update and all drawing. By this point ammo has already been
                                // taken and state[20] is already set.
                                if ((shotSlot = findFreeSlot(1)) == -1 || shotType == 0) {
                                    return;
                                }

                                if (this.state[24] == 5) {
                                    this.state[48] = shotSlot;
                                }

                                // Shot coordinates are in map pixels, hence the + state[55].
                                // entityTypes[type][4] and [5] give the spawn offset from the
                                // player.
                                this.barLevels[shotSlot][2] = (short) (this.barLevels[0][2] + this.entityTypes[shotType][4] + this.state[55]);
                                this.barLevels[shotSlot][3] = (short) (this.barLevels[0][3] + this.entityTypes[shotType][5]);
                                if (this.flyMode == 1) {
                                    this.barLevels[shotSlot][3] += 4;
                                }

                                // The first shot of weapon 10, or of weapon 11 when not carrying,
                                // becomes the tracked unit. Its y is set to 0, state[50] to 32
                                // frames, and health stores the player's y. The flyMode adjustment
                                // below still applies after this.
                                if (this.state[66] == 0 && (this.state[24] == 10 || this.state[24] == 11 && this.carryFlag == 0)) {
                                    this.barLevels[shotSlot][3] = 0;
                                    this.state[66] = shotSlot;
                                    this.state[50] = 32;
                                    this.health = this.barLevels[0][3];
                                }

                                // Weapon 4 alternates height. state[47] flips between 0 and -1
                                // through ~, so every second shot starts 2 px lower.
                                if (this.state[24] == 4) {
                                    if (this.state[47] != 0) {
                                        this.barLevels[shotSlot][3] += 2;
                                    }

                                    this.state[47] = ~this.state[47];
                                }

                                if (this.flyMode != 0) {
                                    this.barLevels[shotSlot][3] -= 4;
                                }

                                this.barLevels[shotSlot][0] = (short) shotType;
                                this.barLevels[shotSlot][5] = 1;
                                this.barLevels[shotSlot][4] = 0;
                                this.barLevels[shotSlot][6] = 0;
                                this.barLevels[shotSlot][7] = 0;
                                this.barLevels[shotSlot][8] = 0;
                                this.barLevels[shotSlot][9] = 0;
                                this.state[11] = 5;
                                this.attackCounter = 0;
                                this.state[21]++;
                            }
                        }

                        // While state[65] is nonzero, the player is held in the rising phase. x is
                        // made even, and the division truncates toward zero, so 13 becomes 12 and
                        // -3 becomes -2.
                        if (this.state[65] != 0) {
                            this.cursorCol = 1;
                            if (this.barLevels[0][2] % 2 != 0) {
                                this.barLevels[0][2] = (short) ((this.barLevels[0][2] / 2) << 1);
                            }
                        } else if (isKeyDown(this.actionKey2) == 0 && this.blocked == 0) {
                            if (this.flyMode == 0) {
                                // A jump starts from cursorCol 0 or while carried. offset becomes
                                // 1 when x + state[55] is not a multiple of 8, so both overlapped
                                // columns are probed; for example, 13 probes columns 2 and 3. Row
                                // (y - 2) / 8 + 3 lies above the row y / 8 + 4: y = 40 gives row 7
                                // against row 9.
                                if (this.cursorCol == 0 || this.carryFlag != 0) {
                                    int offset = 0;
                                    if ((this.barLevels[0][2] + this.state[55]) % 8 != 0) {
                                        offset = 1;
                                    }

                                    if ((this.tileTypes[255 & this.commandBuffer[((this.barLevels[0][3] - 2) / 8 + 3) * this.state[53] + (this.barLevels[0][2] + this.state[55]) / 8 + 1]] != 1) && (this.tileTypes[255 & this.commandBuffer[((this.barLevels[0][3] - 2) / 8 + 3) * this.state[53] + (this.barLevels[0][2] + this.state[55]) / 8 + 1 + offset]] != 1)) {
                                        this.state[62] = 0;
                                        this.blocked = 1;
                                        this.cursorCol = 1;
                                        if (this.barLevels[0][2] % 2 != 0) {
                                            this.barLevels[0][2] = (short) ((this.barLevels[0][2] / 2) << 1);
                                        }

                                        this.carryFlag = 0;
                                    }
                                }
                            } else if (isKeyDown(this.attackPower2) == -1 && isKeyDown(this.defense2) == -1) {
                                this.cursorCol = 2;
                                this.columnIndex = 5;
                                this.flyMode = 0;
                                selectPlayerFrame();
                            }
                        }

                        // Releasing jump sets cursorCol to 2 before the rising step runs, so a
                        // short press gives a lower jump.
                        if (isKeyDown(this.actionKey2) == -1 && this.flyMode == 0 && this.state[65] == 0) {
                            this.cursorCol = 2;
                        }

                        if (this.flyMode == 0) {
                            int offset = 0;
                            // While a slide (state[62]) runs, no direction key is needed to keep
                            // moving in the current facing state[27].
                            if (isKeyDown(this.keyLeft) != 0 && (this.state[62] == 0 || this.state[27] != 0)) {
                                if (isKeyDown(this.downKey) != 0 && (this.state[62] == 0 || this.state[27] != 1)) {
                                    // With no direction held, a state[11] of 0 resets
                                    // attackCounter and, when cursorCol is 0, sets standing frame
                                    // 0 or 21 by facing. While state[11] is still counting down
                                    // after a shot, the speed is set to 0 instead.
                                    if (this.state[11] == 0) {
                                        this.attackCounter = 0;
                                        if (this.cursorCol == 0) {
                                            this.entityTypes[playerType][7] = 0;
                                            if (this.state[27] == 0) {
                                                this.entityTypes[playerType][7] = 21;
                                            }
                                        }
                                    } else {
                                        this.state[25] = 0;
                                    }
                                } else {
                                    this.state[27] = 1;
                                    if (this.state[27] != 1 || isKeyDown(this.keyLeft) == 0) {
                                        this.attackCounter = 0;
                                        if ((this.barLevels[0][2] + this.state[55]) % 8 != 0) {
                                            offset = 1;
                                        }

                                        if ((this.tileTypes[255 & this.commandBuffer[((this.barLevels[0][3] - 2) / 8 + 3) * this.state[53] + (this.barLevels[0][2] + this.state[55]) / 8 + 1]] != 1) && (this.tileTypes[255 & this.commandBuffer[((this.barLevels[0][3] - 2) / 8 + 3) * this.state[53] + (this.barLevels[0][2] + this.state[55]) / 8 + 1 + offset]] != 1)) {
                                            this.state[62] = 0;
                                        } else {
                                            this.state[27] = 0;
                                        }
                                    }

                                    // Walking speed is 2 and sliding speed is 4. stepHorizontal
                                    // runs |state[25]| / 2 times per frame, which is 1 and 2
                                    // steps.
                                    this.state[25] = 2;
                                    if (this.state[62] != 0) {
                                        this.state[25] = 4;
                                    }
                                }
                            } else {
                                this.state[27] = 0;
                                if (this.state[27] != 0 || isKeyDown(this.downKey) == 0) {
                                    this.attackCounter = 0;
                                    if ((this.barLevels[0][2] + this.state[55]) % 8 != 0) {
                                        offset = 1;
                                    }

                                    if ((this.tileTypes[255 & this.commandBuffer[((this.barLevels[0][3] - 2) / 8 + 3) * this.state[53] + (this.barLevels[0][2] + this.state[55]) / 8 + 1]] != 1) && (this.tileTypes[255 & this.commandBuffer[((this.barLevels[0][3] - 2) / 8 + 3) * this.state[53] + (this.barLevels[0][2] + this.state[55]) / 8 + 1 + offset]] != 1)) {
                                        this.state[62] = 0;
                                    } else {
                                        this.state[27] = 1;
                                    }
                                }

                                this.state[25] = 2;
                                if (this.state[62] != 0) {
                                    this.state[25] = 4;
                                }
                            }
                        } else {
                            if (isKeyDown(this.keyLeft) == 0) {
                                this.state[27] = 0;
                            }

                            if (isKeyDown(this.downKey) == 0) {
                                this.state[27] = 1;
                            }
                        }
                    }
                } else if (this.state[27] == 0) {
                    // Knockback while state[12] is 15 or more.
                    this.state[25] = 2;
                } else {
                    this.state[25] = -2;
                }

                if (this.barLevels[0][4] > 0) {
                    int[] tilesBelow;
                    (tilesBelow = new int[2])[0] = this.commandBuffer[((this.barLevels[0][3] / 8) + 4) * this.state[53] + (this.barLevels[0][2] + this.state[55]) / 8 + 1] & 255;
                    tilesBelow[1] = this.commandBuffer[((this.barLevels[0][3] / 8) + 4) * this.state[53] + (this.barLevels[0][2] + 8 + this.state[55]) / 8 + 1] & 255;
                    // rising part of a jump
                    if (this.cursorCol == 1) {
                        // tileData[0] is the jump speed table. Rising subtracts entry columnIndex
                        // and advances the index. Falling adds the entry and walks the index back
                        // toward 0, so the fall mirrors the rise.
                        int offset = 0;
                        boolean headClear = false;
                        if ((this.barLevels[0][2] + this.state[55]) % 8 != 0) {
                            offset = 1;
                        }

                        // A probe outside commandBuffer, for example near the top of the map,
                        // throws. The catch ends the rise rather than the frame.
                        try {
                            if ((this.tileTypes[255 & this.commandBuffer[((this.barLevels[0][3] - 4) / 8 + 3) * this.state[53] + (this.barLevels[0][2] + this.state[55]) / 8 + 1]] != 1) && (this.tileTypes[255 & this.commandBuffer[((this.barLevels[0][3] - 4) / 8 + 3) * this.state[53] + (this.barLevels[0][2] + this.state[55]) / 8 + 1 + offset]] != 1)) {
                                headClear = true;
                            }
                        } catch (Exception ex) {
                            this.cursorCol = 2;
                            this.state[65] = 0;
                        }

                        if (!headClear && this.columnIndex != 0) {
                            // Hitting a ceiling snaps y to the last pixel of its tile row: y = 37
                            // gives ((35 / 8) << 3) + 7 = 39.
                            this.barLevels[0][3] = (short) (((this.barLevels[0][3] - 2) / 8 << 3) + 7);
                            this.cursorCol = 2;
                            this.state[65] = 0;
                        } else {
                            // state[65] raises the player a full 8 px per frame and uses up one
                            // count each time.
                            if (this.state[65] != 0) {
                                this.barLevels[0][3] -= 8;
                                this.state[65]--;
                                this.state[62] = 0;
                            } else if (this.columnIndex == 0 && !headClear) {
                                this.barLevels[0][3] -= 2;
                            } else {
                                this.barLevels[0][3] -= this.tileData[0][this.columnIndex];
                            }

                            // The last table entry ends the rise.
                            if (this.columnIndex == this.tileData[0].length - 1) {
                                this.cursorCol = 2;
                                this.state[65] = 0;
                            } else {
                                this.columnIndex++;
                            }
                        }
                    }

                    // falling
                    if ((this.cursorCol == 2 || this.cursorCol == 0) && this.flyMode == 0 && this.carryFlag == 0) {
                        // When movePlayer() returns 0, the player falls by the same table. A
                        // nonzero result clears state[49]. In both cases the index drops toward 0.
                        if (movePlayer() == 0) {
                            this.barLevels[0][3] += this.tileData[0][this.columnIndex];
                            this.barLevels[0][2] = (short) ((this.barLevels[0][2] / 2) << 1);
                            this.state[62] = 0;
                            this.cursorCol = 2;
                            selectPlayerFrame();
                        } else {
                            this.state[49] = 0;
                        }

                        if (this.columnIndex != 0) {
                            this.columnIndex--;
                        }
                    }

                    // climbing up
                    if (isKeyDown(this.attackPower2) == 0) {
                        if (this.flyMode == 0) {
                            // A climb starts when isPassable returns 0 under the player's column
                            // or under x + 4. x snaps to that tile's left edge (13 becomes 8 or
                            // 16) and every jump state is cleared. The -16 + 16 cancels out.
                            if (this.barLevels[0][3] >= 0) {
                                if (isPassable((this.barLevels[0][3] / 8 + 3) * this.state[53] + (this.barLevels[0][2] + this.state[55]) / 8 + 1) == 0) {
                                    this.barLevels[0][2] = (short) ((this.barLevels[0][2] / 8) << 3);
                                    this.flyMode = 1;
                                    this.carryFlag = 0;
                                    this.state[65] = 0;
                                    this.state[49] = 0;
                                    this.cursorCol = 0;
                                    this.columnIndex = 0;
                                    this.attackCounter = 0;
                                } else if (isPassable((this.barLevels[0][3] / 8 + 3) * this.state[53] + (this.barLevels[0][2] + 4 + this.state[55]) / 8 + 1) == 0) {
                                    this.barLevels[0][2] = (short) (((this.barLevels[0][2] / 8 + 1) << 3) - 16 + 16);
                                    this.flyMode = 1;
                                    this.carryFlag = 0;
                                    this.state[65] = 0;
                                    this.state[49] = 0;
                                    this.cursorCol = 0;
                                    this.columnIndex = 0;
                                    this.attackCounter = 0;
                                } else if (this.carryFlag == 1) {
                                    int offset = 0;
                                    if ((this.barLevels[0][2] + this.state[55]) % 8 != 0) {
                                        offset = 1;
                                    }

                                    if ((this.tileTypes[255 & this.commandBuffer[((this.barLevels[0][3] - 2) / 8 + 3) * this.state[53] + (this.barLevels[0][2] + this.state[55]) / 8 + 1]] != 1) && (this.tileTypes[255 & this.commandBuffer[((this.barLevels[0][3] - 2) / 8 + 3) * this.state[53] + (this.barLevels[0][2] + this.state[55]) / 8 + 1 + offset]] != 1) && this.barLevels[0][3] - 14 > 0) {
                                        this.barLevels[0][3]--;
                                        this.barLevels[this.state[66]][3]--;
                                    }
                                }
                            }
                        } else if (this.barLevels[0][3] > -8) {
                            if (isPassable(((this.barLevels[0][3] - 4) / 8 + 3) * this.state[53] + ((this.barLevels[0][2] + this.state[55]) / 8 + 1)) == 0) {
                                this.barLevels[0][2] = (short) ((this.barLevels[0][2] / 8) << 3);
                                this.barLevels[0][3] -= 2;
                                this.state[25] = 0;
                                this.attackCounter++;
                            } else {
                                this.barLevels[0][3] = (short) ((((this.barLevels[0][3] - 4) / 8 + 0) << 3) + 0);
                                this.flyMode = 0;
                                this.attackCounter = 0;
                            }
                        }
                    }

                    // climbing down
                    if (isKeyDown(this.defense2) == 0 && (this.cursorCol == 0 || this.carryFlag != 0) && this.state[62] == 0) {
                        if (this.flyMode == 1) {
                            // Above y 110, the tile 8 px below decides. If isPassable returns 1,
                            // the climb ends with y rounded to a multiple of 4 (the -16 + 16
                            // cancels). Lower down, the player keeps descending 2 px per frame.
                            if (this.barLevels[0][3] < 118 - 8) {
                                if (isPassable(((this.barLevels[0][3] + 8) / 8 + 3) * this.state[53] + (this.barLevels[0][2] + 4 + this.state[55]) / 8 + 1) == 1) {
                                    this.attackCounter++;
                                    this.flyMode = 0;
                                    this.entityTypes[playerType][7] = 0;
                                    this.barLevels[0][3] = (short) (((this.barLevels[0][3] / 4) << 2) - 16 + 16);
                                    this.attackCounter = 0;
                                    this.cursorCol = 2;
                                    this.state[11] = 0;
                                    selectPlayerFrame();
                                } else {
                                    this.barLevels[0][3] += 2;
                                    this.attackCounter++;
                                }
                            } else {
                                this.barLevels[0][3] += 2;
                                this.attackCounter++;
                            }
                        } else if (isPassable(((this.barLevels[0][3] + 8) / 8 + 3) * this.state[53] + (this.barLevels[0][2] + this.state[55]) / 8 + 1) == 0) {
                            this.barLevels[0][2] = (short) ((this.barLevels[0][2] / 8) << 3);
                            this.flyMode = 1;
                            this.carryFlag = 0;
                            this.state[65] = 0;
                            this.state[49] = 0;
                            this.entityTypes[playerType][7] = 11;
                            this.cursorCol = 0;
                            this.columnIndex = 0;
                            this.barLevels[0][3] += 8;
                            this.state[25] = 0;
                        } else if (isPassable(((this.barLevels[0][3] + 8) / 8 + 3) * this.state[53] + (this.barLevels[0][2] + 4 + this.state[55]) / 8 + 1) == 0) {
                            this.barLevels[0][2] = (short) (((this.barLevels[0][2] / 8 + 1) << 3) - 16 + 16);
                            this.flyMode = 1;
                            this.carryFlag = 0;
                            this.state[65] = 0;
                            this.entityTypes[playerType][7] = 11;
                            this.cursorCol = 0;
                            this.columnIndex = 0;
                            this.barLevels[0][3] += 8;
                            this.state[25] = 0;
                        } else if (this.carryFlag == 1) {
                            if (movePlayer() == 0) {
                                this.barLevels[0][3]++;
                                this.barLevels[this.state[66]][3]++;
                            }
                        } else if (this.state[62] == 0 && this.state[65] == 0) {
                            // Down on plain ground starts a 6-frame slide. Setting blocked means
                            // jump must be released before it counts again.
                            if (this.state[4] != 100 && this.state[4] != 130) {
                                this.state[62] = 6;
                                this.blocked = 1;
                            }
                        } else {
                            // Reached only while state[65] is nonzero; it starts a rise if the
                            // probed tiles are clear.
                            int offset = 0;
                            if ((this.barLevels[0][2] + this.state[55]) % 8 != 0) {
                                offset = 1;
                            }

                            if ((this.tileTypes[255 & this.commandBuffer[((this.barLevels[0][3] - 2) / 8 + 3) * this.state[53] + (this.barLevels[0][2] + this.state[55]) / 8 + 1]] != 1) && (this.tileTypes[255 & this.commandBuffer[((this.barLevels[0][3] - 2) / 8 + 3) * this.state[53] + (this.barLevels[0][2] + this.state[55]) / 8 + 1 + offset]] != 1)) {
                                this.state[62] = 0;
                                this.blocked = 1;
                                this.cursorCol = 1;
                                if (this.barLevels[0][2] % 2 != 0) {
                                    this.barLevels[0][2] = (short) ((this.barLevels[0][2] / 2) << 1);
                                }
                            }
                        }
                    }

                    if (this.flyMode == 1) {
                        selectPlayerFrame();
                    }

                    if (this.state[4] != 100 && this.flyMode == 0) {
                        for (int step = 0; step < Math.abs(this.state[25]) / 2; step++) {
                            stepHorizontal();
                        }

                        if (isKeyDown(this.downKey) != 0 && isKeyDown(this.keyLeft) != 0) {
                            this.state[25] = 0;
                        }
                    }

                    // The hazard test checks four corners: x and x + 6, at y and y + 8. It acts
                    // only when state[12] is 0 or y is past 120, which gives a grace period after
                    // a hit.
                    if ((this.state[12] == 0 || this.barLevels[0][3] > 120) && (isGroundClear(this.barLevels[0][2], this.barLevels[0][3] + 8) == 0 || isGroundClear(this.barLevels[0][2], this.barLevels[0][3]) == 0 || isGroundClear(this.barLevels[0][2] + 6, this.barLevels[0][3] + 8) == 0 || isGroundClear(this.barLevels[0][2] + 6, this.barLevels[0][3]) == 0)) {
                        this.barLevels[0][4] = 0;
                    }

                    // leaving the screen through an open exit
                    if (this.barLevels[0][3] <= 0 && this.flyMode == 1) {
                        if (this.state[55] == 0) {
                            if (this.exitFlags[0] != 0) {
                                this.exitType = 1;
                                this.state[4] = 150;
                                this.defense = 0;
                                this.hitCounter = 0;
                            }
                        } else if (this.exitFlags[4] != 0) {
                            this.exitType = 5;
                            this.state[4] = 150;
                            this.defense = 0;
                            this.hitCounter = 0;
                        }
                    }

                    if (this.barLevels[0][3] >= 128) {
                        if (this.state[55] == 0) {
                            if (this.exitFlags[1] != 0) {
                                this.exitType = 2;
                                this.state[4] = 150;
                                this.defense = 0;
                                this.hitCounter = 0;
                            }
                        } else if (this.exitFlags[5] != 0) {
                            this.exitType = 6;
                            this.state[4] = 150;
                            this.defense = 0;
                            this.hitCounter = 0;
                        }
                    }

                    // -2 - 2 is -4, so the left exit triggers at x -4; the right exit triggers at
                    // 116.
                    if (this.exitFlags[2] != 0 && this.barLevels[0][2] <= -2 - 2) {
                        this.exitType = 3;
                        this.state[4] = 150;
                        this.defense = 0;
                        this.hitCounter = 0;
                    }

                    if (this.exitFlags[3] != 0 && this.barLevels[0][2] >= 116) {
                        this.exitType = 4;
                        this.state[4] = 150;
                        this.defense = 0;
                        this.hitCounter = 0;
                    }

                    // Falling past 128 without a bottom exit sets health to 0, except while
                    // climbing.
                    if (this.barLevels[0][3] >= 128 && this.exitType != 2 && this.exitType != 6 && this.flyMode != 1) {
                        this.barLevels[0][4] = 0;
                    }
                }
            } else {
                this.state[17]--;
                if (this.state[17] <= 0) {
                    this.state[17] = 0;
                }
            }

            // player death
            if (this.barLevels[0][4] <= 0) {
                // state[22] counts frames since death. Frame 0 spawns unit 1 at the player's map
                // position and, when state[30] is 1 and state[8] >= 0, decrements state[8].
                setPrompt(" ", " ");
                this.carryFlag = 0;
                if (this.state[22] == 0) {
                    spawnUnit((short) (this.barLevels[0][2] + 2 + this.state[55]), (short) (this.barLevels[0][3] + 2), 1);
                    stopSound();
                    playSound(18, 1);
                    if (this.state[30] == 1 && this.state[8] >= 0) {
                        this.state[8]--;
                    }
                }

                this.state[22]++;
                // After 30 frames the stage restarts only if state[30] is 1 and state[8] is still
                // 0 or more after the decrement. A death at state[8] = 0 leaves it at -1 and skips
                // the restart. The refill covers weapons 1 to 11 only; ammo[0] is not touched.
                if (this.state[22] >= 30) {
                    setDelay(210);
                    this.state[7] = 0;
                    this.state[37] = 0;
                    if (this.state[30] == 1 && this.state[8] >= 0) {
                        for (int weapon = 1; weapon < 12; weapon++) {
                            this.ammo[weapon] = 80;
                        }

                        setDelay(210);
                        this.state[7] = 0;
                        resetState();
                        // The restart x is the low byte of recordValues[0].
                        this.barLevels[0][2] = (short) (this.recordValues[0] & 255);
                        this.entityTypes[this.barLevels[0][0]][7] = 0;
                        loadSprites(0);
                        resetPlayer();
                        enterLevel(this.state[10]);
                        return;
                    }
                }
            }

            if (this.state[62] != 0) {
                this.state[62]--;
                // When the slide timer reaches 0 with a blocking tile on row y / 8 + 2 in the
                // facing direction, the timer is held at 1 so the slide continues.
                if (this.state[62] == 0 && this.tileTypes[255 & this.commandBuffer[(this.barLevels[0][3] / 8 + 2) * this.state[53] + (this.barLevels[0][2] - 2 + this.state[55]) / 8 + 2]] == 1 && this.state[27] == 0
                        || this.tileTypes[255 & this.commandBuffer[(this.barLevels[0][3] / 8 + 2) * this.state[53] + (this.barLevels[0][2] + this.state[55]) / 8 + 1]] == 1 && this.state[27] == 1) {
                    this.state[62] = 1;
                }
            }

            if (this.state[11] != 0) {
                this.state[11]--;
            }

            if (this.state[17] == 0) {
                selectPlayerFrame();
            }

            setClipScaled(this.screenGraphics, 0, 0, 120, 120);
            // state[43] is cleared at the top of every frame. When nonzero, it replaces the
            // background with black for this frame.
            if (this.state[43] == 0) {
                drawImageScaled(this.screenGraphics, this.background, 0 - this.state[55] % 120, 0);
                drawImageScaled(this.screenGraphics, this.background, 120 - this.state[55] % 120, 0);
            } else {
                this.screenGraphics.setColor(0, 0, 0);
                fillRectScaled(this.screenGraphics, 0, 0, 120, 120);
            }

            for (int slot = 1; slot < this.state[15]; slot++) {
                short[] entity;
                if ((entity = this.barLevels[slot])[5] == 1) {
                    short type = entity[0];
                    int frameOffset = 0;
                    // Types with bit 32 of [23] cycle through frames in steps of half of [8]. With
                    // [8] = 8: counts 0-3 show frame 0, 4-7 frame 1, 8-11 frame 2, and 12 on frame
                    // 1. Other types show frame 1 for their first [8] counts, then frame 0.
                    if ((this.entityTypes[entity[0]][23] & 32) != 0) {
                        if (entity[8] >= this.entityTypes[type][8] / 2) {
                            frameOffset = 1;
                        }

                        if (entity[8] >= (this.entityTypes[type][8] / 2) << 1) {
                            frameOffset = 2;
                        }

                        if (entity[8] >= (this.entityTypes[type][8] / 2) * 3) {
                            frameOffset = 1;
                        }
                    } else if (entity[8] < this.entityTypes[type][8]) {
                        frameOffset = 1;
                    }

                    entity[8]++;
                    // The sprite starts one type-height above entity y.
                    int drawY = entity[3] - this.entityTypes[type][3];
                    // hit entities blink every other frame
                    if (entity[11] % 2 == 0) {
                        // drawSprite reads flipMode, and bit 8192 of [22] mirrors the type.
                        // flipMode is reset right after the draw, so it affects only this sprite.
                        if ((this.entityTypes[type][22] & 8192) != 0) {
                            this.flipMode = 2;
                        }

                        // The weapon 11 unit is drawn 2 px higher and is mirrored when facing 0.
                        if (slot == this.state[66] && this.state[24] == 11) {
                            drawY -= 2;
                            if (this.state[27] == 0) {
                                this.flipMode = 2;
                            }
                        }

                        // Drawing slot 107 with image 5 sets bossSeen. After that, while slot 107
                        // is active, the player's x is capped at 48.
                        if (this.entityTypes[type][6] == 5 && slot == 107) {
                            this.bossSeen = true;
                        }

                        drawSprite(this.screenGraphics, this.entityTypes[type][6], this.entityTypes[type][2], this.entityTypes[type][3], entity[2] - this.state[55], drawY, this.entityTypes[type][7] + frameOffset);
                        this.flipMode = 0;
                        // x + width / 2 - 6 centres the 12 px overlay, and animFrame alternates it
                        // between frames 10 and 11.
                        if (entity[13] != 0 && this.entityTypes[entity[0]][2] > 2) {
                            drawSprite(this.screenGraphics, 2, 12, 16, entity[2] - this.state[55] + this.entityTypes[entity[0]][2] / 2 - 6, drawY + this.entityTypes[entity[0]][3] / 2 - 6, 10 + this.animFrame);
                        }
                    } else if (this.entityTypes[type][2] >= 16 && this.entityTypes[type][3] >= 16 && this.entityTypes[type][2] <= 32 && this.entityTypes[type][2] < 24 && entity[11] > 0) {
                        // On blink-off frames, entities 16 to 23 px wide and at least 16 px tall
                        // show hit frame 12 instead.
                        drawSprite(this.screenGraphics, 2, 12, 16, entity[2] - this.state[55] + this.entityTypes[entity[0]][2] / 2 - 6, drawY + this.entityTypes[entity[0]][3] / 2 - 6, 12);
                    }

                    setClipScaled(this.screenGraphics, 0, 0, 120, 120);
                }
            }
        } else {
            // Ready countdown: only the background is drawn. At 0, the sounds and the prompt
            // depend on the stage and the first map byte.
            this.flags &= 0xdfffffffffffffffL;
            setClipScaled(this.screenGraphics, 0, 0, 120, 120);
            drawImageScaled(this.screenGraphics, this.background, 0 - this.state[55] % 120, 0);
            drawImageScaled(this.screenGraphics, this.background, 120 - this.state[55] % 120, 0);
            this.state[67]--;
            if (this.state[67] == 0) {
                if (this.state[10] == 56) {
                    playSound(22, 1);
                }

                if ((this.commandBuffer[0] & 255) != 240) {
                    setPrompt(this.labels[67], this.labels[68]);
                }

                if ((this.commandBuffer[0] & 255) == 241) {
                    playSound(22, 1);
                }
            }
        }

        // Scene 70 drops the player in at 8 px per frame as a two-tile column, until y + 24
        // reaches the low 12 bits of recordValues[1]. It then hands over to scene 20, or to 100
        // when the first map byte is 240.
        if (this.state[4] == 70) {
            drawSprite(this.screenGraphics, 1, 8, 8, this.barLevels[0][2], this.barLevels[0][3] - 16, 120);
            drawSprite(this.screenGraphics, 1, 8, 8, this.barLevels[0][2], this.barLevels[0][3] - 8, 120);
            if (this.barLevels[0][3] + 24 < (this.recordValues[1] & 4095)) {
                this.barLevels[0][3] += 8;
            } else {
                playSound(16, 1);
                this.barLevels[0][3] += 8;
                this.state[4] = 20;
                if ((this.commandBuffer[0] & 255) == 240) {
                    this.state[4] = 100;
                }
            }
        } else {
            // While slot 107 is active and bossSeen is set, the player's x cannot go past 48.
            if (this.barLevels[107][5] == 1 && this.bossSeen && this.barLevels[0][2] >= 48) {
                this.barLevels[0][2] = 48;
            }

            // The player is skipped on odd state[12] frames so it blinks after a hit, unless
            // state[17] is freezing control.
            if (this.barLevels[0][4] > 0 && (this.state[12] % 2 == 0 || this.state[17] > 0)) {
                drawSprite(this.screenGraphics, 1, 16, 16, this.barLevels[0][2] - 4, this.barLevels[0][3] - 16 + 4, this.entityTypes[playerType][7]);
            }

            if (this.carryFlag != 0 && this.state[24] == 11) {
                if (this.state[27] == 0) {
                    this.flipMode = 2;
                }

                drawSprite(this.screenGraphics, 2, 16, 8, this.barLevels[this.state[66]][2] - 4, this.barLevels[this.state[66]][3] - 2, 40);
                this.flipMode = 0;
            }
        }

        // The ready text is hidden on frames where state[67] is a multiple of 8, which makes it
        // flash.
        if (this.state[67] != 0 && this.state[67] % 8 != 0) {
            drawCenteredText(this.screenGraphics, 56, "准备");
        }

        // health and weapon energy bars
        setClipScaled(this.screenGraphics, 0, 0, 120, 120);
        // The bars use Graphics directly, not the scaled helpers. Cells are 3 px wide on a 4 px
        // pitch from x 18, so 20 cells span x 18 to 96, inside the frame's 16 to 98.
        this.screenGraphics.setColor(255, 255, 255);
        this.screenGraphics.drawRect(16, 214, 82, 9);
        this.screenGraphics.setColor(0, 0, 0);
        this.screenGraphics.fillRect(17, 215, 81, 8);
        if (this.state[24] != 0) {
            this.screenGraphics.setColor(255, 255, 255);
            this.screenGraphics.drawRect(16, 228, 82, 9);
            this.screenGraphics.setColor(0, 0, 0);
            this.screenGraphics.fillRect(17, 229, 81, 8);
            switch (this.state[24]) {
                case 2:
                    this.screenGraphics.setColor(255, 255, 0);
                    break;
                case 3:
                    this.screenGraphics.setColor(0, 255, 0);
                    break;
                case 4:
                    this.screenGraphics.setColor(160, 60, 0);
                    break;
                case 5:
                    this.screenGraphics.setColor(0, 0, 255);
                    break;
                case 6:
                    this.screenGraphics.setColor(128, 128, 128);
                    break;
                case 7:
                    this.screenGraphics.setColor(0, 255, 255);
                    break;
                case 8:
                    this.screenGraphics.setColor(255, 100, 0);
                    break;
                case 9:
                    this.screenGraphics.setColor(255, 0, 255);
                    break;
                case 10:
                    this.screenGraphics.setColor(255, 0, 0);
                    break;
                case 11:
                    this.screenGraphics.setColor(255, 0, 0);
                    break;
                default:
                    break;
            }

            // (ammo + 3) / 4 rounds up, so an ammo of 1 still shows one cell and 80 shows 20.
            for (int cell = 0; cell < (this.ammo[this.state[24]] + 3) / 4; cell++) {
                this.screenGraphics.fillRect(18 + (cell << 2), 230, 3, 6);
            }
        }

        this.screenGraphics.setColor(255, 231, 165);

        for (int cell = 0; cell < this.barLevels[0][4]; cell++) {
            this.screenGraphics.fillRect(18 + (cell << 2), 216, 3, 6);
        }

        this.screenGraphics.setColor(255, 255, 255);

        // Draws a 2 px white stripe across the health cells.
        for (int cell = 0; cell < this.barLevels[0][4]; cell++) {
            this.screenGraphics.fillRect(18 + (cell << 2), 218, 3, 2);
        }

        // boss health bar
        if ((this.commandBuffer[0] & 255) == 240 && this.state[38] > 0) {
            this.screenGraphics.setColor(255, 255, 255);
            this.screenGraphics.drawRect(136, 214, 82, 9);
            this.screenGraphics.setColor(0, 0, 0);
            this.screenGraphics.fillRect(137, 215, 81, 8);

            for (int cell = 0; cell < this.state[38]; cell++) {
                colorChosen:
                {
                    // The red colour after the switch is reached only through break fallbackRed.
                    // That happens for state[9] 3 on stage 56, or state[9] 8 on a stage outside
                    // 58-65. Every other case leaves through break colorChosen.
                    fallbackRed:
                    switch (this.state[9]) {
                        case 0:
                            this.screenGraphics.setColor(255, 255, 0);
                            break colorChosen;
                        case 1:
                            this.screenGraphics.setColor(0, 255, 0);
                            break colorChosen;
                        case 2:
                            this.screenGraphics.setColor(160, 60, 0);
                            break colorChosen;
                        case 3:
                            this.screenGraphics.setColor(0, 0, 255);
                            if (this.state[10] == 56) {
                                break;
                            }
                            break colorChosen;
                        case 4:
                            this.screenGraphics.setColor(128, 128, 128);
                            break colorChosen;
                        case 5:
                            this.screenGraphics.setColor(0, 255, 255);
                            break colorChosen;
                        case 6:
                            this.screenGraphics.setColor(255, 100, 0);
                            break colorChosen;
                        case 7:
                            this.screenGraphics.setColor(255, 0, 255);
                            break colorChosen;
                        case 8:
                            switch (this.state[10]) {
                                case 58:
                                    this.screenGraphics.setColor(255, 255, 0);
                                    break;
                                case 59:
                                    this.screenGraphics.setColor(0, 255, 0);
                                    break;
                                case 60:
                                    this.screenGraphics.setColor(160, 60, 0);
                                    break;
                                case 61:
                                    this.screenGraphics.setColor(0, 0, 255);
                                    break;
                                case 62:
                                    this.screenGraphics.setColor(128, 128, 128);
                                    break;
                                case 63:
                                    this.screenGraphics.setColor(0, 255, 255);
                                    break;
                                case 64:
                                    this.screenGraphics.setColor(255, 100, 0);
                                    break;
                                case 65:
                                    this.screenGraphics.setColor(255, 0, 255);
                                    break;
                                default:
                                    break fallbackRed;
                            }
                            break colorChosen;
                        default:
                            break colorChosen;
                    }

                    this.screenGraphics.setColor(255, 0, 0);
                }

                // This loop reuses cell, which leaves cell at state[38], so the outer loop body
                // runs only once.
                for (cell = 0; cell < this.state[38]; cell++) {
                    this.screenGraphics.fillRect(138 + (cell << 2), 216, 3, 6);
                }
            }
        }

        // The frame normally ends with the return below. The last three lines run only in scene 20
        // or 110, with no freeze, no counted entities, the player alive and no ready countdown,
        // while actionKey or key code 61 is held. They clear flags and set phase 0, so the next
        // frame redraws the map.
        if (this.state[4] != 20 && this.state[4] != 110 || this.state[17] != 0 || this.state[21] != 0 || isKeyDown(this.actionKey) != 0 && isKeyDown(61) != 0 || this.barLevels[0][4] <= 0
                || this.state[67] != 0) {
            // Clears bits 60 and 61 of flags.
            this.flags &= 0xefffffffffffffffL;
            this.flags &= 0xdfffffffffffffffL;
            if (this.state[30] == 1) {
                // Scores are padded to 8 digits, so 4567 becomes "0000" + "4567". Any score under
                // 100 is shown as "00000000".
                if (this.scores[0] < 100) {
                    drawBitmapText(this.screenGraphics, 4, "00000000");
                } else if (this.scores[0] < 1000) {
                    drawBitmapText(this.screenGraphics, 4, (new StringBuffer("00000")).append(this.scores[0]).toString());
                } else if (this.scores[0] < 10000) {
                    drawBitmapText(this.screenGraphics, 4, (new StringBuffer("0000")).append(this.scores[0]).toString());
                } else if (this.scores[0] < 100000) {
                    drawBitmapText(this.screenGraphics, 4, (new StringBuffer("000")).append(this.scores[0]).toString());
                } else if (this.scores[0] < 1000000) {
                    drawBitmapText(this.screenGraphics, 4, (new StringBuffer("00")).append(this.scores[0]).toString());
                } else if (this.scores[0] < 10000000) {
                    drawBitmapText(this.screenGraphics, 4, (new StringBuffer("0")).append(this.scores[0]).toString());
                } else {
                    drawBitmapText(this.screenGraphics, 4, (new StringBuffer()).append(this.scores[0]).toString());
                }
            }

            // While carrying with weapon 11, ammo[11] drops by 1 every 2 frames and the carry ends
            // at 0, so 80 units last 160 frames. This runs only on frames that end through this
            // branch.
            if (this.state[24] == 11 && this.carryFlag != 0 && this.barLevels[0][4] != 0) {
                this.chargeTimer++;
                if (this.chargeTimer == 2) {
                    this.ammo[11]--;
                    if (this.ammo[11] == 0) {
                        this.carryFlag = 0;
                    }

                    this.chargeTimer = 0;
                }
            }

            return;
        }

        this.flags = 0L;
        setDelay(80);
        this.state[7] = 0;
    }
}
