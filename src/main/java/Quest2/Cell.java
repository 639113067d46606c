/*
 * Writes and reads a spell id and a count as a fixed three-byte record, one signed byte followed
 * by a big-endian short, so that deserialize reads exactly what serialize writes.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class Cell implements Storable
{
  public short count;
  public byte spellId;
  
  /**
   * The values are narrowed with casts and not checked, so out-of-range input wraps: k=200 is
   * stored as spellId -56.
   */
  Cell(int k, int c)
  {
      spellId = (byte)k; count = (short)c;
  }
  
  Cell()
  {
     
  }
  
  public void readFrom(DataInputStream dis) throws IOException {
  }
  
  public byte[] serialize() throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream     dos = new DataOutputStream( baos );

    dos.writeByte( spellId );
    dos.writeShort( count );
    dos.flush();

    // The record is always three bytes long, and deserialize reads the fields back in the same
    // byte-then-short order.
    byte [] b = baos.toByteArray();
    baos  = null;
    dos   = null;
    return b;
  }

  public void deserialize( byte [] b ) throws IOException {
    ByteArrayInputStream bais = new ByteArrayInputStream( b );
    DataInputStream      dis  = new DataInputStream( bais );

    spellId = dis.readByte();
    count  = dis.readShort();

    dis = null;
    bais  = null;
    b = null;
  }
}
