/*
 * Sends queued packets from a background thread. Every 100 ms the loop copies the references in
 * the connection's outbox into a local Vector while holding the outbox lock, then calls sendNow
 * for each copy once the lock is released. start sets the volatile running flag before the thread
 * begins. stop only clears it, so the loop ends after the current sleep or packet.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public class MessageSender implements Runnable {
    public ServerLink connection;
    public volatile boolean running;
    public Thread thread;
    
    public MessageSender(final ServerLink connection) {
        this.connection = connection;
    }
    
    public void start() {
        this.running = true;
        this.thread = new Thread(this);
        this.thread.start();
    }
    
    public void stop() {
        this.running = false;
    }
    
    @Override
    public void run() {
        System.out.println("sender start");
        Enumeration elements = null;
        try {
            while (this.running) {
                // An interrupt here leaves the whole loop through the outer catch, while any other
                // exception in one pass is swallowed and polling goes on.
                Thread.sleep(100L);
                try {
                    int size = 0;
                    final Vector vector = new Vector();
                    synchronized (this.connection.outbox) {
                    	size = this.connection.outbox.size();
                    	 if (size != 0) {
                             final Enumeration outboxElements = this.connection.outbox.elements();
                             while (outboxElements.hasMoreElements()) {
                                 vector.addElement(outboxElements.nextElement());
                             }
                             elements = vector.elements();
                         }
                    }
                    if (size != 0) {
                        while (elements.hasMoreElements()) {
                            Packet packetToSend = (Packet)elements.nextElement();
                            // Checked around each send so that stop takes effect between packets
                            // of one batch.
                            if (!this.running) {
                                break;
                            }
                            this.connection.sendNow(packetToSend, true);
                            if (!this.running) {
                                break;
                            }
                        }
                    }
                }
                catch (Exception e) {}
            }
        }
        catch (InterruptedException e) {}
    }
}
