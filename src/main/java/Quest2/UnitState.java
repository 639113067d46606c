package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

class UnitState 
{
  byte flags, kind = 0, power = 0, charges = 0, index;

	public static final byte FLAG_BIT_4 = 4, FLAG_BIT_2 = 2, 
													 FLAG_BIT_1_ALT = 1, FLAG_BIT_8 = 8, FLAG_BIT_1 = 1;
	UnitState()
	{ flags = 0; }
	
	public void reset(){ flags = 0; }
	public void drawSlot(Renderer renderer, Graphics g, int col, int row, int slot)
	{
		switch(slot)
		{
		case 0: if(kind != 0)renderer.drawMap(g, 0, slotValue(0), col, row); break;
		case 1: if(power != 0)renderer.drawMap(g, 0, slotValue(1), col, row); break;
		case 2: if(charges != 0 && isNotPowered())renderer.drawMap(g, this.getLevel(), slotValue(2), 
				col, row); break;
		}
	}
	
	public int slotValue(int index)
	{
		switch(index)
		{
		case 0: return toUnsigned(kind) - 1;
		case 1: return toUnsigned(power) - 1;
		default: return toUnsigned(charges) - 1;
		}
	}

	public int getLevel(){ return toUnsigned(flags) >> 4; }
	
	public boolean isKindSet(){ return (flags & FLAG_BIT_4) != 4; }

	public boolean isNotPowered(){ return (flags & FLAG_BIT_2) != 2; }

	public boolean isFlagBit1(){ return (flags & FLAG_BIT_1_ALT) == 1; }

	public boolean isFlagBit8(){ return (flags & FLAG_BIT_8) == 8; }
		
	public int getIndex(){ return toUnsigned(index); }

	public void readFrom(DataInputStream d) throws IOException
	{ 
		flags = 0;
		kind = d.readByte();
		power = d.readByte();
		charges = d.readByte();
		this.flags = d.readByte();
		this.index = d.readByte();
		if(this.index == 0)addFlag(FLAG_BIT_4);
	}
	
	public byte[] toBytes() throws IOException
	{
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(byteOut);
		out.writeByte(this.flags);
		
		out.flush();
		return byteOut.toByteArray();
 	}
		
	public void fromBytes(byte[] data) throws IOException
	{
		ByteArrayInputStream in = null;
		DataInputStream d = null;
		try
		{
			in = new ByteArrayInputStream(data);
			d = new DataInputStream(in);
			flags = d.readByte();
		}
		finally
		{
			in = null;
			d = null;
		}
	}
	
	public void addFlag(byte flag){ flags |= flag; }
	
	private int toUnsigned(byte x){ return x < 0 ? 256 + x : x; }  
}
