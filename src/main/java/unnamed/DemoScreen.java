/*
 * Runs a six-step how-to-play walkthrough drawn over the board backdrop, and the step field
 * decides what paint draws: a fire-key picture, a six-frame dice roll, a pawn picture, a staged
 * two-player board, a winner picture and a results panel. Steps move forward inside paint (the
 * dice roll and the exit), through the left soft key, through FIRE during the roll, and through
 * any tap at step 3. Each paint rebuilds the soft-key bar for its step, and pointerPressed reads
 * that bar to decide whether a bar tap counts. A step outside 0..5 sends the player back to the
 * menu or board the screen came from, then resets the screen.
 */
package unnamed;

import com.rennevan.ludo.GameMidlet;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DemoScreen implements Tickable, MenuListener {
    private GameMidlet game;    
    private GameCanvas canvas;   
    /**
     * Values 0..5 are drawn by paint; any other value makes the next paint leave the screen, and
     * reset stores 6, which falls in that range.
     */
    private int step; // tutorial step
    /**
     * Baseline for the step-5 results rows; it is set again from softKeys.getY() + 10 at the start
     * of each such paint, so it never carries over between frames.
     */
    private int rowY = 0;
    private BoardView backdrop;
    /**
     * Holds the bar built by the latest paint for its step; pointerPressed reads its labels, and
     * reset sets it to null.
     */
    private MenuBar softKeys;    
    private Image pawnImage;
    private Image fireKeyImage;
    private Image winnerImage;    
        
    /**
     * The demo board, players and pawns are created once, on the first step-3 paint, and reused
     * after that; step 5 and the step-3 tap in pointerPressed read redPlayer and players, so step
     * 3 must have been painted first.
     */
    private Board board;
    private Player redPlayer;
    private Player bluePlayer;
    private Player[] players;
    /**
     * Decides where leaving goes: a MainMenu leads to the main menu, a BoardScreen to
     * game.goBack(); any other value, including null after reset, navigates nowhere.
     */
    private Screen returnScreen;

    public DemoScreen(GameMidlet game, GameCanvas canvas, Screen rscreen) {

        this.game = game;
        this.canvas = canvas;        
        backdrop = BoardView.getInstance();
        returnScreen=rscreen;
        GameSession.getInstance();
        softKeys = new MenuBar(canvas.getWidth(), canvas.getHeight(), "Next", "Skip");        
        pawnImage=GameResources.loadImage("/pawnDemo.jpg");
        fireKeyImage=GameResources.loadImage("/fireKeyDemo.jpg");
        winnerImage=GameResources.loadImage("/winnerDemo.jpg");
    }

    public final void reset() {
        // 6 lies outside 0..5, so a later paint treats the walkthrough as finished; with
        // returnScreen null, that paint only resets again.
        step = 6;
        softKeys=null;
        returnScreen=null;
    }

    public final void setMode(int mode) {
        // No range check, so a value outside 0..5 makes the next paint exit to returnScreen.
        step = mode;
    }
    // number of dice frames shown in the dice step
    private static int diceFrames = 0;

    public final void paint(Graphics g) {
        // Only the area below the first barHeight pixels is cleared before the board is drawn over
        // it.
        int barHeight = GameResources.createBottomBar(canvas.getWidth()).getHeight();
        g.setColor(0xEFEFEF);
        g.fillRect(0, barHeight, canvas.getWidth(), canvas.getHeight());

        backdrop.drawBoard(g);
        
        // This draws the bar left by the previous paint, before the step branch below replaces it.
        if (softKeys != null) {            
            softKeys.paint(g, 0, 0);
            softKeys.paint(g, 0, 4);
        }
        Fonts.getSmallFont().setColor(0x000000);
        Fonts.getSmallFont().drawString("How to Play", 4, 4, g);

        if (step == 0) {
            g.setColor(0xffffff);
            g.fillRect(0, GameResources.createBottomBar(GameResources.screenWidth).getHeight(), canvas.getWidth(), canvas.getHeight() - GameResources.createBottomBar(GameResources.screenWidth).getHeight());                        
                     
            // MIDP treats anchor 0 as top-left, so the picture is centred horizontally and starts
            // right at the bar height.
            g.drawImage(fireKeyImage, (canvas.getWidth()-fireKeyImage.getWidth()) / 2, GameResources.createBottomBar(GameResources.screenWidth).getHeight(), 0);                        
            softKeys = new MenuBar(canvas.getWidth(), canvas.getHeight(), "Next", "Skip");            
        } else if (step == 1) {
            softKeys = new MenuBar(canvas.getWidth(), canvas.getHeight(), null, null);            
            // Each paint draws one roll and counts it: frames 1 to 5 call repaint() to ask for the
            // next frame, and on the sixth the count resets, step becomes 2 and game mode 1 is
            // set, so the animation runs on the repaint loop.
            backdrop.drawDice(g,  BossTurn.getInstance().rollOnce());
            diceFrames++;
            if (diceFrames >= 6) {
                diceFrames = 0;
                step++;
                game.setMode(1);
                canvas.refreshScreen();
            } else {               
                canvas.repaint();
            }        
        } else if (step == 2) {
            pawnImage=GameResources.loadImage("/pawnDemo.jpg");
            g.setColor(0xffffff);
            g.fillRect(0, GameResources.createBottomBar(GameResources.screenWidth).getHeight(),
                    canvas.getWidth(), canvas.getHeight() - GameResources.createBottomBar(GameResources.screenWidth).getHeight());                    
            g.drawImage(pawnImage, (canvas.getWidth()-pawnImage.getWidth()) / 2, (canvas.getHeight()-pawnImage.getHeight()) / 2, 0);          
            softKeys = new MenuBar(canvas.getWidth(), canvas.getHeight(), "Next", "Skip");                
        } else if (step == 3) {         
            // The guard keeps pawn state across repaints, so the move to 17 made in pointerPressed
            // stays on screen.
            if (board == null) {
                board = new Board();

                //Red Player
                redPlayer = new Player(2, "PLAYER1",board,true);
                // Red pawns sit at track positions 12, 21, 31 and 41 with pawns 0, 1 and 3
                // selected; blue pawns use the same positions with none selected.
                Pawn pawn1 = new Pawn(redPlayer,board,0);
                pawn1.setTrackPosition(12);
                pawn1.setSelected(true);
                                
                Pawn pawn2 = new Pawn(redPlayer,board,1);
                pawn2.setTrackPosition(21);
                pawn2.setSelected(true);
                
                Pawn pawn3 = new Pawn(redPlayer,board,2);
                pawn3.setTrackPosition(31);
                pawn3.setSelected(false);
                
                Pawn pawn4 = new Pawn(redPlayer,board,3);
                pawn4.setTrackPosition(41);
                pawn4.setSelected(true);
                
                redPlayer.setPawns(new Pawn[] {
                    pawn1,pawn2,pawn3,pawn4
                });
                
                //Blue player
                bluePlayer = new Player(0, "PLAYER2",board,true);
                Pawn pawn5 = new Pawn(bluePlayer,board,0);
                pawn5.setTrackPosition(12);
                pawn5.setSelected(false);
                
                Pawn pawn6 = new Pawn(bluePlayer,board,1);
                pawn6.setTrackPosition(21);
                pawn6.setSelected(false);
                
                Pawn pawn7 = new Pawn(bluePlayer,board,2);
                pawn7.setTrackPosition(31);
                pawn7.setSelected(false);
                
                Pawn pawn8 = new Pawn(bluePlayer,board,3);
                pawn8.setTrackPosition(41);
                pawn8.setSelected(false);
                
                bluePlayer.setPawns(new Pawn[] {
                    pawn5,pawn6,pawn7,pawn8
                });
                players = new Player[] {redPlayer, bluePlayer};                
            }
            
            backdrop.drawPawns(g, players);
            // The bar is built with null labels, and pointerPressed ignores a bar tap whose label
            // is null, so any tap then reaches the step-3 move.
            softKeys = new MenuBar(canvas.getWidth(), canvas.getHeight(), null, null);                    
        }
        
        else if (step == 4) {    
            winnerImage=GameResources.loadImage("/winnerDemo.jpg");
            g.setColor(0xffffff);
            g.fillRect(0, GameResources.createBottomBar(GameResources.screenWidth).getHeight(),
                    canvas.getWidth(), canvas.getHeight() - GameResources.createBottomBar(GameResources.screenWidth).getHeight());                    
            g.drawImage(winnerImage, (canvas.getWidth()-winnerImage.getWidth()) / 2, (canvas.getHeight()-winnerImage.getHeight()) / 2, 0);                                         
            softKeys = new MenuBar(canvas.getWidth(), canvas.getHeight(), "Next", "Skip");                        
        } else if (step == 5) {    
            g.setColor(0xffffff);
            g.fillRect(0, GameResources.createBottomBar(GameResources.screenWidth).getHeight(),
                    canvas.getWidth(), canvas.getHeight() - GameResources.createBottomBar(GameResources.screenWidth).getHeight());                    
            
            // Example: with a large font 20 px high and an avatar 24 px high, each player block
            // adds 20 + 12 + 24 + 10 = 66 px below this baseline.
            rowY = softKeys.getY() + 10;
            // track position 57 is the destination
            Pawn[] pawns = redPlayer.getPawns();            
            // Every step-5 paint puts all red pawns on 57 while blue keeps 12..41, so the results
            // show red's four pawns home and blue's slots empty.
            for (int i = 0; i < pawns.length; i++) {
                pawns[i].setTrackPosition(57);
            }
            
            for (int i = 0; i < players.length; i++) {
                if (players[i] != null) {       
                    String str = players[i].getName();
                    Fonts.getLargeFont().setColor(0x000000);
                    Fonts.getLargeFont().drawString(str, 4, rowY, g);
                    rowY += Fonts.getLargeFont().getHeight() + 12;
                    
                    Image avatarImg = UiImages.loadAvatarImage(players[i].getColorIndex());
                    Image pawnImage = UiImages.loadPawnImage(players[i].getColorIndex());            
                    int xPos = 10;
                    for (int p = 0; p < 4; p++) {
                        // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4); each slot lies one
                        // avatar width plus 3 px to the right of the last, so an avatar 30 px wide
                        // gives x 10, 43, 76 and 109.
                        g.drawImage(avatarImg, xPos, rowY, 20);

                        if (players[i].getPawn(p).getTrackPosition() == 57) {
                            // The pawn is drawn 1 px right of and 8 px above its slot so that it
                            // sits over the avatar.
                            g.drawImage(pawnImage, xPos + 1, rowY - 8, 20);
                        }
                        xPos += avatarImg.getWidth() + 3;
                    }
                    rowY += avatarImg.getHeight() + 10;                    
                }
            }
            
            // Only the left label is set, so the left soft key reads Finish and moves step to 6.
            softKeys = new MenuBar(canvas.getWidth(), canvas.getHeight(), "Finish", null);                    
        }
        // Reached at step 6 after Finish, or after setMode with any value outside 0..5; reset
        // clears returnScreen, so later paints only reset again.
        if (step > 5 || step<0) {  
            // This screen is opened either from the main menu or from the board screen.
            if(returnScreen instanceof MainMenu){
                game.showMainMenu();
                canvas.refreshScreen();
            } else if(returnScreen instanceof BoardScreen){
                canvas.setShowKickout(false);
                game.goBack();       
                canvas.refreshScreen();
            }        
            reset();
        }
        if (softKeys != null) {
            // Draws the bar that the step branch just built, so its labels match the current step.
            if (step >= 0 && step <= 5) {
                softKeys.paint(g);
            }
        }
    }

    public final void keyPressed(int k) {
        // Only FIRE is handled, and only during the dice step; other keys are ignored at every
        // step.
        switch (canvas.getGameAction(k)) {
            case Canvas.FIRE:
                // FIRE cuts the dice animation short, and ends it as its last frame does.
                if (step == 1) {
                    diceFrames = 0;
                    step++;
                    game.setMode(1);
                    // Unlike the refreshScreen call in paint, flush waits until the repaint it
                    // asks for has run.
                    flush();
                }
                break;
        }
    }
    
    public final void setRect(int x, int y, int width, int height) {
            
    }
    
    public final void onNotify(String text, String fireCode) {
        
    }
    
    public final void onAlert(String command) {
            
    }
    
    public final void onShow() {
        
    }
    
    public final void onVisibilityChanged(boolean visibility){
            
    }
    public final void onCommand(String argument) {
            
    }

    /**
     * repaint queues a paint and serviceRepaints blocks until pending paints have run, so any
     * state changed before flush is drawn before it returns.
     */
    public final void flush() {
        canvas.repaint();
        canvas.serviceRepaints();
    }
    
    public final void pointerPressed(int x, int y) {
        int w = game.getCanvas().getWidth();
        int h = game.getCanvas().getHeight();
        // Only taps below h minus the bar height count as bar taps; the left key is the leftmost
        // sixth of the width and the right key the rightmost sixth, so a width of 240 gives x < 40
        // and x > 200.
        int commandY = h - GameResources.createBottomBar(w).getHeight();
        if (y > commandY) {        
            if (x < canvas.getWidth() / 6) {
                if (softKeys.getLeftLabel() != null){
                    // The left key moves on one step whenever it has a label; at step 5 this is
                    // Finish, which reaches 6, so the flushed paint exits.
                    step++;
                    flush();
                    return;
                }
            } else if (x > 5 * canvas.getWidth() / 6) {
                if (softKeys.getRightLabel() != null) {
                    // The right key leaves at once from any step whose bar has a right label,
                    // clearing the kickout flag on both paths before reset.
                    if(returnScreen instanceof MainMenu){
                        canvas.setShowKickout(false);
                        game.showMainMenu(); 
                        canvas.refreshScreen();
                    } else if(returnScreen instanceof BoardScreen){
                        canvas.setShowKickout(false);
                        game.goBack();    
                        canvas.refreshScreen();
                    }                        
                    reset();
                    return;
                }                                
            } 
        }
        // At step 3 any later tap, including one on the bar, moves red pawn 0 from 12 to 17 and clears
        // all red selections. It repaints once under game mode 3, then advances and repaints under
        // mode 2.
        if (step == 3) {
            if (board != null) {
                game.setMode(3);
                            
                // Only pawn 0 moves; pawns 1 and 3 lose their selection but stay where they are.
                Pawn firstSelectedPawn=redPlayer.getPawn(0);
                firstSelectedPawn.setTrackPosition(17);               
                
                for (int a = 0; a < 4; a++) {
                    redPlayer.getPawn(a).setSelected(false);
                }                
                flush();               
                
                game.setMode(2);
                // Step 4 makes the second flush draw the winner picture.
                step++;
                flush();
            }
        }
    }
    public final void pointerDragged(int x, int y) {
    }
    public final void pointerReleased(int x, int y) {
    }
}
