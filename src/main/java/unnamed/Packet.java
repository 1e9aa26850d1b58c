/*
 * Encodes and decodes protocol messages on a data stream. read and write handle the type byte and
 * call readValue or writeValue, which dispatch on the tag and recurse into Vectors, so any nesting
 * of the supported types survives a round trip. Numbers use the big-endian layout of DataInput and
 * DataOutput, and strings use modified UTF-8 with a 2-byte length.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * One message of the server protocol: a type byte and one value. A value is null, a Boolean, Byte,
 * Short, Integer, Long, String, byte[] or a Vector of values, written as a tag byte and its data.
 */
public class Packet
{
    /**
     * These are the tag bytes on the wire; reading and writing must agree on every one of these
     * numbers.
     */
    private static final byte TAG_NULL = 0;
    private static final byte TAG_BOOLEAN = 1;
    private static final byte TAG_BYTE = 2;
    private static final byte TAG_SHORT = 3;
    private static final byte TAG_INT = 4;
    private static final byte TAG_LONG = 5;
    private static final byte TAG_STRING = 6;
    private static final byte TAG_BYTES = 7;
    private static final byte TAG_VECTOR = 8;

    public byte type;
    public Object value;

    public Packet( byte type )
    {
        this( type, null );
    }

    public Packet( byte type, Object value )
    {
        this.type = type;
        this.value = value;
    }

    /**
     * Blocks until the whole packet has arrived; a stream that ends early raises EOFException.
     */
    public static Packet read( DataInputStream in ) throws IOException
    {
        byte type = in.readByte();
        return new Packet( type, readValue( in ) );
    }

    public static void write( Packet packet, DataOutputStream out ) throws IOException
    {
        out.writeByte( packet.type );
        writeValue( packet.value, out );
    }

    private static Object readValue( DataInputStream in ) throws IOException
    {
        byte tag = in.readByte();
        switch ( tag )
        {
            case TAG_NULL:
                return null;
            case TAG_BOOLEAN:
                return new Boolean( in.readBoolean() );
            case TAG_BYTE:
                return new Byte( in.readByte() );
            case TAG_SHORT:
                return new Short( in.readShort() );
            case TAG_INT:
                return new Integer( in.readInt() );
            case TAG_LONG:
                return new Long( in.readLong() );
            case TAG_STRING:
                // readUTF reads a 2-byte length, then that many modified UTF-8 bytes.
                return in.readUTF();
            case TAG_BYTES:
                // A 4-byte length comes before the bytes, and readFully blocks until all of them
                // arrive.
                byte[] data = new byte[in.readInt()];
                in.readFully( data );
                return data;
            case TAG_VECTOR:
                // Each element carries its own tag, so a Vector may mix types and nest. For
                // example, [5, "a"] is 08, the count 00 00 00 02, then 04 00 00 00 05, then 06 00
                // 01 61.
                int count = in.readInt();
                Vector v = new Vector( count );
                for ( int i = 0; i < count; i++ )
                    v.addElement( readValue( in ) );
                return v;
            default:
                throw new IOException( "bad tag " + tag );
        }
    }

    private static void writeValue( Object value, DataOutputStream out ) throws IOException
    {
        // The instanceof chain picks the tag. A packet of type 6 holding the String "ab" is
        // written as 06 06 00 02 61 62.
        if ( value == null )
            out.writeByte( TAG_NULL );
        else if ( value instanceof Boolean )
        {
            out.writeByte( TAG_BOOLEAN );
            out.writeBoolean( ( (Boolean) value ).booleanValue() );
        }
        else if ( value instanceof Byte )
        {
            out.writeByte( TAG_BYTE );
            out.writeByte( ( (Byte) value ).byteValue() );
        }
        else if ( value instanceof Short )
        {
            out.writeByte( TAG_SHORT );
            out.writeShort( ( (Short) value ).shortValue() );
        }
        else if ( value instanceof Integer )
        {
            out.writeByte( TAG_INT );
            out.writeInt( ( (Integer) value ).intValue() );
        }
        else if ( value instanceof Long )
        {
            out.writeByte( TAG_LONG );
            out.writeLong( ( (Long) value ).longValue() );
        }
        else if ( value instanceof String )
        {
            out.writeByte( TAG_STRING );
            // writeUTF throws UTFDataFormatException when the encoded string is longer than 65535
            // bytes.
            out.writeUTF( (String) value );
        }
        else if ( value instanceof byte[] )
        {
            byte[] data = (byte[]) value;
            out.writeByte( TAG_BYTES );
            out.writeInt( data.length );
            out.write( data );
        }
        else if ( value instanceof Vector )
        {
            // If a nested element has an unsupported type, the bytes already written for the
            // enclosing Vector stay in the stream.
            Vector v = (Vector) value;
            out.writeByte( TAG_VECTOR );
            out.writeInt( v.size() );
            for ( int i = 0; i < v.size(); i++ )
                writeValue( v.elementAt( i ), out );
        }
        else
            throw new IOException( "cannot write " + value.getClass().getName() );
    }
}
