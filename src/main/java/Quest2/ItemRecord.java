/*
 * Stores an item's id, stock and price and converts them to and from a 5-byte big-endian record:
 * one id byte then two shorts. readFrom reads these fields from a stream that may carry other
 * data. serialize and deserialize work on a standalone array and mirror each other, and loadBytes
 * delegates to deserialize.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ItemRecord implements Storable
{
  public byte id;
  public short stock, price;

  public ItemRecord(){}

  public ItemRecord(byte id, short stock, short price)
  {
    this.id = id;
    this.stock = stock;
    this.price = price;
  }

	public void readFrom(DataInputStream d) throws IOException
	{
		this.id = d.readByte();
    this.stock = d.readShort();
    this.price = d.readShort();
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
			
			// The record is 1 + 2 + 2 bytes; for example, id 3, stock 10 and price 250 give 03 00
			// 0A 00 FA.
			out.writeByte(this.id);
			out.writeShort(this.stock);
			out.writeShort(this.price);
		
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
			
			this.id = d.readByte();
			this.stock = d.readShort();
			this.price = d.readShort();
		}
		finally{ in = null; d = null; }
	}
}
