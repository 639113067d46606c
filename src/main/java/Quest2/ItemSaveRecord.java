package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Запись с видом и идентификатором цели.
 */
class ItemSaveRecord extends NestedSaveRecord {
    byte kind;
    short targetId;

    public boolean hasValidTarget(GameMap host) {
        boolean result = false;
        if(targetId!=0) {
            ItemData item = (ItemData) host.actorAt(targetId);
            if(item.inTeam!=2 && item.inTeam!=3) result = true;
            item = null;
        }
        return result;
    }

    public void readFields(DataInputStream dis) throws IOException {
        super.readFields(dis);
        kind = dis.readByte();
        targetId = dis.readShort();
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] superBytes = super.toBytes();
        dos.writeInt(superBytes.length);
        dos.write(superBytes);
        dos.writeByte(kind);
        dos.writeShort(targetId);
        dos.flush();
        return baos.toByteArray();
    }

    public void fromBytes(byte[] bytes) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bais);
        byte superBytes[] = new byte[dis.readInt()];
        dis.readFully(superBytes);
        super.fromBytes(superBytes);
        kind = dis.readByte();
        targetId = dis.readShort();
        superBytes = null;
    }
}
