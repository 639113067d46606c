/*
 * Keeps ItemRecord entries in an ObjectList created with capacity 5. readFields reads a short
 * count and lets each record read itself from the shared stream. toBytes writes the ObjectList's
 * serialized bytes behind an int length. fromBytes reads that length and passes exactly those
 * bytes to ObjectList.deserialize.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

class ItemList {

    public final byte capacity = 5;
    private ObjectList entries;

    public ItemList() {
        this.entries = new ObjectList(this.capacity);
    }

    public void remove(ItemRecord item) {
        this.entries.remove(item);
    }

    public Enumeration elements() {
        return this.entries.elements();
    }

    /**
     * Returns true when no record has stock above 0. Two records with stock 0 give isEmpty true
     * while size still returns 2.
     */
    public boolean isEmpty() {
        ItemRecord item;
        Enumeration entries = elements();
        while (entries.hasMoreElements()) {
            item = (ItemRecord) entries.nextElement();
            if (item.stock > 0) {
                return false;
            }
            item = null;
        }
        return true;
    }

    public int size() {
        return this.entries.size();
    }

    public ItemRecord get(int pos) {
        return (ItemRecord) this.entries.get(pos);
    }

    public void readFields(DataInputStream dis) throws IOException {
        short count;
        ItemRecord item;
        // A zero or negative count skips the loop and adds nothing.
        count = dis.readShort();
        for (int i = 0; i < count; i++) {
            item = new ItemRecord();
            item.readFrom(dis);
            this.entries.add(item);
            item = null;
        }
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(buffer);
        byte[] storageData = this.entries.serialize();
        dos.writeInt(storageData.length);
        if (storageData.length > 0) {
            dos.write(storageData);
        }
        dos.flush();
        return buffer.toByteArray();
    }

    public void fromBytes(byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        int storageSize = dis.readInt();
        byte[] buffer = new byte[storageSize];
        dis.readFully(buffer);
        this.entries.deserialize(buffer);
        buffer = null;
    }
}
