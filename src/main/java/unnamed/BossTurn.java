/*
 * Runs the boss's turn as one shared instance: it rolls a six-sided die and stores each roll in
 * slots 1 to 3 of a four-element array, with slot 0 holding the slot written last. A six earns one
 * more roll, up to three rolls in a turn. The slot counter is static, so reset must run before
 * each new turn.
 */
package unnamed;

import java.util.Random;

public final class BossTurn {
	private Random random;
	private static  int nextSlot = 1;
	private int[] scores;
	private int roll;
	private int index = 0;
	private GameState game;
	
	public final int rollDice(){
		roll = random.nextInt(6) + 1;
		return roll;
	}
	
	/**
	 * Each six clears the state's current value and refreshes the state before the next roll.
	 */
	public final void bossTurn(){
		roll = random.nextInt(6) + 1;
		recordRoll();
		if(roll == 6){
			GameSession.getState().clearCurrent();
			GameSession.getState().refresh(1);
			roll = random.nextInt(6) + 1;
			recordRoll();
		}
		if(roll == 6){
			GameSession.getState().clearCurrent();
			GameSession.getState().refresh(1);
			roll = random.nextInt(6) + 1;
			recordRoll();
		}
		
		String str = "Boss turn :: " + describeScores();
		GameSession.getState().clearCurrent();
		GameSession.getState().pause(500);
	}
	
	public final int rollOnce() {
		int value = random.nextInt(6) + 1;
		GameSession.getState().pause(500);
		return value;
	}
	
	/**
	 * Slot 0 takes the slot being written; only three calls fit between resets before the counter
	 * passes slot 3.
	 */
	public final void recordRoll(){
		scores[0] = nextSlot;
		scores[nextSlot++] = roll;
		if(index < 3){
			index++;
		}
	}

	/**
	 * True when no roll is recorded, or when the latest roll, sitting in slot 1 or 2, is a six;
	 * for example {2,6,6,0} gives true.
	 */
	public final boolean isTurnOver(){
		if((scores[scores[0]] == 6 && scores[0] <= 2) || scores[0] == 0)
			return true;
		return false;
	}
	
	public final void reset(){
		nextSlot = 1;
		roll = 0;
		index = 0;
		for(int i = 0; i < scores.length; i++){
			scores[i] = 0;
		}
	}
	
	/**
	 * Tries the slot one ahead, then the one two ahead, with wrapping; index stays put if neither
	 * slot is filled.
	 */
	public final void moveNext(){
		int j = index + 1;
		j = wrapIndex(j);
		if(scores[j] == 0)
			j = index + 2;
		j = wrapIndex(j);
		if(scores[j] == 0) 
			return;
		index = j;
	}
	
	public final boolean anyClaimable(){
		for(int i = 1; i <= 3; i++){
			if(scores[i] != 0){
				if(GameSession.getState().isClaimable(scores[i]))
					return true;
			}
		}
		return false;
	}
	
	public final void clearCurrent(){
		scores[index] = 0;
	}
	
	public final int[] getScores(){
		return scores;
	}
	
	public final int getRoll(){
		return roll;
	}
	
	public final int getIndex(){
		return index;
	}
	
	public final void setIndex(int index){
		this.index = index;
	}
	
	/**
	 * Also moves index and roll to this slot.
	 */
	public final void setScore(int i, int score){
		index = i;
		roll = score;
		scores[i] = score;
	}
	
	public final int getCurrentScore(){
		return scores[index];
	}
	
	public final int countScores(){
		int count = 0;
		for(int i = 1; i < 4; i++){
			if(scores[i] != 0)
				count++;
		}
		// An empty turn gives -1 rather than 0.
		if(count == 0)	return -1;
		return count;
	}
	
	public final String describeScores(){
		String description = "scoreNumber: " + scores[0] +
			" Score 1: " + scores[1] + " Score 2: " + scores[2] + " Score 3: " + scores[3];
		return description;
	}
	
	public static void clearInstance(){
		instance = null;
	}
	
	// maps any index onto the slots 1..3
	private static int wrapIndex(int i){
		// For example, 4 maps to 1, and 3 gives 0, which becomes 3.
		int j = (i + 3) % 3;
		return j!= 0 ? j : 3 ;
	}
	
	private BossTurn(){
		random = new Random(System.currentTimeMillis());
		scores = new int[4];	
		game = AppContext.getInstance().getSettings();
	}
	
	private static BossTurn instance;
	
	public static BossTurn getInstance() {
		if(instance == null){
			instance = new BossTurn();
		}
		return instance;
	}
}
