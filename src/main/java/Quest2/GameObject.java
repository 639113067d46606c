/*
 * Base for map records that hold a row, a column and a quest id. readFields and fromBytes read,
 * and toBytes writes, the same four-byte layout: a one-byte row, a one-byte column and a two-byte
 * quest id. applyTo uses the quest id to update a linked ItemData actor on the map.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

abstract class GameObject {

    /**
     * Stored as a single signed byte, so a column of 200 is saved as 0xC8 and read back as -56.
     * The same holds for row.
     */
    int column;
    short questId;
    int row;

    public GameObject() {
        this.questId = 0;
    }

    public int getColumn() {
        return this.column;
    }

    public int getRow() {
        return this.row;
    }

    public void readFields(DataInputStream dis) throws IOException {
        this.row = dis.readByte();
        this.column = dis.readByte();
        this.questId = dis.readShort();
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(buffer);
        dos.writeByte(this.row);
        dos.writeByte(this.column);
        dos.writeShort(this.questId);
        dos.flush();
        return buffer.toByteArray();
    }

    public void applyTo(GameMap map) {
        ItemData itemData;
        // A quest id of 0 means there is no linked object, so nothing changes.
        if (this.questId == 0) {
            return;
        }
        itemData = (ItemData) map.actorAt(this.questId);
        // A status of 3 is left alone. Any other status becomes 2, and the actor is registered
        // again under the same id.
        if (itemData.status != 3) {
            itemData.status = 2;
            map.addActor(itemData, this.questId);
        }
        itemData = null;
    }

    public void fromBytes(byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        this.row = dis.readByte();
        this.column = dis.readByte();
        this.questId = dis.readShort();
    }
}
