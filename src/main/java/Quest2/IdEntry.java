/*
 * Wraps a single id that serializes as a two-byte short. readFrom reads nothing from the stream.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class IdEntry implements Storable {

    public int id;

    IdEntry(int id) {
        this.id = id;
    }

    IdEntry() {
    }

    public void readFrom(DataInputStream dis) throws IOException {
    }

    public byte[] serialize() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(buffer);
        // Only the low 16 bits survive: id 40000 is written as 0x9C40, and deserialize reads it
        // back as -25536.
        dos.writeShort(this.id);
        dos.flush();
        return buffer.toByteArray();
    }

    public void deserialize(byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        this.id = dis.readShort();
    }
}
