/*
 * Describes one creature type. Base stats come from a byte record through fromBytes, and
 * applyModifiers derives bonus stats from the hero's levels and the matching items in the hero's
 * backpack. Each stat getter takes STAT_BASE, STAT_TOTAL or STAT_BONUS and returns the base, base
 * plus bonus clamped at zero, or the bonus alone. Any other type returns 0. Bonuses stay zero
 * until applyModifiers runs, so before that the totals equal the bases.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;

class Creature {

    public static final byte STAT_BASE = 0;
    public static final byte STAT_TOTAL = 1;
    public static final byte STAT_BONUS = 2;
    /**
     * Base stats are signed bytes set by fromBytes, so each lies in -128 to 127.
     */
    private byte baseAttack, baseDamage, baseDefense, baseMagicAttack, baseMagicResistance, baseSpeed;
    /**
     * Bonuses are ints and are rebuilt from scratch on every applyModifiers call, not added to
     * earlier values.
     */
    private int bonusAttack, bonusDamage, bonusDefense, bonusMagicAttack, bonusMagicResistance, bonusSpeed;
    byte minDamage, extraLevel, id, rank;
    int price;
    String displayName, pluralName;
    byte health, spellCasts, requiredLevel;
    boolean isShooter;
    private byte race, spellId;
    

    public Creature() {
    }
    
    /**
     * For STAT_TOTAL, base 3 with bonus 2 gives 5, while base 3 with bonus -5 gives -2, which
     * clampNonNegative turns into 0. The other stat getters follow the same pattern.
     */
    public int getAttack (int type) {
        int attack;
        attack = 0;
        switch (type) {
            case STAT_BASE:
                attack = this.baseAttack;
                break;
            case STAT_TOTAL:
                attack = clampNonNegative(this.baseAttack + this.bonusAttack);
                break;
            case STAT_BONUS:
                attack = this.bonusAttack;
        }
        return attack;
    }
    
    public void applyModifiers (Game game) {
        Hero hero;
        hero = game.hero;
        // Hero levels seed the bonuses. magicLevels feeds both magic attack and magic resistance,
        // and speed starts at 0 because no hero level applies to it.
        this.bonusAttack = hero.attackLevels;
        this.bonusDefense = hero.defenseLevels;
        this.bonusDamage = hero.damageLevels;
        this.bonusMagicAttack = hero.magicLevels;
        this.bonusMagicResistance = hero.magicLevels;
        this.bonusSpeed = 0;

        Enumeration entries = hero.backpack.elements();
        while (entries.hasMoreElements()) {
            // Each backpack entry is an IdEntry whose id is looked up on the map and cast to Item,
            // so every id there must name an Item actor or the cast fails.
            Item item = (Item) game.map.actorAt(((IdEntry) entries.nextElement()).id);
            // A zero race or creatureId on the item means no restriction. For example, an item
            // with race 0 and creatureId 4 adds its bonuses only to the creature whose id is 4,
            // whatever that creature's race.
            if (
                    (item.race == 0 || item.race == this.race)
                    && (item.creatureId == 0 || item.creatureId == this.id)
                    ) {
                this.bonusAttack += item.attackBonus;
                this.bonusDefense += item.defenseBonus;
                this.bonusDamage += item.damageBonus;
                this.bonusSpeed += item.speedBonus;
                this.bonusMagicAttack += item.magicAttackBonus;
                this.bonusMagicResistance += item.magicResistanceBonus;
            }
            item = null;
        }
    }
    
    public int getMaxDamage (int type) {
        int damage;
        damage = 0;
        switch (type) {
            case STAT_BASE:
                damage = this.baseDamage;
                break;
            case STAT_TOTAL:
                damage = clampNonNegative(this.baseDamage + this.bonusDamage);
                break;
            case STAT_BONUS:
                damage = this.bonusDamage;
        }
        return damage;
    }
    
    public int getDefense (int type) {
        int defense;
        defense = 0;
        switch (type) {
            case STAT_BASE:
                defense = this.baseDefense;
                break;
            case STAT_TOTAL:
                defense = clampNonNegative(this.baseDefense + this.bonusDefense);
                break;
            case STAT_BONUS:
                defense = this.bonusDefense;
        }
        return defense;
    }
    
    public int getMagicAttack (int type) {
        int magicAttack;
        magicAttack = 0;
        switch (type) {
            case STAT_BASE:
                magicAttack = this.baseMagicAttack;
                break;
            case STAT_TOTAL:
                magicAttack = clampNonNegative(this.baseMagicAttack + this.bonusMagicAttack);
                break;
            case STAT_BONUS:
                magicAttack = this.bonusMagicAttack;
        }
        return magicAttack;
    }
    
    public int getMagicResistance (int type) {
        int magicResistance;
        magicResistance = 0;
        switch (type) {
            case STAT_BASE:
                magicResistance = this.baseMagicResistance;
                break;
            case STAT_TOTAL:
                magicResistance = clampNonNegative(this.baseMagicResistance + this.bonusMagicResistance);
                break;
            case STAT_BONUS:
                magicResistance = this.bonusMagicResistance;
        }
        return magicResistance;
    }
    
    public int getSpeed (int type) {
        int speed = 0;
        switch (type) {
            case STAT_BASE:
                speed = this.baseSpeed;
                break;
            case STAT_TOTAL:
                speed = clampNonNegative(this.baseSpeed + this.bonusSpeed);
                break;
            case STAT_BONUS:
                speed = this.bonusSpeed;
        }
        return speed;
    }
    
    /**
     * A spellId of 0 means no spell and returns null. Any other id is looked up through
     * game.spells.
     */
    public Header getSpell (Game game) {
        return (this.spellId != 0) ? game.spells.getSpell(this.spellId) : null;
    }

    /**
     * Reads a fixed record layout: the id, then the name and the plural name, each as a one-byte
     * length plus bytes passed to Game.decodeUtf, then a short price. Single bytes and one boolean
     * follow in the order below, which differs from the field declaration order and must match the
     * data file.
     */
    public void fromBytes(byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        this.id = dis.readByte();
        // The length is a signed byte, so a name holds at most 127 bytes, and a negative length
        // throws NegativeArraySizeException.
        byte[] stringData = new byte[dis.readByte()];
        dis.readFully(stringData);
        this.displayName = Game.decodeUtf(stringData);
        stringData = new byte[dis.readByte()];
        dis.readFully(stringData);
        this.pluralName = Game.decodeUtf(stringData);
        this.price = dis.readShort();
        this.minDamage = dis.readByte();
        
        this.baseDamage = dis.readByte();
        this.baseAttack = dis.readByte();
        this.baseDefense = dis.readByte();
        this.baseSpeed = dis.readByte();
        
        this.health = dis.readByte();
        this.isShooter = dis.readBoolean();
        this.baseMagicAttack = dis.readByte();
        this.baseMagicResistance = dis.readByte();
        this.race = dis.readByte();
        this.spellId = dis.readByte();
        this.spellCasts = dis.readByte();
        this.requiredLevel = dis.readByte();
    }
    
    private int clampNonNegative (int value) {
        return (value < 0) ? 0 : value;
    }
}
