package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Объект, сохраняющий вместе с базовыми полями вложенное состояние.
 */
class NestedSaveRecord extends GameObject {
    Inventory subState;

    NestedSaveRecord() {
        subState = new Inventory();
    }

    public boolean isComplete() {
        return subState.hasActiveItem();
    }

    public Inventory getSubState() {
        return subState;
    }

    public void readFields(DataInputStream dis) throws IOException {
        super.readFields(dis);
        subState.readFrom(dis);
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] superBytes = super.toBytes();
        dos.writeInt(superBytes.length);
        dos.write(superBytes);
        byte[] inventoryBytes = subState.toBytes();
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
        subState.fromBytes(inventoryBytes);
        superBytes = null;
        inventoryBytes = null;
    }
}
