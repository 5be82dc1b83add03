package unnamed;

/**
 * Repaint requests from the spinner and the game model.
 */
public interface ScreenCallback {
    void refresh();

    void onStopped();
}
