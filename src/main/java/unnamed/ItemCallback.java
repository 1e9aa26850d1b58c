package unnamed;

/**
 * The answer to a yes/no question screen: onYes for "Да", onNo for "Нет".
 */
public interface ItemCallback {
    public void onYes();
    public void onNo();
}
