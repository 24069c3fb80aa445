package norsarix;

/**
 * One cell of the 8x8 battle board. kind 1..7 picks the piece images; RoomView steps counter
 * and frame while it draws.
 */
public final class Tile {
	
	public int placeFlag, bounceFlag, counter, frame, kind ;
}
