/*
 * Shows a modal message dialog on the canvas: a word-wrapped message beside an icon on a bar
 * background, an optional header and a soft-key bar. Both constructors call layoutDialog, which
 * loads the images, wraps the message and picks the key labels; paint then draws only from those
 * fields. In update mode the left key, or a touch in the left sixth of the bottom bar, passes
 * midlet.newVersion to a platform request. Otherwise the left key, and Cancel in update mode, call
 * the controller's pauseProgress, hide the canvas message and repaint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AlertScreen implements Drawable 
{

	private com.rennevan.ludo.LudoGameController midlet;
    private LudoCanvas canvas;
    private String message;
	private SoftKeyBar buttons;
	private Image backgroundImage;
	private BitmapFont font;
	private int iconWidth;
	private Image iconImage;
    private String lines[];
    private String header;
	/**
	 * Read by layoutDialog, setMode and moveTo; setMode clears it when Cancel is chosen.
	 */
	private boolean updateMode = true;
    /**
     * Vertical gap from y=130 to the first text line: the key bar's height plus 3, set by
     * layoutDialog.
     */
    private int textOffset = 0;

    /**
     * Plain alert: with updateMode false, layoutDialog builds a bar with no labels and measures
     * textOffset from it, and then that bar is replaced by one with a single "Ok" label.
     */
    public AlertScreen(com.rennevan.ludo.LudoGameController midlet,LudoCanvas canvas, String header, String message)
    {
		updateMode = false;
        this.midlet = midlet;
        this.canvas = canvas;
        this.message = message;
        this.header = header;
        
        layoutDialog();
        buttons = new SoftKeyBar(canvas.getWidth(), canvas.getHeight(),"Ok", null);
    }

    /**
     * With updateMode true the bar shows Update and Cancel; with false it keeps the label-less bar
     * from layoutDialog, so no key is labelled.
     */
    public AlertScreen(com.rennevan.ludo.LudoGameController midlet,LudoCanvas canvas, String header, String message,boolean updateMode)
    {
        this.midlet = midlet;
        this.canvas = canvas;
        this.message = message;
        this.header = header;
		this.updateMode = updateMode;
        
        layoutDialog();
    }


    /**
     * Must run after message, canvas and updateMode are set, because it wraps message and sizes
     * the bar from the canvas.
     */
    private void layoutDialog() {

		backgroundImage = GameUtils.createBar(213,
													       GameUtils.loadImage("/login_left.png"),
													       GameUtils.loadImage("/login_repeat.png"));
		iconImage = GameUtils.loadImage("/alert_icon.png");
		iconWidth = iconImage.getWidth();
		// Text starts at x = 22 + iconWidth in paint, so the wrap width is the 213-pixel bar minus
		// that start and 2 more; an icon 30 wide gives 213 - 54 = 159, or 204 on screens wider
		// than 300.
		int textWidth = 213 - (22 + iconWidth + 2);  // Magic numbers


		if(GameUtils.screenWidth > 300)
	        textWidth += 45;

		new StringBuffer().append("text width : ").append(textWidth).toString();

		font = BitmapFont.getSmallBold();
		// Lines are split once here and paint only iterates them, so paint never rewraps the
		// message.
		lines = new WordWrapEnumerator(font, message, textWidth).splitLines();

		if(updateMode == true)
			buttons = new SoftKeyBar(canvas.getWidth(), canvas.getHeight(),"Update", "Cancel");
		else
			buttons = new SoftKeyBar(canvas.getWidth(), canvas.getHeight(),null, null);
		textOffset = buttons. getHeight() + 3;    // Magic number
    }


    // =====================================================================
    // IMPLEMENTATION OF Drawable
    // =====================================================================
	public final void paint(Graphics g) {
		// Layering follows the call order: fill, background bar, icon, buttons.drawBar, header,
		// message lines, then buttons.paint on top.
		cleanScreen(g);
		g.drawImage(backgroundImage, 14, 110, g.LEFT | g.TOP);  // Magic numbers
		g.drawImage(iconImage, 20, 130, g.LEFT | g.TOP);        // Magic numbers
		buttons.drawBar(g, 0, 0);
		if(header != null)
		{
                    // Canvases taller than 250 get the large bold font for the header; smaller
                    // ones use the small bold font.
                    if(canvas.getHeight()> 250)
                    {
			BitmapFont.getLargeBold().setRow(0);
			BitmapFont.getLargeBold().drawString(header,4,4,g);
                    }
                    else
                    {
                        BitmapFont.getSmallBold().setRow(0);
			BitmapFont.getSmallBold().drawString(header,4,4,g);
                    }
		}

	    font.setRow(0);
        int x = 22 + iconWidth; // Magic numbers
        // The first line sits textOffset below y=130 and each next line moves down by the
        // character height plus 2, so a height of 10 puts lines at 130, 142, 154 plus textOffset.
        int y = 130 + textOffset; // Magic numbers
		for(int i = 0; i < lines.length; i++) {
	        // The row is reset for every line, so each line draws in row 0 whatever row the font
	        // object was last set to.
	        font.setRow(0);
	        font.drawString(lines[i], x, y, g);
	        y = y + font.getCharHeight() + 2; // Magic numbers
		}

		buttons.paint(g);
    }

    /**
     * No-ops: the dialog has no selectable rows and keeps its layout when the size changes.
     */
    public final void select(int row) {
    }    

    public final void setSize(int w, int h) {
    }

    /**
     * Key codes -6 and -7 are compared directly; any other code is ignored.
     */
    public final void setMode(int mode) {

        // Left soft key
        if (mode == -6) {
			// In update mode the left key only issues the platform request, and the dialog stays
			// visible.
			if(updateMode == true) {
				GameUtils.performPlatformRequest(midlet.newVersion);
				return;
			}

			midlet.pauseProgress();
                        canvas.setMessageVisible(false);
            canvas.refresh();
            return;
        }

        // Right soft key
        if (mode == -7 && updateMode == true) {
            // Clearing updateMode before hiding means a later left key on this object closes the
            // dialog instead of opening the update link.
            updateMode = false;
            midlet.pauseProgress();
            canvas.setMessageVisible(false);
            canvas.refresh();
        }

    }
    
    /**
     * Only touches below the top edge of a bar as tall as GameUtils.createBottomBar makes count.
     * The left sixth acts as the left key and the right sixth as Cancel in update mode; on a
     * 240-wide canvas these are x < 40 and x > 200.
     */
    public final void moveTo(int x, int y) {
		if(y > canvas.getHeight() -
		                GameUtils.createBottomBar(canvas.getWidth()).getHeight()) {

			if ((x < canvas.getWidth() / 6)) {

				if(updateMode == true) {
					GameUtils.performPlatformRequest(midlet.newVersion);
					return;
				}

				midlet.pauseProgress();
                                canvas.setMessageVisible(false);
                canvas.refresh();
                return;
			}

			if ((x > 5 * canvas.getWidth() / 6)) {

				if(updateMode == true) {
		            midlet.pauseProgress();
                                    canvas.setMessageVisible(false);
                    canvas.refresh();
				}
				return;
			}
        }
    }



    // =====================================================================
    // PRIVATE HELPERS
    // =====================================================================
    private void cleanScreen(Graphics g) {
		// Fills a rectangle from the origin with the clip's width and height in light grey before
		// anything else is drawn.
		g.setColor(0xEFEFEF);
		g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
    }
}
