/*
 * Loads six spell Header records from the bundled spells.dat when constructed. Each record is a
 * length byte followed by that many bytes, which are passed to Header.fromBytes.
 */
package Quest2;

import java.io.DataInputStream;
import java.io.IOException;

class SpellTable {

    public static final int SPELL_COUNT = 6;
    private Header[] spells;

    SpellTable() {
        this.spells = new Header[SPELL_COUNT];
        loadSpells();
    }

    /**
     * Ids are 1-based: 1 to 6 return spells[0] to spells[5], and any other id returns null. A slot
     * that a failed load left empty also returns null.
     */
    public Header getSpell(int index) {
        if (index - 1 >= 0 && index - 1 < SPELL_COUNT) {
            return this.spells[index - 1];
        } else {
            return null;
        }
    }

    public void loadSpells() {
        try {
            DataInputStream dis;
            dis = new DataInputStream(getClass().getResourceAsStream("/Quest2/map/spells.dat"));
            for (int i = 0; i < SPELL_COUNT; i++) {
                int len = dis.readByte();
                byte[] buffer = new byte[len];
                dis.readFully(buffer);
                this.spells[i] = new Header();
                this.spells[i].fromBytes(buffer);
            }
            dis.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
