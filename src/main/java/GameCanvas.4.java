import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

final class GameCanvas extends Canvas implements Runnable
{
    MIDlet midlet;
    private int[] counters = new int[6];
    private int[] levelOffsets;
    private byte[][] tileData;
    private int[] state;
    private int cursorCol;
    private int energy;
    private int attackPower;
    private int flyMode;
    private int[] ammo;
    private int[] hitFlags;
    private int[] scores;
    private byte[] commandBuffer;
    private byte[] tileTypes;
    private byte[] entityStats;
    private short[][] entityTypes;
    private short[][] barLevels;
    private Graphics bufferGraphics;
    public static boolean active;
    public int coins2;

    /**
     * Runs one update for the unit at index in this order: move, jump or fall, shot hits, linked
     * units, then player contact. Nothing happens while state[4] is 70.
     */
    private void updateEntity(final int index) {
        try {
            if (state[4] == 70) {
                return;
            }
            final short posX = barLevels[index][2];
            final short posY = barLevels[index][3];
            final short type = barLevels[index][0];
            final short speedX = entityTypes[type][0];
            final short speedY = entityTypes[type][1];
            short width = entityTypes[type][2];
            final short height = entityTypes[type][3];
            short flags = entityTypes[type][22];
            final short linkFlags = entityTypes[type][23];
            final short jumpTable = entityTypes[type][10];
            short jumpStep = barLevels[index][7];
            int attacker = 0;
            // While column 13 is nonzero the unit is frozen. It only counts down and does not
            // move, but it still takes hits and touches the player.
            if (barLevels[index][13] == 0) {
                // Column 8 wraps back to 0 once it reaches twice the type's column 8, so a type
                // value of 3 resets it at 6.
                if (barLevels[index][8] == entityTypes[type][8] << 1) {
                    barLevels[index][8] = 0;
                }
                ++barLevels[index][6];
                short newX = (short)(posX + speedX);
                short newY = (short)(posY + speedY);
                move: {
                    if ((entityTypes[type][22] & 0x10) != 0x0) {
                        checkGround: {
                            if ((entityTypes[type][22] & 0x20) != 0x0) {
                                if ((entityTypes[type][22] & 0x20) != 0x0) {
                                    // walkers only move while a solid (1) or platform (2) tile lies below them
                                    final short groundX = this.barLevels[index][2];
                                    short groundWidth = this.entityTypes[this.barLevels[index][0]][2];
                                    // An x that is not a multiple of 8 straddles one more tile
                                    // column. For example, x = 13 with width 16 checks columns 1,
                                    // 2 and 3.
                                    if (groundX != groundX / 8 << 3) {
                                        groundWidth += 8;
                                    }
                                    // At least one column is always checked, even when the type
                                    // width is under 8.
                                    if (groundWidth < 8) {
                                        groundWidth = 8;
                                    }
                                    for (int i = 0; i < groundWidth / 8; ++i) {
                                        // The map cell for pixel (x, y) is at (y/8 + 4) *
                                        // state[53] + x/8 + 1, with state[53] as the row length.
                                        // The byte is masked to 0..255 before it is looked up in
                                        // tileTypes, where 1 is solid and 2 is a platform.
                                        final int tile = this.tileTypes[this.commandBuffer[(this.barLevels[index][3] / 8 + 4) * this.state[53] + (groundX + (i << 3)) / 8 + 1] & 0xFF];
                                        if (tile == 1 || tile == 2) {
                                            break checkGround;
                                        }
                                    }
                                }
                                // A 0x20 unit with no ground under it skips the sideways and
                                // vertical steps and is left to gravity below.
                                break move;
                            }
                        }
                        boolean freeX = true;
                        // width keeps this extra 8 for the rest of the update. The width > 8 tests
                        // and the edge probe at newX + width below all see the widened value.
                        if (newX != newX / 8 << 3) {
                            width += 8;
                        }
                        if (speedX < 0) {
                            for (int i = 0; i < width / 8; ++i) {
                                // Sideways blocking tests the row one above the one used for
                                // ground and landing checks.
                                if (this.tileTypes[this.commandBuffer[(newY / 8 + 3) * this.state[53] + (newX + (i << 3)) / 8 + 1] & 0xFF] == 1) {
                                    freeX = false;
                                }
                            }
                        }
                        if (speedX > 0) {
                            for (int i = 0; i < width / 8; ++i) {
                                if (this.tileTypes[this.commandBuffer[(newY / 8 + 3) * this.state[53] + (newX + (i << 3)) / 8 + 1] & 0xFF] == 1) {
                                    freeX = false;
                                }
                            }
                        }
                        if (speedX != 0) {
                            if (freeX) {
                                this.barLevels[index][2] = newX;
                            }
                            else {
                                // A blocked unit keeps its old x. With flag 0x200 it is also
                                // snapped to the tile grid, so a unit at x = 13 blocked while
                                // moving right ends at 8.
                                newX -= speedX;
                                if ((flags & 0x200) != 0x0) {
                                    if (speedX > 0) {
                                        this.barLevels[index][2] = (short)(newX / 8 << 3);
                                    }
                                    if (speedX < 0) {
                                        this.barLevels[index][2] = (short)(this.barLevels[index][2] / 8 << 3);
                                    }
                                    newX = this.barLevels[index][2];
                                    if (this.entityTypes[this.barLevels[index][0]][10] == 0) {
                                        this.setAction(index, 14);
                                    }
                                }
                                else {
                                    this.setAction(index, 14);
                                }
                            }
                        }
                        boolean blockedY = false;
                        if (speedY < 0) {
                            // Rising tests the row at the head (y minus height). Falling tests the
                            // row at the old y. Only the columns at newX and newX + 8 are tested.
                            if (this.tileTypes[this.commandBuffer[((newY - height) / 8 + 4) * this.state[53] + newX / 8 + 1] & 0xFF] == 1) {
                                blockedY = true;
                            }
                            if (width > 8 && this.tileTypes[this.commandBuffer[((newY - height) / 8 + 4) * this.state[53] + (newX + 8) / 8 + 1] & 0xFF] == 1) {
                                blockedY = true;
                            }
                        }
                        if (speedY > 0) {
                            if (this.tileTypes[this.commandBuffer[((newY - speedY) / 8 + 4) * this.state[53] + newX / 8 + 1] & 0xFF] == 1) {
                                blockedY = true;
                            }
                            if (width > 8 && this.tileTypes[this.commandBuffer[((newY - speedY) / 8 + 4) * this.state[53] + (newX + 8) / 8 + 1] & 0xFF] == 1) {
                                blockedY = true;
                            }
                        }
                        if (speedY != 0) {
                            if (!blockedY) {
                                this.barLevels[index][3] = newY;
                            }
                            else if (this.entityTypes[this.barLevels[index][0]][10] == 0) {
                                this.setAction(index, 14);
                            }
                            else {
                                // newY is reset so the edge and jump checks below use the
                                // unchanged y.
                                newY = this.barLevels[index][3];
                            }
                        }
                    }
                    else {
                        // Types without flag 0x10 pass through the map.
                        this.barLevels[index][2] = newX;
                        this.barLevels[index][3] = newY;
                    }
                }
                if ((flags & 0x40) != 0x0) {
                    // With flag 0x40, the unit switches to action 17 when the cell ahead at its
                    // feet is not solid. A unit with zero x speed is never checked.
                    if (this.entityTypes[type][0] > 0 && this.tileTypes[0xFF & this.commandBuffer[(newY / 8 + 4) * this.state[53] + (newX + width) / 8]] != 1) {
                        this.setAction(index, 17);
                    }
                    else if (this.entityTypes[type][0] < 0 && this.tileTypes[0xFF & this.commandBuffer[(newY / 8 + 4) * this.state[53] + (newX - 2) / 8 + 1]] != 1) {
                        this.setAction(index, 17);
                    }
                }
                short fallWidth = this.entityTypes[type][2];
                if (this.entityTypes[type][10] != 0) {
                    // follow the jump table one step per update
                    if (jumpStep <= this.tileData[this.entityTypes[type][10]].length - 1) {
                        this.barLevels[index][3] -= this.tileData[jumpTable][jumpStep];
                    }
                    final short jumpY = this.barLevels[index][3];
                    if ((flags & 0x10) != 0x0 || (flags & 0x20) != 0x0) {
                        short checkWidth = this.entityTypes[type][2];
                        // A negative entry means the unit is moving down. If the feet row is
                        // solid, the unit lands: y snaps to the tile (53 becomes 48), the step
                        // jumps to the last entry and action 12 is set.
                        if (this.tileData[jumpTable][jumpStep] < 0) {
                            int free = 1;
                            if (newX % 8 != 0) {
                                checkWidth += 8;
                            }
                            if (checkWidth < 8) {
                                checkWidth = 8;
                            }
                            for (int i = 0; i < checkWidth / 8; ++i) {
                                if (this.tileTypes[this.commandBuffer[(jumpY / 8 + 4) * this.state[53] + (newX + (i << 3)) / 8 + 1] & 0xFF] == 1) {
                                    free = 0;
                                }
                            }
                            // Below pixel row 120, landing is never detected.
                            if (jumpY > 120) {
                                free = 1;
                            }
                            if (free == 0) {
                                this.barLevels[index][3] = (short)(jumpY / 8 << 3);
                                this.barLevels[index][7] = (short)(this.tileData[jumpTable].length - 1);
                                jumpStep = this.barLevels[index][7];
                                this.setAction(index, 12);
                            }
                        }
                        else {
                            int free = 1;
                            for (int j = 0; j < checkWidth / 8; ++j) {
                                if (this.tileTypes[this.commandBuffer[(jumpY / 8 + 2) * this.state[53] + (newX + (j << 3)) / 8 + 1] & 0xFF] == 1) {
                                    free = 0;
                                }
                            }
                            if (jumpY > 120) {
                                free = 1;
                            }
                            if (free == 0) {
                                // A blocked rise undoes this step's movement.
                                this.barLevels[index][3] += this.tileData[jumpTable][jumpStep];
                                if ((flags & 0x200) == 0x0) {
                                    this.setAction(index, 14);
                                }
                            }
                        }
                    }
                    // Once the table is used up, only types without flags 0x10, 0x20 and 0x100
                    // switch to action 12.
                    if (jumpStep < this.tileData[this.entityTypes[type][10]].length - 1) {
                        ++this.barLevels[index][7];
                    }
                    else if ((flags & 0x10) == 0x0 && (flags & 0x20) == 0x0 && (flags & 0x100) == 0x0) {
                        this.setAction(index, 12);
                    }
                }
                else if ((flags & 0x20) != 0x0) {
                    // gravity: fall until ground or a standable entity is reached
                    final short fallY = this.barLevels[index][3];
                    int falling = 1;
                    if (newX != newX / 8 << 3) {
                        fallWidth += 8;
                    }
                    if (fallWidth < 8) {
                        fallWidth = 8;
                    }
                    for (int i = 0; i < fallWidth / 8; ++i) {
                        // A platform tile does not hold a type whose stats record is 60.
                        if (this.tileTypes[this.commandBuffer[(fallY / 8 + 4) * this.state[53] + (newX + (i << 3)) / 8 + 1] & 0xFF] == 1 || this.tileTypes[this.commandBuffer[(fallY / 8 + 4) * this.state[53] + (newX + (i << 3)) / 8 + 1] & 0xFF] == 2 && this.entityTypes[this.barLevels[index][0]][9] != 60) {
                            falling = 0;
                        }
                        for (int k = 1; k < this.state[15]; ++k) {
                            if (this.barLevels[k][5] == 1 && k != index) {
                                final short otherFlags = this.entityTypes[this.barLevels[k][0]][22];
                                // A unit lands on another active unit only if that unit's type has
                                // flag 0x80 and it is not the unit in state[66]. The two must
                                // share exactly the same x and overlap vertically. y is then set
                                // to the top of that unit, which is its y minus its height.
                                if (newX == this.barLevels[k][2] && newY >= this.barLevels[k][3] - this.entityTypes[this.barLevels[k][0]][3] && newY - height < this.barLevels[k][3] && (otherFlags & 0x80) != 0x0 && this.state[66] != k) {
                                    this.barLevels[index][3] = (short)(this.barLevels[k][3] - this.entityTypes[this.barLevels[k][0]][3]);
                                    falling = 0;
                                }
                            }
                        }
                    }
                    if (falling != 0) {
                        if ((flags & 0x20) != 0x0) {
                            // Falling moves one tile, 8 pixels, per update.
                            this.barLevels[index][3] += 8;
                        }
                        int free = 1;
                        for (int l = 0; l < fallWidth / 8; ++l) {
                            if (this.tileTypes[this.commandBuffer[(this.barLevels[index][3] / 8 + 4) * this.state[53] + (newX + (l << 4)) / 8 + 1] & 0xFF] == 1) {
                                free = 0;
                            }
                        }
                        if (free == 0) {
                            this.barLevels[index][3] = (short)(this.barLevels[index][3] / 8 << 3);
                            if (this.entityTypes[type][10] == 0 && (flags & 0x100) == 0x0) {
                                this.setAction(index, 14);
                            }
                        }
                    }
                    else {
                        // A supported unit is kept on the tile grid, so y = 53 becomes 48.
                        this.barLevels[index][3] = (short)(this.barLevels[index][3] / 8 << 3);
                        if ((flags & 0x100) == 0x0) {
                            this.setAction(index, 14);
                        }
                    }
                }
            }
            else {
                --this.barLevels[index][13];
            }
            // hits between shots and the units they strike
            for (short other = (short)(index + 1); other < this.state[15]; ++other) {
                if (this.barLevels[other][5] == 1 && this.barLevels[index][5] == 1) {
                    attacker = 0;
                    int target = 0;
                    if (typeGroup(type) == 1) {
                        attacker = index;
                        target = other;
                        // From here on, flags holds the target's type flags, not this unit's. The
                        // contact check further down reads 0x400 from whichever target was
                        // assigned last.
                        flags = this.entityTypes[this.barLevels[other][0]][22];
                        if (typeGroup(this.barLevels[other][0]) == 1) {
                            // Two group-1 units never hit each other.
                            continue;
                        }
                    }
                    else if (typeGroup(this.barLevels[other][0]) == 1) {
                        attacker = other;
                        target = index;
                        flags = this.entityTypes[this.barLevels[index][0]][22];
                    }
                    // Index 0 can be neither attacker nor target, because 0 means no pair. No shot
                    // hits anything while the player's health is 0.
                    if (attacker != 0 && target != 0 && this.barLevels[0][4] > 0) {
                        if (this.checkCollision(attacker, target) == 1) {
                            // Targets with flag 0x800 ignore shots. Flag 0x400 bounces them, and
                            // the return ends this whole update, so later pairs and player contact
                            // wait until the next one.
                            if ((flags & 0x800) == 0x0) {
                                if ((flags & 0x400) != 0x0) {
                                    this.playSound(21, 1);
                                    if (this.entityTypes[this.barLevels[attacker][0]][16] == 0) {
                                        if (typeGroup(this.barLevels[attacker][0]) != 0) {
                                            this.removeUnit(attacker);
                                            return;
                                        }
                                        return;
                                    }
                                    this.setAction(attacker, 16);
                                    return;
                                }
                                if (this.barLevels[target][11] == 0 && this.barLevels[target][4] > 0) {
                                    // entityStats holds 14 bytes per record, selected by the
                                    // type's column 9. Offset 3 + state[24] is the damage, so
                                    // record 5 with state[24] = 2 reads byte 75. At state[24] 10
                                    // or 11 that offset would be 13 or 14, and 14 already lies in
                                    // the next record, so both read offset 3 instead.
                                    byte damage = this.entityStats[this.entityTypes[this.barLevels[target][0]][9] * 14 + this.state[24] + 3];
                                    if (this.state[24] == 10 || this.state[24] == 11) {
                                        damage = this.entityStats[this.entityTypes[this.barLevels[target][0]][9] * 14 + 3];
                                    }
                                    // In state[10] 41 or 63, while attackPower is nonzero, damage
                                    // comes out of the shared pool state[38]. The pool is copied
                                    // into the health of the units at indices energy and
                                    // attackPower. At 10 or below, energy's unit takes its type's
                                    // column-16 replacement and attackPower's unit is removed.
                                    if (this.state[10] != 41 && this.state[10] != 63 || this.attackPower == 0) {
                                        this.barLevels[target][4] -= damage;
                                    }
                                    else {
                                        this.state[38] -= damage;
                                        this.barLevels[this.energy][4] = (short)this.state[38];
                                        this.barLevels[this.attackPower][4] = (short)this.state[38];
                                        if (this.state[38] <= 10 && this.attackPower != 0) {
                                            this.barLevels[this.energy][0] = this.entityTypes[this.barLevels[this.energy][0]][16];
                                            this.removeUnit(this.attackPower);
                                            this.attackPower = 0;
                                            this.removeUnit(attacker);
                                            return;
                                        }
                                    }
                                    // A mode value of 0xF0 or 0xF1 in commandBuffer[0] caps the
                                    // target's health at 20. Each hit in that mode goes through
                                    // onUnitDestroyed and the result is copied into state[38].
                                    if ((this.commandBuffer[0] & 0xFF) != 0xF0 && (this.commandBuffer[0] & 0xFF) != 0xF1) {
                                        if ((this.commandBuffer[0] & 0xFF) == 0xF1) {
                                            if (damage > 0 && this.barLevels[target][10] != 0) {
                                                this.barLevels[this.barLevels[target][10]][11] = 11;
                                            }
                                            this.removeUnit(attacker);
                                            this.onUnitDestroyed((short)target);
                                            this.state[38] = this.barLevels[target][4];
                                        }
                                        else {
                                            if (damage > 0) {
                                                this.playSound(20, 1);
                                                // Column 11 blocks further damage while nonzero.
                                                // Shots set it to 3, a linked 0x400 unit to 4, and
                                                // 0xF0/0xF1 mode or contact to 8.
                                                this.barLevels[target][11] = 3;
                                                if (this.barLevels[target][10] != 0 && (this.entityTypes[this.barLevels[this.barLevels[target][10]][0]][22] & 0x400) != 0x0) {
                                                    this.barLevels[this.barLevels[target][10]][11] = 4;
                                                }
                                            }
                                            else if (this.entityTypes[this.barLevels[target][0]][9] >= 60 && this.state[24] == 2) {
                                                // A zero-damage hit from state[24] 2 on a record of
                                                // 60 or above freezes the target for 30 updates
                                                // instead of bouncing the shot.
                                                this.barLevels[target][13] = 30;
                                                if (this.barLevels[target][10] != 0 && this.entityTypes[this.barLevels[this.barLevels[target][10]][0]][2] > 1) {
                                                    this.barLevels[this.barLevels[target][10]][13] = 30;
                                                }
                                                this.removeUnit(attacker);
                                            }
                                            else {
                                                this.playSound(21, 1);
                                                this.setAction(attacker, 16);
                                            }
                                            if (this.barLevels[target][4] <= 0) {
                                                // The score byte at offset 2 is read unsigned and
                                                // multiplied by 100, so 5 gives 500.
                                                this.scores[0] += (this.entityStats[this.entityTypes[this.barLevels[target][0]][9] * 14 + 2] & 0xFF) * 100;
                                                this.barLevels[target][13] = 0;
                                                this.barLevels[this.barLevels[target][10]][13] = 0;
                                                // a defeated enemy on screen may drop an item
                                                if (this.state[10] != 9 && this.barLevels[target][2] > this.state[55] + 8 && this.barLevels[target][2] < this.state[55] + 112) {
                                                    if (this.randomInt(5) == 0) {
                                                        this.spawnUnit(this.barLevels[target][2], this.barLevels[target][3], 88 + this.randomInt(4));
                                                    }
                                                    else if (this.randomInt(20) == 0 && this.state[30] == 1) {
                                                        this.spawnUnit((short)(this.barLevels[target][2] - 1), this.barLevels[target][3], 99);
                                                    }
                                                }
                                                this.setAction(target, 16);
                                            }
                                            if (damage > 0) {
                                                this.removeUnit(attacker);
                                            }
                                        }
                                    }
                                    else {
                                        if (this.barLevels[target][4] > 20) {
                                            this.barLevels[target][4] = 20;
                                        }
                                        if (damage > 0) {
                                            this.playSound(20, 1);
                                            this.barLevels[target][11] = 8;
                                        }
                                        if (damage == 0) {
                                            this.playSound(21, 1);
                                            this.setAction(attacker, 16);
                                        }
                                        else {
                                            this.removeUnit(attacker);
                                        }
                                        this.onUnitDestroyed((short)target);
                                        this.state[38] = this.barLevels[target][4];
                                    }
                                }
                            }
                        }
                        else if (this.checkCollision(attacker, target) == 2 && this.entityStats[this.entityTypes[this.barLevels[target][0]][9] * 14 + 13] == 1 && this.state[24] == 8 && this.barLevels[attacker][0] != 33 && this.barLevels[attacker][0] != 34) {
                            this.barLevels[attacker][0] = (short)(this.barLevels[attacker][0] - 2);
                            if (this.barLevels[attacker][3] > this.barLevels[target][3]) {
                                this.barLevels[attacker][0] = 33;
                            }
                            else {
                                this.barLevels[attacker][0] = 34;
                            }
                        }
                    }
                }
            }
            // linked units follow this one horizontally
            if ((linkFlags & 0x4) != 0x0 && this.barLevels[index][9] != 0) {
                this.barLevels[this.barLevels[index][9]][2] = this.barLevels[index][2];
            }
            if ((linkFlags & 0x8) != 0x0 && this.barLevels[index][10] != 0) {
                this.barLevels[this.barLevels[index][10]][2] = this.barLevels[index][2];
                for (short linked = this.barLevels[index][10]; this.barLevels[linked][10] != 0; linked = this.barLevels[linked][10]) {
                    this.barLevels[linked][2] = this.barLevels[index][2];
                }
            }
            // In state[9] 5, a group-1 unit on a raw map value 8 near the screen rewrites that
            // cell to 7 and redraws it. It then spawns type 100 one tile lower and removes itself.
            if (this.state[9] == 5 && typeGroup(type) == 1 && (this.commandBuffer[(this.barLevels[index][3] / 8 + 4) * this.state[53] + this.barLevels[index][2] / 8 + 1] & 0xFF) == 0x8 && this.barLevels[index][2] < this.state[55] + 114 && this.barLevels[index][2] > this.state[55] + 4) {
                this.commandBuffer[(this.barLevels[index][3] / 8 + 4) * this.state[53] + this.barLevels[index][2] / 8 + 1] = 7;
                this.drawSprite(this.bufferGraphics, 5, 8, 8, this.barLevels[index][2] % 120 / 8 << 3, this.barLevels[index][3] / 8 << 3, 7);
                this.spawnUnit((short)(this.barLevels[index][2] / 8 << 3), (short)((this.barLevels[index][3] / 8 << 3) + 8), 100);
                this.removeUnit(index);
            }
            // Player contact is skipped while state[51] is nonzero. It is also skipped in 0xF0
            // mode when the pool is empty and state[4] is 140.
            if ((this.commandBuffer[0] & 0xFF) == 0xF0 && this.state[38] <= 0 && this.state[4] == 140 || this.state[51] != 0) {
                return;
            }
            // contact with the player: pickups and damage
            if (this.barLevels[0][4] != 0 && this.checkCollision(0, index) == 1) {
                // Healing pickups give 2 (types 88, 92) or 8 (types 90, 94), capped at 20.
                // hitFlags marks the slot as collected.
                if (this.barLevels[index][0] == 92 || this.barLevels[index][0] == 88) {
                    this.removeUnit(index);
                    this.barLevels[0][4] += 2;
                    if (this.barLevels[0][4] > 20) {
                        this.barLevels[0][4] = 20;
                    }
                    this.hitFlags[index] = 1;
                    this.playSound(17, 1);
                }
                if (this.barLevels[index][0] == 94 || this.barLevels[index][0] == 90) {
                    this.removeUnit(index);
                    this.barLevels[0][4] += 8;
                    if (this.barLevels[0][4] > 20) {
                        this.barLevels[0][4] = 20;
                    }
                    this.hitFlags[index] = 1;
                    this.playSound(17, 1);
                }
                if (this.barLevels[index][0] == 97) {
                    if (this.state[16] < 9) {
                        ++this.state[16];
                    }
                    this.removeUnit(index);
                    this.playSound(19, 1);
                    this.hitFlags[index] = 1;
                }
                if (this.barLevels[index][0] == 93 || this.barLevels[index][0] == 89) {
                    this.removeUnit(index);
                    // Ammo pickups give 8 (types 89, 93) or 32 (types 91, 95) to the selected
                    // entry, capped at 80. Entry 0 never gains ammo.
                    if (this.state[24] != 0) {
                        this.ammo[this.state[24]] += 8;
                        if (this.ammo[this.state[24]] > 80) {
                            this.ammo[this.state[24]] = 80;
                        }
                    }
                    this.playSound(17, 1);
                    this.hitFlags[index] = 1;
                }
                if (this.barLevels[index][0] == 95 || this.barLevels[index][0] == 91) {
                    this.removeUnit(index);
                    if (this.state[24] != 0) {
                        this.ammo[this.state[24]] += 32;
                        if (this.ammo[this.state[24]] > 80) {
                            this.ammo[this.state[24]] = 80;
                        }
                    }
                    this.playSound(17, 1);
                    this.hitFlags[index] = 1;
                }
                if (this.barLevels[index][0] == 98 || this.barLevels[index][0] == 99) {
                    this.removeUnit(index);
                    if (this.state[8] < 99) {
                        ++this.state[8];
                    }
                    this.playSound(19, 1);
                    this.hitFlags[index] = 1;
                }
                if (this.state[9] == 8 && this.state[38] == 0) {
                    return;
                }
                // state[12] is the player's grace counter and is set to 20 after a damaging touch.
                // When state[49] is nonzero the touch damages the unit instead, by record offset
                // 9, at a cost of 4 from ammo[6].
                if (this.state[12] == 0 && this.entityStats[this.entityTypes[this.barLevels[index][0]][9] * 14 + 1] > 0) {
                    final byte contactDamage = this.entityStats[this.entityTypes[this.barLevels[index][0]][9] * 14 + 9];
                    if (contactDamage > 0 && this.state[49] != 0 && this.barLevels[index][11] == 0 && (flags & 0x400) == 0x0) {
                        if (this.state[10] != 41 && this.state[10] != 63 || this.attackPower == 0) {
                            this.barLevels[index][4] -= contactDamage;
                        }
                        else {
                            this.state[38] -= contactDamage;
                            this.barLevels[this.energy][4] = (short)this.state[38];
                            this.barLevels[this.attackPower][4] = (short)this.state[38];
                            if (this.state[38] <= 10 && this.attackPower != 0) {
                                this.barLevels[this.energy][0] = this.entityTypes[this.barLevels[this.energy][0]][16];
                                this.removeUnit(this.attackPower);
                                this.attackPower = 0;
                                return;
                            }
                        }
                        this.playSound(20, 1);
                        if ((this.commandBuffer[0] & 0xFF) != 0xF0 && (this.commandBuffer[0] & 0xFF) != 0xF1) {
                            this.scores[0] += this.entityStats[this.entityTypes[this.barLevels[index][0]][9] * 14 + 2] * 100;
                        }
                        else {
                            this.onUnitDestroyed((short)index);
                            this.state[38] = this.barLevels[index][4];
                        }
                        if (this.barLevels[index][4] <= 0) {
                            this.setAction(index, 16);
                        }
                        this.ammo[6] -= 4;
                        this.barLevels[index][11] = 8;
                    }
                    else if (this.state[49] == 0) {
                        this.barLevels[0][4] -= this.entityStats[this.entityTypes[this.barLevels[index][0]][9] * 14 + 1];
                        if (this.entityStats[this.entityTypes[this.barLevels[index][0]][9] * 14 + 1] != 0) {
                            this.state[12] = 20;
                        }
                        // This writes type row 0, so every unit of type 0 sees the change.
                        this.entityTypes[0][7] = 27;
                        if (this.state[27] == 1) {
                            this.entityTypes[0][7] = 13;
                        }
                        this.cursorCol = 2;
                        this.state[65] = 0;
                        this.flyMode = 0;
                        this.playSound(20, 1);
                        if (this.state[32] == 0) {
                            // vibrate takes milliseconds. state[32] nonzero turns it off.
                            Display.getDisplay(this.midlet).vibrate(200);
                        }
                    }
                }
                // Health can drop below zero from a short subtraction, so it is clamped here.
                if (this.barLevels[0][4] <= 0) {
                    this.barLevels[0][4] = 0;
                    return;
                }
            }
            return;
        }
        catch (Exception ex) {
            // out-of-range map or table lookups just end this update
            return;
        }
    }
}
