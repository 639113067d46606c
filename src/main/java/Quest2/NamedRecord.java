/*
 * Extends GameObject with a text field and wraps the parent's serialized bytes. toBytes writes an
 * int length, the parent bytes and the text in modified UTF-8, and fromBytes reads them back in
 * that order, handing the inner block to the parent's fromBytes. readFields reads the parent
 * fields from a shared stream, then a short-length byte block decoded by Game.decodeUtf.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class NamedRecord extends GameObject
{
  String text;

  public NamedRecord(){}
 
  public void readFields(DataInputStream d) throws IOException
  {
    super.readFields(d);
    byte[] data = new byte[d.readShort()];
    d.readFully(data);
    this.text = Game.decodeUtf(data);
  }
  
  public byte[] toBytes() throws IOException
  {
    ByteArrayOutputStream byteOut = null;
    DataOutputStream out = null;
    byte[] data;
    try{
      byteOut = new ByteArrayOutputStream();
      out = new DataOutputStream(byteOut);
      data = super.toBytes();

      // The length prefix lets fromBytes cut out exactly the parent's block before the text.
      // writeUTF adds its own 2-byte length and throws if the encoded text exceeds 65535 bytes.
      out.writeInt(data.length);
      out.write(data);
      out.writeUTF(this.text);
    
      out.flush();
      return byteOut.toByteArray();
    }
    finally{ byteOut = null; out = null; data = null; }
  }
  
  public void fromBytes(byte[] data) throws IOException
  {
    ByteArrayInputStream in = null;
    DataInputStream d = null;
    byte[] superData;
    try{
      in = new ByteArrayInputStream(data);
      d = new DataInputStream(in);
      superData = new byte[d.readInt()];
      d.readFully(superData);
      super.fromBytes(superData);
      this.text = d.readUTF();
    }
    finally
    { 
      data = null;
      in = null;
      d = null;
    }
  }
}
