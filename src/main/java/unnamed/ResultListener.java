/*
 * Receives the outcome of a request: a reply packet through onResult, or cancellation through
 * onCancel.
 */
package unnamed;

public interface ResultListener
{
	public void onResult(Packet packet);
	public void onCancel();
}
