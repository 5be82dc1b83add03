/*
 * Declares the screen operations a user-interface implementation supplies: status, error and
 * warning text, dialogs and confirmations keyed by an int id, lists of games, players, scores and
 * other entries passed as Vectors, fixed screens such as settings, help and rules, plus text
 * drawing and a touch hook.
 */
package unnamed;

import java.util.Vector;

public interface UiActions
{
    public void showStatus (String message);

    public void showError (String error);

    public void showMessage (String message);

    public void showConfirm (String title, String message, int id);

    public void showChoice (String title, String message, GameConnection con);

    public void showGames (Vector games);

    public void showPlayers (Vector players);

    public void showResults (Vector scores);

    public void showScores (Vector scores);

    public void showExit ();

    public void showSettings ();

    public void showInfo (String title, String data);

    public void showOptions (Vector data);
    
    /**
     * Draws s inside the box given by left, top, width and height; align, fontIndex and textColor
     * are plain ints whose meaning is left to the implementation.
     */
    public void drawText(String s, int left, int top, int width, int height, int align, int fontIndex, int textColor);

    public void showWarning (String message);

    public void showDialog (String title, String body);

    public void showList (Vector names);

    public void showHelp ();

    public void showEnd ();

    public void showRoster (Vector data);

    public Vector getItems ();

    public void showMain ();

    public void showRules ();

    public void showLoading ();

    public void hideMenu ();

    public void showTitle (String title);

    public void moveTo2 (int x, int y);
}
