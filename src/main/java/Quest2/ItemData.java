package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ItemData extends GameObject {

    // Item categories
    public static final byte CATEGORY_NONE = 0;
    public static final byte CATEGORY_WEAPON = 1;
    public static final byte CATEGORY_ARMOR = 2;
    public static final byte CATEGORY_ACCESSORY = 3;
    // Item name and description
    public String name;
    public String description;
    // Resource names for item icon, sound, sprite, and key
    public String iconName;
    public String soundName;
    public String spriteName;
    public String key;
    // Item cost and required player level
    public short price;
    public short level;
    // Set when the player's skill list contains this item
    public byte inTeam = 0;

    // Reads item metadata from a data input stream
    public void readFields(DataInputStream in)
            throws IOException {
        super.readFields(in);
        // Read name
        int len = in.readByte();
        byte[] nameBytes = new byte[(short) len];
        in.readFully(nameBytes);
        this.name = Game.decodeUtf(nameBytes);

        // Read description
        len = in.readShort();
        byte[] descBytes = new byte[len];
        in.readFully(descBytes);
        this.description = Game.decodeUtf(descBytes);

        // Read icon name
        len = in.readShort();
        byte[] iconBytes = new byte[len];
        in.readFully(iconBytes);
        this.iconName = Game.decodeUtf(iconBytes);

        // Read sound name
        len = in.readShort();
        byte[] soundBytes = new byte[len];
        in.readFully(soundBytes);
        this.soundName = Game.decodeUtf(soundBytes);

        // Read sprite name
        len = in.readShort();
        byte[] spriteBytes = new byte[len];
        in.readFully(spriteBytes);
        this.spriteName = Game.decodeUtf(spriteBytes);

        // Read key
        len = in.readShort();
        byte[] keyBytes = new byte[len];
        in.readFully(keyBytes);
        this.key = Game.decodeUtf(keyBytes);

        this.price = in.readShort();
        this.level = in.readShort();
    }

    // Serializes item data to bytes
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        byte[] superBytes = super.toBytes();
        dos.writeInt(superBytes.length);
        dos.write(superBytes);
        dos.writeUTF(this.name);
        dos.writeUTF(this.description);
        dos.writeUTF(this.iconName);
        dos.writeUTF(this.soundName);
        dos.writeUTF(this.spriteName);
        dos.writeUTF(this.key);

        dos.writeShort(this.price);
        dos.writeShort(this.level);
        dos.writeByte(this.inTeam);

        dos.flush();
        return baos.toByteArray();
    }

    // Restores item data from bytes
    public void fromBytes(byte[] data) throws IOException {
        DataInputStream dis = null;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        dis = new DataInputStream(bais);

        int len = dis.readInt();
        byte[] superData = new byte[len];
        dis.readFully(superData);
        super.fromBytes(superData);

        this.name = dis.readUTF();
        this.description = dis.readUTF();
        this.iconName = dis.readUTF();
        this.soundName = dis.readUTF();
        this.spriteName = dis.readUTF();
        this.key = dis.readUTF();
        this.price = dis.readShort();
        this.level = dis.readShort();
        this.inTeam = dis.readByte();

        bais = null;
        dis = null;
    }
}
