/*
 * Singleton screen that clears the canvas to white and draws its stored text lines in black in a
 * small font, stacked down from the top-left corner. Either of its two handled key codes sends the
 * game back through restoreGame.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.rennevan.ludo.LudoGameController;

public final class TextPanel implements Drawable {
	private LudoGameController game;
	private LudoCanvas screen;
	private static TextPanel instance = null;
	private Font font = Font.getFont(0, 0, 8);
	private Vector lines = null;

	/**
	 * Only the first call's game and screen are kept; arguments to later calls are ignored.
	 */
	public static TextPanel getInstance(LudoGameController game,
			LudoCanvas screen) {
		if (instance == null) {
			instance = new TextPanel(game, screen);
		}
		return instance;
	}

	private TextPanel(LudoGameController game, LudoCanvas screen) {
		this.lines = new Vector();
		this.screen = screen;
		this.game = game;
	}

	public final void paint(Graphics graphics) {
		graphics.setColor(16777215);
		graphics.fillRect(0, 0, this.screen.getWidth(), this.screen.getHeight());
		graphics.setFont(font);
		graphics.setColor(0);
		int y = 5;
		for (int index = 0; index < this.lines.size(); index++) {
			graphics.drawString((String) this.lines.elementAt(index), 5, y, 0);
			// Lines advance by one pixel less than the font height, so with a 12-pixel font they
			// start at y 5, 16 and 27.
			y += graphics.getFont().getHeight() - 1;
		}
	}

	/**
	 * Key codes -6 and -7 both restore the game; every other code is ignored.
	 */
	public final void setMode(int key) {
		if (key == -6) {
			this.game.restoreGame();
		}

		if (key == -7) {
			this.game.restoreGame();
		}

	}

	public final void select(int key) {
	}

	public final void moveTo(int x, int y) {
	}

	public final void setSize(int width, int height) {
	}
}
