/*
 * Extends ScreenCallback with bounds, title, show, command and toggle callbacks for screens that
 * implement it.
 */
package unnamed;

public interface ScreenListener extends ScreenCallback {
    void setBounds(int x1, int y1, int x2, int y2);

    void setTitles(String label1, String label2);

    void setTitle(String label);

    void onShow();

    void onCommand(String label);

    void onToggle(boolean toggled);
}
