/*
 * Models one creature stack: a creature id and a count, plus battle state such as losses,
 * strike-back and side. The renderer draws the creature, and small digits show either its count or
 * its losses. Only the id and the count are persisted, through the Storable serialize and
 * deserialize pair that ObjectList uses to save armies.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

class NumberSprite implements Storable {

    public static final int SOURCE_NONE = 0;
    public static final int SOURCE_NORMAL = 1;
    public static final int SOURCE_ALT = 2;
    public static final byte ALIGN_RIGHT = 0;
    public static final byte ALIGN_LEFT = 1;
    // Creature id, also the sprite passed to the renderer
    public byte creatureId;
    // Number of creatures in the stack
    public short value;
    // Creatures lost in the current battle
    public short losses = 0;
    public short wounds;
    // May still strike back once
    public boolean canStrikeBack;
    // Rendering alignment
    public byte align = ALIGN_RIGHT;
    public byte spellCasts = 0;
    public boolean enemy = true;
    public int row = 0;
    public int column = 0;

    /**
     * ObjectList.deserialize creates stacks by class name through this no-argument constructor,
     * then fills them with deserialize.
     */
    NumberSprite() {
    }

    NumberSprite(byte creatureId, int value) {
        this.creatureId = creatureId;
        // The count is cast to short, so values above 32767 wrap.
        this.value = (short) value;
    }

    // Deserializes the number sprite from a data input stream
    public void readFrom(DataInputStream in)
            throws IOException {
    }

    // Draws the number sprite on screen with specified alignment and style
    public void draw(Renderer renderer, Graphics g, int x, int y, int anim, int style) {
        // The creature is always drawn. Style 0 adds no number, style 2 shows losses, and any
        // other style shows value.
        renderer.drawCreature(g, x, y, this.creatureId, anim, this.align);
        if (style != 0) {
            short showValue = this.value;
            if (style == 2) {
                showValue = this.losses;
            }

            // Digits are split this way: 247 gives 2, 4 and 7, and 5 gives 0, 0 and 5. Leading
            // zeros are not drawn, so 5 shows a single digit.
            int hund = showValue / 100;
            int tens = showValue % 100 / 10;
            int ones = showValue % 100 % 10;
            // Right-aligned numbers grow leftward from x + 20, four pixels per digit, at y + 23;
            // left-aligned numbers grow rightward from x.
            if (this.align == ALIGN_RIGHT) {
                renderer.drawDigit(g, x + 24 - 4, y + (30 - 7), ones);
                if (tens != 0 || hund != 0) {
                    renderer.drawDigit(g, x + 24 - 8, y + (30 - 7), tens);
                }
                if (hund != 0) {
                    renderer.drawDigit(g, x + 24 - 12, y + (30 - 7), hund);
                }
            } else {
                int posX = x;
                if (hund != 0) {
                    renderer.drawDigit(g, posX, y + (30 - 7), hund);
                    posX += 4;
                }
                if (hund != 0 || tens != 0) {
                    renderer.drawDigit(g, posX, y + (30 - 7), tens);
                    posX += 4;
                }
                renderer.drawDigit(g, posX, y + (30 - 7), ones);
            }

        }
    }

    // Serializes the number sprite to bytes
    public byte[] serialize() throws IOException {
        // Only creatureId and value are written (3 bytes), so losses, align, enemy, position and
        // the other fields take their defaults after a restore.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeByte(this.creatureId);
        dos.writeShort(this.value);
        dos.flush();
        return baos.toByteArray();
    }

    // Restores the number sprite from bytes
    public void deserialize(byte[] data) throws IOException {
        DataInputStream dis = null;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        dis = new DataInputStream(bais);
        this.creatureId = dis.readByte();
        this.value = dis.readShort();
    }
}
