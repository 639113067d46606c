/*
 * Persists GameObject subclasses in an MIDP RecordStore, one object per record. Each record holds
 * the class name written with writeUTF, an int length, and that many bytes from the object's
 * toBytes. loadObject rebuilds an object by instantiating the named class reflectively and calling
 * fromBytes. saveDefaults fills the store from the bundled objects.dat, and saveObject then
 * overwrites records by id.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

class ObjectStore {

    /**
     * Set by saveDefaults to the object count read from objects.dat.
     */
    private int objectCount;

    public GameObject loadObject(RecordStore rs, int id) {
        Object rawObject;
        byte[] data;
        DataInputStream dis;
        ByteArrayInputStream bais;
        rawObject = null;
        try {
            data = rs.getRecord(id);
            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);
            String className = dis.readUTF();
            data = new byte[dis.readInt()];
            dis.readFully(data);
            // The named class needs a public no-argument constructor and must extend GameObject. A
            // failure here or earlier returns null. If fromBytes then throws, the instance already
            // created is returned with only the fields it had read.
            rawObject = Class.forName(className).newInstance();
            ((GameObject) rawObject).fromBytes(data);
        } catch (RecordStoreException e) {
        } catch (IOException ex) {
        } catch (Exception e) {
        }
        return (GameObject) rawObject;
    }

    public boolean saveDefaults(RecordStore rs) {
        try {
            ByteArrayOutputStream buffer;
            DataOutputStream dos;
            DataInputStream dis = null;
            GameObject object;
            byte[] data;
            try {
                dis = new DataInputStream(getClass().getResourceAsStream("/Quest2/map/objects.dat"));
                // objects.dat starts with a short count. Each object follows as a category byte
                // and then its fields in its readFields layout.
                this.objectCount = dis.readShort();
                for (int i = 0; i < this.objectCount; i++) {
                    int cat = dis.readByte();
                    // Categories 1 and 4 both build an ExtendedRecord, and any category outside 1
                    // to 9 builds an ItemData.
                    switch (cat) {
                        case 1:
                            object = new ExtendedRecord();
                            break;
                        case 2:
                            object = new NestedSaveRecord();
                            break;
                        case 3:
                            object = new Charm();
                            break;
                        case 4:
                            object = new ExtendedRecord();
                            break;
                        case 5:
                            object = new FlaggedRecord();
                            break;
                        case 6:
                            object = new NamedRecord();
                            break;
                        case 7:
                            object = new Bag();
                            break;
                        case 8:
                            object = new ItemSaveRecord();
                            break;
                        case 9:
                            object = new Item();
                            break;
                        default:
                            object = new ItemData();
                    }
                    // readFields must consume exactly this object's bytes from the shared stream,
                    // or every later object is read out of step.
                    object.readFields(dis);
                    buffer = new ByteArrayOutputStream();
                    dos = new DataOutputStream(buffer);
                    try {
                        dos.writeUTF(object.getClass().getName());
                        data = object.toBytes();
                        dos.writeInt(data.length);
                        if (data.length > 0) {
                            dos.write(data);
                        } else if (object != null) {
                            throw new IOException("Cannot persist object of type " + object.getClass().getName());
                        } else {
                            dos.writeByte(0);
                        }
                        dos.flush();
                        data = buffer.toByteArray();
                        // addRecord assigns the next record id, so objects receive ids in file
                        // order. An object whose write throws an IOException is skipped, and every
                        // later object's id no longer matches its position in the file.
                        rs.addRecord(data, 0, data.length);
                    } catch (IOException e) {
                    }
                    buffer = null;
                    dos = null;
                    object = null;
                }
                dis.close();
                // Returns true once every listed object has been processed, even if some were
                // skipped. A read error or a RecordStoreException returns false, and records
                // already added stay in the store.
                return true;
            } catch (IOException ioex) {
                ioex.printStackTrace();
            }
        } catch (RecordStoreException e) {
        }
        return false;
    }

    public void init() {
    }

    /**
     * Writes the same layout as saveDefaults but uses setRecord, so the id must already exist in
     * the store. An empty toBytes result, a null object, or any store or I/O error returns false.
     */
    public boolean saveObject(RecordStore rs, GameObject object, int id) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(buffer);
            dos.writeUTF(object.getClass().getName());
            byte[] data = object.toBytes();
            dos.writeInt(data.length);
            if (data.length > 0) {
                dos.write(data);
            } else if (object != null) {
                throw new IOException("Cannot persist object of type " + object.getClass().getName());
            } else {
                dos.writeByte(0);
            }
            dos.flush();
            data = buffer.toByteArray();
            rs.setRecord(id, data, 0, data.length);
            return true;
        } catch (RecordStoreException e) {
        } catch (IOException ex) {
        } catch (Exception e) {
        }
        return false;
    }
}
