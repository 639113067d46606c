package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A quest: GameObject fields plus texts, rewards and progress status.
 */
class ItemData extends GameObject {

    // Item categories
    public static final byte CATEGORY_NONE = 0;
    public static final byte CATEGORY_WEAPON = 1;
    public static final byte CATEGORY_ARMOR = 2;
    public static final byte CATEGORY_ACCESSORY = 3;
    // Quest name and description
    public String name;
    public String description;
    // Texts shown when the quest is given, while it is open, when it is completed and after that
    public String offerText;
    public String reminderText;
    public String completionText;
    public String closedText;
    // Reward: gold and experience
    public short rewardGold;
    public short rewardExperience;
    // 0 not given, 1 given, 2 its task done, 3 completed
    public byte status = 0;

    // Reads the quest from a data input stream
    public void readFields(DataInputStream in)
            throws IOException {
        super.readFields(in);
        // Read name
        int len = in.readByte();
        byte[] nameBytes = new byte[len];
        in.readFully(nameBytes);
        this.name = Game.decodeUtf(nameBytes);

        // Read description
        len = in.readShort();
        byte[] descBytes = new byte[len];
        in.readFully(descBytes);
        this.description = Game.decodeUtf(descBytes);

        // Read the text shown when the quest is given
        len = in.readShort();
        byte[] offerBytes = new byte[len];
        in.readFully(offerBytes);
        this.offerText = Game.decodeUtf(offerBytes);

        // Read the reminder
        len = in.readShort();
        byte[] reminderBytes = new byte[len];
        in.readFully(reminderBytes);
        this.reminderText = Game.decodeUtf(reminderBytes);

        // Read the text shown when the quest is completed
        len = in.readShort();
        byte[] completionBytes = new byte[len];
        in.readFully(completionBytes);
        this.completionText = Game.decodeUtf(completionBytes);

        // Read the text shown after that
        len = in.readShort();
        byte[] closedBytes = new byte[len];
        in.readFully(closedBytes);
        this.closedText = Game.decodeUtf(closedBytes);

        // Rewards are shorts, so they range up to 32767.
        this.rewardGold = in.readShort();
        this.rewardExperience = in.readShort();
    }

    // Serializes the quest to bytes
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        // This byte form uses writeUTF (2-byte length plus modified UTF-8), unlike the raw bytes
        // in readFields. writeUTF throws on a null string or on more than 65535 encoded bytes.
        byte[] superBytes = super.toBytes();
        dos.writeInt(superBytes.length);
        dos.write(superBytes);
        dos.writeUTF(this.name);
        dos.writeUTF(this.description);
        dos.writeUTF(this.offerText);
        dos.writeUTF(this.reminderText);
        dos.writeUTF(this.completionText);
        dos.writeUTF(this.closedText);

        dos.writeShort(this.rewardGold);
        dos.writeShort(this.rewardExperience);
        // status exists only in this form; readFields leaves it at 0, so saved quest progress
        // survives only through toBytes and fromBytes.
        dos.writeByte(this.status);

        dos.flush();
        return baos.toByteArray();
    }

    // Restores the quest from bytes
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
        this.offerText = dis.readUTF();
        this.reminderText = dis.readUTF();
        this.completionText = dis.readUTF();
        this.closedText = dis.readUTF();
        this.rewardGold = dis.readShort();
        this.rewardExperience = dis.readShort();
        this.status = dis.readByte();

        bais = null;
        dis = null;
    }
}
