package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The soft key bar is the thin strip of buttons at the bottom of the screen.
 */
public class SoftKeyBar {
	/**
	 * Builds a bar with a right button only.
	 */
	public SoftKeyBar(int width, final int y, final String rightLabel) {
		this(width, y, null, rightLabel);
	}

	/**
	 * Constructs the SoftKeyBar.
	 * 
	 * @param width
	 *            the screen width
	 * @param y
	 *            the screen y coordinate of the bottom of the bar
	 * @param leftLabel
	 *            the label of the left button
	 * @param rightLabel
	 *            the label of the right button
	 */
	public SoftKeyBar(int width, final int y, final String leftLabel,
			final String rightLabel) {

		this.width = width;
		this.y = y;

		// A null label means that button is not drawn and its label reads as "".
		if (leftLabel != null) {
			this.leftLabel = leftLabel;
			this.hasLeft = true;
		} else {
			this.hasLeft = false;
			this.leftLabel = "";
		}

		if (rightLabel != null) {
			this.rightLabel = rightLabel;
			this.hasRight = true;
		} else {
			this.hasRight = false;
			this.rightLabel = "";
		}

		font = BitmapFont.getSmallBold();

		background = createBackground();
	}

	/**
	 * Paints the soft key bar
	 */
	public final void paint(final Graphics g) {
		// y is the bottom of the bar, so its top lies one background height above it.
		final int barY = y - background.getHeight();

		drawBar(g, 0, barY);

		g.setColor(0);
		font.setRow(1);

		int lY;

		if (hasLeft) {
			// A pressed label is drawn 2 px lower (offset 9 instead of 7).
			lY = (pressed) ? barY + 9 : barY + 7;

			font.setRow(1);
			font.drawString(leftLabel, 15, lY, g);
		}

		if (hasRight) {
			lY = (rightPressed) ? barY + 9 : barY + 7;

			font.setRow(1);
			// Right-aligned with a 5 px margin. For example, width 240 and a 40 px label give x =
			// 195.
			font.drawString(rightLabel, width - 5 - font.stringWidth(rightLabel), lY,
					g);
			// The font is left on row 0 only when a right label was drawn.
			font.setRow(0);
		}
	}

	/**
	 * Draws the soft key bar at the left edge.
	 * 
	 * @param g
	 *            the graphics object with which to draw
	 * @param x
	 *            the soft key bar x coordinate
	 * @param y
	 *            the soft key bar y coordinate
	 */
	public final void drawBar(final Graphics g, final int x, final int y) {
		g.drawImage(background, 0, y, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Creates the bar background by tiling the bottom bar image across the
	 * width.
	 */
	private Image createBackground() {
		final Image barImage = loadImage("/bottom_bar.jpg");
		final Image background = Image.createImage(width, barImage.getHeight());
		final Graphics g = background.getGraphics();

		// Tiles are repeated until they cover the width; the last tile is cut off at the image
		// edge.
		for (int i = 0; i < width; i += barImage.getWidth()) {
			g.drawImage(barImage, i, 0, Graphics.LEFT | Graphics.TOP);
		}

		return background;
	}

	/**
	 * Loads an image from the Jar.
	 * 
	 * @param filename
	 *            the file name
	 * @return the Image
	 */
	private static Image loadImage(final String filename) {
		// Returns null when the resource cannot be read.
		Image im = null;

		try {
			im = Image.createImage(filename);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return im;
	}

	/**
	 * @return the height of the bar
	 */
	public final int getHeight() {
		return background.getHeight();
	}

	/**
	 * @return the leftLabel
	 */
	public final String getLeftLabel() {
		return leftLabel;
	}

	/**
	 * @return the rightLabel
	 */
	public final String getRightLabel() {
		return rightLabel;
	}

	/**
	 * @param rightPressed
	 *            the rightPressed to set
	 */
	public final void setRightPressed(final boolean rightPressed) {
		this.rightPressed = rightPressed;
	}

	/**
	 * @param y
	 *            the y to set
	 */
	public final void setY(final int y) {
		this.y = y;
	}

	private Image background;

	private int width;

	/**
	 * the screen y coordinate of the bottom of the bar
	 */
	private int y;

	public boolean pressed = false;

	private boolean rightPressed = false;

	private String leftLabel = null;
	private String rightLabel = null;

	private boolean hasLeft;
	private boolean hasRight;

	private BitmapFont font;

	public SoftKeyBar() {
	}

	/**
	 * Returns each trimmed piece that ends in a delimiter; text after the last delimiter is not
	 * returned. For example, "a, b,c" split on "," gives "a" and "b". Any exception, such as a
	 * null message, ends the split with what was collected so far.
	 */
	public static Vector split(String message, String delimiter, boolean flag) {
		Vector vec = new Vector();
		int index = 0;

		try {

			while (message.indexOf(delimiter, index) != -1) {
				int p = message.indexOf(delimiter, index);
				String s = message.substring(index, p);
				vec.addElement(s.trim());
				// Moves the search past the delimiter just found.
				index = p + delimiter.length();
			}
		} catch (Exception err) {

		}

		return vec;
	}

	public static String keyLabel(int key) {
		// Keys 2 to 9 give the first letter printed on that key, 1 gives "1", and any other key
		// gives "".
		switch (key) {
		case Canvas.KEY_NUM1:
			return "1";
		case Canvas.KEY_NUM2:
			return "A";
		case Canvas.KEY_NUM3:
			return "D";
		case Canvas.KEY_NUM4:
			return "G";
		case Canvas.KEY_NUM5:
			return "J";
		case Canvas.KEY_NUM6:
			return "M";
		case Canvas.KEY_NUM7:
			return "P";
		case Canvas.KEY_NUM8:
			return "T";
		case Canvas.KEY_NUM9:
			return "W";
		}

		return "";
	}
}
