/*
 * Lists the user's letters and handles reading, replying to, deleting and opening the sender of
 * the selected one. fillList rebuilds the rows from the letters vector, keeping the same letter
 * selected by id. While the list is visible, onUpdate reloads the letters from controller state
 * every 10 seconds. The list also acts as command listener for the text views it opens, so answer
 * and quote commands issued there act on the letter still selected in the list.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import dramero.DrameRoMidlet;

/**
 * Mailbox list; each row shows an unread mark, the sender's nickname and the entry's count, and
 * commands from this screen and from views it opens come back here.
 */
public class MailboxScreen extends ChatScreen implements CommandListener, Describable {
   /**
    * Rows are added in the same order as these elements, so the list's selected index is used
    * directly as an index into this vector.
    */
   public Vector letters;
   /**
    * Target of the back command, and the screen the empty-mailbox notice returns to.
    */
   public Displayable backScreen;
   /**
    * Set to 0 while hidden, so the first update after the list is shown again sees a gap over 10
    * seconds and reloads at once.
    */
   public long lastRefreshTime;
   /**
    * Sender of the letter being answered, stored before the editor opens.
    */
   public StoredMessage replyTarget;

   public String getDescription() {
      return "Ваш почтовый ящик. В нем находятся присланные Вам письма. Выберите сообщение, чтобы прочесть его.";
   }

   public MailboxScreen(DrameRoMidlet midlet) {
      super(midlet, "Письма", 3);
      this.icons = DrameRoMidlet.userIconSmall;
      this.addCommand(DrameRoMidlet.backAlt);
      this.addCommand(DrameRoMidlet.profile);
      this.addCommand(DrameRoMidlet.read);
      this.addCommand(DrameRoMidlet.delete);
      this.addCommand(DrameRoMidlet.deleteAll);
      this.addCommand(DrameRoMidlet.backAlt);
      this.addCommand(DrameRoMidlet.answer);
      this.addCommand(DrameRoMidlet.withQuote);
   }

   public void show(Vector entries, Displayable previous, boolean open) {
      this.letters = entries;
      this.backScreen = previous;
      this.lastRefreshTime = System.currentTimeMillis();
      this.fillList(open);
   }

   public void onUpdate() {
      if(!this.isShown()) {
         this.lastRefreshTime = 0L;
      } else if(System.currentTimeMillis() - this.lastRefreshTime > 10000L) {
         // reload the mailbox every 10 seconds while visible
         this.lastRefreshTime = System.currentTimeMillis();
         // Reloads from the user's letters (state.letters) rather than the vector passed to show.
         this.letters = this.midlet.controller.state.letters;
         this.fillList(false);
         this.redrawBackground = true;
      }

      super.onUpdate();
   }

   public void fillList(boolean open) {
      // When there are no letters, only the notice screen opens; the current rows and selection
      // are left unchanged.
      if(this.letters.size() == 0) {
         (new ListScreen(this.midlet)).open("Внимание", "Вам нет личных сообщений.\nПопросите кого-нибудь прислать Вам личное сообщение ;)", 2, null, this.backScreen);
      } else {
         int selectedIndex = this.getSelectedIndex();
         // The selected letter is captured before the rows are cleared, and only when the old
         // index still falls inside the vector.
         MailEntry selected = selectedIndex < this.letters.size() ? this.getSelectedEntry() : null;
         this.clearMessages();
         Enumeration elements = this.letters.elements();
         int index = 0;

         while(elements.hasMoreElements()) {
            MailEntry entry = (MailEntry)elements.nextElement();
            this.addMessage((entry.opened?"":"*") + entry.sender.nickname + " [" + entry.count + "]", entry.sender.avatar);
            // The previously selected letter is found again by id, even if its position has
            // changed.
            if(selected != null && entry.id == selected.id) {
               selectedIndex = index;
            }

            ++index;
         }

         // If that letter is gone, the old index is kept and stepped back one when it now runs
         // past the end: deleting the last of 3 letters at index 2 leaves 2 rows, so the selection
         // moves to index 1.
         if(selectedIndex >= this.messageCount()) {
            --selectedIndex;
         }

         if(selectedIndex >= 0) {
            this.setSelectedIndex(selectedIndex, true);
         }

         // Only an opening call shows the screen and takes over as listener; refreshes redraw it
         // in place.
         if(open) {
            super.open();
            this.setCommandListener(this);
         }
      }

   }

   public void commandAction(Command command, Displayable displayable) {
      if(command == DrameRoMidlet.backAlt) {
         // Back pressed in a view opened from here returns to this list; back pressed in the list
         // itself goes to backScreen.
         this.midlet.showScreen(displayable != this?this:this.backScreen);
      } else if(displayable instanceof Alert) {
         this.midlet.showScreen(this);
      } else {
         String quoted;
         if(command == DrameRoMidlet.withQuote) {
            this.replyTarget = this.getSelectedEntry().sender;
            MessageEditor editor = new MessageEditor(this.midlet, false);
            MailEntry entry = this.getSelectedEntry();
            // Letters whose text starts with "Present: " are quoted with an empty body.
            if(entry.text.startsWith("Present: ")) {
               quoted = "";
            } else {
               quoted = entry.text;
            }

            // The quote is the sender's nickname after ">", the quoted text, then the user's own
            // nickname after ">" to start the reply.
            editor.openWith(this, ">" + entry.sender.nickname + "\n" + quoted + "\n>" + this.midlet.controller.state.nickname + "\n");
         } else if(command == DrameRoMidlet.answer) {
            this.replyTarget = this.getSelectedEntry().sender;
            MessageEditor editor = new MessageEditor(this.midlet, false);
            this.getSelectedEntry();
            editor.openWith(this, "");
         } else if(command == DrameRoMidlet.profile) {
            this.midlet.openPlayer(this.getSelectedEntry().sender, this);
         } else if(command == DrameRoMidlet.read || command == DrameRoMidlet.select || command == List.SELECT_COMMAND) {
            MailEntry entry = (MailEntry)this.letters.elementAt(this.getSelectedIndex());
            // A letter with the gift prefix is marked read and handed to the midlet as viewGift
            // instead of being shown as text.
            if(entry.text.startsWith("Present: ")) {
               entry.opened = true;
               this.fillList(false);
               this.midlet.controller.markRead(entry.id);
               this.midlet.commandAction(DrameRoMidlet.viewGift, this);
            } else {
               ListScreen view = new ListScreen(this.midlet);
               // The view carries answer and quote commands with this screen as listener, so those
               // commands return here and use the same selected letter.
               view.open(entry.sender.nickname + " " + entry.count, entry.text, 1, null, this);
               view.addCommand(DrameRoMidlet.backAlt);
               view.addCommand(DrameRoMidlet.answer);
               view.addCommand(DrameRoMidlet.withQuote);
               view.setCommandListener(this);
               // The letter is flagged opened locally and the list rebuilt, which drops the "*"
               // mark, before the read is reported to the controller.
               entry.opened = true;
               this.fillList(false);
               this.midlet.controller.markRead(entry.id);
            }
         } else if(command == DrameRoMidlet.delete) {
            MailEntry entry = (MailEntry)this.letters.elementAt(this.getSelectedIndex());
            // The letter is removed on the controller and from the local vector; the rebuild then
            // moves the selection as in fillList.
            this.midlet.controller.removeLetter(entry.id, true);
            this.letters.removeElement(entry);
            this.fillList(false);
         } else if(command == DrameRoMidlet.deleteAll) {
            this.midlet.controller.deleteAll();
            this.midlet.showScreen(this.backScreen);
         } else {
            // Commands not handled above go to the midlet with the same arguments.
            this.midlet.commandAction(command, displayable);
         }
      }

   }

   public MailEntry getSelectedEntry() {
      // Assumes the selected index lies inside the letters vector.
      return (MailEntry)this.letters.elementAt(this.getSelectedIndex());
   }
}
