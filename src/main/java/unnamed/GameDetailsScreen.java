/*
 * Shows a read-only detail page for one game record and returns to the list it came from. The
 * constructor flattens the record into the values vector through buildValues and sizes the scroll
 * window from the screen height. paint walks that vector in the same order and puts a label on
 * each entry. setMode and moveTo handle key and touch input: scrolling shifts drawY by one row per
 * press, and Back reopens the screen chosen by mode, then drops references through reset.
 */
package unnamed;

import java.util.Vector;

import com.rennevan.ludo.LudoGameController;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameDetailsScreen implements GameScreenListener
{
    private LudoGameController controller;
    private LudoCanvas canvas;
    private String title;
    private SoftKeyBar commandBar;
    private BitmapFont titleFont, bodyFont;
    private int headerHeight;
    /**
     * Static, so each new instance overwrites the one value all instances share; it marks the top
     * of the list area, ten pixels below the header bar.
     */
    private static int contentTop;
    /**
     * topIndex is the first row in view, visibleCount the rows that fit (capped at values.size()),
     * and maxScroll = values.size() - visibleCount is the furthest topIndex may go.
     */
    private int topIndex, visibleCount, maxScroll;
    /**
     * Strings in display order: name, address, serviceUrl, then the winner and winning colour name
     * when stateCode is 5, then a name and colour name for each player.
     */
    private Vector values;
    private GameInfo info;

    /**
     * 1, 2 or 3 selects the dashboard, my-games or closed-games screen that Back returns to.
     */
    private int mode;
    /**
     * Baseline y of the first row; scrolling moves it by one row height so every row shifts
     * together.
     */
    private int drawY = GameUtils.createBottomBar(GameUtils.screenWidth)
	.getHeight() + 8;
    private int scrollOffset = 0;

    public GameDetailsScreen(LudoGameController controller, LudoCanvas canvas,
	    String title, GameInfo rec, int mode)
    {
	this.controller = controller;
	this.canvas = canvas;
	// Must run before the sizing below, because visibleCount and maxScroll are computed from
	// values.size().
	buildValues(rec);
	this.title = title;
	this.mode = mode;
	commandBar = new SoftKeyBar(canvas.getWidth(), canvas.getHeight(),
		null, "Back");
	this.titleFont = BitmapFont.getSmallBold();
	this.bodyFont = BitmapFont.getLargeBold();
	controller.getProgressIndicator().setListener(canvas);
	headerHeight = GameUtils.createBottomBar(canvas.getWidth()).getHeight();
	contentTop = headerHeight + 10;
	// contentTop is subtracted twice, reserving the same band at the bottom as at the top; height
	// 320 with a 20-pixel bar gives contentTop 30 and 260 pixels, which at a 20-pixel row
	// (character height 13 plus 7) fits 13 rows.
	int contentHeight = canvas.getHeight() - contentTop - contentTop;
	visibleCount = contentHeight / (bodyFont.getCharHeight() + 7);

	// When every entry fits, maxScroll becomes 0 and both scroll branches in setMode stay
	// disabled.
	if (visibleCount >= values.size())
	    {
		visibleCount = values.size();
	    }
	maxScroll = values.size() - visibleCount;
	topIndex = 0;

    }

    public final void paint(Graphics g)
    {

	// Limits drawing to the area below the top bar height; the full-canvas clip is restored at the
	// end of paint.
	g.setClip(0, GameUtils.createBottomBar(GameUtils.screenWidth)
		.getHeight(), canvas.getWidth(), canvas.getHeight()
		- GameUtils.createBottomBar(GameUtils.screenWidth).getHeight());
	// set background
	g.setColor(0xEFEFEF);
	g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());

	// draw the commandBar
	commandBar.drawBar(g, 0, 0);

	// draw the title
	if (canvas.getHeight() > 250)
	    {
		BitmapFont.getLargeBold().setRow(0);
		BitmapFont.getLargeBold().drawString(title, 4, 4, g);
	    }
	else
	    {
		BitmapFont.getSmallBold().setRow(0);
		BitmapFont.getSmallBold().drawString(title, 4, 6, g);
	    }

	// draw scrollbar
	if (visibleCount != values.size())
	    {
		int listHeight = canvas.getHeight() - headerHeight - contentTop;
		// Integer division: 270 pixels over 12 entries gives 22 per entry and leaves 6 pixels,
		// which the topIndex == maxScroll branch covers by stretching the thumb to the end of the
		// track.
		int lineHeight = (listHeight / values.size());
		int y = contentTop;
		g.setColor(0xFFFFFF);
		g.fillRect(canvas.getWidth() - 5, y, 4, topIndex * lineHeight);
		y += topIndex * lineHeight;
		g.setColor(0xA69A59);
		g.fillRect(canvas.getWidth() - 6, y, 5, visibleCount * lineHeight);
		y += (visibleCount * lineHeight);
		g.setColor(0xFFFFFF);
		g.fillRect(canvas.getWidth() - 5, y, 4, (values.size() - topIndex - visibleCount)
			* lineHeight);

		if (topIndex == maxScroll)
		    {
			g.setColor(0xA69A59);
			g.fillRect(canvas.getWidth() - 6, y, 5, (listHeight
				+ contentTop - 5)
				- y);
		    }
		g.setColor(0xA69A59);
		g.drawLine(canvas.getWidth() - 6, contentTop, canvas.getWidth()
			- 6, (listHeight + contentTop) - 7);
		g.drawLine(canvas.getWidth() - 1, contentTop, canvas.getWidth()
			- 1, (listHeight + contentTop) - 7);
		g.fillTriangle(canvas.getWidth() - 3, contentTop - 3, canvas
			.getWidth()
			- 6, contentTop, canvas.getWidth() - 1, contentTop);
		g.fillTriangle(canvas.getWidth() - 6, (listHeight + contentTop)
			- 7,
			canvas.getWidth() - 1, (listHeight + contentTop) - 7,
			canvas.getWidth() - 3, (listHeight + contentTop) - 1);
	    }

	// Every entry is drawn on each paint; scrolling only moves drawY, so rows scrolled away land
	// outside the visible area.
	int y = drawY;

	titleFont.setRow(0);
	bodyFont.setRow(0);
	titleFont.setRow(0);

	bodyFont.drawString("Game Name: ", 5, y, g);
	titleFont.drawString((String) values.elementAt(0), bodyFont.stringWidth("Game Name: ") + 5, y + 3, g);
	y += (bodyFont.getCharHeight() + 7);
	
	bodyFont.drawString("Owner: ", 5, y, g);
	titleFont.drawString((String) values.elementAt(1), bodyFont.stringWidth("Owner: ") + 5, y + 3, g);
	y += (bodyFont.getCharHeight() + 7);

	bodyFont.drawString("Start Date: ", 5, y, g);
	String date = (String) values.elementAt(2);
	titleFont.drawString(date, bodyFont.stringWidth("Start Date: ") + 5, y + 3, g);
	y += (bodyFont.getCharHeight() + 7);

	int players = info.players.length;
	// index starts at 2, the last fixed entry, and each ++index reads the next value, so the order
	// here must match buildValues exactly.
	int index = 2;
	bodyFont.drawString("Total Players: ", 5, y, g);
	titleFont.drawString(players + "", bodyFont.stringWidth("Total Players: ") + 5, y + 3, g);
	y += (bodyFont.getCharHeight() + 7);
	
	
	// stateCode 5 is the case in which buildValues added the winner and colour pair.
	if (info.stateCode == 5)
	    {
		bodyFont.drawString("Winner: ", 5, y, g);
		titleFont.drawString((String) values.elementAt(++index), bodyFont.stringWidth("Winner: ") + 5, y + 3, g);
		y += (bodyFont.getCharHeight() + 7);

		bodyFont.drawString("Color: ", 5, y, g);
		titleFont.drawString((String) values.elementAt(++index), bodyFont.stringWidth("Color: ") + 5, y + 3, g);
		y += (bodyFont.getCharHeight() + 7);
	    }
	for (int i = 0; i < players; i++)
	    {
		bodyFont.drawString("Player Name: ", 5, y, g);
		titleFont.drawString((String) values.elementAt(++index), bodyFont.stringWidth("Player Name: ") + 5, y + 3, g);
		y += (bodyFont.getCharHeight() + 7);

		bodyFont.drawString("Color: ", 5, y, g);
		titleFont.drawString((String) values.elementAt(++index), bodyFont.stringWidth("Player Name: ") + 5, y + 3, g);
		y += (bodyFont.getCharHeight() + 7);
	    }

	// paint command bar
	commandBar.setY(canvas.getHeight());
	commandBar.paint(g);

	//draw progress 
	controller.getProgressIndicator().paint(g);
	g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());

    }

    private void buildValues(GameInfo info)
    {
	this.info = info;
	values = new Vector();
	values.addElement(info.name);
	values.addElement(info.address);
	values.addElement(info.serviceUrl);

	if (info.stateCode == 5)
	    {
		values.addElement(info.winner);
		// status is parsed as a colour index, so a non-numeric status throws NumberFormatException
		// here.
		int colorIndex = Integer.parseInt(info.status);
		values.addElement(LudoGame.getInstance().getColorName(colorIndex));
	    }

	for (int i = 0; i < info.players.length; i++)
	    {
		values.addElement(info.players[i].getName());
		int colorIndex = info.players[i].getColorIndex();
		values.addElement(LudoGame.getInstance().getColorName(colorIndex));
	    }

    }

    public final void setGameType(int mode)
    {
	// not used
    }

    /**
     * Called on Back from setMode and moveTo, after the target screen has been made visible and
     * refreshed.
     */
    public final void reset()
    {
	controller = null;
	title = null;
	values = null;
    }

    public final void setMode(int action)
    {
	// -7 and -11 are the codes treated as Back; mode decides which screen is reopened, and a mode
	// outside 1 to 3 only hides all screens.
	if (action == -7 || action == -11) //back
	    {
		commandBar.pressed = true;
		canvas.hideAllScreens();
		if (mode == 3)
		    {
			canvas.setClosedGamesVisible(true);
		    }
		else if (mode == 2)
		    {
			canvas.setMyGamesVisible(true);
		    }
		else if (mode == 1)
		    {
			canvas.setDashboardVisible(true);
		    }
		canvas.refresh();
		reset();
		System.gc();
		Runtime.getRuntime().gc();
	    }
	switch (canvas.getGameAction(action))
	    {
		case Canvas.UP :
		    {
			// UP moves drawY down one row so earlier entries return to view, stopping once
			// scrollOffset reaches 0.
			if (scrollOffset > 0 && maxScroll > 0)
			    {
				scrollOffset--;

				drawY += (bodyFont.getCharHeight() + 7);
				topIndex--;
				canvas.refresh();
			    }
		    }
		    break;
		case Canvas.DOWN :
		    {
			if (scrollOffset < maxScroll && maxScroll > 0)
			    {
				scrollOffset++;
				// DOWN lifts every row by one row height, for at most maxScroll presses.
				drawY -= (bodyFont.getCharHeight() + 7);
				topIndex++;
				canvas.refresh();
			    }
		    }
		    break;
		default :
		    break;
	    }

    }

    public final void select(int choice)
    {
    }

    public final void setSize(int w, int h)
    {}

    /**
     * Touch input: only a press in the rightmost sixth of the bottom bar is handled, and it acts
     * like the Back key.
     */
    public final void moveTo(int x, int y)
    {
	int commandY = canvas.getHeight()
		- GameUtils.createBottomBar(canvas.getWidth()).getHeight();

	//command was pressed
	if (y > commandY)
	    {
		if (x > (5 * GameUtils.screenWidth) / 6) //back is pressed
		    {
			commandBar.pressed = true;
			canvas.hideAllScreens();
			if (mode == 3)
			    {
				canvas.setClosedGamesVisible(true);
			    }
			else if (mode == 2)
			    {
				canvas.setMyGamesVisible(true);
			    }
			else if (mode == 1)
			    {
				canvas.setDashboardVisible(true);
			    }
			canvas.refresh();
			reset();
			System.gc();
			Runtime.getRuntime().gc();
		    }
	    }
    }
}
