/*
 * Shows a waiting screen with a title, a word-wrapped prompt and a spinning 32x32 sprite, with
 * soft keys chosen by the wait type passed in. The constructor picks the text and keys, wraps the
 * prompt and counts how many lines fit on screen. paint draws everything and steps the spinner
 * once at least 250 ms have passed since the last step. startTimer schedules a PollTask built with
 * this screen every 250 ms. setMode and moveTo map key codes or bottom-strip touches to the same
 * Start and Discard actions, and each handled action ends by stopping the timer.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.rennevan.ludo.LudoGameController;

public final class WaitScreen implements Drawable {
	private int flags;

	private int status;

	private String statusText;

	private LudoGameController controller;

	/**
	 * lines holds the whole wrapped prompt; visibleLines is how many of them paint draws, capped
	 * at lines.length so the loop never indexes past the end.
	 */
	private String[] lines;
	private int visibleLines;

	private int textY = 0;

	private String playerName;

	private BitmapFont font;
	
	private SoftKeyBar buttons;
	
	
	/**
	 * Time of the last spinner step, compared in paint against the 250 ms interval.
	 */
	private long lastFrameTime;

	private LudoCanvas canvas;
	private Sprite spinner;
	/**
	 * Set in the constructor only once the sprite image has loaded; startTimer also sets it and
	 * stopTimer clears it.
	 */
	private boolean animating;
	
	private Timer timer;
	/**
	 * Guards startTimer so repeated calls keep a single Timer.
	 */
	private boolean timerRunning = false;
	
	private PollTask task = null;	
	
	public void setSize(int width, int height){

	}
	
	public WaitScreen(LudoGameController controller, LudoCanvas canvas, int waitType, String playerName) {
		this.controller = controller;
		this.canvas = canvas;
		this.playerName = playerName;
		flags = 0;
		// waitType selects the prompt text, the title and the soft keys
		status = waitType;
		String msg;
		if (status == 0) {
			msg = "You can either wait for some other players to join the game or can start right now. Another option is to join some one else's game";
			buttons = new SoftKeyBar(canvas.getWidth(), canvas.getHeight(), "Start", "Discard");
			statusText = "Wait or Start";
		}
		else if (status == 1) {
			msg = "You should now wait for some other players to join the game. Or you can join some one else's game";
			buttons = new SoftKeyBar(canvas.getWidth(), canvas.getHeight(), null, "Discard");
			statusText = "Wait";
		}else if (status == 3) {
			msg = "WAIT!!! Other players to join the game. Or you can discard this game. ";
			buttons = new SoftKeyBar(canvas.getWidth(), canvas.getHeight(), null, "Discard");
			statusText = "Wait";
		}else if (status == 4) {
			msg = "WAIT!!! Game board is being loaded or you can discard this game. ";
			buttons = new SoftKeyBar(canvas.getWidth(), canvas.getHeight(), null, "Discard");
			statusText = "Wait";
		}else if (status == 5) {
		    msg = "WAIT!!! Searching near by devices. Make sure that bluetooth is on, devices are visible and in range";
		    buttons = new SoftKeyBar(canvas.getWidth(), canvas.getHeight(), null, "Discard");
		    statusText = "Searching";
		}else if (status == 6) {
		    msg = "WAIT!!! pairing with the device";
		    buttons = new SoftKeyBar(canvas.getWidth(), canvas.getHeight(), null, "Discard");
		    statusText = "Pairing";
		} else {
			msg = "You should now wait for the permission of the game owner. Or you can join some one else's game";
			buttons = new SoftKeyBar(canvas.getWidth(), canvas.getHeight(), null, "Discard");
			statusText = "Wait";
		}

		font = BitmapFont.getLargeBold();
		lines = new WordWrapEnumerator(font, msg, this.canvas.getWidth() - 6)
				.splitLines();
		textY = buttons.getHeight() + 3;
		int lineHeight = font.getCharHeight() + 2;
		int buttonHeight = buttons.getHeight();
		// The bar height is reserved at both top and bottom, e.g. height 320, bar 30, textY 33,
		// char height 14 gives (320-30-33)/16 = 16 lines.
		int lineCount = (this.canvas.getHeight() - buttonHeight - textY)
				/ lineHeight;
		if (lineCount >= lines.length)
			lineCount = lines.length;
		visibleLines = lineCount;
		// The sheet is cut into 32x32 frames; if loading throws, animating stays false and paint
		// skips the spinner.
		try {
			Image spinnerImg = Image.createImage("/wait.png");
			spinner = new Sprite(spinnerImg, 32, 32);
			spinner.setFrame(0);
			lastFrameTime = System.currentTimeMillis();
			animating = true;

		} catch (IOException ex) {
		}
	}

	public void setMode(int mode) {
		// Code -6 runs Start, which only wait type 0 offers; other types return without stopping
		// the timer.
		if (mode == -6) {
			if (status == 0) {
				controller.restoreGame();
			} else {
				return;
			}

		} else if (mode == -7) {
			controller.onGameLeft(playerName);
			controller.pauseProgress();
			// Types 3 and 4 go back to the my-games list; otherwise game mode 2 shows saved games
			// and mode 3 halts Bluetooth discovery and the server before refreshing.
			if(status == 3 ||
			        status == 4){
			    canvas.hideAllScreens();
                canvas.setMyGamesVisible(true);
                canvas.refresh();
			}else if (LudoGame.getInstance().getGameMode() == 2) {
				controller.showSavedGames();
			} else if (LudoGame.getInstance().getGameMode() == 3) {
				BluetoothManager.getInstance().cancelInquiry();
				BluetoothManager.getInstance().cancelServiceSearch();
				BluetoothServer.getInstance().shutdown();
				controller.refreshGame();
			}
		} else {
			return;
		}
		stopTimer();
	}

	public void select(int key) {
		// Do Nothing
	}

	public void paint(Graphics g) {
		g.setColor(0xEFEFEF);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		buttons.drawBar(g, 0, 0);
		BitmapFont.getLargeBold().setRow(0);
		BitmapFont.getLargeBold().drawString(statusText, 4, 4, g);
		font.setRow(0);
		int y = textY;
		for (int i = 0; i < visibleLines; i++) {
			font.drawString(lines[i], 3, y, g);
			y += font.getCharHeight() + 2;
		}
		buttons.paint(g);
		if(animating){
			// Centred on the screen size held by GameUtils, offset by half the 32-pixel frame.
			spinner.setPosition(GameUtils.screenWidth / 2 - 16,
							GameUtils.screenHeight / 2 - 16);
			spinner.paint(g);
		}
		long currentTime = System.currentTimeMillis();
		// Frames advance only when paint runs, at most one step per call.
		if (animating && (currentTime - lastFrameTime) >= 250) {
			lastFrameTime = currentTime;
			spinner.nextFrame();
		}
	}

	public void startTimer(){
		animating = true;
		if (!timerRunning) {
			task = new PollTask(this);
			timer = new Timer();
			timer.schedule(task, 0, 250);
			// timerRunning is false here, so this sets it to true.
			timerRunning = !timerRunning;
		}
	}
	public void stopTimer(){
		if (timerRunning) {
			// A cancelled java.util.Timer cannot be reused, so both references are dropped and the
			// next startTimer builds new ones.
			timer.cancel();
			task.cancel();
			timer = null;
			task = null;
			animating  = false;
			timerRunning = false;
		}
	}
	public void moveTo(int x, int y) {
		// Only touches below the bottom bar count; with width 240, x < 40 acts as Start, x > 200
		// as Discard and the middle is ignored.
		if (y > canvas.getHeight()
				- GameUtils.createBottomBar(canvas.getWidth()).getHeight()) {
			if (x < canvas.getWidth() / 6) {
				if (status == 0) {
					controller.restoreGame();
				} else {
					return;

				}

			} else if (x > (5 * canvas.getWidth()) / 6) {
				controller.onGameLeft(playerName);
				controller.pauseProgress();
				if(status == 3 ||
                        status == 4){
                    canvas.hideAllScreens();
                    canvas.setMyGamesVisible(true);
                    canvas.refresh();
                }else if (LudoGame.getInstance().getGameMode() == 2) {
					controller.showSavedGames();
				} else if (LudoGame.getInstance().getGameMode() == 3) {
					BluetoothManager.getInstance().cancelInquiry();
					BluetoothManager.getInstance().cancelServiceSearch();
					BluetoothServer.getInstance().shutdown();
					controller.refreshGame();
				}
			} else {
				return;
			}

			stopTimer();
		}
	}

	/**
	 * Static accessors give package code the spinner flag and canvas of a given screen.
	 */
	static boolean isAnimating(WaitScreen screen) {
		return screen.animating;
	}

	static LudoCanvas getCanvas(WaitScreen screen) {
		return screen.canvas;
	}
}
