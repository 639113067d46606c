package Quest2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class Header
{
  public byte tag, kind;
  public short x, y, cost;
  public String label;

  public void fromBytes(byte[] data) throws IOException
  {
    ByteArrayInputStream in = new ByteArrayInputStream(data);
    DataInputStream d = new DataInputStream(in);
    
    this.tag = d.readByte();
    byte[] utfData = new byte[d.readUnsignedByte()];
    d.readFully(utfData);
    this.label = Game.decodeUtf(utfData);
    
    this.y = d.readShort();
    this.x = d.readShort();
    this.kind = d.readByte();
    this.cost = d.readShort();
  }
}
