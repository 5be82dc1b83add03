/*
 * Shows a static about page: the text is word-wrapped once at construction, then each paint draws
 * a title, a light background panel, the wrapped lines and a bar with a single Back button. A key
 * press or a touch on the right part of the bottom bar hands control back through the listener's
 * showMainScreen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.rennevan.ludo.LudoGameController;

public final class AboutScreen implements Drawable {
	private int headerHeight = 0;
	private LudoCanvas canvas;
	private SoftKeyBar backButton;
	private LudoGameController listener;
	private String aboutText = "Ludo Version 1.1 \n"
			+ "Copyright 2011 Sample Studio Ltd. \n"
			+ "All rights reserved.\n\n" + "\n" + "www.game-site.example";
	private String[] lines;

	public AboutScreen(LudoGameController listener, LudoCanvas canvas) {

		this.canvas = canvas;
		this.listener = listener;

		// Text starts 5 pixels below this height; the top bar is built only to measure it.
		this.headerHeight = GameUtils.createTopBar(5).getHeight() + 5;

		WordWrapEnumerator wwe = new WordWrapEnumerator(BitmapFont
				.getLargeBold(), aboutText, canvas.getWidth() - 10);
		lines = wwe.splitLines();

		backButton = new SoftKeyBar(canvas.getWidth(), canvas.getHeight(),
				null, "Back");
	}

	public final void paint(Graphics graphics) {
		BitmapFont font;

		if (canvas.getHeight() > 250) {
			font = BitmapFont.getLargeBold();
		} else {
			font = BitmapFont.getSmallBold();
		}

		font.setRow(0);
		font.drawString("About Ludo", 4, 4, graphics);

		int y = this.headerHeight + 5;
		graphics.setColor(0xEFEFEF);
		graphics.fillRect(0, this.headerHeight - 5, canvas.getWidth(), canvas
				.getHeight());

		for (int i = 0; i < lines.length; i++) {
			font.drawString(lines[i], 5, y, graphics);
			// Line spacing always uses the large bold height, the font the text was wrapped with,
			// even when the small font draws the lines.
			y += BitmapFont.getLargeBold().getCharHeight() + 5;
		}

		backButton.paint(graphics);
	}

	public final void select(int i) {
	}

	public final void setMode(int key) {
		if (key == -7 || key == -11) {
			listener.showMainScreen();
		}
	}

	public final void moveTo(int x, int y) {
		int bottomY = canvas.getHeight()
				- GameUtils.createBottomBar(canvas.getWidth()).getHeight();
		if (y > bottomY) {
			// on the command bar
			if (x > 5 * GameUtils.screenWidth / 6) {
				listener.showMainScreen();
			}
		}
	}

	public final void setSize(int width, int height) {
	}

}
