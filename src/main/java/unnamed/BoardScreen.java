/*
 * Runs the play screen of a dice-and-pawn board game: it paints the board with at most one modal
 * notice, turns key and touch input into dice rolls, dice-value picks and pawn moves, and reacts
 * to callbacks from the session and network layers. The screen's shared state is a set of boolean
 * notice flags: paint shows the first flag set in a fixed priority, isBusy blocks most input while
 * one is set, and dismissPrompts and clearPrompts reset them. A roll starts in pointerPressed,
 * which calls rollDice and schedules a 100 ms repeating task, and is committed by the FIRE key or
 * by pointerDragged. A commit records the roll, reports it to peers and then passes or advances
 * the turn. Pawn moves go through tryMovePawn, which simulates the remaining dice values before
 * allowing a move; mode 2 talks to ServerConnection and mode 3 to GameMessenger.
 */
package unnamed;

import com.rennevan.ludo.GameMidlet;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class BoardScreen implements GameCallbacks, Tickable, Screen {
	/**
	 * Coordinates of the latest press, replayed by resumeRedraw while the pointer is held.
	 */
	private int lastX;
	private int lastY;
	/**
	 * Created together with timer on the first press; cancelAutoRepeat nulls both, so the next
	 * press builds a new pair, because a cancelled java.util.Timer cannot schedule again.
	 */
	private AutoRepeatTask autoRepeatTask = null;
	private Timer timer = null;
	/**
	 * Keeps the task from being scheduled twice; scheduling the same TimerTask a second time
	 * throws IllegalStateException.
	 */
	private boolean timerScheduled = false;
	/**
	 * Set by onSixRolled when the score list holds three entries; clearPrompts leaves it alone, so
	 * only dismissPrompts resets it.
	 */
	private boolean tripleSixBusted = false;
	/**
	 * Notice flags from here on are read by paint, isBusy and dismissPrompts; setting one usually
	 * blocks rolling and moving until the player dismisses it.
	 */
	private boolean rolledSix = false;
	private boolean gameWon = false;
	private boolean captureShown = false;
	private boolean turnPromptShown = false;
	private boolean exitPromptShown = false;
	private boolean savePromptShown = false;
	private boolean diceRolling = false;
	private boolean pawnArrivedShown = false;
	private boolean playerKickedShown = false;

	private boolean unusedFlag = false;
	private boolean playerQuitShown = false;
	private boolean playerLeftShown = false;
	private boolean playAgainShown = false;

	/**
	 * True from construction until the first dismissal, so the start notice is overlaid and isBusy
	 * refuses rolls until the player confirms.
	 */
	private boolean gameStarted = false;

	private MessageLog debugLog = null;
	private BoardView renderer;
	private GameSession gameSession;
	private BossTurn dice;
	private GameMidlet controller;
	private MenuBar menuBar;

	/**
	 * Holds the winner's name set by onPlayerWon; only the win notice reads it.
	 */
	private String currentPlayerName = "";
	private String captureText;
	private String arrivalText;
	private String kickedText;
	private String terminatedText = "This game has been terminated by the owner";
	private String loggedElsewhereText = "You have logged somewhere else";
	private String leftText;

	private String turnText = "Its your turn now.";
	/**
	 * Random face shown over the real roll while rollDiceAnimation runs.
	 */
	private int diceValue;

	/**
	 * Set by pointerPressed and cleared only by pointerDragged; resumeRedraw replays the press
	 * while it holds.
	 */
	private boolean pointerHeld;
	private GameState gameState;;
	/**
	 * Set when a move uses the last dice value while a capture or arrival notice is up;
	 * dismissPrompts then decides whether the turn advances.
	 */
	private boolean extraTurnPending = false;
	/**
	 * True after a networked roll has been passed on; blocks the next roll commit until drawRow
	 * reports the resulting move and clears it.
	 */
	private boolean moveInProgress = false;
	private GameCanvas canvas;
	private Player exitSound = null;

	/**
	 * Returned as is by getEntries; 4 is only the initial capacity.
	 */
	private Vector pendingEvents = new Vector(4);

	/**
	 * Wires the session, dice and settings singletons and registers this screen as the session
	 * listener, so move, capture and turn callbacks arrive here.
	 */
	public BoardScreen(final GameMidlet controller, final GameCanvas canvas) {
		super();
		this.debugLog = MessageLog.getInstance(controller, canvas);
		this.controller = controller;
		this.canvas = canvas;

		this.gameSession = GameSession.getInstance();
		this.dice = BossTurn.getInstance();
		this.gameState = AppContext.getInstance().getSettings();

		this.gameSession.setListener(this);

		renderer = BoardView.getInstance();
		canvas.setFullScreenMode(true);
		this.menuBar = new MenuBar(canvas.getWidth(), canvas.getHeight(), "Menu", "Quit");

		renderer.layoutScores("AAAAAAAAAA");

		// In mode 2 the keep-alive is stopped, the listener moved to this screen and the
		// keep-alive restarted, so later connection callbacks reach this screen.
		if (GameSession.getMode() == 2) {
			ServerConnection.getInstance().stopKeepAlive();
			ServerConnection.getInstance().setListener(this);
			ServerConnection.getInstance().startKeepAlive();
		}

		gameStarted = true;

		// A failed sound load is ignored here; playExitSound tries again while exitSound is still
		// null.
		try {
			loadExitSound();
		} catch (Exception exc) {
		}
	}

	/**
	 * Draws the board, then picks one notice by the else-if order: logged elsewhere, win, kick,
	 * leave, turn, capture, arrival, six, exit, save (not for spectators), play again. For
	 * example, with captureShown and rolledSix both set only the capture text appears. With a
	 * notice the menu bar is hidden and the method returns early. Otherwise the full board is
	 * drawn with menu, scores, dice, arrow, avatar and pawns, and the start notice is drawn on top
	 * while gameStarted holds.
	 */
	public final void paint(final Graphics graphics) {
		renderer.drawBoard(graphics);
		boolean notificationShown = false;
		if (playerQuitShown) {
			renderer.drawAlert(graphics, loggedElsewhereText, 8);
			notificationShown = true;
		} else if (gameWon) {
			// The local player gets the short text; everyone else gets the consolation wording.
			// Names are compared without regard to case.
			if (GameSession.getPlayerName().equalsIgnoreCase(
					currentPlayerName)) {
				renderer.drawAlert(graphics, currentPlayerName
						+ " has won the game", 0);
			} else {
				renderer.drawAlert(graphics, currentPlayerName
						+ " has won the game, better luck for next time.",
						-1);
			}
			notificationShown = true;
		} else if (playerKickedShown) {
			renderer.drawAlert(graphics, kickedText, 5);
			notificationShown = true;
		} else if (playerLeftShown) {
			renderer.drawAlert(graphics, leftText, 7);
			notificationShown = true;
		} else if (turnPromptShown) {
			renderer.drawAlert(graphics, turnText, -1);
			notificationShown = true;
		} else if (captureShown) {
			renderer.drawAlert(graphics, captureText, 2);
			notificationShown = true;
		} else if (pawnArrivedShown) {
			renderer.drawAlert(graphics, arrivalText, 3);
			notificationShown = true;
		} else if (rolledSix) {
			// The bust wording only shows when the six flag is also set.
			if (tripleSixBusted) {
				renderer.drawAlert(graphics,
						" Oops! Third six score busted ", 1);
			} else {
				renderer.drawAlert(graphics,
						"WOW!!!" + " You got a six, roll dice again.",
						0);
			}
			notificationShown = true;
		} else if (exitPromptShown) {
			renderer.drawAlert(graphics, "    Do you really want to exit? ",
					4);
			notificationShown = true;
		} else if (savePromptShown && !gameSession.isSpectator()) {
			renderer.drawAlert(graphics,
					"    Save game to play in future ", 4);
			notificationShown = true;
		} else if (playAgainShown) {
			renderer.drawAlert(graphics,
					"    Do you want to play again  ", 9);
			notificationShown = true;
		}

		// A notice replaces the menu bar, so the bar is switched off while any notice is visible.
		if (notificationShown) {
			if (canvas.isShowMenuBar()) {
				canvas.setShowMenuBar(false);
			}

			return;
		}

		renderer.drawBoard(graphics);
		this.menuBar.paint(graphics, 0, 0);
		this.menuBar.paint(graphics);
		renderer.drawScores(graphics, dice.getScores());
		final int currentIndex = gameSession.getCurrentIndex();
		menuBar.getHeight();
		renderer.drawDestinations(graphics, currentIndex);
		renderer.drawDice(graphics, dice.getRoll());
		renderer.drawArrow(graphics, dice.getIndex());
		renderer.drawAvatar(graphics, gameSession.getCurrentPlayerName(), gameSession.getCurrentIndex() );
		renderer.drawCurrentPlayerPawns(graphics, gameSession.getPlayers());
		this.menuBar.setTop(canvas.getHeight());
		// During the animation a random face is drawn over the real dice.
		if (diceRolling) {
			renderer.drawDice(graphics, diceValue);
		}

		// The start notice is overlaid on the full board, unlike the other notices, which return
		// before the board details are drawn.
		if (gameStarted) {
			renderer
					.drawAlert(
							graphics,
							"  Action has started."
									+ " Press and hold the dice for rolling."
									+ " Press Ok to start ", -1);

			if (canvas.isShowMenuBar()) {
				canvas.setShowMenuBar(false);
			}
		}

	}

	/**
	 * Ignored while the canvas shows its menu bar. Any key cancels auto-repeat; codes -6 and -7
	 * only collapse the menu bar and repaint its strip. FIRE commits a roll, following the same
	 * steps as pointerDragged.
	 */
	public final void keyPressed(final int keyCode) {

		if (canvas.isShowMenuBar())
			return;
		cancelAutoRepeat();

		if (keyCode == -7 || keyCode == -6) {
			this.menuBar.expanded = false;
			this.menuBar.setExpanded(false);
			canvas.repaint(0, canvas.getHeight() - this.menuBar.getHeight(), canvas.getWidth(),
					this.menuBar.getHeight());
			canvas.serviceRepaints();

			return;
		}

		debugLog.addLine("reached here.......1");
		
		// Only FIRE is handled; every other game action falls through the switch and does nothing.
		final int gameAction = canvas.getGameAction(keyCode);
		switch (gameAction) {
		case Canvas.FIRE:
			// A pending tap from the controller skips the turn checks and is consumed here.
			// Otherwise a roll needs the local player to be current, not a spectator and with no
			// notice up. Key 5 is refused even when getGameAction maps it to FIRE.
			if (!controller.tapPending) {
				if (!GameSession.getPlayerName().equalsIgnoreCase(
						gameSession.getCurrentPlayerName())
						|| gameSession.isSpectator()
						|| isBusy()
						|| keyCode == Canvas.KEY_NUM5) {
					debugLog.addLine("reached here.......2");
					return;
				}

			} else {
				controller.tapPending = false;
			}
				
			controller.pause(200);
			refresh2();

				// ██████████████████████████████
				// ███
				// ███ DICE ROLLING SEQUENCE
				// ███
				// ██████████████████████████████
				debugLog.addLine("reached here.......3");

				// A commit only happens when the dice report the turn over and no networked move
				// awaits acknowledgement. The roll is stored and recorded, onSixRolled may paint
				// the six notice, and notifyTurn posts the roll before the turn is handed on.
				if (dice.isTurnOver() && !moveInProgress) {
					debugLog.addLine("reached here.......4");
					// Load score for the new round
					gameSession.setRoll( dice.getRoll() );
					debugLog.addLine("reached here.......5");
					dice.recordRoll(); // Record score for current player
					debugLog.addLine("reached here.......5");
					onSixRolled(); // Special handling for six
					debugLog.addLine("reached here.......6");
					
					repaintMenuArea();
					canvas.serviceRepaints();
					debugLog.addLine("reached here.......7");
					notifyTurn();
					
					String turnTxt = GameSession.getPlayerName() + " turn :: " + dice.describeScores();

					// Check if anyone won after this roll
					if ( !gameSession.isGameOver() ) {
						debugLog.addLine("reached here.......8");
						// Clear the six notice
						rolledSix = false;
						refresh2();
					
						controller.pause(500);
						debugLog.addLine("reached here.......9");
						// Modes 2 and 3 pass the turn to peers and wait for drawRow. Other modes
						// advance the turn locally.
						if ( GameSession.getMode() == 2) {
							debugLog.addLine("reached here.......10");
							passTurn();
							moveInProgress = true;
							
						} else if (GameSession.getMode() == 3) {
							passTurn();
							moveInProgress = true;
							
						} else {
							// Advance to next player
							debugLog.addLine("reached here.......11");
							gameSession.advanceTurn();
							canvas.refreshScreen();
						}
					}
					
					// A six updates the session state again after the turn hand-off.
					if (dice.getRoll() == 6) {
						debugLog.addLine("reached here.......12");
						gameSession.updateState();
					}

					// If recording left dice values open, index 1 (the first stored value) is
					// selected and mirrored to the session.
					if (!dice.isTurnOver()) {
						dice.setIndex(1);
						gameSession.setRoll( dice.getCurrentScore() );
					}
					
				} else {
					debugLog.addLine("reached here.......13");
					// With no commit possible, only the session's roll is synced to the selected
					// dice value.
					gameSession.setRoll( dice.getCurrentScore() );
				}

				refresh2();
				break;
		}
	}

	//Attempts to move the selected pawn if the move is legal
	private boolean tryMovePawn(final int pawnIdx) {
		// Only a selected pawn can move, and only while the dice still hold values.
		if (!gameSession.getCurrentPlayer().getPawn(pawnIdx).isSelected()) {
			return false;
		}

		if (dice.isTurnOver()) {
			return false;
		}

		// Copy dice scores for possible moves
		final int[] scores = BossTurn.getInstance().getScores();
		// Score layout: entry 0 is the count, entries 1 to 3 the values. The chosen value is
		// zeroed in the copy (the first match only), so the later simulation plays the rest. A
		// zeroed entry adds nothing to a pawn already on the track.
		final int[] scoresCopy = new int[4];
		System.arraycopy(scores, 0, scoresCopy, 0, scoresCopy.length);

		// Use the currently selected dice value
		int chosenScore = dice.getCurrentScore();
		for (int s = 1; s <= scoresCopy[0]; s++) {
			if (scoresCopy[s] == chosenScore) {
				scoresCopy[s] = 0;
				break;
			}
		} // scan loop

		// Simulate initial move
		boolean legalMove = true;
		// Works on the array getPlayerPositions returns: the first entry equal to the pawn's track
		// position gets the chosen value. From -1 a six enters at 0.
		final int[] simulatedTraction = gameSession.getPlayerPositions();

		// Apply initial move logic
		for (int m = 0; m < simulatedTraction.length; ++m) {
			if (simulatedTraction[m] == gameSession.getCurrentPlayer().getPawn(pawnIdx).getTrackPosition()) {
				if (simulatedTraction[m] == -1 && chosenScore == 6) {
					simulatedTraction[m] = 0;
				} else {
					int prevtraction = simulatedTraction[m];
					simulatedTraction[m] += chosenScore;

					// Stepping from 50 or below to above 50 skips one extra square, for example 48
					// + 4 gives 53.
					if (simulatedTraction[m] > 50 && (prevtraction <= 50)) {
						simulatedTraction[m]++;
					}
				}
				break;
			}
		} // m loop

		// Simulate remaining dice moves
		for (int r = 1; r <= scoresCopy[0]; r++) {
			// Apply the rest moves if possible
			boolean movePlayed = false;
			// Each remaining value goes to the first of the four positions that can take it. If
			// any value fits none, legalMove ends false. Example: all positions -1, scores
			// {2,6,3}, chosen 6: entry 0 enters at 0, the zeroed value plays on it, and 3 then
			// moves it to 3, so the move is legal.
			for (int i = 0; i < 4; i++) {
				// Adds one to the limit test for positions below 52. Example: at 50 with 6, 50+6+1
				// = 57 passes; at 53 with 5, 53+5+0 = 58 fails.
				int isBlockedByOtherPawn = 1;

				if (simulatedTraction[i] >= 52) {
					isBlockedByOtherPawn = 0;
				}

				if (simulatedTraction[i] == -1) {
					if (scoresCopy[r] == 6) {
						simulatedTraction[i] = 0;
					} else {
						continue;
					}
				} else if (simulatedTraction[i] + scoresCopy[r]
						+ isBlockedByOtherPawn > 57) {
					continue;
				} else {
					int prevtraction = simulatedTraction[i];
					simulatedTraction[i] += scoresCopy[r];

					if (simulatedTraction[i] > 50 && prevtraction <= 50) {
						simulatedTraction[i]++;
					}
				}

				movePlayed = true;
				break;
			}

			// Only the last remaining value's result survives, since the loop breaks on the first
			// failure.
			legalMove = movePlayed;

			if (!movePlayed) {
				break;
			}
		} // r loop

		// If move is not legal because of some dice score, don't permit it
		if (legalMove == false) {
			return false;
		}

		// Execute the pawn move
		chosenScore = dice.getCurrentScore();
		// Moves the pawn, updates the session, then consumes the dice value; the sends below read
		// positions after the move.
		gameSession.getCurrentPlayer().movePawn(pawnIdx, chosenScore);

		gameSession.updateState();
		dice.useCurrentScore();

		// Mode 2 sends the pawn index, value, the four new positions and the count of values left.
		// Mode 3 sends the same through GameMessenger. Locally, once dice.anyClaimable() is false,
		// the turn advances unless a capture or arrival notice is up.
		if (GameSession.getMode() == 2) {
			ServerConnection
					.getInstance()
					.sendGameState(
							GameSession.getGameName(),
							GameSession.getPlayerName(),
							pawnIdx,
							chosenScore,
							gameSession.getCurrentPlayer().getPawn(0).getTrackPosition(),
							gameSession.getCurrentPlayer().getPawn(1).getTrackPosition(),
							gameSession.getCurrentPlayer().getPawn(2).getTrackPosition(),
							gameSession.getCurrentPlayer().getPawn(3).getTrackPosition(),
							dice.countScores(), this);

			controller.setMode(2);
		} else {
			GameSession gm = GameSession.getInstance();
			if (GameSession.getMode() == 3) {
				GameMessenger.getInstance().sendGameState(
						GameSession.getGameName(),
						GameSession.getPlayerName(),
						pawnIdx,
						chosenScore,
						gameSession.getCurrentPlayer().getPawn(0).getTrackPosition(),
						gameSession.getCurrentPlayer().getPawn(1).getTrackPosition(),
						gameSession.getCurrentPlayer().getPawn(2).getTrackPosition(),
						gameSession.getCurrentPlayer().getPawn(3).getTrackPosition(),
						dice.countScores(), this);
			} else if (!dice.anyClaimable()) {
				if (!(captureShown || pawnArrivedShown)) {
					gameSession.advanceTurn();
				} else {
					extraTurnPending = true;
				}
			}
		}

		return true;
	}

	/**
	 * While the pointer counts as held, replays pointerPressed at the last coordinates, so a held
	 * dice press keeps calling rollDice, then requests garbage collection.
	 */
	public final void resumeRedraw() {
		if (pointerHeld) {
			pointerPressed(lastX, lastY);
			Runtime.getRuntime().gc();
			System.gc();
		}
	}

	private void repaintDiceArea() {
		canvas.repaint(renderer.diceX, renderer.diceY, renderer.diceWidth,
				renderer.diceHeight);
		canvas.serviceRepaints();
	}

	/**
	 * Repaints a box around each of the current player's four pawns, sized by getDiceSize and
	 * offset 5 left and 25 up from the pawn position.
	 */
	private void repaintPawns() {
		final Pawn[] pawns = this.gameSession.getCurrentPlayer().getPawns();
		final int[] pawndimensions = this.renderer.getDiceSize();

		for (int i = 3; i >= 0; i--) {
			int[] position = this.renderer.getPawnPosition(pawns[i]);
			this.canvas.repaint(position[0] - 5, position[1] - 25,
					pawndimensions[0], pawndimensions[1]);
		}
	}

	/**
	 * Repaints the left three quarters of the top strip, where the dice-value slots sit (taps with
	 * y < 20).
	 */
	private void repaintMenuArea() {
		this.canvas.repaint(0, 0, 3 * this.canvas.getWidth() / 4,
				this.menuBar.getHeight() + 1);
	}

	/**
	 * Acts only for a rolled six while the session is not waiting and canRoll is true. It stops
	 * auto-repeat so a held press does not roll again, and shows the six notice. When the score
	 * list reaches three entries the bust text is used and the turn ends on dismissal.
	 */
	private void onSixRolled() {
		if ( dice.getRoll() == 6 && !gameSession.isWaiting() && gameSession.canRoll()) {
			cancelAutoRepeat();
			
			gameSession.updateState();
			controller.setMode(1);
			rolledSix = true;

			if ( dice.getScores()[0] == 3 ) (this.tripleSixBusted) = true; else (this.tripleSixBusted) = false;
			refresh2();
			System.gc();
		}
	}

	/**
	 * Drops the timer and task together so pointerPressed creates a fresh pair.
	 */
	private void cancelAutoRepeat() {
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
			this.autoRepeatTask = null;
			this.timerScheduled = false;
		}
	}

	/**
	 * Only the current local player broadcasts: pawn index and remaining count are -1 and the roll
	 * is sent with the four positions. Mode 2 uses the server; any other mode uses GameMessenger.
	 * Controller mode 1 is set in both branches.
	 */
	private void passTurn() {
		if (gameSession.getCurrentPlayerName().equalsIgnoreCase(GameSession.getPlayerName()) ) {
			GameSession gm = GameSession.getInstance();
			if (GameSession.getMode() == 2) {
				ServerConnection.getInstance().sendGameState(
						GameSession.getGameName(),
						GameSession.getPlayerName(),
						-1,
						dice.getRoll(),
						gameSession.getCurrentPlayer().getPawn(0).getTrackPosition(),
						gameSession.getCurrentPlayer().getPawn(1).getTrackPosition(),
						gameSession.getCurrentPlayer().getPawn(2).getTrackPosition(),
						gameSession.getCurrentPlayer().getPawn(3).getTrackPosition(),
						-1, this);
			} else {
				GameMessenger.getInstance().sendGameState(
						GameSession.getGameName(),
						GameSession.getPlayerName(),
						-1,
						dice.getRoll(),
						gameSession.getCurrentPlayer().getPawn(0).getTrackPosition(),
						gameSession.getCurrentPlayer().getPawn(1).getTrackPosition(),
						gameSession.getCurrentPlayer().getPawn(2).getTrackPosition(),
						gameSession.getCurrentPlayer().getPawn(3).getTrackPosition(),
						-1, this);
			}

			controller.setMode(1);
		} else {
			controller.setMode(1);
		}
	}

	/**
	 * Ignored while a notice is up. After a successful move the next dice value is selected if any
	 * remain. The screen is repainted either way.
	 */
	private void movePawn(int pawnIndex) {
		if (!isBusy() && this.tryMovePawn(pawnIndex)) {
			if (!dice.isTurnOver())
				dice.moveNext();

			gameSession.setRoll( dice.getCurrentScore() );
		}

		refresh2();
	}

	/**
	 * Loads the clip on first use, starts it and sleeps one second on the calling thread. Any
	 * error, including a failed load, is swallowed.
	 */
	private void playExitSound() {
		try {
			if (exitSound == null) {
				loadExitSound();
			}

			exitSound.start();
			Thread.sleep(1000);

		} catch (Exception exc) {
		}
	}
	
	private void loadExitSound() throws Exception {
		exitSound = Manager.createPlayer(getClass().getResourceAsStream("/exit.wav"), "audio/x-wav");
	}

	/**
	 * Same flag set as the second test in dismissPrompts; exit, save and play-again prompts do not
	 * block input.
	 */
	private boolean isBusy() {
		boolean status;

		if (rolledSix || gameWon || captureShown || pawnArrivedShown
				|| playerKickedShown || playerLeftShown || playerQuitShown
				|| gameStarted || turnPromptShown) {
			status = true;
		} else {
			status = false;
		}

		return status;
	}

	/**
	 * Clears every notice flag except the exit prompt, save prompt and tripleSixBusted.
	 */
	private void clearPrompts() {
		rolledSix = false;
		gameWon = false;
		captureShown = false;
		pawnArrivedShown = false;
		playerKickedShown = false;
		playerLeftShown = false;
		turnPromptShown = false;
		unusedFlag = false;
		playerQuitShown = false;
		playAgainShown = false;

		gameStarted = false;
	}

	/**
	 * Returns true when a notice was dismissed. In mode 1 a win becomes the play-again prompt
	 * instead of being cleared. The right-hand menu tap only toggles the exit prompt when this
	 * returns false.
	 */
	private boolean dismissPrompts() {
		boolean dismissed;

		if (gameWon && GameSession.getMode() == 1) {
			clearPrompts();

			playAgainShown = true;
			this.refresh2();
			dismissed = true;
		} else if (rolledSix || gameWon || captureShown || pawnArrivedShown
				|| playerKickedShown || playerLeftShown || playerQuitShown
				|| gameStarted || turnPromptShown) {
			clearPrompts();

			canvas.serviceRepaints();

			// A busted third six ends the turn. In networked modes the peers are told first
			// through passTurn. clearPrompts leaves tripleSixBusted untouched, so it is cleared here.
			if (tripleSixBusted) {
				canvas.serviceRepaints();
				if (tripleSixBusted) {
					if (GameSession.getMode() == 2
							|| GameSession.getMode() == 3) {
						passTurn();
					}
					gameSession.advanceTurn();
					tripleSixBusted = false;
				}
			}

			// A move deferred by a capture or arrival notice advances the turn now, unless
			// dice.anyClaimable() is true.
			if (extraTurnPending) {
				extraTurnPending = false;

				if (!dice.anyClaimable()) {
					gameSession.advanceTurn();
				}
			}

			refresh2();
			dismissed = true;
		} else {
			dismissed = false;
		}

		return dismissed;
	}

	/**
	 * Does nothing unless the exit or save prompt is up. In mode 2 the keep-alive stops; a
	 * non-spectator host closes the game and a guest reports leaving. In mode 3 the host also
	 * stops the Bluetooth server.
	 */
	private void submitExit() {
		if (!exitPromptShown && !savePromptShown) {
			return;
		}

		if (GameSession.getMode() == 2) {
			ServerConnection.getInstance().stopKeepAlive();
			if (!gameSession.isSpectator()) {
				if (gameSession.isHost()) {
					ServerConnection.getInstance().closeGame(GameSession.getPlayerName(),
									GameSession.getGameName(), canvas.getTurnPanel());
				} else {
					ServerConnection.getInstance().notifyUserLeft(
							GameSession.getPlayerName(),
							GameSession.getGameName(), this);
				}
			}
		} else if (GameSession.getMode() == 3) {
			if (!gameSession.isSpectator()) {
				if (gameSession.isHost()) {
					GameMessenger.getInstance().sendGameClosed(
							GameSession.getPlayerName(),
							GameSession.getGameName(), canvas.getTurnPanel());
					BluetoothServer.getInstance().stop();
				} else {
					GameMessenger.getInstance().sendUserLeft(
							GameSession.getPlayerName(),
							GameSession.getGameName(), this);
				}
			}
		}

		controller.hidePrompt();

		// Navigation after exit: mode 2 goes to the game menu, mode 3 to the board menu (both set
		// controller mode 2), any other mode to the start screen.
		if (GameSession.getMode() == 2) {
			controller.setMode(2);
			controller.showGameMenu();
		} else if (GameSession.getMode() == 3) {
			controller.setMode(2);
			controller.showBoardMenu();
		} else {
			controller.showStartScreen();
		}
	}

	/**
	 * serviceRepaints blocks until the queued paint has run, so the new frame is on screen when
	 * this returns.
	 */
	public final void refresh2() {
		canvas.repaint();
		canvas.serviceRepaints();
	}

	public final void repaintRegion(final int x, final int y,
			final int width, final int height) {
		canvas.repaint(x, y, width, height);
		canvas.serviceRepaints();
	}

	/**
	 * The sound plays before the repaint, so the capture notice appears only after the one-second
	 * sleep in playExitSound.
	 */
	public final void showCapture(String capturingPlayer, String cuttedPlawerName) {
		captureText = new StringBuffer().append(capturingPlayer)
				.append(" is going to capture ").append(cuttedPlawerName)
				.append("'s pawn").toString();
		captureShown = true;
		playExitSound();
		refresh2();
	}

	public final void showArrival(String arrivedPlayerName) {
		arrivalText = new StringBuffer().append(arrivedPlayerName).append(
				" 's pawn has reached to destination").toString();
		pawnArrivedShown = true;
		refresh2();
	}

	/**
	 * Shows five random faces 200 ms apart after a 200 ms lead-in, repainting only the dice area;
	 * it blocks for about 1.2 seconds.
	 */
	public final void rollDiceAnimation() {
		refresh2();
		controller.pause(200);
		diceRolling = true;

		final Random random = new Random(System.currentTimeMillis());
		for (int i = 0; i < 5; i++) {
			diceValue = random.nextInt(6) + 1;
			repaintDiceArea();
			controller.pause(200);
		}

		diceRolling = false;
	}

	/**
	 * Marks the winner's result as 1 and shows the win notice, then makes the winner current and
	 * notifies listeners.
	 */
	public final void onPlayerWon(final String winnerName) {
		gameSession.getPlayer(winnerName).setResult(1);
		currentPlayerName = winnerName;
		gameWon = true;
		refresh2();

		gameSession.setCurrentPlayer( gameSession.getPlayer(winnerName) );
		gameSession.notifyListeners();
	}

	public final void setNames( Vector data ) {
	}

	public final void showMenu() {
	}

	/**
	 * Tells peers that the named player is not allowed in: mode 2 through the server, any other
	 * mode through GameMessenger.
	 */
	public final void setPair(String gameId, String rejectedPlayerName) {
		GameSession.getInstance();
		if (GameSession.getMode() == 2) {
			ServerConnection.getInstance().sendGameNotAllowed(gameId, GameSession.getPlayerName(),
					rejectedPlayerName, this);
		} else {
			GameMessenger.getInstance().sendGameNotAllowed(gameId, GameSession.getPlayerName(),
					rejectedPlayerName, this);
		}
	}

	public final void clearAll() {
	}

	public final void setTitle(String gamePhase) {
	}

	public final void setColors( Vector data ) {
	}

	public final void addItem(String str1, String str2, int anInt) {
	}

	public final void hideDialog() {
		controller.dismissPanels();
	}

	/**
	 * Leaves the board: mode 3 stops the Bluetooth server and shows the create menu, mode 2 shows
	 * the dashboard.
	 */
	public final void refresh() {
		canvas.setShowTurnPanel(false);
		controller.hidePrompt();
		if (GameSession.getMode() == 3) {
			BluetoothServer.getInstance().stop();
			canvas.showCreateMenu();
		} else if (GameSession.getMode() == 2) {
			canvas.showDashBoardNow();
		}

		canvas.refreshScreen();
		controller.clearPanels();
	}

	/**
	 * Removes the kicked player and shows a notice naming the owner.
	 */
	public final void showHint(final String playerName) {
		gameSession.removePlayer(playerName);
		playerKickedShown = true;
		kickedText = new StringBuffer().append(playerName)
				.append(" has been kicked out by the owner of the game ")
				.append(gameSession.getOwnerName()).toString();
		refresh2();

		GameSession.getInstance();
		// When the kicked player is the local one, the screen goes back to the dashboard with a
		// closing dialog and chat hidden.
		if (playerName.equalsIgnoreCase(GameSession.getPlayerName())) {
			controller.setMode(2);
			controller.hidePrompt();
			canvas.showDashBoardNow();
			controller.showDialog("", "Closing Network game, Please wait");
			controller.setMode(2);
			canvas.setShowChat(false);
		}

		this.refresh2();
	}

	public final void showError(final String text) {
		controller.showError(text);
	}

	public final void showMessage(final String quittingPlayerName, final String leftReson) {
		// Quits from players whose state is 1 or 2 are ignored.
		if (gameSession.getPlayer(quittingPlayerName).getState() == 2
				|| gameSession.getPlayer(quittingPlayerName).getState() == 1) {
			return;
		}

		gameSession.removePlayer(quittingPlayerName);

		// The local player's own quit means a login elsewhere: it shows that notice and suspends
		// the session. Anyone else gets the left notice.
		if (quittingPlayerName.equalsIgnoreCase(GameSession.getPlayerName())) {
			playerQuitShown = true;
			gameSession.setSuspended(true);
		} else {
			playerLeftShown = true;
			leftText = new StringBuffer().append(quittingPlayerName)
					.append(" has left the game and the game will be played without him")
					.toString();
		}

		refresh2();
	}

	/**
	 * Handles a login elsewhere by suspending the session, showing the notice in the chat panel
	 * and stopping the keep-alive.
	 */
	public final void reset() {
		this.gameSession.setSuspended(true);
		this.canvas.hideAllPanels();
		this.canvas.setShowMenuPanel(true);
		this.canvas.showChatPanel("",
				" You have logged some where else, ");
		ServerConnection.getInstance().stopKeepAlive();
	}

	/**
	 * Reads the player name from the last entry and the points from the one before. For example,
	 * [..., "15", "Blue"] adds 15 points to Blue. Fewer than two entries or a non-numeric value
	 * throws.
	 */
	public final void setScores(Vector entries) {
		final String playerName = entries.elementAt(entries.size() - 1).toString();
		int points = Integer.parseInt(entries.elementAt(entries.size() - 2)
				.toString());
		GameSession.getInstance().addPoints(points, playerName, false);
		refresh2();
	}

	/**
	 * Applies a move reported by a peer. For other players the dice are reset and the positions
	 * copied in. The turn advances when sum differs from the current player's turn slot. Errors
	 * there are swallowed. Clearing moveInProgress re-enables roll commits.
	 */
	public final void drawRow(String movedPlayerName, int tr0, int tr1, int tr2,
			int tr3, int roll, int nextPlayerIndex, int sum) {
		if (!movedPlayerName.equalsIgnoreCase(GameSession.getPlayerName())) {
			dice.reset();
			gameSession.getPlayer(movedPlayerName).setPawnPositions(tr0, tr1, tr2, tr3, roll, nextPlayerIndex);
		}

		try {
			if (sum != gameSession.getCurrentPlayer().getTurnSlot()) {
				gameSession.advanceTurn();
			}
		} catch (Exception exc) {
		}

		refresh2();
		moveInProgress = false;
	}

	/**
	 * Shows the turn notice; the waiting argument is not read.
	 */
	public final void onGameStateChanged(boolean waiting) {
		canvas.refreshScreen();
		turnPromptShown = true;
		canvas.refreshScreen();
	}

	/**
	 * Plays the animation first, then stores the two values through dice.setScore; it blocks for
	 * the animation's duration.
	 */
	public final void setScroll(final int currentRow, final int currentColumn) {
		rollDiceAnimation();
		dice.setScore(currentRow, currentColumn);
		refresh2();
	}

	/**
	 * Posts the selected index and roll to peers in modes 2 and 3; other modes post nothing.
	 */
	private void notifyTurn() {
		if (GameSession.getMode() == 2) {
			ServerConnection.getInstance().postScore(GameSession.getGameName(),
					GameSession.getPlayerName(), dice.getIndex(), dice.getRoll(), this);
		} else if (GameSession.getMode() == 3) {
			GameMessenger.getInstance().postScore(GameSession.getGameName(),
					GameSession.getPlayerName(), dice.getIndex(), dice.getRoll(), this);
		}
	}

	public final void setStatus(String friendName) {
		gameSession.clearPendingRequest();
		controller.showDialog("",
				new StringBuffer().append(friendName).append(" has terminated his joining request")
						.toString());
		canvas.refreshScreen();
	}

	public final Vector getEntries() {
		return pendingEvents;
	}

	/**
	 * After a server save, switches to controller mode 3, marks the session saved, resets the
	 * current and turn indices to 0 and shows the game menu.
	 */
	public final void dismiss() {
		canvas.showChatPanel("", "This game has been saved at the server. You can play it some other time.");
		controller.setMode(3);
		GameSession.getInstance().markSaved();
		GameSession.getInstance().setCurrentIndex(0);
		GameSession.getInstance().setTurnIndex(0);
		canvas.clearTurnPanel();
		controller.showGameMenu();
	}

	/**
	 * A drag ends the hold and stops auto-repeat. In the bottom bar's left or right sixth it only
	 * collapses the menu bar.
	 */
	public final void pointerDragged(int x, int y) {
		pointerHeld = false;
		cancelAutoRepeat();

		if (y > canvas.getHeight() - GameResources.createBottomBar(canvas.getWidth()).getHeight() &&
				(x < canvas.getWidth()/6 || x > 5*canvas.getWidth()/6)) {
			this.menuBar.expanded = false;
			this.menuBar.setExpanded(false);
			canvas.repaint(0, canvas.getHeight() - this.menuBar.getHeight(), canvas.getWidth(),
					this.menuBar.getHeight());
			canvas.serviceRepaints();

			return;
		}

		// ██████████████████████████████
		// ███
		// ███ DICE ROLLING SEQUENCE
		// ███
		// ██████████████████████████████

		if ( y>45 && y< 45+renderer.getDiceSide( ) && x> 230 && x< 230+renderer.getDiceSide( ) ) {
			// Over the dice box (230,45 sized by getDiceSide) a drag commits the roll with the
			// same steps as the FIRE key. This name check is case-sensitive, while keyPressed
			// ignores case.
			if (!controller.tapPending) {
				if (!GameSession.getPlayerName().equals(gameSession.getCurrentPlayerName())
						|| gameSession.isSpectator()
						|| isBusy() ) {
					return;
				}
			} else {
				controller.tapPending = false;

			}

			controller.pause(200);
			refresh2();

				if ( dice.isTurnOver() && !moveInProgress ) {
					// Load score for the new round
					gameSession.setRoll( dice.getRoll() );
					dice.recordRoll(); // Record score for current player
					onSixRolled(); // Special handling for six
					repaintMenuArea();
					canvas.serviceRepaints();
					notifyTurn();
					
					String turnTxt = GameSession.getPlayerName() + " turn :: " + dice.describeScores();

					// Check if anyone won after this roll
					if ( !gameSession.isGameOver() ) {
						// Clear the six notice
						rolledSix = false;
						refresh2();

						// Pause for a while
						controller.pause(500);

						if ( GameSession.getMode() == 2) {
							passTurn();
							moveInProgress = true;
						} else if (GameSession.getMode() == 3) {
							passTurn();
							moveInProgress = true;
						} else {
							// Advance to next player
							gameSession.advanceTurn();
							canvas.refreshScreen();
						}
			    	}
					
					if (dice.getRoll() == 6) {
						gameSession.updateState();
					}

					if (!dice.isTurnOver()) {
						dice.setIndex(1);
						gameSession.setRoll( dice.getCurrentScore() );
					}
				} else
					gameSession.setRoll( dice.getCurrentScore() );
				
				refresh2();
				return;
		}
	}

	/**
	 * A press marks the pointer held, creates the timer pair if missing and stores the coordinates
	 * for resumeRedraw.
	 */
	public final void pointerPressed(final int x, final int y) {

		pointerHeld = true;

		if (this.autoRepeatTask == null) {
			this.autoRepeatTask = new AutoRepeatTask(this);
			this.timer = new Timer();
		}

		this.lastX = x;
		this.lastY = y;

		// ██████████████████████████████
		// ███
		// ███ DICE ROLLING SEQUENCE
		// ███
		// ██████████████████████████████

		if ( y>45 && y< 45+renderer.getDiceSide( ) ) {
			// A dice press rolls only when the local player is current, not a spectator, not
			// blocked by a notice, and the dice report the turn over. Any press in the dice row
			// returns here, even outside the dice.
			if ( x> 230 && x< 230+renderer.getDiceSide( )) {
				if (GameSession.getPlayerName().equals(gameSession.getCurrentPlayerName())
						&& !gameSession.isSpectator() && !isBusy() ) {

					if ( dice.isTurnOver() ) {
						dice.rollDice();
						// The 100 ms repeat is scheduled once per timer; cancelAutoRepeat resets
						// the guard.
						if (!timerScheduled) {
							// Not yet scheduled, do so:
							timer.schedule(autoRepeatTask, 100L, 100L);
							timerScheduled = true;
						}
					}

					repaintDiceArea();
				}
				return;
			}
			return;
		}

		// ██████████████████████████████
		// ███
		// ███ PAWN SELECTION SEQUENCE
		// ███
		// ██████████████████████████████

		if ( y< 20 ) {
				// Top strip taps pick dice value 1, 2 or 3 when values remain; the third slot is
				// as wide as the first. The session roll is synced even when the index is
				// unchanged.
				if (x > renderer.slot1X && x < renderer.slot2X) {
					if ( !dice.isTurnOver() ) dice.setIndex( 1 );
					gameSession.setRoll( dice.getCurrentScore() );
					repaintPawns();
					repaintMenuArea();
					canvas.serviceRepaints();
				} else if (x > renderer.slot2X && x < renderer.slot3X) {
					if (!dice.isTurnOver())
						dice.setIndex(2);
					gameSession.setRoll( dice.getCurrentScore() );
					repaintPawns();
					repaintMenuArea();
					canvas.serviceRepaints();
				} else if (x > renderer.slot3X && x < renderer.slot3X + (renderer.slot2X - renderer.slot1X)) {
					if (!dice.isTurnOver())
						dice.setIndex(3);
					gameSession.setRoll( dice.getCurrentScore() );
					repaintPawns();
					repaintMenuArea();
					canvas.serviceRepaints();
				}
		}

		// Only the current local player can move pawns. The bottom bar has four buttons at
		// 50-pixel steps from x = 100; with a 40-pixel image, x = 120 picks pawn 0 and x = 170
		// pawn 1. A bar tap does not return, so the board and menu checks still run.
		if(gameSession.getCurrentPlayerName().equals( GameSession.getPlayerName() ) ) {
			final Pawn[] pawns = this.gameSession.getCurrentPlayer().getPawns();
			if (x > 100 && y > GameResources.screenHeight - renderer.barImages[0].getHeight()) {
				if (x < (100 + renderer.barImages[0].getWidth()))
					movePawn(0);
				else if (x < (150 + renderer.barImages[0].getWidth()))
					movePawn(1);
				else if (x < (200 + renderer.barImages[0].getWidth()))
					movePawn(2);
				else if (x < (250 + renderer.barImages[0].getWidth()))
					movePawn(3);
			}

			// Board pawns are hit-tested with the pawn image size; the first hit moves that pawn
			// and returns.
			for (int i = 0; i < pawns.length; i++) {
				final Pawn pawn = pawns[i];
				int[] pawnPos = this.renderer.getPawnPosition(pawn);

				if (y > pawnPos[1] && y < pawnPos[1] + renderer.getPawnImage().getHeight()) {
					if (x > pawnPos[0] && x < pawnPos[0] + renderer.getPawnImage().getWidth()) {
						movePawn(i);
						return;
					}
				}
			}
		}

		// Menu bar operation
		if (y > canvas.getHeight() - GameResources.createBottomBar(canvas.getWidth()).getHeight()) {
			// Left sixth of the bottom bar: with the save prompt up it saves and exits. With the
			// exit prompt up, modes 2 and 3 exit and mode 1 switches to the save prompt. Otherwise
			// it answers play again, or opens the main menu when no notice is up.
			if (x < canvas.getWidth() / 6) {
				if (!savePromptShown) {
					if (exitPromptShown) {
						if (GameSession.getMode() == 2 
								|| GameSession.getMode() == 3) {
							submitExit();
						} else if (GameSession.getMode() == 1) {
							savePromptShown = true;
							exitPromptShown = false;
							this.refresh2();
						}
					} else {
						if (playAgainShown) {
							playAgainShown = false;

							controller.hidePrompt();
							controller.refreshView();
						} else {
							if (!isBusy()) {
								controller.showMainMenu();
							}
						}
					}

					return;
				}

				controller.saveGame();
				submitExit();
				return;
			} else if (x > 5*canvas.getWidth() / 6) {
				// Right sixth: it closes play-again, or dismisses a notice. With nothing
				// dismissed, it exits without saving when the save prompt is up, or toggles the
				// exit prompt. Mode 1 exit example: right tap shows the exit prompt, left tap the
				// save prompt, and left again saves and exits.
				if (playAgainShown) {
					playAgainShown = false;
					this.refresh2();
				} else {
					if (!dismissPrompts()) {
						if (savePromptShown) {
							submitExit();
							return;
						} else {
							exitPromptShown = !exitPromptShown;
							this.refresh2();
						}
					}
				}

				return;
			}
		}
	}

	/**
	 * Menu actions: 1 opens help for this screen, 2 and 3 open the next screen or options for
	 * non-spectators, 4 closes the game, 5 leaves it, 6 quits, and 7 shows this screen again.
	 */
	public final void onCommand(final int action) {
		switch (action) {
		case 1:
			final HelpScreen helpScreen = canvas.getMainPanel();
			helpScreen.loadHelpFor(this);
			controller.showHelp();
			break;
		case 2:
			if (!gameSession.isSpectator()) {
				controller.showScreen(gameSession.getNextScreen(), this);
			}
			break;
		case 3:
			if (!gameSession.isSpectator()) {
				controller.showOptions();
			}
			break;
		// Mode 2 closes through the server, any other mode through GameMessenger. The closing
		// dialog and mode switch below also run for spectators.
		case 4:
			if (!gameSession.isSpectator()) {
				GameSession gm = GameSession.getInstance();
				if (GameSession.getMode() == 2) {
					ServerConnection.getInstance().closeGame(GameSession.getPlayerName(),
							GameSession.getGameName(), this);
					controller.hidePrompt();
					canvas.showDashBoardNow();
				} else {
					GameMessenger.getInstance().sendGameClosed(
							GameSession.getPlayerName(),
							GameSession.getGameName(), this);
					controller.hidePrompt();
					canvas.setShowGameStatus(true);
				}
			}

			controller.showDialog("", "Closing Network game, Please wait");
			controller.setMode(2);
			canvas.setShowChat(false);
			canvas.refreshScreen();
			break;
		case 5:
			if (!gameSession.isSpectator()) {
				GameSession gm = GameSession.getInstance();
				if (GameSession.getMode() == 2) {
					ServerConnection.getInstance().notifyUserLeft(GameSession.getPlayerName(),
							GameSession.getGameName(), this);
					controller.hidePrompt();
					canvas.showDashBoardNow();
				} else {
					GameMessenger.getInstance().sendUserLeft(GameSession.getPlayerName(), 
							GameSession.getGameName(), this);
					controller.hidePrompt();
					canvas.setShowGameStatus(true);
				}
			}

			controller.showDialog("", "Closing Network game, Please wait");
			controller.setMode(2);
			canvas.setShowChat(false);
			canvas.refreshScreen();
			break;
		case 6:
			controller.showQuit();
			break;
		case 7:
			controller.showScreen(this);
			break;
		default:
			break;
		}
	}

	public final void setPlayers( Vector data ) {
	}

	public final void setMoves( Vector data ) {
	}

	/**
	 * Handles an expired session: it clears the game, shows the login message, hides the prompt
	 * and stops the keep-alive.
	 */
	public final void finish() {
		controller.clearGame();
		canvas.hideAllPanels();
		canvas.showChatPanel("", " Your session has expired, please login again.");
		canvas.setShowMenuPanel(true);
		controller.hidePrompt();
		ServerConnection.getInstance().stopKeepAlive();
	}

	public final void setBoard( Vector data ) {
	}

	public final void pointerReleased(int x, int y) {
	}

}
