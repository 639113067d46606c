/*
 * Contract for objects that stream their fields or convert to and from byte records.
 */
package Quest2;

import java.io.DataInputStream;
import java.io.IOException;

interface Storable
{
   public void readFrom(DataInputStream dis) throws IOException;
   public byte[] serialize() throws IOException;
   public void deserialize(byte[] str) throws IOException;
}
