package unnamed;

/**
 * Told about a status reply and about a finished upload.
 */
public interface Callback
{
	void onStatus(int status);
	void onDone();
}
