/*
 * Declares callbacks for a list-and-dialog view: data setters, menu, title and item controls,
 * message and status output, and row drawing with scroll size and direction.
 */
package unnamed;

import java.util.Vector;

public interface GameCallbacks {

    /**
     * The Vectors are untyped, so element types are a convention and readers must cast.
     */
    public Vector getEntries();

    public void setScroll(int unit, int scrollDirection);

    public void drawRow(String line, int x, int y, int width, int alignment, int scrollSize, int scrollDirection, int currentWidth);

    public void setNames(Vector names);

    public void setScores(Vector score);

    public void showMenu();

    public void setTitle(String title);

    public void clearAll();

    public void addItem(String text, String fireCode, int kbdShortCode);

    public void setColors(Vector colors);

    public void hideDialog();

    public void setPair(String text, String fireCode);

    public void refresh();

    public void showHint(String hint);

    public void showError(String title);

    public void showMessage(String title, String text);

    public void reset();

    public void setStatus(String status);

    public void dismiss();

    public void setPlayers(Vector players);

    public void setBoard(Vector board);

    public void setMoves(Vector moves);

    public void finish();
}
