/*
 * Adds a short gold amount to the parent record. readFields reads the parent fields and then the
 * short from one shared stream. toBytes writes the parent's bytes behind an int length and then
 * the short. fromBytes reads that length, hands exactly that many bytes to the parent, and reads
 * the short last.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class Charm extends NestedSaveRecord {

    private short gold;

    public Charm() {
    }

    public short getGold() {
        return this.gold;
    }

    public void readFields(DataInputStream dis) throws IOException {
        super.readFields(dis);
        this.gold = dis.readShort();
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(buffer);
        byte[] parentData = super.toBytes();
        dos.writeInt(parentData.length);
        dos.write(parentData);
        // Stored as two bytes, so gold stays within -32768 to 32767.
        dos.writeShort(this.gold);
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
        buffer = null;
        this.gold = dis.readShort();
    }
}
