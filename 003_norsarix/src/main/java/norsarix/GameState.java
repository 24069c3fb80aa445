package norsarix;

import java.util.Random;
import javax.microedition.lcdui.Canvas;
import util.ImageLoader;

/**
 * What RoomView draws, and the keys that move between its screens. RoomView animates the walk,
 * the bonus float, the victory banner and the tiles while it paints; tick() runs the swap and
 * the end of a won battle.
 * Screens: the room walk (mode 1, phase -22), the room with its slot bar (mode 1, phase 1), a
 * unit's dialog (phase -2), the room battle (mode 1, phase -1) and the battle (mode 0).
 */
public final class GameState {
	
	/**
	 * The room's message popup. Any other dialogIndex below roomObjects.length shows a popup;
	 * from roomObjects.length on none shows.
	 */
	static final int MESSAGE = 30 ;
	
	/**
	 * RoomView shows the victory banner from these progress values on.
	 */
	static final int BATTLE_MARK = 380, ROOM_MARK = 500 ;
	
	/**
	 * Each swap floats this bonus, and it joins the progress when the float ends.
	 */
	static final int BONUS = 100 ;
	
	private static final Random RANDOM = new Random();
	
	public int mode = 1, phase = -22 ;
	
	public int walkStep, walkCounter, scrollX, scrollY ;
	
	/**
	 * Rows are {type, x, y} in the 240x320 room: towers, a wall with water, a stone, two tile
	 * frames and a barrier.
	 */
	public int[][] roomObjects = {{1, 100, 30}, {2, 20, 150}, {3, 180, 160}, {4, 60, 220}, {5, 150, 220}, {6, 90, 270}};
	
	public int dialogIndex = roomObjects.length ;
	
	public int slotOffset ;
	
	/**
	 * A level of 0 marks a locked unit.
	 */
	public int[] slotLevels = {1, 1, 1, 0, 0, 0};
	
	public int leftNumber, rightNumber, battleProgress, roomProgress ;
	
	public int battleType = 2, spawnSide ;
	
	public Tile[][] tiles = new Tile[8][8];
	
	public Cursor cursor = new Cursor();
	
	public int swapDirection, swapX, swapY, swapOffset ;
	
	public int markerX, markerY ;
	
	public int[][] waitingUnits = new int[6][3];
	
	public boolean showBonus ;
	
	public int bonusX, bonusY, bonusValue, floatOffset ;
	
	public int netState ;
	
	public ScreenState state = new ScreenState(this);
	
	/**
	 * 1..n.
	 */
	public static int random(int n ){
		return RANDOM.nextInt(n) + 1 ;
	}
	
	public static int slotMaxLevel(int slot ){
		return 5 ;
	}
	
	/**
	 * Units from the first one of level 0 on are locked.
	 */
	public int unlockedSlots(){
		int i = 0 ;
		while(i < slotLevels.length && slotLevels[i] > 0){
			i++ ;
		}
		return i ;
	}
	
	/**
	 * RoomView calls this at the bottom of the walk: the room shows its message.
	 */
	public void finishWalk(){
		phase = 1 ;
		dialogIndex = MESSAGE ;
		state.textLines = new String[]{"The room", "Left, right: units", "Fire: continue"};
	}
	
	/**
	 * Takes a game action (Canvas.UP, DOWN, LEFT, RIGHT, FIRE).
	 */
	public void keyPressed(int action ){
		if(mode == 0 || phase == -1){
			battleKey(action);
		}else if(phase == -22){
			return ;
		}else if(dialogIndex == MESSAGE){
			if(action == Canvas.FIRE){
				toRoom();
			}
		}else if(phase == -2){
			// floatOffset places the highlight on "Train" (0) or "Fight" (1)
			if(action == Canvas.FIRE){
				startBattle(floatOffset == 0 ? 1 : 0);
			}else if(action == Canvas.UP || action == Canvas.DOWN){
				floatOffset = 1 - floatOffset ;
			}
		}else if(action == Canvas.LEFT){
			slotOffset = Math.max(0, slotOffset - 1);
		}else if(action == Canvas.RIGHT){
			slotOffset = Math.min(2, slotOffset + 1);
		}else if(action == Canvas.FIRE){
			// the dialog of the first unit shown in the slot bar
			phase = -2 ;
			scrollX = slotOffset ;
			scrollY = 0 ;
			dialogIndex = 0 ;
			floatOffset = 0 ;
			state.barHalfWidth = 30 ;
			state.textLines = new String[]{"Unit " + (scrollX + 1), "Level " + slotLevels[scrollX] + "/" + slotMaxLevel(scrollX), "Send it to", "Train", "Fight"};
		}
	}
	
	/**
	 * The back key: leaves a dialog or a battle for the room. False in the room itself and in
	 * the walk, where back leaves the game.
	 */
	public boolean back(){
		if(phase == -22 || mode == 1 && phase == 1 && dialogIndex == roomObjects.length){
			return false ;
		}
		toRoom();
		return true ;
	}
	
	/**
	 * One frame: moves a swap on by 3 px, and ends a won battle once its banner is gone.
	 */
	public void tick(){
		if(swapDirection > 0 && (swapOffset += 3) >= 21){
			Tile t = tiles[cursor.cellX][cursor.cellY];
			tiles[cursor.cellX][cursor.cellY] = tiles[swapX][swapY];
			tiles[swapX][swapY] = t ;
			swapDirection = 0 ;
			swapOffset = 0 ;
			cursor.selectType = 0 ;
			leftNumber++ ;
			// over the moved tile, in the board that RoomView centres
			bonusX = (ImageLoader.screenWidth - 8*21)/2 + swapX*21 + 10 ;
			bonusY = 4 + swapY*21 ;
			bonusValue = BONUS ;
			floatOffset = 0 ;
			showBonus = true ;
		}
		if(won() && floatOffset <= -60){
			toRoom();
		}
	}
	
	private boolean won(){
		return mode == 0 ? battleProgress >= BATTLE_MARK : phase == -1 && roomProgress >= ROOM_MARK ;
	}
	
	private void toRoom(){
		mode = 1 ;
		phase = 1 ;
		dialogIndex = roomObjects.length ;
		showBonus = false ;
	}
	
	/**
	 * mode 0 is the battle, mode 1 the room battle.
	 */
	private void startBattle(int mode ){
		this.mode = mode ;
		phase = -1 ;
		battleProgress = roomProgress = leftNumber = rightNumber = 0 ;
		showBonus = false ;
		floatOffset = 0 ;
		swapDirection = swapOffset = 0 ;
		cursor = new Cursor();
		for(int x = 0 ; x < 8 ; x++){
			for(int y = 0 ; y < 8 ; y++){
				tiles[x][y] = new Tile();
				tiles[x][y].kind = random(6);
			}
		}
	}
	
	/**
	 * Arrows move the cursor; fire picks or drops the tile under it, and an arrow then swaps it
	 * with that neighbour. Keys wait while a swap runs, until its bonus has joined the progress,
	 * and once the battle is won.
	 */
	private void battleKey(int action ){
		if(swapDirection > 0 || showBonus && floatOffset > -28 || won()){
			return ;
		}
		if(action == Canvas.FIRE){
			cursor.selectType = 1 - cursor.selectType ;
			return ;
		}
		int dx = action == Canvas.RIGHT ? 1 : action == Canvas.LEFT ? -1 : 0 ;
		int dy = action == Canvas.DOWN ? 1 : action == Canvas.UP ? -1 : 0 ;
		int x = cursor.cellX + dx, y = cursor.cellY + dy ;
		if(dx == 0 && dy == 0 || x < 0 || x > 7 || y < 0 || y > 7){
			return ;
		}
		if(cursor.selectType == 0){
			cursor.cellX = x ;
			cursor.cellY = y ;
			return ;
		}
		// RoomView's directions: 1 the cell below, 2 above, 3 right, 4 left
		swapDirection = dy > 0 ? 1 : dy < 0 ? 2 : dx > 0 ? 3 : 4 ;
		swapX = x ;
		swapY = y ;
		cursor.selectType = 2 ;
	}
}
