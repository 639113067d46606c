/*
 * Holds one map cell's drawing and state bytes: 1-based frame numbers for the ground, overlay and
 * object layers, a flags byte and an object id. The low bits of flags hold the masks below, and
 * the high nibble holds the object's tile type passed to drawTile. readFrom loads all five bytes,
 * while toBytes and fromBytes save and restore only the flags.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

class UnitState 
{
  byte flags, groundFrame = 0, overlayFrame = 0, objectFrame = 0, objectId;

	public static final byte FLAG_INACTIVE = 4, FLAG_OBJECT_HIDDEN = 2, 
													 FLAG_EXPLORED = 1, FLAG_WALKABLE = 8;
	UnitState()
	{ flags = 0; }
	
	public void reset(){ flags = 0; }
	public void drawLayer(Renderer renderer, Graphics g, int col, int row, int layer)
	{
		switch(layer)
		{
		// A frame byte of 0 means the layer is empty. Ground and overlay always use map type 0,
		// and the object layer also needs the hidden bit clear.
		case 0: if(groundFrame != 0)renderer.drawTile(g, 0, frameOf(0), col, row); break;
		case 1: if(overlayFrame != 0)renderer.drawTile(g, 0, frameOf(1), col, row); break;
		case 2: if(objectFrame != 0 && isObjectShown())renderer.drawTile(g, this.getObjectType(), frameOf(2), 
				col, row); break;
		}
	}
	
	public int frameOf(int layer)
	{
		switch(layer)
		{
		// Stored frames are 1-based and unsigned, so byte values 1 to 255 map to frames 0 to 254;
		// for example, -1 reads as 255 and gives frame 254.
		case 0: return toUnsigned(groundFrame) - 1;
		case 1: return toUnsigned(overlayFrame) - 1;
		default: return toUnsigned(objectFrame) - 1;
		}
	}

	/**
	 * Converting to unsigned first keeps a set top bit positive: flags -96 (0xA0) become 160,
	 * giving type 10, where a signed shift would give a negative type.
	 */
	public int getObjectType(){ return toUnsigned(flags) >> 4; }
	
	public boolean isActive(){ return (flags & FLAG_INACTIVE) != FLAG_INACTIVE; }

	public boolean isObjectShown(){ return (flags & FLAG_OBJECT_HIDDEN) != FLAG_OBJECT_HIDDEN; }

	public boolean isExplored(){ return (flags & FLAG_EXPLORED) == FLAG_EXPLORED; }

	public boolean isWalkable(){ return (flags & FLAG_WALKABLE) == FLAG_WALKABLE; }
		
	public int getObjectId(){ return toUnsigned(objectId); }

	public void readFrom(DataInputStream d) throws IOException
	{ 
		flags = 0;
		groundFrame = d.readByte();
		overlayFrame = d.readByte();
		objectFrame = d.readByte();
		this.flags = d.readByte();
		this.objectId = d.readByte();
		// An object id of 0 forces the inactive bit on, whatever the stored flags said.
		if(this.objectId == 0)addFlag(FLAG_INACTIVE);
	}
	
	public byte[] toBytes() throws IOException
	{
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(byteOut);
		// Only flags are written, so a round trip through fromBytes keeps the frames and object id
		// already loaded by readFrom.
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
	
	/**
	 * For example, -1 maps to 255 and 5 stays 5.
	 */
	private int toUnsigned(byte x){ return x < 0 ? 256 + x : x; }  
}
