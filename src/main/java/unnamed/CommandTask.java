/*
 * Runs a command handler off the calling thread: start spawns a new Thread on this object, and run
 * passes the stored command and displayable to the midlet's handleCommand once.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import dramero.DrameRoMidlet;

public class CommandTask implements Runnable {
    public Command command;
    public DrameRoMidlet midlet;
    public Displayable displayable;
    
    public CommandTask(final DrameRoMidlet midlet, final Command command, final Displayable displayable) {
        this.midlet = midlet;
        this.command = command;
        this.displayable = displayable;
    }
    
    @Override
    public void run() {
        this.midlet.handleCommand(this.command, this.displayable);
    }
    
    public void start() {
        new Thread(this).start();
    }
}
