/*
 * Percent-encodes a string in the form-encoding style: characters in safeChars are copied, space
 * becomes '+', and every other character is converted to bytes in the given charset and written as
 * %XY per byte. If nothing needed changing, the original string object is returned.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public final class UrlEncoder
{
    private static String safeChars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ -_.*";
    
    public static String encode(final  String s,   String enc) throws UnsupportedEncodingException {
    	boolean needToChange = false;
    	final StringBuffer out = new StringBuffer(s.length());
    	final ByteArrayOutputStream buffer = new ByteArrayOutputStream(10);
    	OutputStreamWriter writer = new OutputStreamWriter(buffer, enc);
    	boolean writerOpen = false;
    	
    	for (int i = 0; i < s.length(); i++) {
    		int c = (int)s.charAt(i);
    		if (isSafe(c)) {
    			if(c == ' ') {
    				c = (int)'+';
    				needToChange = true;
    			}
    			out.append((char)c);
    			// Marks that a fresh writer is needed before the next unsafe character.
    			writerOpen = true;
    		} else {
    			try {
    				if(writerOpen) {
    					writer = new OutputStreamWriter(buffer, enc);
    					writerOpen=false;
    				}
    				writer.write(c);
    				/**
    				 * If this character represents the start of a Unicode
    				 * surrogate pair, then pass the next character too.
    				 */

    				if (c >= 0xD800 && c <= 0xDBFF) {
    					if (i + 1 < s.length()) {
    						final int d = (int)s.charAt(i + 1);
    						if (d >= 0xDC00 && d <= 0xDFFF) {
    							writer.write(d);
    							i++;
    						}
    					}
    				}

    				// Flushing pushes the encoded bytes into buffer; with UTF-8, 'é' yields two
    				// bytes and so two %XY triples.
    				writer.flush();
    			} catch(IOException e) {
    				// On a write failure the character gives no output and the buffer is emptied
    				// for the next one.
    				buffer.reset();
    				continue;
    			}
    			final byte[] ba = buffer.toByteArray();
    			for (int j = 0; j < ba.length ; j++) {
    				out.append('%');
    				out.append(HexUtil.hexDigit((ba[j] >> 4) & 0x0F,16));
    				out.append(HexUtil.hexDigit(ba[j] & 0x0F,16));
    			}
    			buffer.reset();
    			needToChange = true;
    		}
    	}
    	return (needToChange? out.toString() : s);
    } 
    
    private static boolean isSafe(final int c) {
		// Linear scan; a char counts as safe only if it occurs in safeChars.
		final int len = safeChars.length();
		boolean isSafe = false;
		for(int i = 0; i < len;i++) {
			if(safeChars.charAt(i) == c) {
				isSafe=true;
				break;
			}
		}
		return isSafe;
	}
}
