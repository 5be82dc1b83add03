/*
 * Holds one Ludo game as a lazily created singleton: four player slots, the slot whose turn it is,
 * player and active counts, and static game mode, session id, local name and board. advanceTurn
 * moves play clockwise through colours 0 to 3, skipping colours with no player still in the game.
 * applyRoll marks which of the current player's pawns may move for a roll. canMove, isMoveValid
 * and tryRollMoves read the Dice scores, where element 0 is the number of scores and elements 1
 * onward are the values. Pawn position -1 never counts as movable, and 57 is the highest position
 * a move may reach.
 */
package unnamed;

public final class LudoGame {
	private static String localPlayerName;
	private boolean turnEnded;

	private static LudoGame instance;
	/**
	 * advanceTurn treats modes 2 and 3 specially, and GameConnection sets mode 3.
	 */
	private static int gameMode;
	private static Board board;
	private int playerCount;
	/**
	 * Players still in the game: addPlayer and addAiPlayer raise it, and removals and wins lower
	 * it. advanceTurn and endIfSinglePlayer act on it falling below 2.
	 */
	private int activeCount;
	/**
	 * A slot index into players, not a colour index; advanceTurn converts between the two.
	 */
	private int currentIndex;
	/**
	 * addPlayer and addAiPlayer write at slot playerCount, so slots fill from 0 upward. A fifth add
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private LudoPlayer[] players = { null, null, null, null };
	private static String sessionId;
	private ScreenListener boardView;

	public final void setBoardView( ScreenListener v ) {
		boardView = v;
	}

	public static void setGameMode( int mode ) {
		gameMode = mode;
	}

	public static int getGameMode() {
		return gameMode;
	}

	/**
	 * Returns the colour index of the first slot whose player isOwner, or -1 if there is none.
	 */
	public final int getOwnerColor() {
		for ( int i = 0; i < 4; i++ ) {
			if ( players[i] != null && players[i].isOwner() )
				return players[i].getColorIndex();
		}
		return -1;
	}

	public final java.lang.String getOwnerName() {
		for ( int i = 0; i < 4; i++ ) {

			if ( players[i] != null && players[i].isOwner() )
				return players[i].getName();
		}
		return null;
	}

	public final void addPlayer( int vColor, String vName, boolean vOwner ) {
		players[playerCount] = new LudoPlayer( vColor, vName, board, vOwner );
		playerCount++;
		activeCount++;
	}

	/**
	 * Only writes the slot; playerCount and activeCount are left unchanged.
	 */
	public final void setPlayer( LudoPlayer player, int position ) {
		players[position] = player;
	}

	/**
	 * Clears the first slot whose name matches, ignoring case, and lowers both counts. A name that
	 * matches no slot changes nothing.
	 */
	public final void removeNamedPiece( String name ) {
		for ( int i = 0; i < 4; i++ ) {
			if ( players[i] != null &&
					players[i].getName().equalsIgnoreCase( name ) ) {
				players[i] = null;
				playerCount--;
				decrementActiveCount();
				return;
			}
		}
	}

	/**
	 * Each filled slot lowers both playerCount and activeCount by one. They reach zero only if they
	 * matched the number of filled slots.
	 */
	public final void clearPlayers() {
		for ( int i = 0; i < 4; i++ ) {
			if ( players[i] != null ) {
				players[i] = null;
				playerCount--;
				decrementActiveCount();
			}
		}
	}

	/**
	 * Like the other current-player accessors, this needs the slot at currentIndex to be filled.
	 */
	public final String getCurrentPlayerName() {
		return players[currentIndex].getName();
	}

	public final int getCurrentColor() {
		return players[currentIndex].getColorIndex();
	}

	public final void setCurrentColor( int toIndex ) {
		players[currentIndex].setColorIndex( toIndex );
	}

	public final void setCurrentIndex( int index ) {
		currentIndex = index;
	}

	public final void addAiPlayer( int vColor, String vName ) {
		players[playerCount] = new BossPlayer( vColor, vName, board );
		playerCount++;
		activeCount++;
	}

	public final LudoPlayer getCurrentPlayer() {
		return players[currentIndex];
	}

	public final LudoPlayer findPlayerByColor( int vColor ) {
		for ( int i = 0; i < 4; i++ ) {
			if ( players[i] != null &&
					players[i].getColorIndex() == vColor &&
					players[i].getWinRank() == 0 )
				return players[i];
		}

		return null;
	}

	public final LudoPlayer findPlayerByName( String vName ) {
		for ( int i = 0; i < 4; i++ ) {
			if ( players[i] != null &&
					players[i].getName().equalsIgnoreCase( vName ) )
				return players[i];
		}
		return null;
	}

	public final void advanceTurn() {
		clearSelections();
		Dice.getInstance().reset();

		// With fewer than two active players the selections and dice are still reset, but the turn
		// does not move.
		if ( activeCount < 2 ) {
			return;
		}

		// For example, if colour 3 is current, colour 0 has a non-zero win rank and colour 1 is
		// active, play passes to colour 1. The loop below ends only once some colour has a player
		// with win rank 0.
		int vColor = players[currentIndex].getColorIndex();

		int v = nextPlayerIndex( vColor );
		vColor = v;

		// skip colours that have no player still in the game
		while ( findPlayerByColor( vColor ) == null ) {
			v = nextPlayerIndex( vColor );
			vColor = v;
		}

		// Maps the chosen colour back to the first slot holding it.
		for ( int i = 0; i < 4; i++ ) {
			if ( players[i] != null &&
					players[i].getColorIndex() == vColor ) {
				currentIndex = i;
				break;
			}
		}

		players[currentIndex].playTurn();
		String vPlayerName = getCurrentPlayerName();

		// In modes 2 and 3, onToggle(true) fires only when the new current player's name equals
		// GameUtils.lastMessage.
		if ( gameMode == 2 || gameMode == 3 ) {
			if ( vPlayerName.equalsIgnoreCase( GameUtils.lastMessage ) )
				boardView.onToggle( true );
		}
	}

	/**
	 * Wraps 3 back to 0; any other value is just incremented, with no range check.
	 */
	public static int nextPlayerIndex( int v ) {
		if ( v == 3 )
			return 0;
		else
			return v + 1;
	}

	public final void clearSelections() {
		for ( int i = 0; i < 4; i++ )
			players[currentIndex].getPiece( i ).setActive( false );
	}

	/**
	 * Sleeps 1000 ms; the argument is not read and any InterruptedException is swallowed.
	 */
	public static void sleepOneSecond( int vTimerCount ) {
		try {
			Thread.sleep( 1 * 1000 );
		}
		catch ( Exception e ) {
		}
	}

	public static void sleepHalfSecond( int vTimerCount ) {
		try {
			Thread.sleep( 500 );
		}
		catch ( Exception e ) {
		}
	}

	public final int getPlayerCount() {
		return playerCount;
	}

	public final boolean canMove() {
		// The tests short-circuit, so tryRollMoves, which applies rolls and activates pawns as a
		// side effect, runs only when the first test fails.
		if ( ( getCurrentPlayer().allPiecesHome() && Dice.getInstance().getScores()[1] != 6 ) || tryRollMoves() || !isMoveValid() )
			return false;
		else
			return true;
	}

	public final void refreshBoard() {
		boardView.refresh();
	}

	public final void drawPieceHighlight( Pawn p ) {
		int pos[] = BoardView.getInstance().getPawnPosition( p );
		// Sets a 25 by 25 box whose corner is 5 px left of and 25 px above the pawn's position.
		boardView.setBounds( pos[0] - 5,
				pos[1] - 25, 25, 25 );
	}

	public final void showMoveMessage( Pawn p ) {
		boardView.setTitles( getCurrentPlayerName(), p.getPlayer().getName() );
	}

	public final void showPieceName( Pawn p ) {
		boardView.setTitle( p.getPlayer().getName() );
	}

	public final void showMessage( String message ) {
		boardView.onCommand( message );
	}

	public final void applyRoll( int roll ) {
		clearSelections();

		if ( roll == 0 )
			return;

		LudoPlayer player = players[currentIndex];

		// A 6 also activates the first free piece, which findFreePiece returns.
		if ( ( roll == 6 ) && ( player.findFreePiece() != null ) ) {
			Pawn v = player.findFreePiece();
			v.setActive( true );
		}

		for ( int i = 0; i < 4; i++ ) {
			// For example, roll 4 with a pawn at 50 gives 54, which is within 57, so that pawn
			// goes on to the blocking check. A roll of 6 skips the blocking check entirely.
			if ( player.getPiece( i ).getPosition() != -1 &&
					player
					.getPiece( i )
					.getPosition() + roll <= 57 ) {
				boolean blocked = false;
				if ( roll != 6 ) {
					Pawn v = player.getPiece( i );
					int position = roll;

					// a square on the way holding more than one pawn blocks the move
					for ( int offset = 1; offset <= position; offset++ ) {
						int p;
						p = offset;
						if ( v.pawnsAt( p ).length > 1 ) {
							blocked = true;
							break;
						}
					}
				}

				if ( !blocked ) {
					Pawn v = player.getPiece( i );
					v.setActive( true );
				}
			}

		}

	}

	public final boolean isMoveValid() {
		int scores[] = Dice.getInstance().getScores();

		// A single score, or any free piece, is enough to count as valid.
		if ( scores[0] == 1 || players[currentIndex].findFreePiece() != null )
			return true;

		int pos[] = getPiecePositions();

		// every rolled score must fit on some pawn
		outer:
		for ( int i = 1; i <= scores[0]; i++ ) {
			// Each score goes to the first pawn that can take it, using the copied positions.
			// Below position 52 one extra step is counted. For example, a pawn at 48 takes a 6
			// (48+6+1=55 ≤ 57) and, having crossed 50, is moved to 55. A following 5 cannot use it
			// (55+5=60), so the next pawn is tried.
			int maxPos = 57, baseIndex = 0, roll = scores[i];

			for ( int j = 0; j < 4; j++ ) {
				int v = pos[j];
				if ( v >= 52 ) {
					baseIndex = 0;
				}
				else {
					baseIndex = 1;
				}

				if ( v + roll + baseIndex <= maxPos ) {
					int lastPos = pos[j];
					pos[j] += roll;
					if ( pos[j] > 50 && lastPos <= 50 )
						pos[j]++;

					continue outer;
				}
			}

			return false;

		}

		return true;
	}

	public final boolean canMoveWith( int roll ) {
		LudoPlayer player = players[currentIndex];

		// A 6 is always usable while a free piece exists.
		if ( roll == 6 && player.findFreePiece() != null )
			return true;

		for ( int i = 0; i < 4; i++ ) {
			// One extra step is counted unless the pawn's state is 3; for example, a pawn at 53
			// with roll 4 gives 58, which is over 57.
			if ( player.getPiece( i ).getPosition() != -1 &&
					player.getPiece( i ).getPosition() + roll +
					( int )
					( player.getPiece( i ).getState() != 3 ? 1 : 0 ) <= 57 )
				return true;
		}

		return false;

	}

	public final int[] getPiecePositions() {
		// A new array each call, so isMoveValid can advance these positions without moving real
		// pawns.
		int pos[] = new int[4];
		LudoPlayer player = players[currentIndex];

		for ( int i = 0; i < 4; i++ )
			pos[i] = player.getPiece( i ).getPosition();

		return pos;
	}

	private LudoGame() {
		// The board field is static, so each new instance (for example after resetInstance)
		// replaces the board that checkRule uses.
		board = new Board();
	}

	public static LudoGame getInstance() {
		if ( instance == null ) {
			instance = new LudoGame();
		}

		return instance;

	}

	public final LudoPlayer[] getPlayers() {
		return players;
	}

	public final boolean isTurnEnded() {
		return turnEnded;
	}

	public final void setTurnEnded( boolean aFlag ) {
		turnEnded = aFlag;
	}

	public final int getActiveCount() {
		return activeCount;
	}

	public final String[] getOtherPlayerNames() {
		// The array has room for activeCount-1 names; finished players and the local player are
		// left out, and slots beyond those found stay null.
		String names[] = new String[activeCount -
				1];

		int nameCount = 0;

		for ( int i = 0; i < players.length; i++ ) {
			if ( ( players[i] != null ) &&
					( players[i].getWinRank() == 0 ) &&
					( !players[i].getName().equalsIgnoreCase( localPlayerName ) ) ) {
				names[nameCount] = players[i].getName();
				nameCount++;
			}
		}

		return names;
	}

	public static int getOppositeIndex( int position ) {
		int oppositePosition = -1;

		// Pairs 0 with 2 and 1 with 3; any value of 2 or more has 2 subtracted.
		if ( position < 2 )
			oppositePosition = position + 2;
		else if ( position >= 2 )
			oppositePosition = position - 2;

		return oppositePosition;
	}

	public final void resetTurn() {
		ServiceRegistry.getInstance();
		ServiceRegistry.getPlatform();
		// Clears the ended flag and replays the same player's turn without advancing.
		turnEnded = false;
		players[currentIndex].playTurn();
	}

	public final void onGameWon( LudoPlayer winner ) {
		// Only the active count changes here.
		decrementActiveCount();
		ServiceRegistry.getInstance();
		ServiceRegistry.getPlatform();
		String message = new StringBuffer
				().append( "Game won by: " ).append( winner.getName() ).toString();
	}

	private void decrementActiveCount() {
		activeCount--;
	}

	public static void setLocalPlayerName( String name ) {
		localPlayerName = name;
	}

	public static String getLocalPlayerName() {
		return localPlayerName;
	}

	public static void setSessionId( String id ) {
		sessionId = id;
	}

	public static String getSessionId() {
		return sessionId;
	}

	// returns false as soon as one of the rolled scores allows a move
	public final boolean tryRollMoves() {
		int[] scores = Dice.getInstance().getScores();
		int i = 1;
		for ( ; i <= scores[0]; i++ ) {
			applyRoll( scores[i] );
			if ( getCurrentPlayer().hasMovablePiece() ) {
				applyRoll( Dice.getInstance().getLastRoll() );
				return false;
			}
		}
		return true;
	}

	public static void resetInstance() {
		instance = null;
	}

	// colour indices not yet taken by any player
	public final int[] getFreePositions() {
		// Assumes slots 0 to playerCount-1 are all filled. With players on colours 0 and 2, the
		// result is {1, 3}.
		int[] freePositions = new int[4 - playerCount];
		int cur = 0;

		for ( int i = 0; i < 4; i++ ) {
			boolean occupied = false;
			int j = 0;
			while ( j < playerCount ) {
				if ( players[j].getColorIndex() == i ) {
					occupied = true;
					break;
				}
				j++;
			}

			if ( !occupied ) {
				freePositions[cur] = i;
				cur++;
			}
		}

		return ( freePositions );
	}

	public static String getColorName( int color ) {
		switch ( color ) {
			case 0:
				return "Yellow";

			case 1:
				return "Blue";

			case 2:
				return "Red";

			case 3:
				return "Green";

			default:
				// Colour indices outside 0 to 3 give null.
				return null;
		}

	}

	public static boolean checkRule( int position ) {
		return board.isSafeSquare( position );
	}

	public final void repaintBoard() {
		boardView.onShow();
	}

	public final void endIfSinglePlayer() {
		if ( activeCount < 2 )
			turnEnded = true;
		return;
	}

	public final boolean isLocalPlayerOwner() {
		LudoPlayer player = findPlayerByName( localPlayerName );
		// Requires a player matching localPlayerName; findPlayerByName returns null otherwise.
		return player.isOwner();
	}

	/**
	 * This and setPlayerCount overwrite the counts without touching the slots.
	 */
	public final void setActiveCount( int count ) {
		activeCount = count;
	}

	public final void setPlayerCount( int count ) {
		playerCount = count;
	}

	public final void removePlayer( String name ) {
		LudoPlayer player = findPlayerByName( name );
		// A non-zero win rank makes findPlayerByColor skip this player. That is why advanceTurn
		// below passes over them.
		player.setWinRank( 2 );
		if ( name.equalsIgnoreCase( localPlayerName ) ) {
			// When the local player leaves, the game drops to one active player and server polling
			// stops.
			activeCount = 1;
			ServerConnection.getInstance().stopPolling();
		}
		else {
			for ( int i = 0; i < 4; i++ )
				player.getPiece( i ).setPosition( 57 );

			decrementActiveCount();
			if ( getCurrentPlayerName().equalsIgnoreCase( name ) )
				advanceTurn();
		}

		endIfSinglePlayer();
		return;
	}

}
