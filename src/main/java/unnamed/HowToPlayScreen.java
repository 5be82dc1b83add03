/*
 * Runs a tutorial whose current page is the field step, which ranges from 0 to 5. paint draws the
 * page for the current step and also replaces the soft key bar with one whose labels fit that
 * step; setMode and moveTo only act on a key whose label is non-null. Step 1 animates the dice and
 * moves itself on after four frames, and FIRE skips it. Step 3 builds a demo board with two
 * players, and the next key or tap plays a scripted move with pauses and then moves to step 4.
 * When step leaves 0 to 5, paint goes back to the main screen or the game, depending on the type
 * of nextScreen, and then reset runs.
 */
package unnamed;

import com.rennevan.ludo.LudoGameController;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *  HowToPlayScreen is responsible with displaying the tutorial.
 *  This screen is driven entirely by the various steps of the tutorial
 */
public final class HowToPlayScreen implements ScreenListener, GameScreenListener {

    private LudoGameController controller;

    private LudoCanvas canvas;

    /** the current step of the tutorial */
    private int step;

    private BoardView backdrop;

    /**
     * paint replaces this on every step, so the keys that setMode and moveTo accept always follow
     * the labels of the last painted step.
     */
    private SoftKeyBar softKeys;

    private Image pawnDemoImage;

    private Image fireKeyDemoImage;

    private Image winnerDemoImage;

    /* elements of the actual demonstration */
    private Board board;
    private LudoPlayer player1;
    private LudoPlayer player2;
    private LudoPlayer[] players;

    /** the screen that opened the tutorial, deciding where to go when it ends. */
    private Drawable nextScreen;

    private int rowY;
    /**
     * The frame counter is static, so it is shared by every instance. It counts the dice animation
     * frames of step 1.
     */
    private static int frameCounter = 0;

    public HowToPlayScreen(LudoGameController controller, LudoCanvas canvas, Drawable nextScreen) {
        this.controller = controller;
        this.canvas = canvas;
        this.nextScreen = nextScreen;
        backdrop = BoardView.getInstance();
        LudoGame.getInstance();
        softKeys = new SoftKeyBar(canvas.getWidth(), canvas.getHeight(), "Next", "Skip");
        pawnDemoImage = GameUtils.loadImage("/pawnDemo.jpg");
        fireKeyDemoImage = GameUtils.loadImage("/fireKeyDemo.jpg");
        winnerDemoImage = GameUtils.loadImage("/winnerDemo.jpg");
    }

    /** Ends the tutorial and releases the soft keys and the previous screen. */
    public final void reset() {
        // Step 6 is outside 0 to 5, so later paints draw no page and no soft keys. A null
        // nextScreen makes the end branch in paint skip navigation.
        step = 6;
        this.softKeys = null;
        this.nextScreen = null;
    }

    /** Controls the flow of the tutorial, by setting up the current step.
     @param step the current step. */
    public final void setGameType(int step) {
        // The value is not range-checked. A value outside 0 to 5 makes the next paint end the
        // tutorial.
        this.step = step;
    }

    public final void paint(Graphics g) {
        g.setColor(0xEFEFEF);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        backdrop.drawBackground(g);

        // The bar is drawn twice, at offsets 0 and 4. It is skipped once reset has cleared
        // softKeys.
        if (softKeys != null) {
            softKeys.drawBar(g, 0, 0);
            softKeys.drawBar(g, 0, 4);
        }

        //displays title
        if (GameUtils.screenHeight > 250) {
            BitmapFont.getLargeBold().setRow(0);
            BitmapFont.getLargeBold().drawString("How to Play", 4, 4, g);
        } else {
            BitmapFont.getSmallBold().setRow(0);
            BitmapFont.getSmallBold().drawString("How to Play", 4, 6, g);
        }


        if(step == 0) { // explanation of fire key.
            g.setColor(0xFFFFFF);
            g.fillRect(0, GameUtils.createBottomBar(GameUtils.screenWidth).getHeight(), this.canvas.getWidth(), this.canvas.getHeight() - GameUtils.createBottomBar(GameUtils.screenWidth).getHeight());
            g.drawImage(this.fireKeyDemoImage, (this.canvas.getWidth() - this.fireKeyDemoImage.getWidth()) / 2, GameUtils.createBottomBar(GameUtils.screenWidth).getHeight(), 0);
            this.softKeys = new SoftKeyBar(this.canvas.getWidth(), this.canvas.getHeight(), "Next", "Skip");
        } else if(this.step == 1) { // rotating dice
            // Null labels during the animation mean key -6, the right keys and bottom-bar taps are
            // ignored until the step moves on.
            this.softKeys = new SoftKeyBar(this.canvas.getWidth(), this.canvas.getHeight(), null, null);
            this.backdrop.drawDice(g, Dice.getInstance().rollForDisplay());
            // The first three frames each repaint only the dice area. The fourth resets the
            // counter, moves to step 2 and refreshes. So the counter goes 1, 2, 3 with a repaint
            // each time, and then reaches 4 and advances.
            if(++frameCounter < 4) {
                this.canvas.repaint(140, 25, 140 + this.backdrop.getDiceHeight(), this.backdrop.getDiceHeight() + 25);
            } else {
                frameCounter = 0;
                this.step++;
                this.canvas.refresh();
            }
        } else if(this.step == 2) { // pawn demonstration.
            // The demo image is reloaded on every paint of this step.
            this.pawnDemoImage = GameUtils.loadImage("/pawnDemo.jpg");
            g.setColor(0xFFFFFF);
            g.fillRect(0, GameUtils.createBottomBar(GameUtils.screenWidth).getHeight(), this.canvas.getWidth(), this.canvas.getHeight() - GameUtils.createBottomBar(GameUtils.screenWidth).getHeight());
            g.drawImage(this.pawnDemoImage, (this.canvas.getWidth() - this.pawnDemoImage.getWidth()) / 2, (this.canvas.getHeight() - this.pawnDemoImage.getHeight()) / 2, 0);
            this.softKeys = new SoftKeyBar(this.canvas.getWidth(), this.canvas.getHeight(), "Next", "Skip");
        } else if(this.step == 3) { // sample board with two players.
            // The demo board is built once, on the first paint of step 3. Both players get pawns
            // at positions 12, 21, 31 and 41, and only player one's pawns 0, 1 and 3 are active.
            // Step 5 reads these players, so it depends on step 3 having been painted.
            if(this.board == null) {
                this.board = new Board();
                this.player1 = new LudoPlayer(2, "PLAYER1", this.board, true);
                Pawn pawn0 = new Pawn(this.player1, this.board, 0);
                pawn0.setPosition(12);
                pawn0.setActive(true);
                Pawn pawn1 = new Pawn(this.player1, this.board, 1);
                pawn1.setPosition(21);
                pawn1.setActive(true);
                Pawn pawn2 = new Pawn(this.player1, this.board, 2);
                pawn2.setPosition(31);
                pawn2.setActive(false);
                Pawn pawn3 = new Pawn(this.player1, this.board, 3);
                pawn3.setPosition(41);
                pawn3.setActive(true);
                Pawn[] pieces = new Pawn[] { pawn0, pawn1, pawn2, pawn3 };
                this.player1.setPieces(pieces);
                this.player2 = new LudoPlayer(0, "PLAYER2", this.board, true);
                Pawn otherPawn0 = new Pawn(this.player2, this.board, 0);
                otherPawn0.setPosition(12);
                otherPawn0.setActive(false);
                Pawn otherPawn1 = new Pawn(this.player2, this.board, 1);
                otherPawn1.setPosition(21);
                otherPawn1.setActive(false);
                Pawn otherPawn2 = new Pawn(this.player2, this.board, 2);
                otherPawn2.setPosition(31);
                otherPawn2.setActive(false);
                Pawn otherPawn3 = new Pawn(this.player2, this.board, 3);
                otherPawn3.setPosition(41);
                otherPawn3.setActive(false);
                Pawn[] otherPieces = new Pawn[] { otherPawn0, otherPawn1, otherPawn2, otherPawn3 };
                this.player2.setPieces(otherPieces);
                this.players = new LudoPlayer[] { this.player1, this.player2 };
            }
            this.backdrop.drawPlayersFromPlayer1(g, this.players);
            // With no labels, neither soft key advances from this step. It leaves step 3 only
            // through the scripted move in setMode or moveTo.
            this.softKeys = new SoftKeyBar(this.canvas.getWidth(), this.canvas.getHeight(), null, null);
        } else if(this.step == 4) { // explanation of how to win.
            this.winnerDemoImage = GameUtils.loadImage("/winnerDemo.jpg");
            g.setColor(0xFFFFFF);
            g.fillRect(0, GameUtils.createBottomBar(GameUtils.screenWidth).getHeight(), this.canvas.getWidth(), this.canvas.getHeight() - GameUtils.createBottomBar(GameUtils.screenWidth).getHeight());
            g.drawImage(this.winnerDemoImage, (this.canvas.getWidth() - this.winnerDemoImage.getWidth()) / 2, (this.canvas.getHeight() - this.winnerDemoImage.getHeight()) / 2, 0);
            this.softKeys = new SoftKeyBar(this.canvas.getWidth(), this.canvas.getHeight(), "Next", "Skip");
        } else if(this.step == 5) { // destination status of the sample players.
            g.setColor(0xFFFFFF);
            g.fillRect(0, GameUtils.createBottomBar(GameUtils.screenWidth).getHeight(), this.canvas.getWidth(), this.canvas.getHeight() - GameUtils.createBottomBar(GameUtils.screenWidth).getHeight());
            // The row cursor restarts below the bar that is current at this paint, 10 pixels down.
            this.rowY = this.softKeys.getHeight() + 10; //initial offset
            Pawn[] firstPieces = this.player1.getPieces();
            // All of player one's pawns are set to 57, so the status rows show all four of player
            // one's cards with a pawn over them and none of player two's.
            for (int i = 0; i < firstPieces.length; ++i) {
                firstPieces[i].setPosition(57);
            }
            for (int p = 0; p < this.players.length; ++p) {
                if (this.players[p] != null) {
                    //draw the player's name
                    BitmapFont.getSmallBold().setRow(0);
                    BitmapFont.getSmallBold().drawString(this.players[p].getName(), 4, this.rowY, g);
                    this.rowY += BitmapFont.getSmallBold().getCharHeight() + 12; //space between text and cards
                    Image avatar = GameImages.loadAvatar(this.players[p].getColorIndex());
                    Image pawnImage = GameImages.loadPawnImage(this.players[p].getColorIndex());
                    int cardX = 10; //start axis for cards
                    for (int k = 0; k < 4; ++k) {
                        g.drawImage(avatar, cardX, this.rowY, Graphics.TOP | Graphics.LEFT);
                        if (this.players[p].getPiece(k).getPosition() == 57) {
                            g.drawImage(pawnImage, cardX + 1, this.rowY - 8, Graphics.TOP | Graphics.LEFT);
                        }
                        cardX += avatar.getWidth() + 3;
                    }
                    this.rowY += avatar.getHeight() + 10;
                }
            }
            // "Finish" on the left and no right label: the left key moves step to 6, which ends
            // the tutorial on the next paint, and the right key is ignored.
            this.softKeys = new SoftKeyBar(this.canvas.getWidth(), this.canvas.getHeight(), "Finish", null);
        }
        if(this.step > 5 || this.step < 0) { //invalid step so end the tutorial.
            // A nextScreen of any other type, or null, skips navigation, and only reset runs.
            if(this.nextScreen instanceof MainMenuScreen) {
                this.controller.showMainScreen();
                this.canvas.refresh();
            } else if(this.nextScreen instanceof GameScreen) {
                this.canvas.setPlayerChoiceVisible(false);
                this.controller.restoreGame();
                this.canvas.refresh();
            }
            this.reset();
        }
        // Soft keys are painted only while step is in range, because reset may have set them to
        // null in this same paint.
        if(softKeys != null && step >= 0 && step <= 5) {
            softKeys.paint(g);
        }
    }



    /** Moves the first demo pawn after a pause and deactivates all of player one's pawns. */
    private void initPawnSelection() {
        // The pause runs through controller.sleepSeconds before the move. Pawn 0 then goes from 12
        // to 17, five squares, and all of player one's pawns are deactivated.
        controller.sleepSeconds(3);
        Pawn firstPawn = player1.getPiece(0);
        firstPawn.setPosition(17);
        for (int i = 0; i < 4; ++i) { //player1
            player1.getPiece(i).setActive(false);
        }
    }

    public final void setMode(int key) {
        // Leaving early needs a right label. Steps 1, 3 and 5 have none, so -7 and -11 are ignored
        // there.
        if((key == -7 || key == -11) && softKeys.getRightLabel() != null) {
            if(nextScreen instanceof MainMenuScreen) {
                canvas.setPlayerChoiceVisible(false);
                controller.showMainScreen();
                canvas.refresh();
            } else if(nextScreen instanceof GameScreen) {
                canvas.setPlayerChoiceVisible(false);
                controller.restoreGame();
                canvas.refresh();
            }
            this.reset();
            return;
        }
        if(key == -6 && softKeys.getLeftLabel() != null) {
            // refresh services the repaint before returning, so when this moves step from 2 to 3,
            // step 3's paint has already built the board and the block below runs at once.
            this.step++;
            refresh();
        }
        // Any key while on step 3 with a built board plays the demo: move pawn 0, repaint, wait 2
        // seconds, then go to step 4 and repaint.
        if(step == 3 && this.board != null) { //setup dummy match
            initPawnSelection();
            refresh();
            controller.sleepSeconds(2);
            this.step++;
            refresh();
        }

    }

    /** Standard key press method.
     @param button the button pressed
     */
    public final void select(int button) {
        switch(this.canvas.getGameAction(button)) {
            case Canvas.FIRE:
                // FIRE only matters during the dice animation. It resets the frame counter so a
                // later animation starts from zero, and it jumps straight to step 2.
                if(this.step == 1) {
                    frameCounter = 0;
                    this.step = 2;
                    this.refresh();
                }
                break;
        }
    }

    /** Repaints the screen */
    public final void refresh() {
        canvas.repaint();
        // serviceRepaints makes the pending paint finish before this returns, so code after
        // refresh sees any state that paint set up, such as the demo board.
        canvas.serviceRepaints();
    }

    public final void onStopped() {
    }

    /**
     * The ScreenListener callbacks below have no effect on this screen.
     */
    public final void setBounds(int x1, int y1, int x2, int y2) {
    }

    public final void setTitles(String s1, String s2) {
    }

    public final void setTitle(String label) {
    }

    public final void onShow() {
    }

    public final void onCommand(String label) {
    }

    public final void onToggle(boolean toggled) {
    }

    //takes action when the screen is pressed by the user
    public final void moveTo(int x, int y) {
        // Taps mirror setMode. A left-sixth tap in the bottom bar advances when the left label is
        // non-null, and a right-sixth tap leaves when the right label is non-null.
        if(y > controller.getGameCanvas().getHeight() - GameUtils.createBottomBar(controller.getGameCanvas().getWidth()).getHeight()) {
            if(x < canvas.getWidth() / 6) {
                if(softKeys.getLeftLabel() != null) {
                    step++;
                    refresh();
                }
            } else if(x > 5 * canvas.getWidth() / 6) {
                if(softKeys.getRightLabel() != null) {
                    if (nextScreen instanceof MainMenuScreen) {
                        canvas.setPlayerChoiceVisible(false);
                        controller.showMainScreen();
                        canvas.refresh();
                    } else if (nextScreen instanceof GameScreen) {
                        canvas.setPlayerChoiceVisible(false);
                        controller.restoreGame();
                        canvas.refresh();
                    }
                    this.reset();
                    return;
                }
            }
        }
        // A tap anywhere on step 3, once the board exists, plays the same scripted demo move as a
        // key press does.
        if(step == 3 && this.board != null) {
            initPawnSelection();
            refresh();
            controller.sleepSeconds(2);
            this.step++;
            refresh();
        }
    }

    /**
     * Sizes are read from the canvas at paint time, so resize events are ignored.
     */
    public final void setSize(int width, int height) {
    }
}
