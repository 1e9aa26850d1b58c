/*
 * Shows the posts of one forum thread as a scrolling chat-style list. showThread sets the title
 * and the paging and reply commands, clears the list and passes each post to appendLines.
 * appendLines word-wraps text to the usable width and inserts the lines one by one, capping the
 * list at 100 entries.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import dramero.DrameRoMidlet;

public class ForumThreadScreen extends ChatScreen {
   public ForumPost currentPost;

   public ForumThreadScreen(DrameRoMidlet midlet) {
      super(midlet, "Сообщения в форуме", 0);
   }

   /**
    * Formats a stored message as its nickname, a line break and the given text, using the
    * message's avatar as the icon flags.
    */
   public void appendMessage(StoredMessage message, String text) {
      this.appendLines(message.avatar, message.nickname + "\n" + text);
   }

   public void appendLines(int flags, String text) {
      // The wrap width is the screen width minus a 12-pixel margin and the scrollbar tile width.
      Vector lines = TextWrapper.wrapText(text, this.midlet.lineMeasurer, this.width - 12 - this.scrollbar.tileWidth, false);

      // lines are inserted from last to first, keeping at most 100 entries
      for(int line = lines.size() - 1; line >= 0; --line) {
         // A full list drops its last element before each insert, so the count stays at 100
         // however long the text is.
         if(this.messages.size() == 100) {
            this.messages.removeElementAt(this.messages.size() - 1);
         }

         // Only the first wrapped line carries the icon flags; continuation lines get -1.
         this.insertMessage((String)lines.elementAt(line), line == 0?flags:-1, true);
         // A nonzero cursor moves forward by one for each inserted line, while a cursor at 0 stays
         // put.
         if(this.cursor != 0) {
            ++this.cursor;
         }
      }

      this.redrawBackground = true;
   }

   public void showThread(Displayable previous, ForumPost post, Vector posts, Place place, String filter, int from, int total) {
      this.currentPost = post;
      this.previousScreen = previous;
      this.autoScroll = false;
      // With a filter the title is generic; otherwise it shows the post text, the shown range and
      // the total, e.g. from=20, 20 posts, total 45 gives "(20-40)45".
      if(filter != null) {
         this.setTitle(place.prefix + place.title + " | Сообщения");
      } else {
         this.setTitle(place.prefix + place.title + " | " + post.text + "(" + from + "-" + (from + posts.size()) + ")" + total);
      }

      Enumeration elements = posts.elements();
      this.addCommand(DrameRoMidlet.backAlt);
      if(place.isOpen) {
         this.addCommand(DrameRoMidlet.replyTopic);
      }

      this.icons = DrameRoMidlet.userIconSmall;
      // Both paging commands are removed first, so only the ones that apply to this page are added
      // back: with from=20, 20 posts and total 45, previous is added (20 > 0) and next is added
      // (40 < 45).
      this.removeCommand(DrameRoMidlet.nextPage20);
      this.removeCommand(DrameRoMidlet.prevPage20);
      if(from > 0) {
         this.addCommand(DrameRoMidlet.prevPage20);
      }

      if(from + posts.size() < total) {
         this.addCommand(DrameRoMidlet.nextPage20);
      }

      // The list is cleared before the posts are appended, so a new page replaces the old one.
      this.clearMessages();

      while(elements.hasMoreElements()) {
         ForumPost item = (ForumPost)elements.nextElement();
         // Each post header is the author's nickname and the post status, with the post text on
         // the following lines.
         this.appendLines(item.author.avatar, item.author.nickname + " - " + item.status + "\n" + item.text);
      }

      this.setCommandListener(this.midlet);
      super.open();
   }
}
