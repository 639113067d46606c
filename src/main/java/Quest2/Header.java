/*
 * Reads a fixed-order binary record into the public fields. The order is a signed id byte, then a
 * name prefixed by an unsigned length byte, then min power and max power as big-endian shorts, a
 * level byte and a cost short.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class Header
{
  public byte id, level;
  public short maxPower, minPower, cost;
  public String name;

  public void fromBytes(byte[] data) throws IOException
  {
    ByteArrayInputStream in = new ByteArrayInputStream(data);
    DataInputStream d = new DataInputStream(in);
    
    this.id = d.readByte();
    byte[] utfData = new byte[d.readUnsignedByte()];
    d.readFully(utfData);
    this.name = Game.decodeUtf(utfData);
    
    this.minPower = d.readShort();
    this.maxPower = d.readShort();
    this.level = d.readByte();
    this.cost = d.readShort();
  }
}
