package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

abstract class GameObject {

    int typeId;
    short linkedId;
    int category;

    public GameObject() {
        this.linkedId = 0;
    }

    public int getTypeId() {
        return this.typeId;
    }

    public int getCategory() {
        return this.category;
    }

    public void readFields(DataInputStream dis) throws IOException {
        this.category = dis.readByte();
        this.typeId = dis.readByte();
        this.linkedId = dis.readShort();
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(buffer);
        dos.writeByte(this.category);
        dos.writeByte(this.typeId);
        dos.writeShort(this.linkedId);
        dos.flush();
        return buffer.toByteArray();
    }

    public void applyTo(GameMap map) {
        ItemData itemData;
        if (this.linkedId == 0) {
            return;
        }
        itemData = (ItemData) map.actorAt(this.linkedId);
        if (itemData.inTeam != 3) {
            itemData.inTeam = 2;
            map.addActor(itemData, this.linkedId);
        }
        itemData = null;
    }

    public void fromBytes(byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        this.category = dis.readByte();
        this.typeId = dis.readByte();
        this.linkedId = dis.readShort();
    }
}
