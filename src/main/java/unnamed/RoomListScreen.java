/*
 * Lists chat places for the current mode: cities, buildings, floors, rooms, favorites or top
 * rooms. Navigation state lives in static fields shared by all instances: selectedRoom, parentId,
 * previousParentId, viewMode and focusRoomId. showRooms stores the mode, sets the background
 * color, commands and title, and builds one row per entry. commandAction copies the chosen entry
 * into selectedRoom before forwarding the command to the midlet. The static helpers add the common
 * menu commands to other screens as well.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import dramero.DrameRoMidlet;

public class RoomListScreen extends ChatScreen implements MapView, CommandListener, Describable {
   /**
    * One element per list row; in mode 3 index 0 holds null for the building hall.
    */
   private Vector entries;
   public static MessageRecord selectedRoom;
   public static int parentId;
   public static int viewMode;
   /**
    * Id of the room to preselect when a list is built.
    */
   public static int focusRoomId;
   public static int previousParentId;
   public static boolean autoSelect = true;
   /**
    * Offset of the first shown room within the full result set.
    */
   public int startIndex;

   public String getDescription() {
      // Mode 1 describes cities and mode 2 buildings; every other mode, including 3, 4 and the
      // negative modes, gets the private-rooms text.
      if(viewMode == 1) {
         return "Список городов. Здесь Вы можете выбрать для посещения любой город из предложенных. Также из меню Вы можете прописаться в выбранном городе. Можно перейти к карте страны вместо списка городов.";
      } else if(viewMode == 2) {
         return "Список зданий. Вы можете просматривать список имеющихся в здании комнат. Название здания определяет круг тем для общения в его комнатах.";
      } else {
         return "Список частных комнат. Здесь Вы можете выбрать заинтересовавшую Вас комнату и войти в чат этой комнаты. Также можно добавить выбранную комнату в избранное.";
      }
   }

   public static void addScreenCommands(Displayable screen) {
      // Only the main menu receives the full set of navigation commands.
      if(screen instanceof MainMenu) {
         screen.addCommand(DrameRoMidlet.enemies);
         screen.addCommand(DrameRoMidlet.friends);
         screen.addCommand(DrameRoMidlet.meetings);
         screen.addCommand(DrameRoMidlet.searchRooms);
         screen.addCommand(DrameRoMidlet.favorites);
         screen.addCommand(DrameRoMidlet.personalData);
         screen.addCommand(DrameRoMidlet.topBoys);
         screen.addCommand(DrameRoMidlet.topGirls);
         screen.addCommand(DrameRoMidlet.topRooms);
         screen.addCommand(DrameRoMidlet.topChats);
         screen.addCommand(DrameRoMidlet.news);
         screen.addCommand(DrameRoMidlet.letters);
         screen.addCommand(DrameRoMidlet.exit);
      }

      if(screen instanceof MainMenu || screen instanceof InfoForm) {
         screen.addCommand(DrameRoMidlet.letters);
         // The main menu gets whoOnline and an info form gets whoOnlineAlt.
         screen.addCommand(screen instanceof MainMenu?DrameRoMidlet.whoOnline:DrameRoMidlet.whoOnlineAlt);
         screen.addCommand(DrameRoMidlet.searchPeople);
      }

      screen.addCommand(DrameRoMidlet.letterToAdmin);
      screen.addCommand(DrameRoMidlet.backAlt);
      // Player screens and info forms get no myRoom command.
      if(!(screen instanceof PlayerScreen) && !(screen instanceof InfoForm)) {
         screen.addCommand(DrameRoMidlet.myRoom);
      }

   }

   public static void setupScreen(DrameRoMidlet midlet, Displayable screen, boolean initial) {
      // Commands are added in this order, then the midlet becomes the listener.
      screen.addCommand(DrameRoMidlet.toStart);
      addScreenCommands(screen);
      screen.addCommand(DrameRoMidlet.select);
      screen.setCommandListener(midlet);
   }

   public RoomListScreen(DrameRoMidlet midlet) {
      super(midlet, "Разделы чата", 3);
      this.icons = DrameRoMidlet.userIconSmall;
      setupScreen(midlet, this, true);
      // Replaces the midlet listener set by setupScreen, so commands pass through this class's
      // commandAction first.
      this.setCommandListener(this);
   }

   public static void applyModeColor(CanvasScreen screen) {
      // Modes 1 and 2 share one color, while 3, -1 and -2 each have their own; any other mode (4,
      // -3) keeps the current background.
      if(viewMode == 1) {
         screen.backgroundColor = 8956450;
      } else if(viewMode == 3) {
         screen.backgroundColor = 16446534;
      } else if(viewMode == -1) {
         screen.backgroundColor = 16341740;
      } else if(viewMode == 2) {
         screen.backgroundColor = 8956450;
      } else if(viewMode == -2) {
         screen.backgroundColor = 3579391;
      }

   }

   public void showRooms(int from, int total, Vector rooms, int newParentId, int mode, Displayable returnTo) {
      this.startIndex = from;
      if(returnTo != null) {
         this.returnScreen = returnTo;
      }

      if(from != 0) {
         this.addCommand(DrameRoMidlet.prevPage20);
      }

      // Next page is offered only when rooms remain past this page, e.g. from=0, 20 rooms, total
      // 35 gives 20 < 35.
      if(from + rooms.size() < total) {
         this.addCommand(DrameRoMidlet.nextPage20);
      }

      if(mode == 1) {
         this.addCommand(DrameRoMidlet.subscribe);
         // The becomeStranger command needs a city already set in the user's state.
         if(this.midlet.controller.state.city != null) {
            this.addCommand(DrameRoMidlet.becomeStranger);
         }
      }

      // The map command is added only for modes 1 and 2.
      if(mode != 3 && mode != 4 && mode > 0) {
         this.addCommand(DrameRoMidlet.map);
      }

      if(mode == -2) {
         this.removeCommand(DrameRoMidlet.favorites);
      }

      // Modes 1, 2 and 4 show plain rows with no icons; mode 3 and the negative modes keep the
      // user icons for owner avatars.
      if(mode != 3 && mode >= 0) {
         this.icons = null;
      }

      // The previous parent id is saved before the new one is stored.
      previousParentId = parentId;
      viewMode = mode;
      applyModeColor(this);
      if(mode == 1) {
         this.setTitle("Города");
         this.removeCommand(DrameRoMidlet.backAlt);
      } else if(mode == 2) {
         this.setTitle("Здания");
         this.addCommand(DrameRoMidlet.toCitiesAlt);
      } else if(mode == 4) {
         this.setTitle("Этажи");
         this.addCommand(DrameRoMidlet.toCity);
      } else {
         if(mode == 3) {
            if(rooms.size() != 0) {
               // The title takes its prefix from the first room, e.g. from=0, 20 rooms, total 35
               // gives prefix + "Комнаты (0-20)(35)".
               this.setTitle(((MessageRecord)rooms.elementAt(0)).prefix + "Комнаты" + " (" + from + "-" + (from + rooms.size()) + ")(" + total + ")");
            } else {
               this.setTitle("Комнаты");
            }

            this.addCommand(DrameRoMidlet.addFavorite);
         } else if(mode == -1) {
            this.setTitle("Комнаты");
            this.addCommand(DrameRoMidlet.addFavorite);
         } else if(mode == -2) {
            this.setTitle("Избранное");
            this.addCommand(DrameRoMidlet.removeFavorite);
            this.removeCommand(DrameRoMidlet.favorites);
            this.removeCommand(DrameRoMidlet.addFavorite);
         } else if(mode == -3) {
            this.setTitle("TOP комнат");
            this.addCommand(DrameRoMidlet.addFavorite);
         }

         if(mode == 3) {
            this.addCommand(DrameRoMidlet.toCity);
         }
      }

      // parentId is stored only after the commands and title are set and previousParentId has been
      // saved.
      parentId = newParentId;
      this.clearMessages();
      this.entries = new Vector();
      int index = 0;
      if(mode == 3) {
         // a null entry stands for the building hall at the top of the list
         this.entries.insertElementAt(null, 0);
         ++index;
      }

      MessageRecord room;
      Enumeration elements;
      // Floor rows are plain titles; the first floor is selected and becomes selectedRoom, then a
      // floor whose id matches focusRoomId replaces it.
      if(mode == 4) {
         elements = rooms.elements();

         while(elements.hasMoreElements()) {
            room = (MessageRecord)elements.nextElement();
            this.entries.addElement(room);
            if(index == 0 || room.id == focusRoomId) {
               selectedRoom = room;
               this.setSelectedIndex(index, true);
            }

            this.addMessage(room.title, -1);
            ++index;
         }
      } else {
         // Rooms are appended after the optional hall placeholder, so the row positions match
         // positions in entries.
         elements = rooms.elements();

         while(elements.hasMoreElements()) {
            this.entries.addElement(elements.nextElement());
         }

         elements = this.entries.elements();

         while(elements.hasMoreElements()) {
            room = (MessageRecord)elements.nextElement();
            // In mode 3, index starts at 1, so the hall row is not selected by default; in other
            // modes the first room is selected.
            if(index == 0) {
               selectedRoom = room;
               this.setSelectedIndex(index, true);
            }

            // The hall row does not advance index, because the pre-increment already counted it.
            if(room == null) {
               this.addMessage("Холл здания", -1);
            } else {
               if(mode != 3 && mode >= 0) {
                  if(mode == 4) {
                     this.addMessage("Этаж " + room.title, -1);
                  } else {
                     this.addMessage(room.prefix + room.title, -1);
                  }
               } else {
                  // Room rows show owner nickname, people count and title, with the owner's avatar
                  // as icon.
                  String line = room.owner.nickname + "(" + room.peopleCount + ")" + " | " + room.title;
                  if(mode == -3) {
                     // The top list numbers rows from 1, so index 0 becomes "1.".
                     line = index + 1 + "." + line;
                  }

                  this.addMessage(line, room.owner.avatar);
               }

               if(room.id == focusRoomId) {
                  this.setSelectedIndex(index, true);
                  selectedRoom = room;
               }

               ++index;
            }
         }
      }

      super.open();
   }

   public void commandAction(Command command, Displayable displayable) {
      // The entries vector has one element per list row, including the hall placeholder; an empty
      // list leaves selectedRoom as it was.
      if(this.getSelectedIndex() < this.entries.size())
         selectedRoom = (MessageRecord)this.entries.elementAt(this.getSelectedIndex());
      // Every command, including this screen's own, is then handled by the midlet.
      this.midlet.commandAction(command, displayable);
   }
}
