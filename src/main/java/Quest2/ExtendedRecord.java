package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ExtendedRecord extends Bag {

    ItemList extraData = new ItemList();
    short index;

    public ExtendedRecord() {
    }

    // Reads extended record fields from a data input stream
    public void readFields(DataInputStream in)
            throws IOException {
        super.readFields(in);
        this.extraData.readFields(in);
        this.index = in.readShort();
    }

    // Serializes the extended record to bytes
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        byte[] superBytes = super.toBytes();
        dos.writeInt(superBytes.length);
        dos.write(superBytes);

        byte[] extraBytes = this.extraData.toBytes();
        dos.writeInt(extraBytes.length);
        if (extraBytes.length > 0) {
            dos.write(extraBytes);
        }

        dos.flush();
        dos.writeShort(this.index);
        return baos.toByteArray();
    }

    // Restores the extended record from bytes
    public void fromBytes(byte[] data) throws IOException {
        DataInputStream dis = null;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        dis = new DataInputStream(bais);

        int len = dis.readInt();
        byte[] superData = new byte[len];
        dis.readFully(superData);
        super.fromBytes(superData);

        len = dis.readInt();
        byte[] extraData = new byte[len];
        dis.readFully(extraData);
        this.extraData.fromBytes(extraData);

        this.index = dis.readShort();
    }
}
