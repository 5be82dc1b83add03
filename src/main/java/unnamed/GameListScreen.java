/*
 * Lists game records in a scrolling window of two-line entries and highlights one. Depending on
 * keys, touches and mode, it opens that record's details, the game itself, a menu or the
 * saved-games screen. The constructor sizes the window from the screen height, and setMode and
 * moveTo move selectedIndex and slide topIndex, lastVisible and scrollOffset together. paint draws
 * the window and, for the highlighted row, stores selectedRecord, selectedIsHost and the soft-key
 * bar. The input handlers read those painted values, so a paint must come before they act, which
 * refresh forces through serviceRepaints.
 */
package unnamed;

import com.rennevan.ludo.LudoGameController;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameListScreen implements GameScreenListener
{

    private LudoGameController  controller;
    private GameList            items;
    private int                 itemCount;
    private int                 selectedIndex;
    private SoftKeyBar          commandBar;
    /**
     * Filled in mode 2 only: index 0 carries the Menu label, index 1 Details, and paint swaps
     * commandBar between them.
     */
    private SoftKeyBar[]        commandBars;
    private BitmapFont          font;
    private int				 listTop;
    private String 	     title;
    private int visibleCount, scrollOffset, maxScroll, headerHeight, topIndex, lastVisible;
    private int				 mode;
    private LudoCanvas canvas;
    private boolean                 paused = false;
    /**
     * Set only by paint for the highlighted row, so it stays null until the first paint.
     */
    private GameInfo          selectedRecord;
    /**
     * True when the highlighted record's address equals GameUtils.lastMessage, ignoring case.
     */
    private boolean              selectedIsHost;


    public GameListScreen (LudoGameController controller, LudoCanvas canvas, String title,
			  GameList items, int mode)
    {
	this.controller = controller;
	this.canvas = canvas;
	this.items = items;
	this.title = title;
	this.mode = mode;

	itemCount = items.size ();
	selectedIndex = 0;

	if (this.mode == 3)
	    {

		commandBar = new SoftKeyBar (canvas.getWidth (),
		                             canvas.getHeight (), "Details", "Back");
	    }
	else if (this.mode == 2)
	    {
		SoftKeyBar newGame = new SoftKeyBar (canvas.getWidth (), canvas
		    .getHeight (), "Menu", "Back");
		SoftKeyBar host = new SoftKeyBar (canvas.getWidth (),
		    canvas.getHeight (), "Details", "Back");
		commandBars = new SoftKeyBar[3];
		commandBars[0] = newGame;
		commandBars[1] = host;
		commandBar = commandBars[0];
	    }
	font = BitmapFont.getSmallBold ();
	controller.getProgressIndicator ().setListener (canvas);

	headerHeight = GameUtils.createBottomBar (canvas.getWidth ())
	    .getHeight ();

	listTop = headerHeight + 10;

	int listHeight = canvas.getHeight () - headerHeight - listTop;
	// Each entry takes two text lines of character height plus 10; 270 pixels with 12-pixel
	// characters gives 270 / 44 = 6 entries.
	visibleCount = listHeight / (2 * (font.getCharHeight () + 10));

	if (visibleCount >= items.size ())
	    {
		visibleCount = items.size ();
	    }
	// Because of the cap, maxScroll is never negative: with 4 items and room for 6, visibleCount
	// becomes 4 and maxScroll 0.
	maxScroll = items.size () - visibleCount;
	scrollOffset = 0;
	topIndex = 0;
	// Index of the last shown entry. topIndex, lastVisible and scrollOffset always move together
	// in setMode, so lastVisible - topIndex stays visibleCount - 1.
	lastVisible = topIndex + visibleCount - 1;
    }

    public final void paint (Graphics g)
    {
	// set background
	g.setColor (0xEFEFEF);
	g.fillRect (0, 0, g.getClipWidth (), g.getClipHeight ());

	// draw commandBar
	commandBar.drawBar (g, 0, 0);

	//draw title
	if (canvas.getHeight () > 250)
	    {
		BitmapFont.getLargeBold ().setRow (0);
		BitmapFont.getLargeBold ().drawString (title, 4, 4, g);
	    }
	else
	    {
		BitmapFont.getSmallBold ().setRow (0);
		BitmapFont.getSmallBold ().drawString (title, 4, 6, g);
	    }

	// Width kept free for the scrollbar, so row fills stop short of it.
	int scrollbarSpace = 0;
	// draw scrollbar
	if (visibleCount != items.size ())
	    {
		scrollbarSpace = 6;
		int listHeight = canvas.getHeight () - headerHeight - listTop;
		// Integer division, so the thumb segments can fall short of the track; the scrollOffset ==
		// maxScroll branch fills the remainder to the end.
		int lineHeight = (listHeight / items.size ());
		int y = listTop;
		g.setColor (0xFFFFFF);
		g.fillRect (canvas.getWidth () - 5, y, 4, scrollOffset
		    * lineHeight);
		y += scrollOffset * lineHeight;
		g.setColor (0xA69A59);
		g.fillRect (canvas.getWidth () - 6, y, 5, visibleCount
		    * lineHeight);
		y += (visibleCount * lineHeight);
		g.setColor (0xFFFFFF);
		g.fillRect (canvas.getWidth () - 5, y, 4, (items.size ()
		    - scrollOffset - visibleCount)
		    * lineHeight);

		if (scrollOffset == maxScroll)
		    {
			g.setColor (0xA69A59);
			g.fillRect (canvas.getWidth () - 6, y, 5, (listHeight
			    + listTop - 5)
			    - y);
		    }
		g.setColor (0xA69A59);
		g.drawLine (canvas.getWidth () - 6, listTop, canvas.getWidth ()
		    - 6, (listHeight + listTop) - 7);
		g.drawLine (canvas.getWidth () - 1, listTop, canvas.getWidth ()
		    - 1, (listHeight + listTop) - 7);
		g
		    .fillTriangle (canvas.getWidth () - 3, listTop - 3,
			canvas.getWidth () - 6, listTop, canvas.getWidth ()
			    - 1, listTop);
		g.fillTriangle (canvas.getWidth () - 6,
		    (listHeight + listTop) - 7,
		    canvas.getWidth () - 1, (listHeight + listTop) - 7,
		    canvas.getWidth () - 3, (listHeight + listTop) - 1);
	    }
	// draw selection
	int itemY = listTop;
	// * binds tighter than <<, so the row offset is doubled for the two-line entry; selectedIndex
	// 3, topIndex 1 and 12-pixel characters give 30 + (2 * 22 << 1) = 118.
	int selectionY = itemY
	    + ((selectedIndex - topIndex) * (font.getCharHeight () + 10) << 1);

	g
	    .setColor (0x4DB554);
	g.fillRect (0, selectionY - 3, canvas.getWidth () - scrollbarSpace,
	    (font.getCharHeight () + 8) << 1);
	font.setRow (0);
	// Draws only the window starting at scrollOffset, which equals topIndex because setMode moves
	// them together.
	for (int i = scrollOffset, y = itemY; i < visibleCount + scrollOffset; i++)
	    {
		// display all items for list games
		GameInfo rec = (GameInfo) items.get (i);

		if (i == selectedIndex)
		    {
			selectedRecord = rec;
			// The host test compares the record's address with GameUtils.lastMessage; setMode and
			// moveTo repeat it on selectedRecord.
			if (rec.address
			    .equalsIgnoreCase (GameUtils.lastMessage))
			    {
				selectedIsHost = true;
			    }
			else
			    {
				selectedIsHost = false;
			    }
			if (mode != 3)
			    {
				if (rec.address
				    .equalsIgnoreCase (GameUtils.lastMessage))
				    {
					// The bar chosen here decides the left-key action: setMode and moveTo test
					// for the "Menu" label.
					if (rec.stateCode == 3)
					    commandBar = commandBars[0];
					else
					    commandBar = commandBars[1];
				    }
				else
				    {
					if (rec.stateCode == 4)
					    commandBar = commandBars[0];
					else
					    commandBar = commandBars[1];
				    }
			    }

			// small screen layout
			if (canvas.getWidth () < 200)
			    {
				// On narrow screens the state text appears only on the highlighted row and never
				// in mode 3.
				if (mode != 3)
				    {
					font.drawString (
					    GameUtils.describeState (rec.stateCode),
					    canvas.getWidth () / 2 + 5, y, g);
				    }
				font.drawString (rec.name, 5, y, g);
				y += (font.getCharHeight () + 10);
				// Clips the second line to one text line and width - 10 so long address and URL
				// text is cut off; the full-canvas clip is restored right after.
				g.setClip (0, y, canvas.getWidth () - 10,
				    font.getCharHeight () + 2);

				font
				    .drawString ("Created by: " + rec.address
					+ "    " + rec.serviceUrl, 5, y, g);
				g.setClip (0, 0, canvas.getWidth (), canvas
				    .getHeight ());
				y += (font.getCharHeight () + 10);
			    }
			else
			    {
				// normal screen layout
				font.drawString (
				    GameUtils.describeState (rec.stateCode),
				    canvas.getWidth () / 2 + 20, y, g);

				font.drawString (rec.name, 5, y, g);

				y += (font.getCharHeight () + 10);

				font.drawString ("Created by: " + rec.address,
				    5, y, g);
				font.drawString (rec.serviceUrl, canvas
				    .getWidth () / 2, y, g);
				y += (font.getCharHeight () + 10);
			    }
		    }
		else
		    {
			g
			    .setColor (0xDFDFDF);
			g.fillRect (0, y - 3, canvas.getWidth () - scrollbarSpace,
			    (font.getCharHeight () + 8) << 1);

			if (canvas.getWidth () < 200)
			    {
				font.drawString (rec.name, 5, y, g);
				y += (font.getCharHeight () + 10);
				g.setClip (0, y, canvas.getWidth () - 10,
				    font.getCharHeight () + 2);

				font
				    .drawString ("Created by: " + rec.address
					+ "    " + rec.serviceUrl, 5, y, g);
				g.setClip (0, 0, canvas.getWidth (), canvas
				    .getHeight ());
				y += (font.getCharHeight () + 10);
			    }
			else
			    {
				font.drawString (rec.name, 5, y, g);
				y += (font.getCharHeight () + 10);
				font.drawString ("Created by: " + rec.address,
				    5, y, g);
				font.drawString (rec.serviceUrl, canvas
				    .getWidth () / 2, y, g);
				y += (font.getCharHeight () + 10);
			    }
		    }
	    }
	font.setRow (1);

	// paint command bar
	commandBar.setY (canvas.getHeight ());
	commandBar.paint (g);

	//draw progress 
	controller.getProgressIndicator ().paint (g);
    }

    /**
     * In mode 2, key 1 opens details for the record selected on the canvas's my-games screen
     * rather than this instance's; keys 2 and 3 open the game itself in every mode.
     */
    public final void onSoftKey (int keyCode)
    {
	if (mode == 2)
	    {
		switch (keyCode)
		    {
			case 1 :
			    controller.showGameInfo (
				canvas.getMyGamesScreen ().selectedRecord,
				mode);
			    return;
			case 2 :
			case 3 :
			    controller.onGameSelected (selectedRecord);
			    break;
			default :
			    break;
		    }
		return;
	    }

	switch (keyCode)
	    {
		case 1 :
		    canvas.setMyGamesVisible (false);
		    controller.showGameInfo (selectedRecord, mode);
		    return;
		case 2 :
		case 3 :
		    controller.onGameSelected (selectedRecord);
		    break;
		default :
		    break;
	    }
    }

    public void select (int index)
    {}

    public final void setMode (int action)
    {
	// left soft key or center key
	if (action == -6 || action == -5)
	    {
		commandBar.pressed = true;
		// The Menu label is present only when paint picked commandBars[0], so this branch depends
		// on the highlighted record's host flag and stateCode.
		if (mode == 2
		    && "Menu".equalsIgnoreCase (commandBar.getLeftLabel ()))
		    {
			canvas.showDetailsMenu ();
			return;
		    }
		else if (mode == 3
		    && "Menu".equalsIgnoreCase (commandBar.getLeftLabel ()))
		    {
			canvas.showSplitMenu ();
			return;
		    }
		else if (mode != 3)
		    {
			// A host record with stateCode 3 opens the game directly instead of showing its
			// details.
			if (selectedRecord.address
			    .equalsIgnoreCase (GameUtils.lastMessage))
			    {
				if (selectedRecord.stateCode == 3)
				    {
					controller.onGameSelected (selectedRecord);
					return;
				    }
			    }
			canvas.setMyGamesVisible (false);
			controller.showGameInfo (selectedRecord, mode);

		    }
		else if (mode == 3)
		    {
			canvas.setClosedGamesVisible (false);
			controller.showGameInfo (selectedRecord, mode);
		    }
		refresh ();
		return;
	    }
	// handle the back commands
	if (action == -7 || action == -11)
	    {
		// Back hides whichever list this is and hands over to the saved-games screen.
		if (mode == 3)
		    {
			canvas.setClosedGamesVisible (false);
		    }
		else if (mode == 2)
		    {
			canvas.setMyGamesVisible (false);
		    }
		commandBar.setRightPressed (true);
		controller.showSavedGames ();
		return;
	    }

	switch (canvas.getGameAction (action))
	    {
		case Canvas.UP :
		    {
			// Selection stops at 0; when it moves above topIndex the window slides up one entry.
			if (selectedIndex > 0)
			    {
				selectedIndex--;

			    }
			if (selectedIndex < topIndex)
			    {
				topIndex--;
				lastVisible--;
				scrollOffset--;
			    }

		    }
		    break;
		case Canvas.DOWN :
		    {
			// Selection stops at itemCount - 1; when it passes lastVisible the window slides down
			// one entry.
			if (selectedIndex < itemCount - 1)
			    {
				selectedIndex++;

			    }
			if (selectedIndex > lastVisible)
			    {
				topIndex++;
				lastVisible++;
				scrollOffset++;

			    }
		    }
		    break;
		case Canvas.FIRE :
		    {
			// FIRE takes the same path as the left soft key.
			setMode (-6);
		    }
		    break;
		default :
		    break;
	    }
	refresh ();
    }

    /**
     * serviceRepaints makes the paint complete before returning, so selectedRecord and commandBar
     * are current for the next input.
     */
    private void refresh ()
    {
	canvas.repaint ();
	canvas.serviceRepaints ();
    }

    public final void setGameType (int mode)
    {
	// Changes mode without rebuilding the soft-key bars that the constructor chose.
	this.mode = mode;
    }

    public final void setSize (int w, int h)
    {}

    public final void reset ()
    {}

    /**
     * @return the mode
     */
    public final int getMode ()
    {
	return mode;
    }

    public final GameInfo getSelectedRecord ()
    {
	return selectedRecord;
    }

    public final boolean isSelectedHost ()
    {
	return selectedIsHost;
    }
    
   public final void moveTo(int x, int y)
   {
       // Touches below commandY act as soft keys by horizontal sixth: the left sixth like the left
       // key, the right sixth like Back, and the middle only repaints.
       int commandY = canvas.getHeight()
           - GameUtils.createBottomBar(canvas.getWidth()).getHeight();

       if (y > commandY)
       {
           commandBar.pressed = true;
           if (x < canvas.getWidth() / 6)
           {
               if (mode != 3)
               {
                   if (mode == 2
                       && "Menu".equalsIgnoreCase(commandBar.getLeftLabel()))
                   {
                       canvas.showDetailsMenu();
                       return;
                   }
                   if (selectedRecord.address
                       .equalsIgnoreCase(GameUtils.lastMessage))
                   {
                       if (selectedRecord.stateCode == 3)
                       {
                           controller.onGameSelected(selectedRecord);
                           return;
                       }
                   }
                   canvas.setMyGamesVisible(false);
                   controller.showGameInfo(selectedRecord, mode);

               }
               else if (mode == 3)
               {
                   canvas.setClosedGamesVisible(false);
                   controller.showGameInfo(selectedRecord, mode);
               }
           }
           else if (x > (5 * canvas.getWidth()) / 6)
           {
               if (mode == 3)
               {
                   canvas.setClosedGamesVisible(false);
               }
               else if (mode == 2)
               {
                   canvas.setMyGamesVisible(false);
               }
               commandBar.setRightPressed(true);
               controller.showSavedGames();
               return;
           }
           refresh();
       }
       else if (y >= listTop)
       {

           int selY = y - listTop;
           int selHeight = (font.getCharHeight() + 10) << 1;


           // Adds topIndex to the result of computeRatio, which receives the offset into the list
           // area and the two-line row height, to get an item index; indices at or past itemCount
           // are ignored.
           int newIndex = topIndex + LudoGameController.computeRatio(x, selY, canvas
               .getWidth(), canvas.getHeight(), selHeight, selHeight,
               selectedIndex - topIndex, true);

           // Tapping the row that is already selected opens its details instead of reselecting it.
           if (newIndex == selectedIndex)
           {
               canvas.setMyGamesVisible(false);
               controller.showGameInfo(selectedRecord, mode);
           }
           else
           {
               if (newIndex < itemCount)
               {
                   this.selectedIndex = newIndex;
                   refresh();
               }
           }

       }
   }   

}
