package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Vector with a fixed capacity. Entries are persisted with their class names and must implement
 * Storable.
 */
class ObjectList implements Storable {

    private Vector items;
    private int capacity;

    ObjectList(int capacity) {
        this.items = new Vector(capacity);
        this.capacity = capacity;
    }

    // Appends an object to the list
    public boolean add(Object obj) {
        // A full list returns false and drops the object.
        if (this.items.size() == this.capacity) {
            return false;
        }
        this.items.addElement(obj);
        return true;
    }

    // Removes a specific object from the list
    public void remove(Object obj) {
        this.items.removeElement(obj);
    }

    // Removes the object at the specified index
    public void removeAt(int index) {
        this.items.removeElementAt(index);
    }

    // Returns an enumeration of all objects
    public Enumeration elements() {
        return this.items.elements();
    }

    // Returns the object at the specified index
    public Object get(int index) {
        return this.items.elementAt(index);
    }

    // Checks if the list is empty
    public boolean isEmpty() {
        return this.items.isEmpty();
    }

    // Deserializes the object list from a data input stream
    public void readFrom(DataInputStream in) throws IOException {
    }

    // Serializes the object list to bytes
    public byte[] serialize() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        int size = this.items.size();
        dos.writeInt(size);

        for (int i = 0; i < size; i++) {
            Object obj = this.items.elementAt(i);
            // The entry layout is class name (UTF), length int, bytes. deserialize recreates
            // entries by this name, so renaming a class breaks saved data.
            String clsStr = obj.getClass().getName();
            dos.writeUTF(clsStr);

            byte[] objBytes = ((Storable) obj).serialize();
            dos.writeInt(objBytes.length);
            if (objBytes.length > 0) {
                dos.write(objBytes);
            } else {
                if (obj == null) {
                    dos.writeByte(0);
                } else {
                    // An element that serializes to zero bytes is rejected, so every entry must
                    // write at least one byte.
                    throw new IOException("Cannot persist object of type " + obj.getClass().getName());
                }
            }
        }

        dos.flush();
        return baos.toByteArray();
    }

    // Clears all objects from the list
    public void clear() {
        this.items.removeAllElements();
    }

    // Restores the object list from bytes
    public void deserialize(byte[] data) throws IOException {
        DataInputStream dis = null;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        dis = new DataInputStream(bais);

        // Entries are appended to the current contents without clearing and without the capacity
        // check.
        int count = dis.readInt();
        String clsStr = null;

        int objLen;
        byte[] objBytes;
        for (int i = 0; i < count; i++) {
            clsStr = dis.readUTF();
            objLen = dis.readInt();
            objBytes = new byte[objLen];
            dis.readFully(objBytes);

            try {
                // Each class needs a no-argument constructor reachable from this package.
                Storable obj = (Storable) Class.forName(clsStr).newInstance();
                obj.deserialize(objBytes);
                this.items.addElement(obj);
            } catch (IOException ioex) {
                throw ioex;
            } catch (Exception e) {
                throw new IOException("Exception " + e.toString());
            }
        }
    }

    // Returns the number of objects in the list
    public int size() {
        return this.items.size();
    }
}
