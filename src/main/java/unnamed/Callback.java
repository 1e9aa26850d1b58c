package unnamed;

/**
 * Told which avatar was chosen in an AvatarChooser, or that it was left with no choice.
 */
public interface Callback
{
	/**
	 * avatar is the grid index, from 0 to count - 1.
	 */
	void onAvatarChosen(int avatar);
	/**
	 * Sent for "Назад", when no choice is made.
	 */
	void onDone();
}
