package Quest2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;

class Creature {

    public static final byte STAT_BASE = 0;
    public static final byte STAT_TOTAL = 1;
    public static final byte STAT_BONUS = 2;
    private byte baseA, baseB, baseC, baseD, baseE, baseF;
    private int bonusA, bonusB, bonusC, bonusD, bonusE, bonusF;
    byte level, extraLevel, classType, rank;
    int price;
    String displayName, spriteName;
    byte speed, priority, flags;
    boolean isFixed;
    private byte tier, spellIndex;
    

    public Creature() {
    }
    
    public int getStat (int type) {
        int stat;
        stat = 0;
        switch (type) {
            case STAT_BASE:
                stat = this.baseA;
                break;
            case STAT_TOTAL:
                stat = clampNonNegative(this.baseA + this.bonusA);
                break;
            case STAT_BONUS:
                stat = this.bonusA;
        }
        return stat;
    }
    
    public void applyModifiers (Game game) {
        Hero hero;
        hero = game.hero;
        this.bonusA = hero.attackLevels;
        this.bonusC = hero.defenseLevels;
        this.bonusB = hero.damageLevels;
        this.bonusD = hero.magicLevels;
        this.bonusE = hero.magicLevels;
        this.bonusF = 0;

        Enumeration entries = hero.backpack.elements();
        while (entries.hasMoreElements()) {
            Item item = (Item) game.map.actorAt(((IdEntry) entries.nextElement()).itemId);
            if (
                    (item.category2 == 0 || item.category2 == this.tier)
                    && (item.subtype == 0 || item.subtype == this.classType)
                    ) {
                this.bonusA += item.levelReq;
                this.bonusC += item.cost;
                this.bonusB += item.durability;
                this.bonusF += item.charges;
                this.bonusD += item.weight;
                this.bonusE += item.range;
            }
            item = null;
        }
    }
    
    public int getAttack (int type) {
        int attack;
        attack = 0;
        switch (type) {
            case STAT_BASE:
                attack = this.baseB;
                break;
            case STAT_TOTAL:
                attack = clampNonNegative(this.baseB + this.bonusB);
                break;
            case STAT_BONUS:
                attack = this.bonusB;
        }
        return attack;
    }
    
    public int getDefense (int type) {
        int defense;
        defense = 0;
        switch (type) {
            case STAT_BASE:
                defense = this.baseC;
                break;
            case STAT_TOTAL:
                defense = clampNonNegative(this.baseC + this.bonusC);
                break;
            case STAT_BONUS:
                defense = this.bonusC;
        }
        return defense;
    }
    
    public int getSpeed (int type) {
        int dexterity;
        dexterity = 0;
        switch (type) {
            case STAT_BASE:
                dexterity = this.baseD;
                break;
            case STAT_TOTAL:
                dexterity = clampNonNegative(this.baseD + this.bonusD);
                break;
            case STAT_BONUS:
                dexterity = this.bonusD;
        }
        return dexterity;
    }
    
    public int getMagic (int type) {
        int intellect;
        intellect = 0;
        switch (type) {
            case STAT_BASE:
                intellect = this.baseE;
                break;
            case STAT_TOTAL:
                intellect = clampNonNegative(this.baseE + this.bonusE);
                break;
            case STAT_BONUS:
                intellect = this.bonusE;
        }
        return intellect;
    }
    
    public int getHealth (int type) {
        int health = 0;
        switch (type) {
            case STAT_BASE:
                health = this.baseF;
                break;
            case STAT_TOTAL:
                health = clampNonNegative(this.baseF + this.bonusF);
                break;
            case STAT_BONUS:
                health = this.bonusF;
        }
        return health;
    }
    
    public Header getSpell (Game game) {
        return (this.spellIndex != 0) ? game.spells.getSpell(this.spellIndex) : null;
    }

    public void fromBytes(byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        this.classType = dis.readByte();
        byte[] stringData = new byte[dis.readByte()];
        dis.readFully(stringData);
        this.displayName = Game.decodeUtf(stringData);
        stringData = new byte[dis.readByte()];
        dis.readFully(stringData);
        this.spriteName = Game.decodeUtf(stringData);
        this.price = dis.readShort();
        this.level = dis.readByte();
        
        this.baseB = dis.readByte();
        this.baseA = dis.readByte();
        this.baseC = dis.readByte();
        this.baseF = dis.readByte();
        
        this.speed = dis.readByte();
        this.isFixed = dis.readBoolean();
        this.baseD = dis.readByte();
        this.baseE = dis.readByte();
        this.tier = dis.readByte();
        this.spellIndex = dis.readByte();
        this.priority = dis.readByte();
        this.flags = dis.readByte();
    }
    
    private int clampNonNegative (int value) {
        return (value < 0) ? 0 : value;
    }
}
