/*
 * Adds a level byte and a quest reference to the guarded map object, in both the plain stream
 * reader and the length-prefixed byte form. Each format stores the inherited part first, then the
 * byte, then the short. It also reports whether the referenced record has a status other than 2 or
 * 3.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Ворота: пропускают героя нужного уровня, могут быть связаны с заданием.
 */
class ItemSaveRecord extends NestedSaveRecord {
    byte requiredLevel;
    /**
     * Zero means no linked record; any other value is the key passed to GameMap.actorAt.
     */
    short questId;

    public boolean hasValidTarget(GameMap host) {
        boolean result = false;
        if(questId!=0) {
            ItemData item = (ItemData) host.actorAt(questId);
            // True only for a linked record whose status is neither 2 nor 3; a questId of 0 gives
            // false without a lookup.
            if(item.status!=2 && item.status!=3) result = true;
            item = null;
        }
        return result;
    }

    public void readFields(DataInputStream dis) throws IOException {
        super.readFields(dis);
        requiredLevel = dis.readByte();
        questId = dis.readShort();
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] superBytes = super.toBytes();
        // The length prefix lets fromBytes cut out the parent block exactly; with a 20-byte parent
        // block, the result is 4 + 20 + 1 + 2 = 27 bytes.
        dos.writeInt(superBytes.length);
        dos.write(superBytes);
        dos.writeByte(requiredLevel);
        dos.writeShort(questId);
        dos.flush();
        return baos.toByteArray();
    }

    public void fromBytes(byte[] bytes) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bais);
        byte superBytes[] = new byte[dis.readInt()];
        dis.readFully(superBytes);
        super.fromBytes(superBytes);
        requiredLevel = dis.readByte();
        questId = dis.readShort();
        superBytes = null;
    }
}
