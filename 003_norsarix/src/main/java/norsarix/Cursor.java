package norsarix;

/**
 * The board cursor: selectType 0 moves, 1 has picked the tile under it, 2 is swapping it.
 */
public final class Cursor {
	
	public int selectType, cellX, cellY ;
}
