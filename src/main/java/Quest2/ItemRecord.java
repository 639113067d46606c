package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ItemRecord implements Storable
{
  public byte kind;
  public short value, amount;

  public ItemRecord(){}

  public ItemRecord(byte kind, short value, short amount)
  {
    this.kind = kind;
    this.value = value;
    this.amount = amount;
  }

	public void readFrom(DataInputStream d) throws IOException
	{
		this.kind = d.readByte();
    this.value = d.readShort();
    this.amount = d.readShort();
	}

  public void loadBytes(byte[] data) throws IOException{ deserialize(data); }
  
	public byte[] serialize() throws IOException
	{
		ByteArrayOutputStream byteOut = null;
		DataOutputStream out = null;
		try
		{
			byteOut = new ByteArrayOutputStream();
			out = new DataOutputStream(byteOut);
			
			out.writeByte(this.kind);
			out.writeShort(this.value);
			out.writeShort(this.amount);
		
			out.flush();
			return byteOut.toByteArray();
		}
		finally{ byteOut = null; out = null; }
	}

	public void deserialize(byte[] data) throws IOException
	{
		ByteArrayInputStream in = null;
		DataInputStream d = null;
		try
		{
			in = new ByteArrayInputStream(data);
			d = new DataInputStream(in);
			
			this.kind = d.readByte();
			this.value = d.readShort();
			this.amount = d.readShort();
		}
		finally{ in = null; d = null; }
	}
}
