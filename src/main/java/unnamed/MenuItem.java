/*
 * Holds a menu entry's name and index, and offers a static image scaler.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A menu item on the main menu.
 */
public class MenuItem {

	public MenuItem(final String name, final int i, final int y, final boolean dynamic) {
		this.name = name;
		this.index = i;
		this.visible = false;
	}

	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @return the index
	 */
	public final int getIndex() {
		return index;
	}

	/**
	 * @return the visible
	 */
	public final boolean isVisible() {
		return visible;
	}

	private String name = null;
	private int index = -1;

	private boolean visible = false;
	 	
	public MenuItem() {
	}
	
	public static final Image scaleImage(final Image original, final int destWidth, final int destHeight) {
		final int origWidth = original.getWidth();
		final int origHeight = original.getHeight();

		Image buffImage = Image.createImage(destWidth, origHeight);
		final Graphics g = buffImage.getGraphics();
		// Scales in two nearest-neighbour passes in 16.16 fixed point, first width then height.
		// Shrinking 100 to 50 columns gives an increment of 2<<16; xstart begins at half a step,
		// so column 0 shows source column 1 and column 1 shows column 3, each drawn by shifting
		// the whole image under a one-pixel clip.
		final int increment = (origWidth << 16) / destWidth;
		int x = 0;
		int xstart = increment / 2;

		while (x < destWidth) {
			int x2 = xstart >> 16;
			g.setClip(x, 0, 1, origHeight);
			g.drawImage(original, x - x2, 0, Graphics.LEFT | Graphics.TOP);
			xstart += increment;
			++x;
		}

		final Image buffImage2 = Image.createImage(destWidth, destHeight);
		final Graphics g2 = buffImage2.getGraphics();
			final int increment2 = (origHeight << 16) / destHeight;
			int y = 0;
			int ystart = increment2 / 2;
			while (y < destHeight) {
				g2.setClip(0, y, destWidth, 1);
				int y2 = (ystart >> 16);
				// The second pass samples rows of the width-scaled buffer the same way.
				g2.drawImage(buffImage, 0, y - y2, Graphics.LEFT | Graphics.TOP);
				ystart += increment2;
				++y;
			}

		return buffImage2;
	}
	
	
}
