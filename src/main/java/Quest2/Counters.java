/*
 * Holds ten int counters that are read and written as a flat run of ten big-endian ints, 40 bytes
 * in all, with no count or length prefix.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class Counters implements Storable {

    public static final int COUNTER_COUNT = 10;
    private int[] counters;

    public Counters() {
        this.counters = new int[COUNTER_COUNT];
    }

    /**
     * Takes a 1-based index: 1 reads counters[0] and 10 reads counters[9]. An index of 0, 11 or
     * anything else out of range returns -1 instead of throwing.
     */
    public int getCounter(int index) {
        if (index - 1 >= 0 && index - 1 < COUNTER_COUNT) {
            return counters[index - 1];
        } else {
            return -1;
        }
    }

    public void readFrom(DataInputStream dis) throws IOException {
        for (int i = 0; i < COUNTER_COUNT; i++) {
            this.counters[i] = dis.readInt();
        }
    }

    public byte[] serialize() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(buffer);
        for (int i = 0; i < COUNTER_COUNT; i++) {
            dos.writeInt(this.counters[i]);
        }
        dos.flush();
        return buffer.toByteArray();
    }

    /**
     * Needs at least 40 bytes. A shorter array ends in an EOFException, and the counters read
     * before it have already been overwritten.
     */
    public void deserialize(byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        for (int i = 0; i < COUNTER_COUNT; i++) {
            this.counters[i] = dis.readInt();
        }
    }
}
