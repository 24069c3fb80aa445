package norsarix;

/**
 * The lines of the open popup, the half width of its highlight bar, and the end of the bonus
 * float.
 */
public final class ScreenState {
	
	public String[] textLines = new String[0];
	
	public int barHalfWidth ;
	
	private final GameState game ;
	
	ScreenState(GameState game ){
		this.game = game ;
	}
	
	/**
	 * Called by RoomView when the bonus float ends: the bonus joins the battle's progress, which
	 * the right number of the status bar shows.
	 */
	public void onBonusShown(){
		if(game.mode == 0){
			game.battleProgress += game.bonusValue ;
		}else {
			game.roomProgress += game.bonusValue ;
		}
		game.rightNumber += game.bonusValue ;
	}
}
