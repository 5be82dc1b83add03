/*
 * Draws a status page that shows, for each non-null player in LudoGame, the player's name and a
 * row of four avatar cards. A pawn image is laid over every card whose pawn position is 57.
 * bottomY is the running vertical cursor; it restarts below the soft key bar on every paint and
 * moves down one player block at a time. Only keys -7 or -11, or a tap on the right sixth of the
 * bottom bar, leave the screen, by restoring the game.
 */
package unnamed;

import com.rennevan.ludo.LudoGameController;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Display the status of pawns, similar to the main game screen. */
public final class DestinationStatusScreen implements Drawable {

    private LudoGameController game;
    private SoftKeyBar softKeys;
    private int bottomY;

    public DestinationStatusScreen(LudoGameController game) {
        this.game = game;
        this.softKeys = new SoftKeyBar(GameUtils.screenWidth, GameUtils.screenHeight, null, "Back");
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(0xEFEFEF);
        graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
        this.softKeys.drawBar(graphics, 0, 0);
        if(GameUtils.screenHeight > 250) {
            BitmapFont.getLargeBold().setRow(0);
            BitmapFont.getLargeBold().drawString("Destination Status", 4, 4, graphics);
        } else {
            BitmapFont.getSmallBold().setRow(0);
            BitmapFont.getSmallBold().drawString("Destination Status", 4, 4, graphics);
        }

        LudoPlayer[] players = LudoGame.getInstance().getPlayers();
        // bottomY is reset on each paint, so repeated repaints do not push the layout further down
        // the screen.
        this.bottomY = this.softKeys.getHeight() + 10;

        for(int p = 0; p < players.length; ++p) {
            if(players[p] != null) {
                BitmapFont.getSmallBold().setRow(0);
                BitmapFont.getSmallBold().drawString(players[p].getName(), 4, this.bottomY, graphics);
                this.bottomY += BitmapFont.getSmallBold().getCharHeight() + 12;
                Image avatar = GameImages.loadAvatar(players[p].getColorIndex());
                Image pawnImage = GameImages.loadPawnImage(players[p].getColorIndex());
                int cardX = 10;

                // Card k stands for piece k. A finished pawn is drawn 1 pixel right of and 8
                // pixels above its card, and the cards are spaced by the avatar width plus 3.
                for(int k = 0; k < 4; ++k) {
                    graphics.drawImage(avatar, cardX, this.bottomY, Graphics.TOP | Graphics.LEFT);
                    if(players[p].getPiece(k).getPosition() == 57) {
                        graphics.drawImage(pawnImage, cardX + 1, this.bottomY - 8, Graphics.TOP | Graphics.LEFT);
                    }

                    cardX += avatar.getWidth() + 3;
                }

                // The next player's name starts the avatar height plus 10 pixels below the top of
                // this row.
                this.bottomY += avatar.getHeight() + 10;
            }
        }

        this.softKeys.paint(graphics);
    }

    /**
     * Any key other than -7 or -11 is ignored.
     */
    public final void setMode(int key) {
        if(key == -7 || key == -11) {
            this.game.restoreGame();
        }

    }

    public final void select(int button) {
    }


    public final void moveTo(int x, int y) {
        // Both conditions must hold: the tap is below the top of the bottom bar and in the right
        // sixth of the screen width.
        if(y > this.game.getGameCanvas().getHeight() - GameUtils.createBottomBar(this.game.getGameCanvas().getWidth()).getHeight() && x > 5 * GameUtils.screenWidth / 6) {
            this.game.restoreGame();
        }
    }

    public final void setSize(int width, int height) {
    }
}
