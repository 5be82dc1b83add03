package unnamed;

import java.util.Vector;

/**
 * Calculator for legal moves based on the player state and dice value.
 */
public final class MoveCalculator {

	
	/**
	 * Taken once at construction, so a calculator keeps using the game instance that existed then.
	 */
	private LudoGame game;
	


	/**
	 * Instantiate new calculator.
	 */
	public MoveCalculator() {
		this.game=LudoGame.getInstance();
	}


	/**
	 * Find all legal moves for the given player and dice value.
	 * 
	 * @param player Starting player.
	 * @param dice1 Dice value for the move.
	 * @return Array of legal moves.
	 */
	public Move[] findMoves(LudoPlayer player, int dice1,int dice2) {
		// Returns only moves that land on an opponent pawn; a pawn with no such target contributes
		// no move.
		Pawn[] pawns = player.getPieces();
		Vector moves = new Vector();
		// Traverse through the pawns and check if they can move with respect
		// to the dice value
		for (int i = 0; i < pawns.length; i++) {
			// Pawns not yet started are skipped, and a move may not take the position past 50.
			if (!pawns[i].isNotStarted()&&pawns[i].getPosition()+dice1<=50) {
				int nextLocation=pawns[i].getTargetIndex(dice1);
				// A target that passes checkRule yields no move for this pawn.
				if(LudoGame.checkRule(nextLocation)){
					ServiceRegistry.getPlatform();
					ServiceRegistry.getInstance();
					String message="Next Location is stop location Pawn index "+i +" location "+nextLocation;
				}else {
					/*
					 * Checking the capturnings Pawn rules
					 * check the upcoming position is there any opponent pawn present
					 */
					 LudoPlayer[] players=game.getPlayers();
			    	 // Opponents are told apart by name, case-insensitively, against the game's
			    	 // current player rather than the player argument.
			    	 for(int j=0;j<game.getPlayerCount();j++){
			    		 if(!players[j].getName().equalsIgnoreCase(game.getCurrentPlayer().getName())){
			    			 Pawn[] opponentPawn=players[j].getPieces();
			    			 // Assumes every player holds at least four pawns.
			    			 for(int k=0;k<4;k++){
			    				 if(!opponentPawn[k].isNotStarted()&&(opponentPawn[k].getState()!=3&&opponentPawn[k].getState()!=6)&&nextLocation==opponentPawn[k].getTrackIndex()){
			    					 ServiceRegistry.getPlatform();
			    					 ServiceRegistry.getInstance();
			    					 String message="Capturning location is  "+nextLocation+" opponent player "+players[j].getName()+" oppnent pawn id"+opponentPawn[k].getPawnIndex();
			    					 // One Move is added per matching opponent pawn, so the same
			    					 // pawn can appear more than once; dice2 is only carried into
			    					 // the Move.
			    					 Move move = new Move(pawns[i], dice1,dice2);
										moves.addElement(move);	
			    				 }
			    				 
			    			 }
			    		 }
			    		 
			    	 }
				}
				
			}
		}

		return toMoveArray(moves);
	}



	/**
	 * Make a Move-array out of a Vector.
	 */
	private static Move[] toMoveArray(Vector moves) {
		Move[] result = new Move[moves.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (Move) moves.elementAt(i);
		}
		return result;
	}
}
