/*
 * Keeps one shared, append-only list of text lines and paints them top to bottom, in a small
 * system font, on a white background covering the canvas. Callers append lines with addLine, and
 * key and pointer input are ignored.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.rennevan.ludo.LudoGameController;

public final class MessageLog implements Screen
{
	private LudoCanvas canvas; 
	private static MessageLog instance = null;
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private Vector lines = null;
	
	/**
	 * The first call creates the instance with its canvas; later calls return that instance and
	 * their arguments have no effect.
	 */
	public static MessageLog getInstance(LudoGameController aMidlet, LudoCanvas aCanvas)
	{
		if (instance == null)
		{
			instance = new MessageLog(aMidlet, aCanvas);
		}
		
		return instance;
	}
	
	private MessageLog(LudoGameController aMidlet, LudoCanvas aCanvas)
	{
		lines = new Vector();
		canvas = aCanvas;
	}

	public final void paint(Graphics g)
	{
		g.setColor(0x00FFFFFF);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		
		g.setFont(font);
		g.setColor(0x00000000);
		
		int yPos = 5;
		for (int i = 0; i < lines.size(); i++)
		{
			g.drawString((String) lines.elementAt(i), 5, yPos, 0);
			// Lines are one pixel closer together than the font height and are not scrolled.
			yPos = yPos + g.getFont().getHeight() - 1;  
		}
	}
	
	
	public final void keyPressed(int aKey)
	{
		
	}
	
	public final void addLine(String aLine)
	{
		lines.addElement(aLine);
	}
	

	public final void pointerPressed(int x,int y){}

	public final void pointerDragged(int x,int y){}

	public final void pointerReleased(int x,int y){}

}
