/*
 * Adds a name, race and creature filters, six stat bonuses and a keep flag to the parent record.
 * Creature.applyModifiers reads the filters and bonuses. The two formats differ. readFields takes
 * the name as a one-byte length plus bytes decoded by Game.decodeUtf. toBytes and fromBytes use
 * writeUTF and readUTF with a two-byte length and put the parent's bytes first, behind an int
 * length.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class Item extends NestedSaveRecord {

    /**
     * A zero in creatureId or race means no restriction in Creature.applyModifiers.
     */
    byte creatureId;
    byte race;
    /**
     * Bonuses are signed bytes from -128 to 127, so a negative value lowers a creature's stats,
     * though the stat totals are clamped at zero.
     */
    byte damageBonus;
    byte magicResistanceBonus;
    byte defenseBonus;
    boolean keptAfterUse;
    byte magicAttackBonus;
    byte attackBonus;
    String name;
    byte speedBonus;

    public Item() {
    }

    public void readFields(DataInputStream dis) throws IOException {
        super.readFields(dis);
        byte[] nameBuf = new byte[dis.readByte()];
        dis.readFully(nameBuf);
        this.name = Game.decodeUtf(nameBuf);
        this.race = dis.readByte();
        this.creatureId = dis.readByte();
        this.attackBonus = dis.readByte();
        this.defenseBonus = dis.readByte();
        this.magicAttackBonus = dis.readByte();
        this.magicResistanceBonus = dis.readByte();
        this.damageBonus = dis.readByte();
        this.speedBonus = dis.readByte();
        this.keptAfterUse = dis.readBoolean();
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(buffer);
        byte[] parentData = super.toBytes();
        dos.writeInt(parentData.length);
        dos.write(parentData);
        // The field order after the name must stay the same in toBytes, fromBytes and readFields,
        // because none of them writes field tags.
        dos.writeUTF(name);
        dos.writeByte(race);
        dos.writeByte(creatureId);
        dos.writeByte(attackBonus);
        dos.writeByte(defenseBonus);
        dos.writeByte(magicAttackBonus);
        dos.writeByte(magicResistanceBonus);
        dos.writeByte(damageBonus);
        dos.writeByte(speedBonus);
        dos.writeBoolean(keptAfterUse);
        dos.flush();
        return buffer.toByteArray();
    }

    public void fromBytes(byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        int dataLen = dis.readInt();
        byte[] buffer = new byte[dataLen];
        dis.readFully(buffer);
        super.fromBytes(buffer);
        this.name = dis.readUTF();
        this.race = dis.readByte();
        this.creatureId = dis.readByte();
        this.attackBonus = dis.readByte();
        this.defenseBonus = dis.readByte();
        this.magicAttackBonus = dis.readByte();
        this.magicResistanceBonus = dis.readByte();
        this.damageBonus = dis.readByte();
        this.speedBonus = dis.readByte();
        this.keptAfterUse = dis.readBoolean();
    }
}
