package unnamed;

/**
 * The person that "Анкета" opens from a plain list screen.
 */
public class Selection
{
    /**
     * Static and shared, so it holds only the latest person set.
     */
    public static StoredMessage player;
}
