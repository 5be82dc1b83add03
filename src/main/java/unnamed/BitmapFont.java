/*
 * Draws text from one glyph image in which each charset character owns a horizontal slice, whose
 * left edge is the running sum of the widths before it. Static getters load each font on first
 * use, cache it in a static field and point current at it. drawString clips to one glyph box at a
 * time and draws the whole image shifted so that slice lands at the pen position. stringWidth sums
 * the same widths, so measuring and drawing agree.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implementation of bitmap fonts. Can be thought of as a
 * limited analoque to {@link javax.microedition.lcdui.Font}.
 */
public final class BitmapFont {

	// Bitmap image source for the font
	private Image image;
	/**
	 * Left edge of each character's slice in the image, indexed like charset and widths.
	 */
	private short[] startXs;
	// Character width
	private byte[] widths;

	/**
	 * Glyph order; a character's position here indexes widths and startXs, and a repeated
	 * character resolves to its first position.
	 */
	private String charset;
	private int charHeight;
	private int length;
	/**
	 * Glyph band read by drawString; band n starts n times charHeight pixels down the image.
	 */
	private int row = 0;
	
	// Static fonts defined by the class
	public static BitmapFont current = null; 
	/**
	 * Each is filled by its getter on first success; after a failed load it stays null, so the
	 * next call tries again.
	 */
	private static BitmapFont small = null;
	private static BitmapFont smallBold = null;
	private static BitmapFont largeBold = null;
	private static BitmapFont mainMenu = null;
	private static BitmapFont heading = null;
	


	/**
	 * widths needs an entry for every charset character; offsets are prefix sums, so widths 4, 6,
	 * 5 give startXs 0, 4, 10.
	 */
	private BitmapFont(Image image, String charset, byte[] widths, int charHeight) {
		this.image = image;
		this.charset = charset;
		this.widths = widths;
		this.charHeight = charHeight;

		int charsetLength = charset.length();
		startXs = new short[charsetLength];
		short startX = 0;
		for (int i = 0; i < charsetLength; i++) {
			byte width = widths[i];
			startXs[i] = startX;
			startX += width;
		}
	}


	/**
	 * Renders a string on the image.
	 * @param string String to draw
	 * @param x X-coordinate of left-top corner
	 * @param y Y-coordinate of left-top corner
	 * @param g Graphics object to draw upon
	 */
	public final void drawString(String string, int x, int y, Graphics g) {
		int stringLength = string.length();
		// Find the indices of the characters
		int[] charIndices = new int[stringLength];
		for (int i = stringLength - 1; i >= 0; i--) {
			char c = string.charAt(i);
			// Characters missing from charset give -1 and keep width 0 below, so they draw nothing
			// and take no space.
			int charIndex = charset.indexOf(c);
			charIndices[i] = charIndex;
		}
		// Find image starting coordinates and widths
		short[] xs = new short[charIndices.length];
		byte[] charWidths = new byte[charIndices.length];
		for (int i = 0; i < charIndices.length; i++) {
			int charIndex = charIndices[i];
			if (charIndex != -1) {
				xs[i] = startXs[charIndex];
				charWidths[i] = widths[charIndex];
			}
		}
		// Draw characters
		int origClipX = g.getClipX();
		int origClipY = g.getClipY();
		int origClipWidth = g.getClipWidth();
		int origClipHeight = g.getClipHeight();
		for (int i = 0; i < charWidths.length; i++) {
			byte charWidth = charWidths[i];
			// clipRect intersects with the current clip, so a glyph box never widens the caller's
			// clip; the clip is restored after each character.
			g.clipRect(x, y, charWidth, charHeight);
			// Moving the image left by the slice offset puts that slice at x: with x 100 and
			// offset 11 the image is drawn at 89.
			int imageX = x - xs[i];
			// With row 1, charHeight 10 and y 50 the image top is at 40, so the second band lines
			// up with y.
			int imageY = y - row*charHeight;
			g.drawImage(image, imageX, imageY , Graphics.LEFT | Graphics.TOP);
			x += charWidth;
			// Restore original clip
			g.setClip(origClipX, origClipY, origClipWidth, origClipHeight);
		}
	}


	// Static method definitions


	/**
	 * Returns a the small {@link BitmapFont}.
	 * @return Small {@link BitmapFont}
	 */
	public static BitmapFont getSmall() {
		if (small == null) {
			try {
				Image image = Image.createImage("/arial_small.png");
				String charset = "@@@?@$&_+-'\"(),./\\:;?!<>@@@@@@@@ 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz%*";
				byte[] widths = new byte[] {11,8,8,6,7,6,6,7,6,3,2,4,3,3,2,2,4,4,2,2,6,2,6,6,6,6,6,6,6,6,6,6,2,6,4,6,6,6,6,6,6,6,6,8,6,6,6,6,5,7,6,2,5,6,5,8,6,7,6,7,6,6,6,6,8,10,6,6,5,6,6,6,6,6,4,6,6,2,4,5,2,8,6,6,6,6,4,6,4,6,7,10,6,6,5,10,4};
				small = new BitmapFont(image, charset, widths, 10);
				// current changes only when a font is first built, not on later calls that return
				// the cached one.
				current = small;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		return small;
	}
	
	/**
	 * Same lazy loading as getSmall, with its own image, charset, widths and glyph height.
	 */
	public static BitmapFont getSmallBold() {
		if (smallBold == null) {
			try {
				Image image = Image.createImage("/small_bold.png");
				String charset = "@@@?@$&_+-'\"(),./\\:;?!<>@@@@@@@@ 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz*|";
				byte[] widths = new byte[] {8,11,10,6,6,6,7,6,6,5,2,4,4,4,3,3,4,4,3,3,6,3,5,5,6,6,6,5,6,6,6,6,3,6,4,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,3,5,7,5,8,7,7,6,7,6,5,7,6,7,8,7,7,6,6,6,5,6,6,4,6,6,3,4,6,3,9,6,6,6,6,5,5,4,6,6,8,6,6,6,6,3};
				smallBold = new BitmapFont(image, charset, widths, 8);
				current = smallBold;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		return smallBold;
	}
	
	public static BitmapFont getMainMenu() {
		if (mainMenu == null) {
			try {
				Image image = Image.createImage("/main_menu.png");
				String charset = "@@@?@$&_+-'\"(),./\\:;?!<>@@@@@@@@0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz%* ";
				byte[] widths = new byte[] {16,11,13,9,10,9,11,9,10,5,4,8,4,6,4,3,4,5,5,5,11,4,9,10,9,9,9,9,9,9,9,9,10,8,9,9,9,9,9,9,9,9,12,12,12,12,11,10,12,12,3,10,12,10,13,12,12,11,12,12,10,11,11,11,16,10,10,10,9,10,9,10,8,6,10,10,3,6,9,4,14,10,10,10,10,6,8,6,9,9,14,8,10,8,16,8,4};
				mainMenu = new BitmapFont(image, charset, widths, 17);
				current = mainMenu;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		return mainMenu;
	}
	
	public static BitmapFont getLargeBold() {
		if (largeBold == null) {
			try {
				Image image = Image.createImage("/large_bold.png");
				String charset = "@@@?@$&_+-'\"(),./\\:;?!<>@@@@@@@@ 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
				byte[] widths = new byte[] {13,10,11,8,8,8,8,9,7,5,3,7,3,4,5,3,4,5,3,5,8,4,8,8,8,8,8,7,8,8,8,8,4,8,8,8,8,8,8,8,8,8,7,9,10,9,10,9,8,10,10,3,8,9,8,12,10,10,9,10,10,8,9,9,8,14,9,10,10,8,8,7,8,7,5,8,8,3,5,7,4,12,8,8,8,8,5,7,5,7,8,10,8,9,7};
				largeBold = new BitmapFont(image, charset, widths, 14);
				current = largeBold;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		return largeBold;
	}
	
	
	public static BitmapFont getHeading() {
		if (heading == null) {
			try {
				Image image = Image.createImage("/heading.png");
				String charset = "@@@?@$&_+-'\"(),./\\:;?!<>@@@@@@@@ 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz%*";
				byte[] widths = new byte[] {10,10,10,6,7,7,9,8,8,5,3,6,5,5,3,3,6,6,3,3,6,3,8,8,7,7,7,6,7,7,7,7,3,7,5,7,7,7,7,7,7,7,7,8,7,7,8,6,6,8,8,5,6,7,6,10,7,8,7,8,8,7,7,8,7,11,7,7,7,7,7,6,7,7,5,7,7,3,4,7,3,11,7,7,7,7,5,6,5,7,7,9,7,7,6,13,7};
				heading = new BitmapFont(image, charset, widths, 11);
				current = heading;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		return heading;
	}
	
	
	
	
	/**
	 * Returns the width of a String in a specified BitmapFont
	 */
	public final int stringWidth(String String) {
		// Sums the widths drawString advances by, so the result matches the distance drawString
		// covers.
		int stringWidth = 0;

		length = String.length();
		for (int i = length-1; i >= 0; i--) {
			char c = String.charAt(i);
			int charIndex = charset.indexOf(c);			
			// Unknown characters have width 0, as in drawString.
			if (charIndex != -1) {
			byte charWidth = widths[charIndex];
			stringWidth += charWidth;
			}
		}

		return stringWidth;
	}
	
	
	/**
	 * Returns the character height of the font
	 */
	public final int getCharHeight() {
		return charHeight;
	}
	
	/**
	 * Applies to later drawString calls; no check is made against the image height.
	 */
	public final void setRow(int row) {
		this.row = row;
	}
}
