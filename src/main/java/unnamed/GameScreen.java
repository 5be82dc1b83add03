/*
 * Runs the in-game Ludo screen. It paints either the board or one modal dialog, and it turns key
 * presses and pointer taps into dice rolls, score-slot choices and pawn moves. Rolls and moves go
 * to ServerConnection in game mode 2 or to GameMessenger in mode 3. A fire press or a tap on the
 * dice schedules a 100 ms repeating DelayedTask, and onRepeat settles the roll on its tenth call.
 * The boolean notice flags are shared: paint shows the first one that is set, hasPendingPrompt
 * blocks play while any is set, and dismissPrompt clears them. Turn and score state live in the
 * LudoGame and Dice singletons.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import com.rennevan.ludo.LudoGameController;

/**
 * Game screen of the Ludo application.
 *
 */
public final class GameScreen implements UiActions, ScreenListener, Drawable{

	/**
	 * Random face shown by paint while onShow animates the dice; it is only drawn while rolling is
	 * true.
	 */
	private int diceValue;

	/**
	 * Set when the third six of a turn is recorded (the dice score count reaches 3). dismissPrompt
	 * then forfeits the turn and flips the flag back to false.
	 */
	private boolean thirdSixBusted = false;
	private boolean sixRolled = false;
	private boolean playerWon = false;
	private boolean captureNotice = false;
	private boolean exitPrompt = false; // Do you really want to exit?
	private boolean savePrompt = false;
	private boolean rolling = false;
	private boolean arrivalNotice = false;



	private boolean kickedNotice = false;
	private boolean messageFlag = false;
	private boolean currentPlayerLeft = false;
	private boolean playerLeftNotice = false;
	private boolean turnNotice = false;

	private boolean playAgainPrompt = false;
	private boolean startHint = false;
	private boolean closing;
	/**
	 * Set by tryMove when a capture or arrival notice is on screen as the last score is used, so
	 * the turn change waits until dismissPrompt clears that notice.
	 */
	private boolean pendingTurnAdvance = false;
	/**
	 * Set after this screen reports a turn with no movable pawn in modes 2 and 3, and cleared by
	 * drawText when the next move message arrives. While it is set, onRepeat does not apply or
	 * record a new roll.
	 */
	private boolean awaitingServer = false;



	private String winnerName = "";
	private String captureText;
	private String arrivalText;
	private String kickedText;
	private String terminatedText = "This game has been terminated by the owner";
	private String loggedElsewhereText = "You have logged somewhere else";
	private String playerLeftText;
	private String turnText = "Its your turn now.";


	/**
	 * Replayed by onRepeat through setMode while a key is held, and checked on the tenth repeat to
	 * keep numeric 5 from rolling.
	 */
	private int lastKeyCode; // the key code of the last key pressed
	private boolean repeating = false; // Indicates if key repeat events are being processed
	/**
	 * keyPending and pointerHeld are mutually exclusive: setMode sets the first and clears the
	 * second, and moveTo does the opposite, so onRepeat replays only the most recent input kind.
	 */
	private boolean keyPending = false;
	private PawnBoard session;

	private Player exitSound = null;
	private DelayedTask repeatTask = null;
	private Timer repeatTimer = null;
	private int pointerX;
	private int pointerY;
	private boolean pointerHeld;
	/**
	 * Counts onRepeat calls. Calls 1 to 9 replay the held input, and the tenth resets it to 0 and
	 * finishes the roll.
	 */
	private int repaintCounter = 0;

	private SoftKeyBar menuBar;

	private LudoGameController matchmaker;
	private LudoCanvas canvas;
	private LudoGame gameState;
	private BoardView painter;
	private Dice dice;

	/**
	 * Handed out by getItems and never filled in this class.
	 */
	private Vector pendingPlayers = new Vector(4);

	public GameScreen(LudoGameController matchmaker, LudoCanvas canvas) {
		// Gets the TextPanel instance with this controller and canvas before anything else; the
		// result is not kept here.
		TextPanel.getInstance(matchmaker, canvas);
		this.matchmaker = matchmaker;
		this.canvas = canvas;
		this.gameState = LudoGame.getInstance();
		this.dice = Dice.getInstance();
		ServiceRegistry.getInstance();
		// The value kept as session comes from ServiceRegistry.getPlatform(); the getInstance call
		// before it is made first and its result is discarded.
		session = ServiceRegistry.getPlatform();
		// Registers this screen with the shared game state, so callbacks such as setTitles,
		// setTitle and onCommand reach it.
		gameState.setBoardView(this);

		painter = BoardView.getInstance();
		canvas.setFullScreenMode(true);

		this.menuBar = new SoftKeyBar(canvas.getWidth(), canvas.getHeight(), "Menu", "Quit");
		painter.layoutScores("AAAAAAAAAA");

		// In game mode 2 polling is stopped, the listener is swapped to this screen and polling is
		// restarted, so polled events from then on arrive here and not at the previous screen.
		if (LudoGame.getGameMode() == 2) {
			ServerConnection.getInstance().stopPolling();
			ServerConnection.getInstance().setListener(this);
			ServerConnection.getInstance().startPolling();
		}
		// The start hint blocks input until it is dismissed: select returns early, and
		// hasPendingPrompt is true while it is set.
		startHint = true;

		try {
			// A sound that fails to load is ignored here; playExitSound tries to load it again
			// before playing.
			loadSound();
		} catch (Exception e) {
		}
	}


	public final void paint(Graphics g) {
		// At most one dialog is drawn, chosen by the fixed priority of the chain below. For
		// example, if a capture and a six are both pending, only the capture text shows until it
		// is dismissed.
		boolean drew = false;

		if (currentPlayerLeft) {
			painter.drawMessageDialog(g, loggedElsewhereText, 8);
			drew = true;
		} else if (playerWon) {
			if (LudoGame.getLocalPlayerName().equalsIgnoreCase(winnerName))
				painter
						.drawMessageDialog(g, winnerName
								+ " has won the game",
								0);
			else
				painter
						.drawMessageDialog(g, winnerName
								+ " has won the game, better luck for next time.",
								-1);
			drew = true;

		} else if (kickedNotice) {
			painter.drawMessageDialog(g, kickedText, 5);
			drew = true;
		} else if (playerLeftNotice) {
			painter.drawMessageDialog(g, playerLeftText, 7);
			drew = true;
		} else if (turnNotice) {
			painter.drawMessageDialog(g, turnText, -1);
			drew = true;
		} else if (captureNotice) {
			painter.drawMessageDialog(g, captureText, 2);
			drew = true;
		} else if (arrivalNotice) {
			painter.drawMessageDialog(g, arrivalText, 3);
			drew = true;
		} else if (sixRolled) {
			if (thirdSixBusted)
				painter.drawMessageDialog(g,
						" Oops! Third six score busted ",
						1);
			else
				painter
						.drawMessageDialog(g, "WOW!!! You got a six, roll dice again.",
								0);
			drew = true;
		} else if (exitPrompt) {
			painter.drawMessageDialog(g, "    Do you really want to exit? ",
					4);
			drew = true;
		} else if (savePrompt && !gameState.isTurnEnded()) {
			painter.drawMessageDialog(g,
					"    Save game to play in future ",
					4);
			drew = true;

		} else if (playAgainPrompt) {
			painter.drawMessageDialog(g,
					"    Do you want to play again  ",
					9);
			drew = true;
		}

		// A dialog replaces the whole frame: the board is not drawn and the canvas menu is hidden,
		// so the menu never overlaps a dialog.
		if (drew) {
			if (canvas.isMenuVisible())
				canvas.setMenuVisible(false);
			return;
		} else {
			painter.drawBackground(g);

			menuBar.drawBar(g, 0, 0);
			menuBar.drawBar(g, 0, 4);

			painter.drawScores(g, dice.getScores());

			painter
					.drawColorPicker(g, gameState.getCurrentColor(), menuBar
							.getHeight());

			painter.drawDice(g, dice.getLastRoll());
			painter.drawTurnArrow(g, dice.getIndex());
			BoardView.drawPlayerTag(g, gameState.getCurrentPlayerName(), gameState
					.getCurrentColor());
			painter.drawPlayers(g, gameState.getPlayers());
			menuBar.setY(canvas.getHeight());
			menuBar.paint(g);
			// During the onShow animation the random face is drawn over the real last roll, which
			// drawDice painted just above.
			if (rolling)
				painter.drawDice(g, this.diceValue);
		}
		
		drew = false;
		
		// The start hint is drawn on top of the finished board, not in place of it, with a "Start"
		// label near the bottom centre.
		if (startHint) {
			painter
					.drawMessageDialog(
							g,
							"  Press and hold the middle (select) key to roll the dice. Press Ok to start ",
							-1);
			BitmapFont bluePawnFont = BitmapFont.getSmallBold();
			bluePawnFont.setRow(1);
			bluePawnFont.drawString("Start", GameUtils.screenWidth / 2
					- bluePawnFont.stringWidth("Start"), GameUtils.screenHeight
					- bluePawnFont.getCharHeight() - 5, g);
			drew = true;
		}
		if (drew && canvas.isMenuVisible()) {
			canvas.setMenuVisible(false);
		}
	}

	/**
	 * Only reacts to actions -7 and -6 when the canvas menu is hidden. It releases both soft-key
	 * highlights and repaints just the bottom bar strip.
	 */
	public final void select(int action) {
		if (startHint)
			return;

		if (!canvas.isMenuVisible() && (action == -7 || action == -6)) {
			menuBar.pressed = false;
			menuBar.setRightPressed(false);
			canvas.repaint(0, canvas.getHeight() - menuBar.getHeight(),
					canvas.getWidth(), menuBar.getHeight());
			canvas.serviceRepaints();
		}
	}

	/**
	 * Handles a key press; onRepeat also calls it again with the same code while the key is held.
	 * Soft keys -7/-11 and -6 drive the prompts, digit keys 1 to 4 pick a pawn, and the game
	 * actions cycle the score slot or roll the dice.
	 */
	public final void setMode(final int keyCode) {
		keyPending = true;
		pointerHeld = false;
		// The timer and task are created lazily. stopTimer discards both, so the next press builds
		// a fresh pair; a cancelled Timer cannot take new tasks.
		if (repeatTask == null) {
			repeatTask = new DelayedTask(this);
			repeatTimer = new Timer();
		}
		
		lastKeyCode = keyCode;

		switch (keyCode) {
		case -7:
		case -11:
			// Order matters: a play-again prompt closes first, then any notice, then a pending
			// save prompt is confirmed. Only when none of these applies does the key toggle the
			// exit prompt.
			if (playAgainPrompt) {
				playAgainPrompt = false;
				repaint();
				return;
			}
			if (dismissPrompt())
				return;
			if (savePrompt) {
				confirmPrompt();
				return;
			}
			exitPrompt = !exitPrompt;
			repaint();
			break;

		case -6:
			// Key -6 confirms. A save prompt logs out and closes. An exit prompt closes directly
			// in modes 2 and 3, but in mode 1 it first turns into the save prompt. A play-again
			// prompt returns to the lobby. With nothing pending it opens the game menu.
			if (savePrompt) {
				matchmaker
						.onLogout();
				confirmPrompt();
			} else if (exitPrompt) {
				// user closes the session
				if ((LudoGame.getGameMode() == 2)
						|| LudoGame.getGameMode() == 3) {
					confirmPrompt();
				} else if (LudoGame.getGameMode() == 1) {
					savePrompt = true;
					exitPrompt = false;
					repaint();
					return;
				}
			} else if (playAgainPrompt) {
				playAgainPrompt = false;
				matchmaker.resetState();
				matchmaker.showLobby();
			} else if (!hasPendingPrompt()) {
				canvas.showGameMenu();
			}

			break;
		}
		// At a screen width of 320 the extra key codes listed next to each digit pick the same
		// pawn as that digit.
		if (GameUtils.screenWidth == 320) {
			switch (lastKeyCode) {
			case Canvas.KEY_NUM1:
			case 82:
				selectPawn(0);
				break;
			case Canvas.KEY_NUM2:
			case 84:
				selectPawn(1);
				break;
			case Canvas.KEY_NUM3:
			case 89:
				selectPawn(2);
				break;
			case Canvas.KEY_NUM4:
			case 70:
				selectPawn(3);
				break;
			}
		} else {
			switch (lastKeyCode) {
			case Canvas.KEY_NUM1:
				selectPawn(0);
				break;
			case Canvas.KEY_NUM2:
				selectPawn(1);
				break;
			case Canvas.KEY_NUM3:
				selectPawn(2);
				break;
			case Canvas.KEY_NUM4:
				selectPawn(3);
				break;
			}
		}
		// Runs after the pawn selection above, so a digit key that the device also maps to a game
		// action is handled twice.
		switch (canvas.getGameAction(keyCode)) {
		case Canvas.RIGHT:
			// Numeric 6 is kept from cycling the score slot through RIGHT, as numeric 4 is through
			// LEFT, because 4 already picked pawn 3 above.
			if (keyCode == Canvas.KEY_NUM6)
				return;
			// The slot only moves while the dice still holds unused scores; applyRoll then
			// highlights the pawns for the selected score.
			if (!dice.isBossDone())
				dice.advance();
			gameState.applyRoll(dice.getCurrentScore());
			repaintPawns();
			repaintMenu();
			canvas.serviceRepaints();
			return;
		case Canvas.LEFT:
			if (keyCode == Canvas.KEY_NUM4)
				return;
			if (!dice.isBossDone())
				dice.retreat();
			gameState.applyRoll(dice.getCurrentScore());
			repaintPawns();
			repaintMenu();
			canvas.serviceRepaints();
			break;
		case Canvas.FIRE:
			if (LudoGame.getLocalPlayerName().equalsIgnoreCase(
					gameState.getCurrentPlayerName())
					&& !gameState.isTurnEnded() && !hasPendingPrompt()) {
				// Numeric 5 never rolls here, even if it maps to FIRE. Other fire keys roll once
				// and start the 100 ms repeat the first time.
				if (keyCode != Canvas.KEY_NUM5) {
					if (dice.isBossDone()) { // is allotted score over?
						dice.roll();
						if (!repeating) {
							repeatTimer.schedule(repeatTask, 100L, 100L);
							repeating = true;
						}
					}
					repaintDice();
				}
			}
			return;
		}
		canvas.serviceRepaints();
	}

	/**
	 * Moves a pawn only if it is active, a score is selected, and every other stored score can
	 * still be played afterwards. The check simulates the move on a copy of the positions; a
	 * rejected move returns false and changes nothing. On success the move is reported by game
	 * mode, or in mode 1 the turn ends once no score is left.
	 */
	private boolean tryMove(int pawnIndex) {
		if (gameState.getCurrentPlayer().getPiece(pawnIndex).isActive()
				&& !dice.isBossDone()) {
			int currentPawn = pawnIndex;

			// Get the Dice scores
			int[] scores = Dice.getInstance().getScores();
			// In the dice scores, element 0 is how many scores are stored and elements 1 to 3 are
			// their values. Only those four elements are copied.
			int[] chances = new int[4];
			System.arraycopy(scores, 0, chances, 0, chances.length);

			int currentScore = dice.getCurrentScore();

			// The score being played is zeroed in the copy, so the later check does not demand a
			// pawn for it twice. For example, scores {2, 6, 3} with 3 selected become {2, 6, 0}.
			for (int i = 1; i <= chances[0]; i++) {
				if (chances[i] == currentScore) {
					chances[i] = 0;
					break;
				}

			}
			// temp array with the pieces
			int[] piecePositions = gameState.getPiecePositions();
			for (int i = 0; i < piecePositions.length; i++) {
				// The selected pawn is found by its position, so the first pawn with an equal
				// position stands in for it. A pawn at -1 leaves home to 0 only on a six.
				if (piecePositions[i] == gameState.getCurrentPlayer()
						.getPiece(currentPawn).getPosition()) {
					int initialpos = piecePositions[i];
					if (piecePositions[i] == -1 && currentScore == 6) {
						piecePositions[i] = 0;
					} else {
						piecePositions[i] += currentScore;
						// Crossing from 50 or below to above 50 skips one extra square. For
						// example, 48 + 4 gives 53, not 52.
						if (piecePositions[i] > 50 && initialpos <= 50) {
							piecePositions[i]++;
						}
					}
					break;
				}
			}

			boolean allScoresMapped = true;
			// Check that every remaining score can still be played by some pawn
			for (int i = 1; i <= chances[0];) {
				boolean locationFound = false;
				for (int j = 0; j < 4; j++) {

					int CJLocation = 1;
					// CJLocation is the extra square a move still below 52 would skip, so the
					// limit test adds 1. For example, 50 + 3 + 1 = 54 is within 57, while a pawn
					// at 54 with a 4 gives 58 and cannot move.
					if (piecePositions[j] >= 52) {
						CJLocation = 0;
					}

					// Now for all the color pieces
					if (piecePositions[j] == -1) {
						// check if the color can play
						if (chances[i] == 6) {
							piecePositions[j] = 0;
						} else {
							continue;
						}
					} else if (piecePositions[j] + chances[i] + CJLocation > 57) {
						continue;
					} else {
						int initialpos = piecePositions[j];
						piecePositions[j] += chances[i];
						if (piecePositions[j] > 50 && initialpos <= 50) {
							piecePositions[j] += 1;
						}
					}
					locationFound = true;
					i++;
					break;
				}
				if (!locationFound) {
					allScoresMapped = false;
					break;
				}
			}
			if (!allScoresMapped)
				return false;

			currentScore = dice.getCurrentScore();
			gameState.getCurrentPlayer().movePiece(pawnIndex, currentScore);
			// After the move the selections and the used dice slot are cleared. If tryRollMoves
			// returns true, the dice is reset entirely.
			gameState.clearSelections();
			dice.clearCurrent();
			if (gameState.tryRollMoves()) {
				dice.reset();
			}
			if (LudoGame.getGameMode() == 2) {
				ServerConnection.getInstance().postMoves(LudoGame.getSessionId(),
						LudoGame.getLocalPlayerName(), pawnIndex, currentScore,
						gameState.getCurrentPlayer().getPiece(0).getPosition(),
						gameState.getCurrentPlayer().getPiece(1).getPosition(),
						gameState.getCurrentPlayer().getPiece(2).getPosition(),
						gameState.getCurrentPlayer().getPiece(3).getPosition(),
						dice.countScores(), this);
				// In mode 2 the new positions and the count of remaining scores are posted, and
				// then the screen waits two seconds.
				matchmaker.sleepSeconds(2);
			} else {
				if (LudoGame.getInstance().getGameMode() == 3) {
					GameMessenger.getInstance().sendMoves(LudoGame.getSessionId(),
							LudoGame.getLocalPlayerName(), pawnIndex,
							currentScore,
							gameState.getCurrentPlayer().getPiece(0).getPosition(),
							gameState.getCurrentPlayer().getPiece(1).getPosition(),
							gameState.getCurrentPlayer().getPiece(2).getPosition(),
							gameState.getCurrentPlayer().getPiece(3).getPosition(),
							dice.countScores(), this);
				} else if (!dice.hasPlayableScore()) { // check if all scores
														// were used
					if ((!captureNotice && !arrivalNotice)) {
						gameState.advanceTurn();
					} else {
						pendingTurnAdvance = true;
					}
				}
			}
			return true;
		} else
			return false;
	}

	/**
	 * Calls 1 to 9 replay the held key or pointer and request garbage collection. The tenth call
	 * stops the timer and settles the roll: the roll is recorded, a six prompt is raised, the
	 * score is reported by mode, and the turn is given up when no pawn can move.
	 */
	public final void onRepeat() {
		repaintCounter++;
		if (repaintCounter < 10) {
			if (keyPending) {
				setMode(lastKeyCode);
				Runtime.getRuntime().gc();
                System.gc();
			}
			// The pointer replay returns early, so a held tap never reaches the settle branch
			// until the counter reaches 10.
			if (pointerHeld) {
				moveTo(pointerX, pointerY);
				Runtime.getRuntime().gc();
                System.gc();
				return;
			}
		} else if (repaintCounter >= 10) {
			pointerHeld = false;
			keyPending = false;
			repaintCounter = 0;
			stopTimer();
			canvas.refresh();

			// When restoring is set, the dice click is skipped once and the flag is
			// consumed.
			if (!matchmaker.restoring) {
				if (LudoGame.getLocalPlayerName().equalsIgnoreCase(
						gameState.getCurrentPlayerName())
						&& !gameState.isTurnEnded() && !hasPendingPrompt()
						&& (lastKeyCode != Canvas.KEY_NUM5)) {
					if (dice.isBossDone()) { // is allotted score over?
						dice.roll();
					}
					repaintDice();
				} else {
					new StringBuffer().append("Pointer released Returning from fire key ")
							.append(lastKeyCode).toString();
					return;
				}
			} else {
				matchmaker.restoring = false;
			}
			matchmaker.sleepMillis(200);
			repaint();

			// A roll is recorded only once all stored scores are used (isBossDone) and no server
			// reply is pending. Otherwise the current slot's score is just re-applied.
			if (dice.isBossDone() && !awaitingServer) {
				gameState.applyRoll(dice.getLastRoll());
				dice.recordScore();
				// A six that leaves no immediate move but is valid raises the six prompt. The
				// count of stored scores decides between "roll again" and the third-six bust,
				// which happens when the count is 3.
				if (dice.getLastRoll() == 6 && !gameState.tryRollMoves()
						&& gameState.isMoveValid()) {
					stopTimer();
					gameState.clearSelections();
					matchmaker.sleepSeconds(1);
					sixRolled = true;
					if (dice.getScores()[0] == 3) {
						thirdSixBusted = true;
					} else {
						thirdSixBusted = false;
					}
					repaint();
					System.gc();
				}

				repaintMenu();
				canvas.serviceRepaints();

				if (LudoGame.getGameMode() == 2) {
					ServerConnection.getInstance().postScore(
							LudoGame.getSessionId(),
							LudoGame.getLocalPlayerName(), dice.getIndex(),
							dice.getLastRoll(), this);
				} else if (LudoGame.getInstance().getGameMode() == 3) {
					GameMessenger.getInstance().sendScore(LudoGame.getSessionId(),
							LudoGame.getLocalPlayerName(), dice.getIndex(),
							dice.getLastRoll(), this);
				}

				new StringBuffer().append(LudoGame.getLocalPlayerName())
						.append(" turn :: ").append(dice.describe()).toString();
				// check if none of the pieces can move
				if (!gameState.canMove()) {
					sixRolled = false;
					repaint();
					matchmaker.sleepMillis(500);

					if (LudoGame.getGameMode() == 2) {
						playBossTurn();
						awaitingServer = true;
					} else if (LudoGame.getGameMode() == 3) {
						playBossTurn();
						awaitingServer = true;
					} else {
						gameState.advanceTurn();

						canvas.refresh();
					}

				}

				if (dice.getLastRoll() == 6)
					gameState.clearSelections();

				// If scores are still unused, slot 1 is selected so the pawn highlights match the
				// first stored score.
				if (!dice.isBossDone()) {
					dice.setIndex(1);
					gameState.applyRoll(dice.getCurrentScore());
				}
			} else {
				gameState.applyRoll(dice.getCurrentScore());
			}
			repaint();
		}
	}

	/**
	 * Repaints only the dice rectangle published by BoardView and flushes it at once, so each roll
	 * frame appears before the next sleep.
	 */
	private void repaintDice() {
		canvas.repaint(BoardView.diceX, BoardView.diceY,
				BoardView.diceWidth, BoardView.diceHeight);
		canvas.serviceRepaints();
	}

	private void repaintPawns() {
		Pawn[] pieceArray = gameState.getCurrentPlayer().getPieces();
		int[] imgSize = painter.getNumberImageSize();
		// Each pawn's repaint box starts 5 px left of and 25 px above its drawn position and has
		// the size of a number image.
		for (int j = 3; j >= 0; j--) {
			Pawn piece = pieceArray[j];

			int[] piecePosition = painter.getPawnPosition(piece);
			canvas.repaint(piecePosition[0] - 5, piecePosition[1] - 25,
					imgSize[0], imgSize[1]);
		}
	}

	private void repaintMenu() {
		// Covers the top-left three quarters of the width down to one pixel below the menu bar
		// height, where the score slots are drawn.
		canvas.repaint(0, 0, 3 * canvas.getWidth() / 4,
				menuBar.getHeight() + 1);
	}

	/**
	 * The timer is cancelled and dropped together with its task, so the next press creates both
	 * again and re-arms the repeat.
	 */
	private void stopTimer() {
		if (repeatTimer != null) {
			repeatTimer.cancel();
			repeatTimer = null;
			repeatTask = null;
			repeating = false;
		}
	}

	/**
	 * Reports a turn without a pawn move (pawn index -1, remaining scores -1) with the current
	 * positions, but only when the local player holds the turn. Mode 2 posts to the server, any
	 * other mode sends through GameMessenger. Both paths wait one second.
	 */
	private void playBossTurn() {
		if (gameState.getCurrentPlayerName().equalsIgnoreCase(
				LudoGame.getLocalPlayerName())) {
			if (LudoGame.getInstance().getGameMode() == 2) {
				ServerConnection.getInstance().postMoves(LudoGame.getSessionId(),
						LudoGame.getLocalPlayerName(), -1, dice.getLastRoll(),

						// Store the new positions for displaying on both net
						// and bt games.
						gameState.getCurrentPlayer().getPiece(0).getPosition(),
						gameState.getCurrentPlayer().getPiece(1).getPosition(),
						gameState.getCurrentPlayer().getPiece(2).getPosition(),
						gameState.getCurrentPlayer().getPiece(3).getPosition(),
						-1, this);
			} else {
				GameMessenger.getInstance().sendMoves(LudoGame.getSessionId(),
						LudoGame.getLocalPlayerName(), -1, dice.getLastRoll(),

						// Store the new positions for displaying on both net
						// and bt games.
						gameState.getCurrentPlayer().getPiece(0).getPosition(),
						gameState.getCurrentPlayer().getPiece(1).getPosition(),
						gameState.getCurrentPlayer().getPiece(2).getPosition(),
						gameState.getCurrentPlayer().getPiece(3).getPosition(),
						-1, this);
			}
			matchmaker.sleepSeconds(1);
		} else {
			matchmaker.sleepSeconds(1);
		}
	}

	private void selectPawn(int pawnIndex) {
		// Nothing moves while a notice is pending. After a successful move the dice steps to its
		// next unused slot and the pawn highlights follow it; the screen repaints either way.
		if (!hasPendingPrompt() && tryMove(pawnIndex)) {
			if (!dice.isBossDone()) {
				dice.advance();
			}
			gameState.applyRoll(dice.getCurrentScore());
		}
		repaint();
	}

	private void playExitSound() {
		try {
			// Loads the sound on demand if the constructor's attempt failed. Playing blocks the
			// caller for one second, and any failure is ignored.
			if (exitSound == null) {
				loadSound();
			}
			exitSound.start();
			Thread.sleep(1000);
		} catch (Exception e) {
		}
	}

	private void loadSound() throws Exception {
		exitSound = Manager.createPlayer(getClass().getResourceAsStream(
				"/exit.wav"), "audio/x-wav");
	}

	/**
	 * Covers the notices and the start hint, but not the exit, save or play-again prompts. Those
	 * three do not block rolling or moving.
	 */
	private boolean hasPendingPrompt() {
		if (sixRolled || playerWon || captureNotice || arrivalNotice
				|| kickedNotice || playerLeftNotice || turnNotice
				|| currentPlayerLeft || startHint) {
			return true;
		}
		return false;
	}

	/**
	 * Leaves exitPrompt, savePrompt and thirdSixBusted untouched; dismissPrompt handles the
	 * third-six case after calling this.
	 */
	private void clearPrompts() {
		sixRolled = false;
		playerWon = false;
		captureNotice = false;
		arrivalNotice = false;
		kickedNotice = false;
		playerLeftNotice = false;
		turnNotice = false;
		messageFlag = false;
		currentPlayerLeft = false;
		playAgainPrompt = false;
		startHint = false;
		closing = false;
	}

	/**
	 * Returns true when a notice was closed, so callers stop processing the key. In mode 1 a win
	 * is not cleared outright but turns into the play-again prompt.
	 */
	private boolean dismissPrompt() {
		if (playerWon && LudoGame.getGameMode() == 1) {
			clearPrompts();
			playAgainPrompt = true;
			repaint();
			return true;
		}
		if (!(sixRolled || playerWon || captureNotice || arrivalNotice
				|| kickedNotice || playerLeftNotice || turnNotice
				|| currentPlayerLeft || startHint)) {
			return false;
		}
		clearPrompts();
		canvas.serviceRepaints();
		// A third-six bust forfeits the turn. Mode 3 also clears selections and resets the dice.
		// Modes 2 and 3 report a pass. Every mode except 3 advances the turn locally, since mode 3
		// waits for the move message.
		if (thirdSixBusted) {
			if (LudoGame.getGameMode() == 3) {
				gameState.clearSelections();
				dice.reset();
			}
			canvas.serviceRepaints();
			if (LudoGame.getGameMode() == 2
					|| LudoGame.getGameMode() == 3) {

				playBossTurn();
			}
			if (LudoGame.getGameMode() != 3)
				gameState.advanceTurn();
			thirdSixBusted = !thirdSixBusted;
		}

		// A turn change deferred by tryMove because of a capture or arrival notice happens here,
		// once that notice is dismissed and no playable score remains.
		if (pendingTurnAdvance) {
			pendingTurnAdvance = false;
			if (!dice.hasPlayableScore()) {
				gameState.advanceTurn();
			}
		}
		repaint();
		return true;
	}

	private void confirmPrompt() {
		// Leaving a game that is not marked ended tells the peers first. The owner closes the
		// game, while others only leave. In mode 3 the owner also stops every connected player's
		// connection and disconnects.
		if (exitPrompt || savePrompt) {
			if (LudoGame.getGameMode() == 2) {
				ServerConnection.getInstance().stopPolling();
				if (!gameState.isTurnEnded()) {
					if (gameState.isLocalPlayerOwner()) {
						ServerConnection.getInstance().closeGame(
								LudoGame.getLocalPlayerName(),
								LudoGame.getSessionId(),
								canvas.getGameScreen());
					} else {
						ServerConnection.getInstance().leaveGame(
								LudoGame.getLocalPlayerName(),
								LudoGame.getSessionId(), this);
					}
				}
			} else if (LudoGame.getInstance().getGameMode() == 3) {
				if (!gameState.isTurnEnded()) {

					if (gameState.isLocalPlayerOwner()) {
						GameMessenger.getInstance().closeGame(
								LudoGame.getLocalPlayerName(),
								LudoGame.getSessionId(), canvas.getGameScreen());
						GameMessenger.getInstance();
						Vector connectedPlayers = BluetoothServer.connectedPlayers;
						if (connectedPlayers != null) {
							for (int i = 0; i < connectedPlayers.size(); i++) {
								GameConnection connection = (GameConnection) connectedPlayers
										.elementAt(i);
								connection.stop();
							}
						}
						BluetoothManager.getInstance().disconnect();
					} else {
						GameMessenger.getInstance()
								.leaveGame(LudoGame.getLocalPlayerName(),
										LudoGame.getSessionId(), this);
						GameMessenger.getInstance();
						BluetoothManager.getInstance().stopSession();
					}
				}
			}
			// State is reset before the screen changes. Modes 2 and 3 wait two seconds and close
			// their game, and mode 1 returns to the main screen.
			matchmaker.resetState();
			if (LudoGame.getGameMode() == 2) {
				matchmaker.sleepSeconds(2);
				matchmaker.closeNetworkGame();
			} else if (LudoGame.getInstance().getGameMode() == 3) {
				matchmaker.sleepSeconds(2);
				matchmaker.closeBluetoothGame();
			} else
				matchmaker.showMainScreen();
		}
	}

	public final void onStopped() {
	}

	public final void refresh() {
		repaint();
	}

	public final void repaint() {
		canvas.repaint();
		canvas.serviceRepaints();
	}

	/**
	 * Repaints a fixed 25 by 25 box at the given point and ignores the score and player arguments.
	 */
	public final void setBounds(int x, int y, int score, int player) {
		canvas.repaint(x, y, 25, 25);
		canvas.serviceRepaints();
	}

	/**
	 * Sets the capture notice, plays the sound and then repaints. The notice blocks play until
	 * dismissed and holds back a mode 1 turn change made in tryMove.
	 */
	public final void setTitles(String currentPlayerName, String capturedPlayerName) {
		captureText = currentPlayerName + " is going to capture "
				+ capturedPlayerName + "'s pawn";
		captureNotice = true;
		playExitSound();
		repaint();
	}

	public final void setTitle(String playerName) {
		arrivalText = playerName + " 's pawn has reached to destination";
		arrivalNotice = true;
		repaint();
	}

	/**
	 * Animates the dice with five random faces 200 ms apart, seeded from the clock. The rolling
	 * flag makes paint draw these faces and is cleared when the animation ends.
	 */
	public final void onShow() {
		repaint();
		matchmaker.sleepMillis(200);
		rolling = true;
		Random rand = new Random(System.currentTimeMillis());
		for (int i = 0; i < 5; i++) {
			this.diceValue = rand.nextInt(6) + 1;
			repaintDice();
			matchmaker.sleepMillis(200);
		}
		rolling = false;
	}

	/**
	 * Marks the named player as the winner with rank 1 and shows the win dialog before the game
	 * state processes the win.
	 */
	public final void onCommand(String currentPlayerName) {
		gameState.findPlayerByName(currentPlayerName).setWinRank(1);
		winnerName = currentPlayerName;
		playerWon = true;
		repaint();
		gameState.onGameWon(gameState
				.findPlayerByName(currentPlayerName));
		gameState.endIfSinglePlayer();
	}

	public final void showGames(Vector messages) {
	}

	public final void showHelp() {
	}

	/**
	 * Any incoming request to join is refused while a game is running, through the server in mode
	 * 2 or GameMessenger otherwise.
	 */
	public final void showChoice(String opponentName, String virtualHandle,
			GameConnection serverConnection) {
		LudoGame instance = LudoGame.getInstance();
		if (instance.getGameMode() == 2) {
			ServerConnection.getInstance().denyGame(opponentName,
					LudoGame.getLocalPlayerName(),
					virtualHandle, this);
		} else {
			GameMessenger.getInstance().rejectPlayer(opponentName,
					LudoGame.getLocalPlayerName(), virtualHandle, this, 
					serverConnection);
		}
	}

	public final void showMain() {
	}

	public final void showMessage(String info) {
	}

	public final void showResults(Vector data) {
	}

	public final void showConfirm(String name1, String name2, int requestType) {
	}

	public final void showLoading() {
		matchmaker.showLoading();
	}

	/**
	 * Leaves the game screen: the canvas menu is hidden, state is reset, mode 3 drops its
	 * Bluetooth session and mode 2 goes back to the dashboard.
	 */
	public final void hideMenu() {
		canvas.setMenuVisible(false);
		matchmaker.resetState();
		if (LudoGame.getGameMode() == 3) {
			BluetoothManager.getInstance().disconnect();
			BluetoothManager.getInstance().stopSession();
			canvas.showNotice();
		} else if (LudoGame.getGameMode() == 2) {
			canvas.showDashboardScreen();
		}
		canvas.refresh();
		matchmaker.hideMenu();
	}

	/**
	 * The kicked player is removed before the notice text is built. If the local player was
	 * kicked, the screen closes the game with two-second pauses around a closing popup.
	 */
	public final void showTitle(String name) {
		gameState.removePlayer(name);

		kickedNotice = true;
		kickedText = name
				+ " has been kicked out by the owner of the game "
				+ gameState.getOwnerName();
		repaint();
		if (name.equalsIgnoreCase(LudoGame.getLocalPlayerName())) {
			matchmaker.sleepSeconds(2);
			matchmaker.resetState();
			if (LudoGame.getGameMode() == 2) {
				canvas.showDashboardScreen();
				matchmaker.showPopup("",
						"Closing Network game, Please wait");
			} else {
				canvas.showNotice();
				matchmaker.showPopup("",
						"Closing Bluetooth game, Please wait");
			}
			matchmaker.sleepSeconds(2);
			canvas.setMessageVisible(false);
		}
		repaint();
	}

	public final void showError(String error) {
		matchmaker.showError(error);
	}

	public final void showDialog(String leftPlayer, String currentPlayer) {
		LudoPlayer playerPawn = gameState.findPlayerByName(leftPlayer);
		// Players who already finished with rank 1 or 2 are not removed. If the local player left,
		// the turn is marked ended, which stops rolling and menu actions.
		if (playerPawn.getWinRank() == 2 || playerPawn.getWinRank() == 1) {
			return;
		}
		gameState.removePlayer(leftPlayer);
		if (leftPlayer.equalsIgnoreCase(LudoGame.getLocalPlayerName())) {
			currentPlayerLeft = true;
			gameState.setTurnEnded(true);
		} else {
			playerLeftNotice = true;
			playerLeftText = leftPlayer
					+ " has left the game and the game will be played without him";
		}
		repaint();
		if (LudoGame.getInstance().getGameMode() == 3) {
			new StringBuffer().append("Participating players :::")
					.append(LudoGame.getInstance().getActiveCount()).toString();
			// In mode 3, once only one active player remains the game closes after three seconds.
			if (LudoGame.getInstance().getActiveCount() == 1) {
				matchmaker.sleepSeconds(3);
				hideMenu();
			}
		}
	}

	/**
	 * Called when the account logs in elsewhere: the game is stopped, polling ends and the session
	 * message is shown.
	 */
	public final void showSettings() {
		gameState.setTurnEnded(true);

		canvas.hideAllScreens();

		canvas.setStatusVisible(true);
		canvas.showMessage("", " You have logged some where else, ");

		ServerConnection.getInstance().stopPolling();
		matchmaker.resetState();
	}

	/**
	 * The last element holds the joined player name and the one before it its color. A
	 * vector with fewer than two elements throws.
	 */
	public final void showPlayers(Vector games) {
		// Indexes from the end of the vector, so leading elements are ignored.
		String participantsData = games.elementAt(games.size() - 1).toString();
		int playerCount = Integer.parseInt(games.elementAt(games.size() - 2).toString());
		LudoGame.getInstance().addPlayer(playerCount, participantsData, false);

		repaint();
	}

	/**
	 * Applies a move message. Positions are copied only for other players, since the local
	 * player's pawns already moved here. The turn advances when the announced color differs from
	 * the current player's color.
	 */
	public final void drawText(String nextPlayer, int position0, int position1,
			int position2, int position3, int position4, int position5,
			int nextPlayerColor) {
		if (!nextPlayer.equalsIgnoreCase(LudoGame.getLocalPlayerName())) {
			dice.reset();

			new StringBuffer().append("Message received is player Id")
					.append(nextPlayer).append(" next player color")
					.append(nextPlayerColor).toString();

			gameState.findPlayerByName(nextPlayer)
					.setPiecePositions(position0, position1, position2,
							position3, position4, position5);
		}
		// Exceptions while comparing colors are swallowed so the repaint and the awaitingServer
		// reset still happen.
		try {
			if (nextPlayerColor != gameState.getCurrentPlayer()
					.getColorIndex()) {
				gameState.advanceTurn();
			}
		} catch (Exception e) {
		}
		repaint();

		// Cleared last, which lets onRepeat record rolls again once the remote move is applied.
		awaitingServer = false;
	}

	public final void onToggle(boolean active) {
		canvas.refresh();

		turnNotice = true;
		canvas.refresh();
	}

	/**
	 * Plays the roll animation first, then stores the reported score in the given dice slot.
	 */
	public final void moveTo2(int index, int score) {
		new StringBuffer().append("Index + score === ").append(index)
				.append(" + ").append(score).toString();
		onShow();
		this.dice.setScore(index, score);
		repaint();
	}

	public final void showWarning(String name) {
		gameState.removeNamedPiece(name);

		matchmaker.showPopup("",
				name + " has terminated his joining request");

		canvas.refresh();
	}

	public final Vector getItems() {
		return pendingPlayers;
	}

	/**
	 * Shown after the server saves the game. The players and both counts are zeroed before the
	 * network game closes.
	 */
	public final void showEnd() {
		canvas
				.showMessage("",
						"This game has been saved at the server. You can play it some other time.");
		matchmaker.sleepSeconds(3);
		LudoGame.getInstance().clearPlayers();
		LudoGame.getInstance().setPlayerCount(0);
		LudoGame.getInstance().setActiveCount(0);
		canvas.clearActionScreen();
		matchmaker.closeNetworkGame();
	}

	/**
	 * Command 4 closes the game and command 5 leaves it, through the server in mode 2 or
	 * GameMessenger otherwise. Both show the closing popup even when the turn was already ended.
	 * Command 8 cancels this player's join request through GameMessenger in every mode.
	 */
	public final void onMenuCommand(int command) {
		GameMessenger gameMessenger;
		switch (command) {
		case 1: {
			HelpScreen helpScreen = canvas.getHelpScreen();
			helpScreen.loadHelpFor(this);
			matchmaker.showGameScreen();
			return;
		}
		case 2:
			if (!gameState.isTurnEnded())
				matchmaker.showOptions(gameState.getOtherPlayerNames(),
						this);
			break;
		case 3:

			if (!gameState.isTurnEnded()) {
				matchmaker.requestGameState();
			}

			break;
		case 4:

			if (!gameState.isTurnEnded()) {
				if (LudoGame.getInstance().getGameMode() == 2) {
					ServerConnection.getInstance().closeGame(
							LudoGame.getLocalPlayerName(),
							LudoGame.getSessionId(), this);
					matchmaker.resetState();
					canvas.showDashboardScreen();
				} else {
					gameMessenger = GameMessenger.getInstance();
					gameMessenger.closeGame(LudoGame.getLocalPlayerName(),
							LudoGame.getSessionId(), this);
					matchmaker.resetState();
					canvas.setReplayVisible(true);
				}
			}
			matchmaker.showPopup("",
					"Closing Network game, Please wait");

			matchmaker
					.sleepSeconds(2);
			canvas.setMessageVisible(false);
			canvas.refresh();
			break;
		case 5:
			if (!gameState.isTurnEnded()) {
				if (LudoGame.getInstance().getGameMode() == 2) {
					ServerConnection.getInstance().leaveGame(
							LudoGame.getLocalPlayerName(),
							LudoGame.getSessionId(), this);
					matchmaker.resetState();
					canvas.showDashboardScreen();
				} else {
					gameMessenger = GameMessenger.getInstance();
					gameMessenger.leaveGame(LudoGame.getLocalPlayerName(),
							LudoGame.getSessionId(), this);
					matchmaker.resetState();
					canvas.setReplayVisible(true);
				}
			}
			matchmaker.showPopup("",
					"Closing Network game, Please wait");

			matchmaker
					.sleepSeconds(2);
			canvas.setMessageVisible(false);
			canvas.refresh();
			break;
		case 6:
			matchmaker.showRules2();
			break;
		case 7:
			matchmaker.showEntry(this);
			break;
		case 8:
			gameMessenger = GameMessenger.getInstance();
			gameMessenger.cancelJoinRequest(LudoGame.getLocalPlayerName(),
					LudoGame.getSessionId(), this);
			break;
		}
	}

	public final void showScores(Vector pendings) {
	}

	public final void showRoster(Vector serverRequest) {
		
	}

	public final void showExit() {
		matchmaker.pauseProgress();
		canvas.hideAllScreens();
		canvas.showMessage("",
				" Your session has expired, please login again.");
		canvas.setStatusVisible(true);
		matchmaker.resetState();
		ServerConnection.getInstance().stopPolling();
	}

	public final void showList(Vector players) {
	}

	/**
	 * A pointer release in the left or right sixth of the bottom bar clears both soft-key
	 * highlights and repaints that strip.
	 */
	public final void setSize(int x, int y) {
		if (y > (canvas.getHeight() - GameUtils.createBottomBar(
				canvas.getWidth()).getHeight())
				&& ((x < (canvas.getWidth() / 6)) || (x > (5 * canvas
						.getWidth() / 6)))) {
			menuBar.pressed = false;
			menuBar.setRightPressed(false);
			canvas.repaint(0, canvas.getHeight() - menuBar.getHeight(),
					canvas.getWidth(), menuBar.getHeight());
			canvas.serviceRepaints();
			return;
		}
	}

	/**
	 * Handles a pointer press; onRepeat also calls it again while the pointer is held. Checks run
	 * in order: the dice area, the score slots along the top, the number buttons and pawn sprites,
	 * and finally the bottom soft-key sixths.
	 */
	public final void moveTo(int x, int y) {

		pointerHeld = true;
		keyPending = false;

		if (repeatTask == null) {
			repeatTask = new DelayedTask(this);
			repeatTimer = new Timer();
		}

		pointerX = x;
		pointerY = y;

		// The dice hit box is square and uses the face height for both sides. For example, with a
		// height of 40 it spans x from 141 to 179 and y from 26 to 64.
		if (y > 25 && y < (25 + painter.getDiceFaceHeight())) {
			if (x > 140 && x < (140 + painter.getDiceFaceHeight())) {
				if (LudoGame.getLocalPlayerName().equals(
						gameState.getCurrentPlayerName())
						&& !gameState.isTurnEnded() && !hasPendingPrompt()) {
					if (dice.isBossDone()) { // is allotted score over?
						dice.roll();
						if (!repeating) {
							repeatTimer.schedule(repeatTask, 100L, 100L);
							repeating = true;
						}
					}
					repaintDice();
				}
			}
			return;
		} else if (y < 20) {
			if ((painter.score1X) < x && (painter.score2X) > x) {
				if (!dice.isBossDone()) {
					dice.setIndex(1);
				}
				gameState.applyRoll(dice.getCurrentScore());
				repaintPawns();
				repaintMenu();
				canvas.serviceRepaints();
			} else if ((painter.score2X) < x && (painter.score3X) > x) {
				if (!dice.isBossDone()) {
					dice.setIndex(2);
				}
				gameState.applyRoll(dice.getCurrentScore());
				repaintPawns();
				repaintMenu();
				canvas.serviceRepaints();
			} else if (x > painter.score3X && x < painter.score3X + (painter.score2X - painter.score1X)) {
				if (!dice.isBossDone()) {
					dice.setIndex(3);
				}
				gameState.applyRoll(dice.getCurrentScore());
				repaintPawns();
				repaintMenu();
				canvas.serviceRepaints();
			}
	    }
		
		//select pawn through current color picker
		 if (gameState.getCurrentPlayerName().equals(LudoGame.getLocalPlayerName())) {
             Pawn[] pieceArray = gameState.getCurrentPlayer().getPieces();
             // The number buttons start at x = 100 and step 50 px apart. With an image width of
             // 30, x below 130 picks pawn 0, below 180 pawn 1, below 230 pawn 2 and below 280 pawn
             // 3.
             if (x >100 && y >GameUtils.screenHeight-painter.numberImages[0].getHeight()) {
                 if (x <100 + painter.numberImages[0].getWidth()) {
                     selectPawn(0);
                 }
                 else if (x < 150 + painter.numberImages[0].getWidth()) {
                     selectPawn(1);
                 }
                 else if (x < 200 + painter.numberImages[0].getWidth()) {
                     selectPawn(2);
                 }
                 else if (x < 250 + painter.numberImages[0].getWidth()) {
                     selectPawn(3);
                 }
             }
			 // The pawn tap test uses the blue pawn image size for every color, and the first pawn
			 // hit wins.
			 for (int i = 0; i < pieceArray.length; i++) {
	                final Pawn piece = pieceArray[i];
	                final int[] piecePosition = painter.getPawnPosition(piece);
	                if (y > piecePosition[1] && y < piecePosition[1] + painter.getBluePawnImage().getHeight() && x > piecePosition[0] && x < piecePosition[0] + painter.getBluePawnImage().getWidth()) {
                    selectPawn(i);
	                    return;
	                }
	            }
	        }
	         
		if (y > (canvas.getHeight() - GameUtils.createBottomBar(
				canvas.getWidth()).getHeight())) {
			// The left sixth of the bottom bar does what key -6 does, and the right sixth does
			// what key -7 does, in the same order.
			if (x < (canvas.getWidth() / 6)) {
				if (savePrompt) {
					matchmaker
							.onLogout();
					confirmPrompt();
				} else if (exitPrompt) {
					// user closes the session
					if ((LudoGame.getGameMode() == 2)
							|| LudoGame.getGameMode() == 3) {
						confirmPrompt();
					} else if (LudoGame.getGameMode() == 1) {
						savePrompt = true;
						exitPrompt = false;
						repaint();
						return;
					}
				} else if (playAgainPrompt) {
					playAgainPrompt = false;
					matchmaker.resetState();
					matchmaker.showLobby();
				} else if (!hasPendingPrompt()) {
					canvas.showGameMenu();
				}

			} else if (x > (5 * canvas.getWidth() / 6)) {
				if (playAgainPrompt) {
					playAgainPrompt = false;
					repaint();
					return;
				}
				if (dismissPrompt())
					return;
				if (savePrompt) {
					confirmPrompt();
					return;
				}
				exitPrompt = !exitPrompt;
				repaint();
			}
			return;
		}
	}

	public final void showInfo(String result, String errMsg) {
		matchmaker.showPopup(result, errMsg);
	}

	public final void showStatus(String xml) {
		matchmaker.showStatus(xml);
	}

	/**
	 * Builds a reconcile line from the command word, the player count and the next player index.
	 * Each player then adds a URL-encoded name, color, owner flag y/n and an index, position and
	 * state for every pawn. All fields are separated by single spaces.
	 */
	public final void showRules() {
		try {
			String delim = " ";
			int pcount = gameState.getPlayerCount();
			StringBuffer b = new StringBuffer();
			b.append("PROCESSGAMERECONCILE ");
			b.append(pcount);
			b.append(delim);
			b.append(LudoGame.nextPlayerIndex(gameState
					.getCurrentColor()));
			b.append(delim);
			for (int i = 0; i < pcount; i++) {
				LudoPlayer p = gameState.getPlayers()[i];
				b.append(UrlEncoder.encode(p.getName(), "utf-8"));
				b.append(delim);
				b.append(p.getColorIndex());
				b.append(delim);
				b.append((p.isOwner() ? "y" : "n"));
				b.append(delim);
				Pawn[] pieces = p.getPieces();
				for (int j = 0; j < pieces.length; j++) {
					Pawn p0 = pieces[j];
					b.append(p0.getPawnIndex());
					b.append(delim);
					b.append(p0.getPosition());
					b.append(delim);
					b.append(p0.getState());
					b.append(delim);
				}
			}
			GameMessenger.getInstance().sendReconcile(b, this);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expected layout: element 0 is ignored, then the player count and the next player's color.
	 * Each player then has name, color, owner flag and four triples of pawn index, position and
	 * state, which is 15 fields per player. Two players therefore need at least 3 + 2 * 15 = 33
	 * elements.
	 */
	public final void showOptions(Vector inputs) {
		// element 0 is skipped; the player count and next color follow it
		int cnt = 1;
		if (inputs == null || inputs.size() < 3) {
			return;
		}
		// pcount is parsed before the bounds check, so a non-numeric field throws
		// NumberFormatException from Integer.parseInt.
		int pcount = Integer.parseInt((String) inputs.elementAt(cnt++));
		if (pcount < 0 || pcount > gameState.getPlayers().length
				|| inputs.size() < 3 + pcount * 15) {
			return;
		}
		gameState.setPlayerCount(pcount);
		int nextPlayerColor = Integer.parseInt((String) inputs
				.elementAt(cnt++));
		String pname;
		String pindex;
		String isOwner;
		for (int i = 0; i < pcount; i++) {
			pname = (String) inputs.elementAt(cnt++);
			pindex = (String) inputs.elementAt(cnt++);
			isOwner = (String) inputs.elementAt(cnt++);
			boolean ownerFlag = isOwner.equalsIgnoreCase("y");
			// Each restored player gets its own new Board, shared by its four pawns, and replaces
			// the player at slot i.
			Board board = new Board();

			LudoPlayer player = new LudoPlayer(
					Integer.parseInt(pindex),
					pname,
					board, ownerFlag);
			Pawn[] pieces = new Pawn[4];
			for (int j = 0; j < 4; j++) {
				String index = (String) inputs.elementAt(cnt++);
				String position = (String) inputs.elementAt(cnt++);
				String state = (String) inputs.elementAt(cnt++);

				Pawn pawn = new Pawn(player, board,
						Integer.parseInt(index));
				pawn.setPosition(Integer.parseInt(position));
				pawn.setState(Integer.parseInt(state));
				pieces[j] = pawn;
			}
			player.setPieces(pieces);
			gameState.setPlayer(player, i);
			// The player whose color equals the announced next color becomes current. If none
			// matches, the current index and color stay as they were.
			if(nextPlayerColor == Integer.parseInt(pindex)){
				gameState.setCurrentIndex(i);
				gameState.setCurrentColor(nextPlayerColor);
			}
		}
		canvas.refresh();
		showInfo("Info",
				"Your game has been updated with the server.");
		canvas.refresh();
		matchmaker.sleepSeconds(2);
	}

}
