package unnamed;

/**
 * Callback used to ask an owner to refresh or close its view.
 */
public interface ItemCallback {
    public void refresh();
    public void close();
}
