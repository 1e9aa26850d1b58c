package unnamed;

/**
 * A screen that moves its own cursor with the game keys (the map and the room list).
 */
public interface MapView
{
	/**
	 * action is a Canvas game action such as UP or FIRE, not a raw key code.
	 */
	void onGameActionPressed(int action);
}
