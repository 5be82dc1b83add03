/*
 * Splits text into lines no wider than a pixel limit, measured with whichever font the constructor
 * received. Each nextElement scans from lineStart until the measured prefix overflows or a newline
 * appears, noting the last space, then picks the break; consumed marks where the returned
 * substring begins. One space or newline after a break is skipped. splitLines drains the
 * enumeration into an array.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class WordWrapEnumerator implements Enumeration {

	
	private int textLength;
	private Font font;

	private String text;
	private int maxWidth;

	private int lineStart;
	private int consumed = 0;
	private BitmapFont bitmapFont;

	public WordWrapEnumerator(BitmapFont font, String text, int maxWidth) {
		this.bitmapFont = font;
		this.text = text;
		this.maxWidth = maxWidth;
		textLength = text.length();
	}

	public WordWrapEnumerator(Font font, String text, int maxWidth) {
		this.font = font;
		this.text = text;
		this.maxWidth = maxWidth;
		textLength = text.length();
	}

	public boolean hasMoreElements() {
		// Empty text gives no lines; enumeration ends once lineStart passes the last character.
		return (lineStart < textLength ) ? true : false;		
	}

	public Object nextElement() {
		try {
			int i = lineStart;
			int lastSpaceIndex = -1;
			
			if (this.bitmapFont != null) {
				for (; i < textLength; i++)  {
					// The measured prefix excludes the character at i, so i is checked as a break
					// only once the text before it fits.
					if (bitmapFont.stringWidth(text.substring(lineStart, i)) <= maxWidth) {
						if (text.charAt(i) == ' ') {
							lastSpaceIndex = i;
						} else if (text.charAt(i) == '\n') {
							lastSpaceIndex = i;
							break;
						}						
					} else {
						break;
					}
				}
			} else if (this.font != null) {
				for (; i < textLength; i++)  {
					if (font.stringWidth(text.substring(lineStart, i)) <= maxWidth) {
						if (text.charAt(i) == ' ') {
							lastSpaceIndex = i;
						} else if (text.charAt(i) == '\n') {
							lastSpaceIndex = i;
							break;
						}						
					} else {
						break;
					}
				}
			}
			
			// End of text takes the remainder; a space right at lineStart skips one character; no
			// space forces a break inside the word, before the character that did not fit;
			// otherwise the line ends at the last space.
			if (i == textLength) {
				lineStart = i;
			} else if (lastSpaceIndex == lineStart) {
				lineStart++;
			} else if (lastSpaceIndex < lineStart) {
				// Example: with lineStart 0, the loop stops at i 7 because characters 0 to 6
				// overflow; lineStart becomes 6, the line is characters 0 to 5, and character 6
				// starts the next line. If even one character overflows, i is used so the scan
				// still advances.
				lineStart = (i - 1 > lineStart) ? i - 1 : i;
			} else {
				lineStart = lastSpaceIndex;
			}
			
			int end = lineStart;
			String subString = text.substring(consumed, end);
			consumed = end;
			// A separator that is the final character is not skipped here.
			if (text.length() -1 > consumed) {
				if (text.charAt(consumed) == ' ' || text.charAt(consumed) == '\n') {
					lineStart++;
					consumed++;
				}
			}
			return subString;
			
		} catch (IndexOutOfBoundsException ioobe) {
			// Scan errors surface as NoSuchElementException, the exception Enumeration callers
			// expect.
			throw new NoSuchElementException(ioobe.getMessage());
		} catch (Exception e) {
			throw new NoSuchElementException(e.getMessage());
		}	
	}
	
	
	public final String[] splitLines() {
		Vector lines = new Vector();
		while (hasMoreElements()) {
			lines.addElement(nextElement());
		}
		String[] result = new String[lines.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = String.valueOf(lines.elementAt(i));
		}
		return result;
	}

}
