/*
 * A list of IdEntry objects searched by id with a linear scan. addId does not check containsId, so
 * duplicate ids can be added.
 */
package Quest2;

import java.util.Enumeration;

class IdList extends ObjectList {

    public IdList(int initialCapacity) {
        super(initialCapacity);
    }

    public boolean addId(int id) {
        return super.add(new IdEntry(id));
    }

    public void removeId(int id) {
        IdEntry idEntry;
        Enumeration entries = elements();
        while (entries.hasMoreElements()) {
            idEntry = (IdEntry) entries.nextElement();
            if (idEntry.id == id) {
                remove(idEntry);
                // Stops at the first match, so only one entry with this id is removed, and
                // iteration does not go on over the list it just changed.
                break;
            }
        }
    }

    public boolean containsId(int id) {
        IdEntry entry;
        Enumeration entries = this.elements();
        while (entries.hasMoreElements()) {
            entry = (IdEntry) entries.nextElement();
            if (entry.id == id) {
                return true;
            }
        }
        return false;
    }
}
