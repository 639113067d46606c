/*
 * Holds the player hero's position, army, spells, quests, carried artifacts and progression, and
 * ties them to the game's map and record store. Movement takes two steps: prepareMove checks a
 * target and sets the facing direction, then applyMove commits it. The backpack methods move
 * artifact actors between map tiles and the backpack, setting tile flags and quest status as they
 * go. toBytes and fromBytes share one field order, and reset and saveRecord write that byte image
 * to the game's record store.
 */
package Quest2;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

class Hero {

    public static final int ROLE_NONE = 0;
    public static final int ROLE_ATTACK = 1;
    public static final int ROLE_DEFENSE = 2;
    public static final int ROLE_MAGIC = 3;
    /**
     * These are the capacities of the four lists; addToBackpack and addSpell also compare sizes
     * against MAX_BACKPACK and MAX_SPELLS directly.
     */
    public static final int MAX_ARMY = 5;
    public static final int MAX_BACKPACK = 12;
    public static final int MAX_QUESTS = 10;
    public static final int MAX_SPELLS = 5;
    // Current grid position
    int row;
    /**
     * The current cell is held as int but toBytes writes it as one signed byte, so only values in
     * -128..127 survive a save and restore.
     */
    int column;
    // Starting spawn position
    byte startRow;
    /**
     * The spawn cell is read by readFrom and copied into row and column by reset and
     * returnToStart.
     */
    byte startColumn;
    // Facing direction
    int direction;
    // The hero's army: creature stacks
    ObjectList army = new ObjectList(MAX_ARMY);
    // Spell book: spell ids with their counts
    ObjectList spellBook = new ObjectList(MAX_SPELLS);
    // Ids of the quests taken
    IdList quests = new IdList(MAX_QUESTS);
    // Backpack: ids of the artifacts carried
    IdList backpack = new IdList(MAX_BACKPACK);
    // Experience thresholds per level
    Counters levelThresholds = new Counters();
    // Reference to parent game
    private Game game;
    // Upgrade counts for attack, defense, damage, magic
    byte attackLevels;
    byte defenseLevels;
    byte damageLevels;
    byte magicLevels;
    // Level, experience, gold and leadership
    byte level;
    int experience;
    int gold;
    /**
     * Leadership is set to 50 by reset and gains 100 on each levelUp.
     */
    int leadership;
    // Movement target within current map
    int targetRow;
    /**
     * The pending destination is set by prepareMove and copied into row and column by applyMove.
     */
    int targetColumn;

    /**
     * The game supplies the map, renderer, record store and hero used by the other methods, so it
     * must be non-null before any of them runs.
     */
    public Hero(Game game) {
        this.game = game;
    }

    // Puts an artifact into the backpack and takes it off its tile
    public boolean addToBackpack(int artifactId) {
        // A duplicate id is rejected: carrying the same artifact twice returns false without
        // touching the map.
        for (Enumeration e = this.backpack.elements(); e.hasMoreElements();) {
            IdEntry entry = (IdEntry) e.nextElement();

            if (entry.id == artifactId) {
                return false;
            }
        }

        // When there is room, the id is stored and the artifact's tile gets both the hidden-object
        // and the inactive flags; a full backpack returns false and changes nothing.
        if (this.backpack.size() < MAX_BACKPACK) {
            IdEntry slot = new IdEntry(artifactId);
            this.backpack.add(slot);
            // The artifact id doubles as its actor key in the map, and the actor's row and column
            // locate the tile to flag.
            GameObject actor = this.game.map.actorAt(artifactId);
            UnitState cell = this.game.map.tileAt(actor.row, actor.column);
            cell.addFlag(UnitState.FLAG_OBJECT_HIDDEN);
            this.game.map.tileAt(actor.row, actor.column).addFlag(UnitState.FLAG_INACTIVE);
            actor = null;
            return true;
        } else {
            return false;
        }
    }

    // Adds experience points to this profile
    public void addExperience(int amount) {
        // No cap is applied and no level is gained here; canLevelUp compares this total against
        // levelThresholds.
        this.experience += amount;
    }

    // Adds a spell to the spell book
    public boolean addSpell(int spellId) {
        // An existing entry just gains one count, with no upper limit, even when the book is full.
        for (Enumeration e = this.spellBook.elements(); e.hasMoreElements();) {
            Cell spell = (Cell) e.nextElement();

            if (spell.spellId == spellId) {
                spell.count++;
                return true;
            }
        }

        // A new spell needs one of the MAX_SPELLS (5) slots, so a sixth distinct spell returns
        // false.
        if (this.spellBook.size() < MAX_SPELLS) {
            Cell spell = new Cell(spellId, 1);
            this.spellBook.add(spell);
            return true;
        } else {
            return false;
        }
    }

    // Puts the hero back at the start with the starting army
    public void returnToStart() {
        // Unlike reset, this keeps progression, gold, quests, spells and backpack, and changes
        // only the position and the army.
        this.row = this.startRow;
        this.column = this.startColumn;
        this.army.clear();
        // The starting army is 30 of creature 1 and 2 of creature 2, whereas reset gives 3 of
        // creature 2.
        NumberSprite stack = new NumberSprite((byte) 1, 30);
        this.army.add(stack);
        stack = new NumberSprite((byte) 2, 2);
        this.army.add(stack);
    }

    // Draws the hero sprite icon at position
    public void drawIcon(Graphics g, int x, int y, int seq) {
        // DirectGraphics is needed only for the mirrored frames drawn for direction 1.
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // heroImage is a strip of 30-pixel frames, so clipping to a 30x30 box and shifting the
        // image left by 30*k shows frame k; for example, x - 120 shows the fifth frame. The clip
        // is left in place on return.
        g.setClip(x, y, 30, 30);
        // Direction follows prepareMove: 0 for a falling column, 1 for a rising column, 2 for a
        // falling row and 3 for a rising row. seq picks a walk frame from 0 to 2, and any other
        // seq or direction draws nothing.
        switch (this.direction) {
            case 3:
                if (seq == 0) {
                    g.drawImage(this.game.renderer.heroImage, x - 90, y, 20);
                } else if (seq == 1) {
                    g.drawImage(this.game.renderer.heroImage, x - 120, y, 20);
                } else if (seq == 2) {
                    g.drawImage(this.game.renderer.heroImage, x - 90, y, 20);
                }
                break;
            case 2:
                if (seq == 0) {
                    g.drawImage(this.game.renderer.heroImage, x - 150, y, 20);
                } else if (seq == 1) {
                    g.drawImage(this.game.renderer.heroImage, x - 180, y, 20);
                } else if (seq == 2) {
                    g.drawImage(this.game.renderer.heroImage, x - 180, y, 20);
                }
                break;
            case 1:
                if (seq == 0) {
                    // 8192 is DirectGraphics.FLIP_HORIZONTAL, so direction 1 draws the strip
                    // mirrored rather than using frames of its own.
                    dg.drawImage(this.game.renderer.heroImage, x - 180, y, 20, 8192);
                } else if (seq == 1) {
                    dg.drawImage(this.game.renderer.heroImage, x - 150, y, 20, 8192);
                } else if (seq == 2) {
                    dg.drawImage(this.game.renderer.heroImage, x - 120, y, 20, 8192);
                }
                break;
            case 0:
                if (seq == 0) {
                    g.drawImage(this.game.renderer.heroImage, x, y, 20);
                } else if (seq == 1) {
                    g.drawImage(this.game.renderer.heroImage, x - 30, y, 20);
                } else if (seq == 2) {
                    g.drawImage(this.game.renderer.heroImage, x - 60, y, 20);
                }
                break;
        }

    }

    // Drops an artifact from the backpack onto the hero's current tile
    public boolean dropArtifact(int artifactId) {
        // All three checks must pass: the hero's tile holds no object id, the artifact is carried,
        // and the tile has no object frame. Any failure returns false with nothing changed.
        UnitState state = this.game.map.tileAt(this.row, this.column);
        if (state.objectId != 0) {
            return false;
        } else if (!this.backpack.containsId(artifactId)) {
            return false;
        } else if (state.objectFrame != 0) {
            return false;
        } else {
            this.backpack.removeId(artifactId);
            GameObject actor = this.game.map.actorAt(artifactId);
            // The frame is read from the artifact's old tile before the actor moves, so the hero's
            // tile can be given the same frame.
            byte objectFrame = this.game.map.tileAt(actor.row, actor.column).objectFrame;
            actor.row = this.row;
            actor.column = this.column;
            // Re-registering the actor under its id stores its new row and column in the map.
            this.game.map.addActor(actor, artifactId);
            // The artifact's quest actor is re-registered with status 1 (given) if the game's hero
            // holds that quest, otherwise with status 0 (not given).
            ItemData data = (ItemData) this.game.map.actorAt(actor.questId);
            if (this.game.hero.quests.containsId(actor.questId)) {
                data.status = 1;
            } else {
                data.status = 0;
            }
            this.game.map.addActor(data, actor.questId);
            data = null;
            actor = null;
            // The tile keeps the artifact id in one byte, so only ids in -128..127 round-trip.
            state.objectId = (byte) artifactId;
            state.objectFrame = objectFrame;
            state.reset();
            state.addFlag(UnitState.FLAG_WALKABLE);
            return true;
        }
    }

    // Returns the name of the stat raised at the current level
    public String getLevelBonusName() {
        // This mirrors the schedule in levelUp: levels 1 and 4 give Attack; 2, 5 and 8 give
        // Defense; 3, 6 and 9 give Magic; 7 gives Damage. Level 0 or above 9 gives an empty
        // string, and both switches must change together.
        String name = "";
        switch (this.level) {
            case 1:
                name = "Attack";
                break;
            case 2:
                name = "Defense";
                break;
            case 3:
                name = "Magic";
                break;
            case 4:
                name = "Attack";
                break;
            case 5:
                name = "Defense";
                break;
            case 6:
                name = "Magic";
                break;
            case 7:
                name = "Damage";
                break;
            case 8:
                name = "Defense";
                break;
            case 9:
                name = "Magic";
                break;
        }
        return name;
    }

    // Checks if the player can advance to the next level
    public boolean canLevelUp() {
        // Level 9 is the cap. Otherwise getCounter(level + 1) is the experience needed: for
        // example, at level 2 with counter 3 equal to 400, any experience of 400 or more returns
        // true.
        return this.level < 9 && this.levelThresholds.getCounter(this.level + 1) <= this.experience;
    }

    // Resets all player state and inventory
    public void reset() {
        // This returns the hero to a new-game state: no upgrades, level or experience, 50 gold and
        // leadership, the spawn cell, empty lists, and an army of 30 of creature 1 and 3 of
        // creature 2. levelThresholds is left as it is.
        this.attackLevels = 0;
        this.defenseLevels = 0;
        this.damageLevels = 0;
        this.magicLevels = 0;
        this.level = 0;
        this.experience = 0;
        this.gold = 50;
        this.leadership = 50;
        this.row = this.startRow;
        this.column = this.startColumn;
        this.army.clear();
        this.quests.clear();
        this.spellBook.clear();
        this.backpack.clear();
        NumberSprite stack = new NumberSprite((byte) 1, 30);
        this.army.add(stack);
        stack = new NumberSprite((byte) 2, 3);
        this.army.add(stack);
        // The fresh state is written at once, and the result of saveRecord is not checked.
        this.saveRecord();
    }

    // Reads hero start position and progress from a data input stream
    public void readFrom(DataInputStream in)
            throws IOException {
        // Only the spawn cell and the thresholds come from this stream; row and column are set
        // later by reset, returnToStart or fromBytes.
        this.startRow = in.readByte();
        this.startColumn = in.readByte();
        this.levelThresholds.readFrom(in);
    }

    // Prepares movement towards the specified cell
    public boolean prepareMove(int targetRow, int targetColumn) {
        // A target outside 0..MAP_SIZE-1 on either axis is refused.
        if (targetColumn >= 0 && targetColumn < GameMap.MAP_SIZE) {
            if (targetRow >= 0 && targetRow < GameMap.MAP_SIZE) {
                // An active tile is handled by the map through tryStep and the hero stays put, so
                // the false result means no applyMove should follow.
                if (this.game.map.tileAt(targetRow, targetColumn).isActive()) {
                    this.game.map.tryStep(targetRow, targetColumn);
                    return false;
                } else if (this.game.map.tileAt(targetRow, targetColumn).isWalkable()) {
                    // Rows are compared before columns, so a diagonal target takes the row's
                    // direction, and a target equal to the current cell keeps the old direction.
                    if (targetRow < this.row) {
                        this.direction = 2;
                    } else if (targetRow > this.row) {
                        this.direction = 3;
                    } else if (targetColumn < this.column) {
                        this.direction = 0;
                    } else if (targetColumn > this.column) {
                        this.direction = 1;
                    }
                    this.targetRow = targetRow;
                    this.targetColumn = targetColumn;
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    // Applies the pending move to position
    public void applyMove() {
        // This only makes sense after prepareMove returned true; otherwise it reapplies whatever
        // target was last stored.
        this.row = this.targetRow;
        this.column = this.targetColumn;
    }

    // Increments the hero's level and adds leadership
    public void levelUp() {
        // canLevelUp is not checked here. Each call adds one level and 100 leadership and raises
        // the stat that getLevelBonusName names; for example, going from 6 to 7 raises
        // damageLevels. Past level 9, only level and leadership change.
        this.level++;
        this.leadership += 100;
        switch (this.level) {
            case 1:
                this.attackLevels++;
                break;
            case 2:
                this.defenseLevels++;
                break;
            case 3:
                this.magicLevels++;
                break;
            case 4:
                this.attackLevels++;
                break;
            case 5:
                this.defenseLevels++;
                break;
            case 6:
                this.magicLevels++;
                break;
            case 7:
                this.damageLevels++;
                break;
            case 8:
                this.defenseLevels++;
                break;
            case 9:
                this.magicLevels++;
                break;
        }

    }

    // Serializes the hero state to bytes
    public byte[] toBytes() throws IOException {
        // The layout is six bytes, three ints and four bytes, then five length-prefixed blocks
        // (army, spells, quests, backpack, thresholds). fromBytes reads exactly this order, so the
        // two must change together.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        // writeByte keeps only the low 8 bits of row, column and direction, and fromBytes
        // sign-extends them back.
        dos.writeByte(this.row);
        dos.writeByte(this.column);
        dos.writeByte(this.startRow);
        dos.writeByte(this.startColumn);
        dos.writeByte(this.direction);
        dos.writeByte(this.level);
        dos.writeInt(this.experience);
        dos.writeInt(this.gold);
        dos.writeInt(this.leadership);
        dos.writeByte(this.attackLevels);
        dos.writeByte(this.defenseLevels);
        dos.writeByte(this.damageLevels);
        dos.writeByte(this.magicLevels);

        // Each block's int length lets fromBytes allocate that many bytes and readFully them
        // before passing them to the list.
        byte[] equipBytes = this.army.serialize();
        dos.writeInt(equipBytes.length);
        dos.write(equipBytes);
        equipBytes = this.spellBook.serialize();
        dos.writeInt(equipBytes.length);
        dos.write(equipBytes);
        equipBytes = this.quests.serialize();
        dos.writeInt(equipBytes.length);
        dos.write(equipBytes);
        equipBytes = this.backpack.serialize();
        dos.writeInt(equipBytes.length);
        dos.write(equipBytes);
        equipBytes = this.levelThresholds.serialize();
        dos.writeInt(equipBytes.length);
        dos.write(equipBytes);

        dos.flush();
        return baos.toByteArray();
    }

    // Uses the artifact in the backpack that the given quest asks for
    public boolean useArtifactFor(int questId) {
        // Only the first carried artifact whose questId matches is used. Each id is looked up on
        // the map and cast to Item, so every carried actor must be an Item.
        for (Enumeration e = this.backpack.elements(); e.hasMoreElements();) {
            IdEntry node = (IdEntry) e.nextElement();
            int artifactId = node.id;
            Item actor = (Item) this.game.map.actorAt(artifactId);
            if (actor.questId == questId) {
                // The artifact acts on the map and then leaves the backpack unless keptAfterUse is
                // set; the method returns right after removing it, so the enumeration is not
                // advanced past the change.
                actor.applyTo(this.game.map);
                if (!actor.keptAfterUse) {
                    this.backpack.remove(node);
                }
                node = null;
                actor = null;
                return true;
            }

            node = null;
            actor = null;
        }

        return false;
    }

    // Removes one use of a spell from the spell book
    public boolean removeSpell(int spellId) {
        // A count of 1 removes the entry and frees a slot, while a higher count drops by one; a
        // spell not in the book returns false.
        for (Enumeration e = this.spellBook.elements(); e.hasMoreElements();) {
            Cell spell = (Cell) e.nextElement();
            if (spell.spellId == spellId) {
                if (spell.count == 1) {
                    this.spellBook.remove(spell);
                } else {
                    spell.count--;
                }
                return true;
            }
        }
        return false;
    }

    // Restores hero state from bytes
    public void fromBytes(byte[] data) throws IOException {
        // The array must come from toBytes, because fields are overwritten in the same order and
        // any mismatch shifts every later read.
        DataInputStream dis = null;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        dis = new DataInputStream(bais);
        this.row = dis.readByte();
        this.column = dis.readByte();
        this.startRow = dis.readByte();
        this.startColumn = dis.readByte();
        this.direction = dis.readByte();
        this.level = dis.readByte();
        this.experience = dis.readInt();
        this.gold = dis.readInt();
        this.leadership = dis.readInt();
        this.attackLevels = dis.readByte();
        this.defenseLevels = dis.readByte();
        this.damageLevels = dis.readByte();
        this.magicLevels = dis.readByte();

        byte[] equipBytes = new byte[dis.readInt()];
        dis.readFully(equipBytes);
        // ObjectList.deserialize appends to what the list already holds, so entries already in
        // army or spellBook stay in front of the restored ones.
        this.army.deserialize(equipBytes);
        equipBytes = new byte[dis.readInt()];
        dis.readFully(equipBytes);
        this.spellBook.deserialize(equipBytes);
        equipBytes = new byte[dis.readInt()];
        dis.readFully(equipBytes);
        this.quests.deserialize(equipBytes);
        equipBytes = new byte[dis.readInt()];
        dis.readFully(equipBytes);
        this.backpack.deserialize(equipBytes);
        equipBytes = new byte[dis.readInt()];
        dis.readFully(equipBytes);
        this.levelThresholds.deserialize(equipBytes);
    }

    // Saves the hero state to record store; false when it could not be written
    public boolean saveRecord() {
        // The hero image is kept as record id 2: if the store already holds more than one record,
        // that record is overwritten; otherwise a new record is appended. Any exception, from
        // serializing or from the store, is swallowed and reported as false.
        try {
            byte[] data = this.toBytes();
            if (this.game.recordStore.getNumRecords() > 1) {
                this.game.recordStore.setRecord(2, data, 0, data.length);
            } else {
                this.game.recordStore.addRecord(data, 0, data.length);
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }
}
