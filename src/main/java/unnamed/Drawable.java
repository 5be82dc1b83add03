/*
 * Declares what a paintable screen element must support: painting into a Graphics, and setting its
 * mode, selection, vertical position and size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Drawable {
    public void paint(Graphics g);

    public void setMode(int currentMode);

    public void select(int selectedIndex);

    public void moveTo(int yLocation, int yPoint);

    public void setSize(int width, int height);

}// end-interface
