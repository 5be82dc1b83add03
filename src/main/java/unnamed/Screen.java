/*
 * Declares callbacks for drawing and for key and pointer events that a screen implements.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Screen {
	void paint(Graphics g);

	void keyPressed(int keyCode);

	void pointerPressed(int x, int y);

	void pointerDragged(int x, int y);

	void pointerReleased(int x, int y);
}
