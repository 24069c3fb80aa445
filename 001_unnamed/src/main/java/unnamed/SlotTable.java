package unnamed;

/**
 * A piece of text as the text engine (Gfx) holds it: a row of characters, each one a slot of the
 * font. count is the number of characters. It is filled in place by Gfx.loadText and Gfx.getText,
 * and cut and joined by the card view.
 */
public final class SlotTable {

	public char[] chars;

	public int count;

	public SlotTable() {
		this("");
	}

	public SlotTable(String text) {
		set(text);
	}

	public final void set(String text) {
		chars = text.toCharArray();
		count = chars.length;
	}

	public final SlotTable substring(int start, int end) {
		return new SlotTable(new String(chars, start, end - start));
	}

	public final SlotTable concat(SlotTable other) {
		return new SlotTable(toString() + other.toString());
	}

	public final String toString() {
		return new String(chars, 0, count);
	}
}
