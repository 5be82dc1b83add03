/*
 * Draws a scrollable text menu with a title, soft-key bar, selection highlight and scroll bar, and
 * turns key codes and touch points into selection moves or controller actions. Items come either
 * as a string array or are built from a GameList, after which layout fixes the visible window;
 * selected, topIndex, bottomIndex and scrollOffset then move together so the highlight stays
 * inside it. mode picks what the soft keys open, and logoutConfirm, toggled by the right key
 * outside mode 1, makes the next left key shut down the server connection and return to the main
 * screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.rennevan.ludo.LudoGameController;

public class TextMenuScreen implements GameScreenListener {

    /**
     * Set from items.length in layout; caps DOWN moves and tapped row indexes.
     */
    protected int itemCount;
    /**
     * Absolute index into items, not an offset within the visible window.
     */
    protected int selected;

    private BitmapFont font;
    private LudoCanvas canvas;
    private String title;

    private GameList gameList;
    protected String []items;

    /**
     * 1 for the game-list screen built from a GameList, 2 for the open menu; any other value sends
     * Menu to the rules screen.
     */
    private int mode = 2;

    protected LudoGameController controller;

    protected SoftKeyBar softBar;

    /**
     * Y of the first row: bottom bar height plus 10.
     */
    private int listTop;

    private int visibleCount;

    /**
     * Index of the first item drawn; it changes in step with topIndex.
     */
    private int scrollOffset;
    private int maxScroll;
    private int menuBarHeight;
    /**
     * First and last item indexes inside the visible window; DOWN and UP shift both by one when
     * selected leaves them.
     */
    private int topIndex;
    private int bottomIndex;
    /**
     * Set by the right key; while true, paint shows the logout dialog and the left key logs out.
     */
    private boolean logoutConfirm;

    /**
     * Items are used as given; controller and canvas are set before layout, which reads both.
     */
    public TextMenuScreen(LudoGameController controller, LudoCanvas canvas,
            String title, String []items) {
        this.controller = controller;
        this.canvas = canvas;
        this.items = items;
        this.title = title;

        layout();
    }

    /**
     * setItems must run before layout, since layout reads items.length.
     */
    public TextMenuScreen(LudoGameController controller,
            LudoCanvas canvas, String title, GameList gameList, int mode) {
        this.controller = controller;
        this.canvas = canvas;
        setItems(gameList);
        this.title = title;
        this.mode = 1;
       
        layout();
    }

    /**
     * Resets the selection and window to the top and sizes the window to the space between listTop
     * and the bottom bar.
     */
    private void layout() {
        itemCount = items.length;
        selected = 0;

        softBar = new SoftKeyBar(canvas.getWidth(), canvas.getHeight(), "Menu", "Back");
        font = BitmapFont.getSmallBold();
        
        controller.getProgressIndicator().setListener(canvas);
        
        menuBarHeight = GameUtils.createBottomBar(canvas.getWidth()).getHeight();
        listTop = menuBarHeight + 10;
        int itemH = font.getCharHeight() + 15;

        // Example: height 320, bar 20, so listTop 30; char height 12 gives itemH 27; 270 / 27 = 10
        // rows, so 15 items show 10 with maxScroll 5, while 4 items show all 4 with maxScroll 0.
        visibleCount = Math.min((canvas.getHeight() - menuBarHeight - listTop) / itemH, items.length);
        maxScroll = items.length - visibleCount;
        scrollOffset = 0;
        topIndex = 0;
        // With an empty list this is -1.
        bottomIndex = visibleCount -1;
    }

    /**
     * Layers are drawn in order so later ones overlay earlier ones: background, soft-bar graphic
     * at the origin, title, scroll bar, highlight, visible items, soft bar at the canvas bottom,
     * then the logout dialog and the progress indicator on top.
     */
    public final void paint(Graphics g) {
        g.setColor(0xEFEFEF);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        softBar.drawBar(g, 0, 0);

        // Canvases taller than 250 px get the large title font; smaller ones the small font, 2 px
        // lower.
        if(canvas.getHeight() > 250) {
            BitmapFont.getLargeBold().setRow(0);
            BitmapFont.getLargeBold().drawString(title, 4,4, g);

        } else {
            BitmapFont.getSmallBold().setRow(0);
            BitmapFont.getSmallBold().drawString(title, 4,6, g);
        }

        boolean scroll = false;
        // The bar is drawn only when some items are hidden, which also keeps the division below
        // from running on an empty list.
        if(visibleCount != items.length) {

            // paint scroll bar
            int h = (canvas.getHeight() - menuBarHeight - listTop) / items.length;
            int top = listTop;
            int left = canvas.getWidth() - 5;

            // paint up bar

            g.setColor(0xFFFFFF);
            g.fillRect(left, top, 4, h * scrollOffset);

            // paint middle bar

            top += (h * scrollOffset);
            g.setColor(0xA69A59);
            g.fillRect(left-1, top, 5, h*visibleCount);

            // paint down bar

            top += (h*visibleCount);
            g.setColor(0xFFFFFF);
            g.fillRect(left, top, 4, h * (items.length - scrollOffset - visibleCount));

            // Integer division can leave the parts short of the track end (14 items give h 19, 266
            // of 270 px), so at the last scroll position the thumb is stretched to 5 px above the
            // track end.
            if(scrollOffset == maxScroll) // fill completetly to bottom..
            {
                g.setColor(0xA69A59);
                g.fillRect(left-1, top, 5, ((canvas.getHeight() - menuBarHeight - listTop) + listTop -5) - top );    

            }

            //border..
            g.setColor(0xA69A59);
            g.drawLine(left - 1, listTop, left - 1,
                listTop + ((canvas.getHeight() - menuBarHeight - listTop) - 7));
            g.drawLine(left+4, listTop, left+4,
                listTop + ((canvas.getHeight() - menuBarHeight - listTop) - 7));
            //up triangle..
            g.fillTriangle(left+2,listTop-3, left-1,listTop, left+4, listTop);
            // down triangle..
            g.fillTriangle(left-1,((canvas.getHeight() - menuBarHeight - listTop) + listTop-7),
                left+4,((canvas.getHeight() - menuBarHeight - listTop) + listTop-7),
                left+2,((canvas.getHeight() - menuBarHeight - listTop) + listTop-1));

            scroll = true;

        }
  

        int y = listTop;
        int x = 20; 
        int t=y;
        // highlight of the selected row
        t += (selected - topIndex) * ((font.getCharHeight()) + 15);
        g.setColor(0x4DB554);
        // The highlight stops 6 px short of the right edge when the scroll bar is present.
        g.fillRect(0, t-7, canvas.getWidth() - (scroll?6:0), font.getCharHeight()+12);

        font.setRow(0);
        // Draws visibleCount consecutive items starting at scrollOffset, one row step apart, the
        // same step layout used.
        for(int i = scrollOffset; i < visibleCount+scrollOffset; i++) {
            font.drawString(items[i], x, y, g);
            y += (font.getCharHeight()+15);
        }

        softBar.setY(canvas.getHeight());
        softBar.paint(g);

        // The dialog stays over the list until the left key confirms or the right key toggles the
        // flag off.
        if(logoutConfirm)
        {
            BoardView.getInstance().drawMessageDialog(g,
                "Are you sure you want to logout.", 4);
        }

        controller.getProgressIndicator().paint(g);
    }

    public final void select(int index) {
    }

    /**
     * Handles one key code: -6 or -5 act as the left soft key, -7 or -11 as the right, and the
     * code is then also mapped through getGameAction for up, down and fire unless a branch
     * returned first.
     */
    public void setMode(int type) {
        // While the progress indicator is visible, the right key on "Available Network Games"
        // cancels the fetch and consumes the key.
        if(controller.getProgressIndicator().running)
        {
            if((type == -7) && items[selected].equalsIgnoreCase("Available Network Games"))
            {
                controller.trackName("GETAVAILABLEGAMES");
                controller.pauseProgress();
                System.gc();
                canvas.repaint(0, canvas.getHeight()-21, 
                        canvas.getWidth(), 21);
                canvas.serviceRepaints();
                
                return;
            }
        } 

        // When no logout is pending and the left label is not Menu, nothing happens here and the
        // code falls through to the switch.
        if(type == -6 || type == -5) //Left soft key
           {
               softBar.pressed = true;
               if (logoutConfirm) {
                    //return back to the main menu..
                    ServerConnection.getInstance().shutdown();
                    GameUtils.lastMessage = "";
                    GameUtils.pendingUrl = "";
                    controller.showMainScreen();
                   return;
               }

               if ("Menu".equalsIgnoreCase(softBar.getLeftLabel())) {
                   if (mode == 1) {
                       canvas.showJoinMenu();
                   } else if(mode == 2){
                       canvas.showOpenMenu();
                   } else {
                        controller.showRules2();
                   }
                   return;
               }
           }


        if (type == -7 || type == -11) //Right soft key
        {
            softBar.setRightPressed(true);
            // In mode 1 the right key opens saved games unless GameUtils.exitAfterDispatch is set,
            // in which case it refreshes the game; either way the code then falls through to the
            // switch.
            if (mode == 1) {
                if (!GameUtils.exitAfterDispatch) {
                    controller.showSavedGames();
                } else {

                    controller.refreshGame();

                }

            } else {
                
                // In other modes a running progress indicator is paused and the key consumed;
                // trackName gets MYCLOSEDGAMES or MYGAMES only for those two items.
                if(controller.getProgressIndicator().running)
                {
                    if(items[selected].equalsIgnoreCase("Closed Games"))
                    {
                        controller.trackName("MYCLOSEDGAMES");
                    }
                    else if(items[selected].equalsIgnoreCase("My Games"))
                    {
                        controller.trackName("MYGAMES");
                    }
                    controller.pauseProgress();
                    System.gc();
                    canvas.repaint(0, canvas.getHeight()-21, 
                            canvas.getWidth(), 21);
                    canvas.serviceRepaints();
                    return;
                } else
                {
                    // Pressing the right key twice shows and then hides the logout dialog.
                    logoutConfirm = !logoutConfirm;
                    canvas.refresh();
                }
                
            }
        }

        int action = canvas.getGameAction(type);
        switch (action) {
            case Canvas.UP://1
                if (selected > 0) {
                    selected--;                    
                }

                // The window moves only when the selection leaves it. Example: topIndex 3 and
                // selected 3; UP gives selected 2 and drops topIndex, bottomIndex and scrollOffset
                // by one each.
                if(selected < topIndex)
                {
                    topIndex--;
                    bottomIndex--;
                    scrollOffset--;
                }
                break;

            case Canvas.DOWN://6
                if (selected < itemCount - 1) {
                    selected++;
                }

                // Example: 15 items, window 0 to 9; DOWN at selected 9 gives selected 10 and
                // window 1 to 10. At 14 the selection stops, so the window stops at 5 to 14 with
                // scrollOffset 5.
                if(selected > bottomIndex)
                {
                    topIndex++;
                    bottomIndex++;
                    scrollOffset++;
                }
                break;

            case Canvas.FIRE://8
                // Fire re-enters as the left soft key; that call repaints, and this one repaints
                // again afterwards.
                setMode(-6);
                break;	
        }

        repaintNow();
    }

    /**
     * serviceRepaints makes the pending repaint finish before this returns.
     */
    public final void repaintNow() {
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /**
     * Keeps the list, so gameList.get(selected) in softKeyPressed is the same game as
     * items[selected].
     */
    private void setItems(GameList gl) {
        gameList = gl;
        String dash = "-";        
        items = new String[gl.size()];
        for (int j = 0; j < gl.size(); j++) {
            String s;
            GameInfo gi = (GameInfo) gl.get(j);
            // Example: description "Classic", name "Table" and 3 players give "Classic-Table
            // (3/4)".
            s = gi.description + dash + gi.name;

            // A game is shown as closed when its stateCode text equals
            // GameUtils.protocolVersion.
            if (String.valueOf(gi.stateCode).equalsIgnoreCase(GameUtils.protocolVersion)) {
                s = s + " < Game Closed >";
            } else {
                s = s + " (" + gi.players.length + "/4)";
            }
            items[j] = s;
        }
    }
    
    /**
     * Overrides mode, which both the key and touch handlers and softKeyPressed read.
     */
    public final void setGameType(int i) {
        mode = i;
    }

    public final int getMode() {
        return mode;
    }

    public final void reset() {
    }

    /**
     * Type 1 passes the selected text to handleMenuSelection in modes 1 and 2; type 2 shows the
     * GameInfo at the same index in mode 1, or loads help for this screen and shows the game
     * screen in mode 2. Other modes and types do nothing.
     */
    public final void softKeyPressed(int type) {

        if (mode == 1) {
            switch (type) {
                case 1:
                    controller.handleMenuSelection(items[selected], canvas);
                    break;

                case 2:
                    controller.showGameInfo((GameInfo) gameList.get(selected), mode);
                    break;
            }

        } else if (mode == 2) {
            switch (type) {
                case 1:
                    controller.handleMenuSelection(items[selected], canvas);
                    break;

                case 2:
                    HelpScreen helpScreen = canvas.getHelpScreen();
                    helpScreen.loadHelpFor(this);
                    controller.showGameScreen();
                    break;
            }
        }
    }

    /**
     * Handles a touch point: taps in the bottom bar act as soft keys by which sixth of the width
     * they hit, and taps in the list select a row or carry out the one already selected.
     */
    public void moveTo(int x, int y) {

        // The bar height is measured as layout measured menuBarHeight, from a bottom bar of the
        // canvas width.
        if(y > (canvas.getHeight()- GameUtils.createBottomBar(canvas.getWidth()).getHeight()))
        {
            // Left sixth, e.g. x below 40 on a 240 px canvas. Unlike the left key, a label other
            // than Menu carries out the selected item here.
            if(x < (canvas.getWidth()/6))//left side
            {
                softBar.pressed = true;
               if (logoutConfirm) {
                    //return back to the main menu..
                    ServerConnection.getInstance().shutdown();
                    GameUtils.lastMessage = "";
                    GameUtils.pendingUrl = "";
                    controller.showMainScreen();
                   return;
               }

               if ("Menu".equalsIgnoreCase(softBar.getLeftLabel())) {
                   if (mode == 1) {
                       canvas.showJoinMenu();
                   } else if(mode == 2){
                       canvas.showOpenMenu();
                   } else {
                        controller.showRules2();
                   }
               } else
               {
                    controller.handleMenuSelection(items[selected], canvas);
               }


                return;
            }
            // Right sixth, e.g. x above 200 on a 240 px canvas; item names are compared
            // case-sensitively here, unlike in the key handler.
            if(x > (5*canvas.getWidth()/6))//right side
            {
                {
                    if(controller.getProgressIndicator().running)
                    {
                        if(items[selected].equals("Available Network Games"))
                        {
                            controller.trackName("GETAVAILABLEGAMES");
                            controller.pauseProgress();
                            System.gc();
                            canvas.repaint(0, canvas.getHeight()-21,
                                    canvas.getWidth(), 21);
                            canvas.serviceRepaints();

                            return;
                        }
                    }

                    // In mode 1 the tap returns right after showing saved games or refreshing.
                    softBar.setRightPressed(true);
                    if (mode == 1) {                        
                        if (!GameUtils.exitAfterDispatch) {
                            controller.showSavedGames();
                        } else {

                            controller.refreshGame();

                        }

                        return;
                    } else {
                        // Same choices as the right key: pause a running indicator, or toggle the
                        // logout dialog.
                        if(controller.getProgressIndicator().running)
                        {
                            if(items[selected].equals("Closed Games"))
                            {
                                controller.trackName("MYCLOSEDGAMES");                                
                            }
                            else if(items[selected].equals("My Games"))
                            {
                                controller.trackName("MYGAMES");
                            }
                            controller.pauseProgress();
                            System.gc();
                            canvas.repaint(0, canvas.getHeight()-21,
                                    canvas.getWidth(), 21);
                            canvas.serviceRepaints();
                        }
                        else
                        {
                            logoutConfirm = !logoutConfirm;
                            canvas.refresh();
                        }
                    }
                }
            }

            // Taps in the middle four sixths of the bar do nothing.
            return;
        }

        y-= softBar.getHeight();
        // Taps above the first row are ignored.
        if(y < 0)
            return;
        int n = font.getCharHeight() + 15;
        // Rows are n pixels apart, as in paint; the value computeRatio returns is added to
        // topIndex as a row offset within the visible window.
        int i = topIndex + LudoGameController.computeRatio(x, y, canvas.getWidth(), canvas.getHeight(), n, n, selected - topIndex, true);
        // Tapping the highlighted row carries it out, as fire does; tapping another row only moves
        // the highlight.
        if(i == selected)
        {
            softBar.pressed = true;
            controller.handleMenuSelection(items[selected], canvas);
            return;
        }

        // Taps below the last item are ignored, so selected stays below itemCount.
        if(i >= itemCount)
            return;

        selected = i;
        repaintNow();


    }

    public final void setSize(int x, int y) {
    }

}
