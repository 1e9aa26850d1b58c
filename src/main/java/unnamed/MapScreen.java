package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import dramero.DrameRoMidlet;

public class MapScreen
  extends CanvasScreen
  implements MapView, Describable
{
  public int cursorX, cursorY;
  
  public int offsetX, offsetY;
  
  public Scrollbar horizontalBar, verticalBar;
  
  public Stopwatch animTimer = new Stopwatch(300);
  public int animFrame;
  
  public static SpriteSheet citySprite, buildSprite, cursorSprite;
  
  public int minX, minY, maxX, maxY;
  
  public String getDescription()
  {
    if (RoomListScreen.viewMode == 1) return "Карта страны. Здесь Вы можете перемещаться между доступными городами. Выберите город из предложенных для посещения. Также из меню Вы можете прописаться в выбранном городе. Можно перейти к списку городов вместо карты.";
    
    return "Карта города. Здесь Вы можете перемещаться между городскими зданиями и просматривать имеющиеся в здании комнаты. Выберите здание из имеющихся на карте. Название здания соответствует темам комнат для общения.";
  }

  public boolean isAnimating()
  {
    return true;
  }
  
  public void paintList(Graphics g)
  {
    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(backgroundColor);
    g.fillRect(0, 0, screenWidth, screenHeight);
    // draw city plan objects
    drawObjects(g);
  }
  
  private void drawObjects(Graphics g)
  {
    // draw visible objects only
    int minVisibleX = cursorX - screenWidth/2 - 22;
    int minVisibleY = cursorY - screenHeight/2 - 22;
    int maxVisibleX = cursorX + screenWidth/2 + 22;
    int maxVisibleY = cursorY + screenHeight/2 + 22;
    MessageRecord item;
    for (int i = 0; i < mapItems.size(); i++)
    {
      item = (MessageRecord)mapItems.elementAt(i);
      if (item.mapX > minVisibleX && item.mapX < maxVisibleX
       && item.mapY > minVisibleY && item.mapY < maxVisibleY)
      {
        // Screen position of an item: offset from the cursor, shifted by half the sprite size (32
        // for buildings, 45 by 50 for cities) so the sprite is centred, then moved to the screen
        // centre. The cursor always sits at the screen centre.
        int x = item.mapX - cursorX - (RoomListScreen.viewMode != 1 ? 32 : 45)/2 + screenWidth/2;
        int y = item.mapY - cursorY - (RoomListScreen.viewMode != 1 ? 32 : 50)/2 + screenHeight/2;
        if (RoomListScreen.viewMode == 1) // 'cities'
          citySprite.drawFrame(item.frame, x, y, g);
        else
          buildSprite.drawFrame(item.frame, x, y, g);
      }
    }
    // draw map scrollbars
    horizontalBar.value = cursorX - minX;
    horizontalBar.draw(g, 0, 0, screenWidth, true);
    verticalBar.value = cursorY - minY;
    verticalBar.draw(g, 0, 0, screenHeight, true);
  }

  public void paint(Graphics g)
  {
    super.paint(g);
    // draw animated cursor
    drawAnimatedCursor(g);
  }
  
  public void drawAnimatedCursor(Graphics g)
  {
    animFrame += animTimer.consumeTicks();
    // The cursor blinks between two states: drawn on frame 0 and hidden on frame 1. Several ticks
    // at once still wrap to 0.
    if (animFrame > 1)
      animFrame = 0;
    if (animFrame == 0)
    {
      // draw animated cursor at selected room
      cursorSprite.drawFrame(0, offsetX - 22 + screenWidth/2, offsetY - 22 + screenHeight/2, g);
      // Right corner piece: 7 is the cursor frame width, so its right edge lines up 22 pixels
      // right of centre.
      cursorSprite.drawFrame(1, offsetX + 22 + screenWidth/2 - 7, offsetY - 22 + screenHeight/2, g);
    }
  }

  public void onGameActionPressed(int action)
  {
    // process direction keys
    switch (action)
    {
    case LEFT :
      moveCursor(-1, 0);
      break;
    case RIGHT :
      moveCursor(+1, 0);
      break;
    case UP :
      moveCursor(0, -1);
      break;
    case DOWN :
      moveCursor(0, +1);
      break;
    case FIRE :
      break;
    }
  }
  
  public void moveCursor(int dx, int dy)
  {
    // find closest room in the given direction
    int minDistance = Integer.MAX_VALUE;
    MessageRecord item, newRoom = null;
    for (int i = 0; i < mapItems.size(); i++)
    {
      item = (MessageRecord)mapItems.elementAt(i);
      if (item == RoomListScreen.selectedRoom) continue; // cannot select current room
      int ox = cursorX - item.mapX, oy = cursorY - item.mapY;
      int distance = ox*ox + oy*oy;
      // For horizontal moves only the horizontal gap counts, so a room far above or below can win
      // if it is closest in X; vertical moves use the full squared distance.
      if (dx != 0) distance = ox*ox;
      if (distance < minDistance
        && (dx > 0 && ox < 0 || dx < 0 && ox > 0 || dy > 0 && oy < 0 || dy < 0 && oy > 0)
        )
      {
        minDistance = distance;
        newRoom = item;
      }
    }
    if (newRoom == null) // no room on given side, wrap around to the farthest room on the opposite side
    {
      // Starts below any real squared distance so the first matching room on the opposite side is
      // taken, then the farthest one wins.
      minDistance = -Integer.MAX_VALUE;
      for (int i = 0; i < mapItems.size(); i++)
      {
        item = (MessageRecord)mapItems.elementAt(i);
        if (item == RoomListScreen.selectedRoom) continue; // cannot select current room
        int ox = cursorX - item.mapX, oy = cursorY - item.mapY;
        int distance = ox*ox + oy*oy;
        if (distance > minDistance
           && (dx > 0 && ox > 0 || dx < 0 && ox < 0 || dy > 0 && oy > 0 || dy < 0 && oy < 0)
           )
        {
          minDistance = distance;
          newRoom = item;
        }
      }
    }
    if (newRoom == null) return; // no room to move to
    // animate cursor movement
    RoomListScreen.selectedRoom = newRoom;
    titleMarquee.setText(RoomListScreen.selectedRoom.prefix + RoomListScreen.selectedRoom.title);
    int speed = 3;
    // The move is split into roughly three steps; for a gap of 100 the step is 33, and the last
    // step is clamped onto the target.
    int stepX = (RoomListScreen.selectedRoom.mapX - cursorX) / speed;
    int stepY = (RoomListScreen.selectedRoom.mapY - cursorY) / speed;
    // Integer division gives zero when the gap is under 3, which would loop forever, so the whole
    // gap becomes one step.
    if (stepX == 0) stepX = RoomListScreen.selectedRoom.mapX - cursorX; // distance shorter than one step
    if (stepY == 0) stepY = RoomListScreen.selectedRoom.mapY - cursorY; // distance shorter than one step
    // pause map thread
    paused = true;
    // The cursor overlay is drawn ahead of the map by one step while the map catches up.
    offsetX += stepX;
    offsetY += stepY;
    // Ends only when both coordinates equal the target; each axis snaps to the target when a step
    // would overshoot it.
    while (cursorX != RoomListScreen.selectedRoom.mapX || cursorY != RoomListScreen.selectedRoom.mapY)
    {
      int newCursorX = cursorX + stepX, newCursorY = cursorY + stepY;
      if (cursorX != RoomListScreen.selectedRoom.mapX)
        if (cursorX < RoomListScreen.selectedRoom.mapX && newCursorX > RoomListScreen.selectedRoom.mapX
          || cursorX > RoomListScreen.selectedRoom.mapX && newCursorX < RoomListScreen.selectedRoom.mapX)
          cursorX = RoomListScreen.selectedRoom.mapX;
        else cursorX = newCursorX;
      if (cursorY != RoomListScreen.selectedRoom.mapY)
        if (cursorY < RoomListScreen.selectedRoom.mapY && newCursorY > RoomListScreen.selectedRoom.mapY
          || cursorY > RoomListScreen.selectedRoom.mapY && newCursorY < RoomListScreen.selectedRoom.mapY)
          cursorY = RoomListScreen.selectedRoom.mapY;
        else cursorY = newCursorY;
      // Once the remaining X gap is under a step the cursor overlay returns to the centre; only X
      // is checked.
      if (Math.abs(RoomListScreen.selectedRoom.mapX - cursorX) < Math.abs(stepX))
      { offsetX = 0; offsetY = 0; } // drop cursor to centre
      // Drawing into the back buffer under its lock keeps the paint thread from showing a
      // half-drawn frame.
      synchronized (backBuffer)
      {
        drawingToBuffer = true;
        paintList(backGraphics);
        drawingToBuffer = false;
      }
      repaint();
      serviceRepaints();
      // About 100 ms per frame, so a move takes roughly three to four frames.
      try { Thread.sleep(100); } catch (Exception ex) {}
    }
    // Sets the exact target again after the loop.
    cursorX = RoomListScreen.selectedRoom.mapX;
    cursorY = RoomListScreen.selectedRoom.mapY;
    // unpause map thread
    paused = false;
    // The map was drawn outside the normal cycle, so the whole background is redrawn once.
    redrawBackground = true;
  }

  private Vector mapItems; // map objects shown on this screen
  public MapScreen(DrameRoMidlet midlet)
  {
    super(midlet);
    // initialize timer
    animTimer.reset();
    // initialize colors
    RoomListScreen.setupScreen(midlet, this, false);
    // create scrollbars for city map
    horizontalBar = new Scrollbar(true);
    verticalBar = new Scrollbar(false);
    // create commands
    addCommand(DrameRoMidlet.toRoomsList);
  }
  
  /**
   * The sheets are static and shared by all map screens, so each image is loaded only once.
   */
  public void loadSprites()
  {
    if (citySprite == null)
      citySprite = new SpriteSheet("/city.png", 45, 45, 4);
    if (buildSprite == null)
      buildSprite = new SpriteSheet("/build.png", 32, 32, 6);
    if (cursorSprite == null)
      cursorSprite = new SpriteSheet("/cursor.png", 7, 7, 2);
  }
  
  /**
   * The mode decides which commands are added. Mode 1 is the cities map, which also selects the
   * city sprites in drawing and the cities text in getDescription.
   */
  public void showMap(Vector items, int parentId, int mode)
  {
    RoomListScreen.applyModeColor(this);
    // load sprites
    loadSprites();
    // create map commands
    if (mode == 1) // cities map commands
    {
      addCommand(DrameRoMidlet.subscribe);
      if (midlet.controller.state.city != null)
        addCommand(DrameRoMidlet.becomeStranger);
    } 
    RoomListScreen.parentId = parentId;
    RoomListScreen.viewMode = mode;
    // backup map objects
    mapItems = items;
    // initialize map back command
    if (mode == 1) removeCommand(DrameRoMidlet.backAlt);
    else if (mode == 2)
    {
      addCommand(DrameRoMidlet.toCitiesAlt);
      addCommand(DrameRoMidlet.roomsAlt);
      removeCommand(DrameRoMidlet.select);
      addCommand(DrameRoMidlet.buildingChat);
    }
    else addCommand(DrameRoMidlet.toCity);
    // compute map boundaries
    computeBounds();
    // set initial cursor location
    cursorX = RoomListScreen.selectedRoom.mapX;
    cursorY = RoomListScreen.selectedRoom.mapY;
    // show map name
    footerFrame = 2;
    super.showMessage(RoomListScreen.selectedRoom.prefix + RoomListScreen.selectedRoom.title);
    Platform.setDelay(1000);
  }
  
  /**
   * Resets the cursor offset, finds the map extent, and picks the start room. The choice order is
   * the room nearest the origin, then the home city once if autoSelect is set, otherwise the room
   * with focusRoomId. With no items the bounds stay at the extreme values and selectedRoom is
   * left unchanged.
   */
  private void computeBounds()
  {
    // compute map boundaries
    offsetX = 0; offsetY = 0;
    minX = Integer.MAX_VALUE; minY = Integer.MAX_VALUE;
    maxX = Integer.MIN_VALUE; maxY = Integer.MIN_VALUE;
    MessageRecord item;
    int distance, minDistance = Integer.MAX_VALUE;
    for (int i = 0; i < mapItems.size(); i++)
    {
      item = (MessageRecord)mapItems.elementAt(i);
      // find map boundaries
      if (item.mapX > maxX) maxX = item.mapX;
      if (item.mapY > maxY) maxY = item.mapY;
      if (item.mapX < minX) minX = item.mapX;
      if (item.mapY < minY) minY = item.mapY;
      // find nearest room to map origin
      distance = item.mapX*item.mapX + item.mapY*item.mapY;
      if (distance < minDistance)
      {
        minDistance = distance;
        RoomListScreen.selectedRoom = item;
      }
    }
    for (int i = 0; i < mapItems.size(); i++)
    {
      item = (MessageRecord)mapItems.elementAt(i);
      if (RoomListScreen.autoSelect)
      {
        // find room whose name matches the user's home city
        if (midlet.controller.state.city != null && item.title.equals(midlet.controller.state.city))
        {
          // level the map to the room
          RoomListScreen.selectedRoom = item;
          // Home city selection happens only once; later calls use focusRoomId.
          RoomListScreen.autoSelect = false;
          break;
        }
      } else
      {
        // find room with given 'server id'
        if (item.id == RoomListScreen.focusRoomId)
        {
          // level the map to the room
          RoomListScreen.selectedRoom = item;
          break;
        }
      }
    }
    horizontalBar.minValue = 0;
    // The range is the map span, so an item at maxX gives a full bar.
    horizontalBar.maxValue = maxX - minX;
    verticalBar.minValue = 0;
    verticalBar.maxValue = maxY - minY;
  }
}
