/*
 * Extends the parent record with an equipped flag, a slot byte and an ItemList of recruits.
 * readFields reads from a shared stream in this order: parent fields, recruits, flag, slot.
 * toBytes writes the parent block and the recruits block, each behind an int length, then the flag
 * and the slot. fromBytes reads them back in that same order.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class Bag extends NestedSaveRecord {

    boolean equipped;
    byte slot;
    ItemList recruits;

    public Bag() {
        // Created here because readFields and fromBytes both call into this list and need it to
        // exist.
        this.recruits = new ItemList();
    }

    public void readFields(DataInputStream dis) throws IOException {
        super.readFields(dis);
        this.recruits.readFields(dis);
        this.equipped = dis.readBoolean();
        this.slot = dis.readByte();
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(buffer);
        byte[] teamData = super.toBytes();
        dos.writeInt(teamData.length);
        dos.write(teamData);
        teamData = this.recruits.toBytes();
        dos.writeInt(teamData.length);
        // An empty recruits block writes only the zero length. fromBytes then allocates a
        // zero-length array and readFully reads nothing, so the flag and slot still line up.
        if (teamData.length > 0) {
            dos.write(teamData);
        }
        dos.writeBoolean(this.equipped);
        dos.writeByte(this.slot);
        dos.flush();
        return buffer.toByteArray();
    }

    public void fromBytes(byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        int teamDataSize = dis.readInt();
        byte[] buffer = new byte[teamDataSize];
        dis.readFully(buffer);
        super.fromBytes(buffer);
        buffer = null;
        teamDataSize = dis.readInt();
        buffer = new byte[teamDataSize];
        dis.readFully(buffer);
        this.recruits.fromBytes(buffer);
        buffer = null;
        this.equipped = dis.readBoolean();
        this.slot = dis.readByte();
    }
}
