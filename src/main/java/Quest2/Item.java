package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class Item extends NestedSaveRecord {

    byte subtype;
    byte category2;
    byte durability;
    byte range;
    byte cost;
    boolean stackable;
    byte weight;
    byte levelReq;
    String name;
    byte charges;

    public Item() {
    }

    public void readFields(DataInputStream dis) throws IOException {
        super.readFields(dis);
        byte[] nameBuf = new byte[dis.readByte()];
        dis.readFully(nameBuf);
        this.name = Game.decodeUtf(nameBuf);
        this.category2 = dis.readByte();
        this.subtype = dis.readByte();
        this.levelReq = dis.readByte();
        this.cost = dis.readByte();
        this.weight = dis.readByte();
        this.range = dis.readByte();
        this.durability = dis.readByte();
        this.charges = dis.readByte();
        this.stackable = dis.readBoolean();
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(buffer);
        byte[] parentData = super.toBytes();
        dos.writeInt(parentData.length);
        dos.write(parentData);
        dos.writeUTF(name);
        dos.writeByte(category2);
        dos.writeByte(subtype);
        dos.writeByte(levelReq);
        dos.writeByte(cost);
        dos.writeByte(weight);
        dos.writeByte(range);
        dos.writeByte(durability);
        dos.writeByte(charges);
        dos.writeBoolean(stackable);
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
        this.category2 = dis.readByte();
        this.subtype = dis.readByte();
        this.levelReq = dis.readByte();
        this.cost = dis.readByte();
        this.weight = dis.readByte();
        this.range = dis.readByte();
        this.durability = dis.readByte();
        this.charges = dis.readByte();
        this.stackable = dis.readBoolean();
    }
}
