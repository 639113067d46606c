/*
 * Adds a spell id byte to the nested record it extends. toBytes frames the parent's bytes with a
 * length prefix and then writes the spell byte, and fromBytes reverses that framing.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class FlaggedRecord extends NestedSaveRecord 
{
  byte spellId;
  
  /**
   * The parent's fields are read first because the spell byte follows them in the stream.
   */
  public void readFields(DataInputStream dis) throws IOException {
    super.readFields(dis);
    spellId = dis.readByte();
  }
  
  public byte[] toBytes() throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);

    byte [] bb = super.toBytes();
    // The length prefix lets fromBytes separate the parent's bytes from the trailing byte. For
    // example, 10 parent bytes give 4 + 10 + 1 = 15 bytes in total.
    dos.writeInt( bb.length );
    dos.write( bb );
    dos.writeByte( spellId );

    dos.flush();
    byte[] data = baos.toByteArray();
    return data;
  }

  public void fromBytes( byte [] data ) throws IOException {
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    DataInputStream dis = new DataInputStream(bais);


    int len =  dis.readInt();
    // readFully blocks until all len bytes arrive and throws if the data is shorter than that.
    byte [] bb = new byte[ len ];
    dis.readFully( bb );
    super.fromBytes(bb);

    spellId = dis.readByte();

    dis = null;
    bais = null;
  }

}
