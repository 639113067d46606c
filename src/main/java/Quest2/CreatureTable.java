/*
 * Loads sixteen Creature records from the bundled creatures.dat when constructed. Each record is
 * stored as one length byte followed by that many bytes, which are handed to Creature.fromBytes.
 */
package Quest2;

import java.io.DataInputStream;
import java.io.IOException;

class CreatureTable {
    
    public static final int MAX_CREATURES = 16;
    public static final byte TYPE_FIRST = 1;
    public static final byte TYPE_SECOND = 2;
    
    private Creature[] creatures;

    CreatureTable() {
        this.creatures = new Creature[MAX_CREATURES];
        loadCreatures();
    }
    
    /**
     * Ids are 1-based: id 1 returns creatures[0]. An id of 0 or anything above 16 throws
     * ArrayIndexOutOfBoundsException.
     */
    public Creature getCreature (int id) {
        return this.creatures[id - 1];
    }

    public void loadCreatures() {
        try {
            DataInputStream dis;
            dis = new DataInputStream(getClass().getResourceAsStream("/Quest2/map/creatures.dat"));
            for (int i = 0; i < MAX_CREATURES; i++) {
                int len = dis.readByte();
                byte[] buffer = new byte[len];
                dis.readFully(buffer);
                this.creatures[i] = new Creature();
                this.creatures[i].fromBytes(buffer);
            }
            dis.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
