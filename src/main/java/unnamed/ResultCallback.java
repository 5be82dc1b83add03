package unnamed;

import java.util.Vector;

/**
 * Callback for result vector.
 */
public interface ResultCallback {

	/**
	 * Called when the inquiry or search has completed.
	 */
	void onFinished();


	/**
	 * Called when a new result vector has arrived.
	 * 
	 * @param result New result vector.
	 */
	void onResults(Vector result);
}
