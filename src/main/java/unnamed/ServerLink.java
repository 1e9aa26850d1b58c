/*
 * Keeps one socket connection to the server at PORT and runs two threads on it: a MessageSender
 * that works from the outbox queue and a reader that passes each decoded Packet to the listener.
 * open connects and starts both threads, and send only queues. sendDirect writes at once under a
 * lock on the output stream, and close stops the sender and drops the streams. A read failure on
 * the current connection closes the link and calls onCancel.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import dramero.DrameRoMidlet;

/**
 * The socket to the game server. Packets queued with send are written by a MessageSender, and a
 * reader thread hands every incoming packet to the listener. It can be opened again after close.
 */
public class ServerLink
{
    public static final int PORT = 7777;

    public Vector outbox;
    private ResultListener listener;
    private SocketConnection socket;
    private DataInputStream in;
    private DataOutputStream out;
    private MessageSender sender;
    private boolean connected;

    public ServerLink( ResultListener listener )
    {
        this.listener = listener;
        outbox = new Vector();
    }

    public void open() throws IOException
    {
        socket = (SocketConnection) Connector.open( "socket://" + DrameRoMidlet.serverAddress + ":"
                + PORT );
        in = socket.openDataInputStream();
        out = socket.openDataOutputStream();

        synchronized ( outbox )
        {
            outbox.removeAllElements();
        }

        connected = true;
        sender = new MessageSender( this );
        sender.start();
        // The reader keeps its own stream reference. Once close or a later open replaces in, the
        // loop and the error handler see input != in, so an old reader stops without closing the
        // new connection.
        final DataInputStream input = in;
        new Thread( new Runnable()
        {
            public void run()
            {
                read( input );
            }
        } ).start();
    }

    private void read( DataInputStream input )
    {
        try
        {
            while ( connected && input == in )
            {
                listener.onResult( Packet.read( input ) );
            }
        }
        catch ( Exception e )
        {
            if ( connected && input == in )
            {
                close( true );
                listener.onCancel();
            }
        }
    }

    public void send( Packet packet )
    {
        synchronized ( outbox )
        {
            outbox.addElement( packet );
        }
    }

    public void sendNow( Packet packet, boolean remove ) throws IOException
    {
        sendDirect( packet, true );

        if ( remove )
        {
            synchronized ( outbox )
            {
                // Vector.removeElement uses equals, which Packet does not override, so only this
                // same object is taken off the queue.
                outbox.removeElement( packet );
            }
        }
    }

    public void sendDirect( Packet packet, boolean flush ) throws IOException
    {
        // Copied into a local so a concurrent close, which sets out to null, cannot null it
        // mid-write; the lock keeps packets from two threads from interleaving.
        DataOutputStream stream = out;

        if ( stream == null )
        {
            throw new IOException( "not connected" );
        }

        synchronized ( stream )
        {
            Packet.write( packet, stream );

            if ( flush )
            {
                stream.flush();
            }
        }
    }

    public void sendRaw( String text, int command ) throws IOException
    {
        // The command is cast to a byte, so only its low 8 bits are sent; for example, 300 goes
        // out as 44.
        sendDirect( new Packet( (byte) command, text ), true );
    }

    public void setConnected( boolean connected )
    {
        this.connected = connected;

        if ( !connected && sender != null )
        {
            sender.stop();
        }
    }

    public void close( boolean clear )
    {
        setConnected( false );

        try
        {
            if ( in != null )
            {
                in.close();
            }
        }
        catch ( IOException e )
        {
        }

        try
        {
            if ( out != null )
            {
                out.close();
            }
        }
        catch ( IOException e )
        {
        }

        try
        {
            if ( socket != null )
            {
                socket.close();
            }
        }
        catch ( IOException e )
        {
        }

        in = null;
        out = null;
        socket = null;

        // close(false) leaves queued packets in outbox, but open empties it again before starting
        // the sender.
        if ( clear )
        {
            synchronized ( outbox )
            {
                outbox.removeAllElements();
            }
        }
    }
}
