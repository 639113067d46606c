package Quest2;

import java.util.Enumeration;

class IdList extends ObjectList {

    public IdList(int initialCapacity) {
        super(initialCapacity);
    }

    public boolean addId(int itemID) {
        return super.add(new IdEntry(itemID));
    }

    public void removeAt(int itemID) {
        IdEntry idEntry;
        Enumeration entries = elements();
        while (entries.hasMoreElements()) {
            idEntry = (IdEntry) entries.nextElement();
            if (idEntry.itemId == itemID) {
                remove(idEntry);
                break;
            }
        }
    }

    public boolean containsId(int id) {
        IdEntry entry;
        Enumeration entries = this.elements();
        while (entries.hasMoreElements()) {
            entry = (IdEntry) entries.nextElement();
            if (entry.itemId == id) {
                return true;
            }
        }
        return false;
    }
}
