/*
 * Extends Bag with a spell list and a short quest id. readFields reads the parent fields, then the
 * list, then the id from one stream. toBytes and fromBytes instead frame the parent and the list
 * as length-prefixed blocks, followed by the id.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ExtendedRecord extends Bag {

    ItemList spells = new ItemList();
    short kingQuestId;

    public ExtendedRecord() {
    }

    // Reads the castle from a data input stream
    public void readFields(DataInputStream in)
            throws IOException {
        super.readFields(in);
        // The fields come straight from the stream with no length prefixes, so this format cannot
        // be read by fromBytes, nor the other way round.
        this.spells.readFields(in);
        this.kingQuestId = in.readShort();
    }

    // Serializes the castle to bytes
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        // The parent and the spell list each get an int length prefix, so fromBytes can slice out
        // exactly their bytes; fromBytes must read them in this same order.
        byte[] superBytes = super.toBytes();
        dos.writeInt(superBytes.length);
        dos.write(superBytes);

        byte[] extraBytes = this.spells.toBytes();
        dos.writeInt(extraBytes.length);
        if (extraBytes.length > 0) {
            dos.write(extraBytes);
        }

        dos.flush();
        // The id goes last as two big-endian bytes; DataOutputStream writes through to the array
        // stream, so it is included even though it comes after the flush.
        dos.writeShort(this.kingQuestId);
        return baos.toByteArray();
    }

    // Restores the castle from bytes
    public void fromBytes(byte[] data) throws IOException {
        DataInputStream dis = null;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        dis = new DataInputStream(bais);

        int len = dis.readInt();
        byte[] superData = new byte[len];
        dis.readFully(superData);
        super.fromBytes(superData);

        len = dis.readInt();
        byte[] spellData = new byte[len];
        dis.readFully(spellData);
        this.spells.fromBytes(spellData);

        this.kingQuestId = dis.readShort();
    }
}
