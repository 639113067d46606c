/*
 * Holds an army list of NumberSprite stacks, created with capacity 5, plus a terrain byte, and
 * moves them to and from bytes. readFrom parses a compact stream of stacks. toBytes and fromBytes
 * instead wrap the army's own serialized form in an int length prefix followed by the terrain
 * byte, so bytes from each path are read back only by its partner.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

class Inventory
{
  private static final int MAX_ITEMS = 5;
  public ObjectList army = new ObjectList(MAX_ITEMS);
  byte terrain;

  public void addStack(NumberSprite item){ army.add(item); }

  public boolean hasLivingStack()
  {
    for(Enumeration e = army.elements(); e.hasMoreElements();)
    {
      NumberSprite item = (NumberSprite)e.nextElement();
      // Any stack with a nonzero value counts as living, and the loop returns on the first one; an
      // empty army returns false.
      if(item.value != 0)return true;
    }
    return false;
  }

  public void readFrom(DataInputStream d) throws IOException
  {
    // The count is a signed byte, so a value above 127 reads as negative and the loop adds
    // nothing. Stacks are appended to any already held, each taking one byte then a short, so a
    // count of 2 consumes 6 bytes before the terrain byte.
    int count = d.readByte();
    for(int i = 0; i < count; i++)
      addStack(new NumberSprite(d.readByte(), d.readShort()));
    terrain = d.readByte();
  }

  public byte[] toBytes() throws IOException
  {
    ByteArrayOutputStream byteOut = null;
    DataOutputStream out = null;
    byte[] items;
    try{
      byteOut = new ByteArrayOutputStream();
      out = new DataOutputStream(byteOut);
      items = this.army.serialize();

      // The layout is a 4-byte length, the army bytes, then one terrain byte; fromBytes reads the
      // length first to size its buffer.
      out.writeInt(items.length);
      if(items.length > 0) out.write(items);
      out.writeByte(this.terrain);

      out.flush();
      return byteOut.toByteArray();
    }
    finally{ byteOut = null; out = null; items = null; }
  }

  public void fromBytes(byte[] data) throws IOException
  {
    ByteArrayInputStream in = null;
    DataInputStream d = null;
    byte[] items;
    try{
      in = new ByteArrayInputStream(data);
      d = new DataInputStream(in);
      items = new byte[d.readInt()];
      d.readFully(items);
      this.army.deserialize(items);
      this.terrain = d.readByte();
    }
    finally
    {
      items = null;
      d = null;
    }
  }
}
