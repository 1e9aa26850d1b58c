package unnamed;

/**
 * A pending notice: kind 1 a friend came online, 2 someone entered the user's own room, 3 and 4
 * pushes 31 and 32. target is the person concerned.
 */
public class Slot
{
    /**
     * Values 1 to 4 as the class comment lists; target goes with each of them.
     */
    public int kind;
    public StoredMessage target;
}
