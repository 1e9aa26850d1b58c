/*
 * Shows the command labels as selectable rows on a chat-style screen. Choosing one returns to the
 * calling screen and passes that command to the calling screen's listener. show must run before
 * selection, since it sets the return screen and rebuilds one row per command.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import dramero.DrameRoMidlet;

public class CommandMenu extends ChatScreen implements CommandListener
{
  public Displayable parentScreen;
  public Vector commands;

  public void commandAction(Command c, Displayable d)
  {
    if (c == DrameRoMidlet.backAlt)
      midlet.showScreen(parentScreen);
    else if (c == DrameRoMidlet.select)
    {
      // The parent is shown before dispatch, so any screen change the listener makes comes last;
      // parentScreen must be a ListScreen here.
      midlet.showScreen(parentScreen);
      // execute given command
      ((ListScreen)parentScreen).commandListener.commandAction(getSelectedCommand(), parentScreen);
    }
  }

  public CommandMenu(DrameRoMidlet midlet, Vector commands)
  {
    super(midlet, "Меню", 3);
    removeCommand(DrameRoMidlet.menu);
    setCommandListener(this);
    this.commands = commands;
  }

  public void show(Displayable returnScreen)
  {
    this.parentScreen = returnScreen;
    // update screen contents
    clearMessages();
    Command c;
    for (Enumeration e = commands.elements(); e.hasMoreElements(); )
    { 
      c = (Command)e.nextElement();
      addMessage(c.getLabel(), -1);
    }
    // update/recreate screen commands
    super.addCommand(DrameRoMidlet.select);
    super.addCommand(DrameRoMidlet.backAlt);
    
    super.open();
  }
  
  public Command getSelectedCommand()
  {
    // A row index equals the vector index because show adds rows in vector order.
    return (Command)commands.elementAt(getSelectedIndex());
  }
}
