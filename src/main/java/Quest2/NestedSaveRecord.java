/*
 * Pairs a map object with an Inventory of guards, counting it as guarded while that inventory has
 * a living stack. The inventory is added to both serialized forms after the parent's data. The
 * byte form nests the parent block and the inventory block, each behind its own int length, so
 * fromBytes must read them in that same order.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Объект карты вместе с армией, которая может его охранять.
 */
class NestedSaveRecord extends GameObject {
    Inventory guards;

    NestedSaveRecord() {
        // Created here so that guards is never null before readFields or fromBytes fill it.
        guards = new Inventory();
    }

    public boolean isGuarded() {
        return guards.hasLivingStack();
    }

    public Inventory getGuards() {
        return guards;
    }

    public void readFields(DataInputStream dis) throws IOException {
        super.readFields(dis);
        // This stream form has no length prefixes, unlike toBytes, so data written by toBytes must
        // be read back with fromBytes rather than readFields.
        guards.readFrom(dis);
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] superBytes = super.toBytes();
        dos.writeInt(superBytes.length);
        dos.write(superBytes);
        // The second prefix sizes the inventory block: a 30-byte parent block and a 10-byte
        // inventory give 4 + 30 + 4 + 10 = 48 bytes in total.
        byte[] inventoryBytes = guards.toBytes();
        dos.writeInt(inventoryBytes.length);
        dos.write(inventoryBytes);
        dos.flush();
        return baos.toByteArray();
    }

    public void fromBytes(byte[] bytes) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bais);
        byte superBytes[] = new byte[dis.readInt()];
        dis.readFully(superBytes);
        super.fromBytes(superBytes);
        byte inventoryBytes[] = new byte[dis.readInt()];
        dis.readFully(inventoryBytes);
        guards.fromBytes(inventoryBytes);
        superBytes = null;
        inventoryBytes = null;
    }
}
