package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A frame animation read from an .lqa file: sequences of frames, each frame a cell of one image
 * strip shown for a number of milliseconds.
 * <p>
 * The file (big-endian): cell width, cell height, origin x, origin y (shorts; the origin is the
 * point of the cell placed at the drawing position); the number of sequences (byte); per
 * sequence its number of frames (byte) and per frame its cell (byte) and duration in ms (short);
 * then the PNG of the strip, its cells side by side from the left.
 */
public final class LqaResource {
    private Image strip;
    private int cellWidth;
    private int cellHeight;
    private int originX;
    private int originY;
    private int[][] cells;
    private int[][] durations;

    public LqaResource(byte[] data) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            cellWidth = in.readShort();
            cellHeight = in.readShort();
            originX = in.readShort();
            originY = in.readShort();
            cells = new int[in.readUnsignedByte()][];
            durations = new int[cells.length][];
            for (int s = 0; s < cells.length; s++) {
                cells[s] = new int[in.readUnsignedByte()];
                durations[s] = new int[cells[s].length];
                for (int f = 0; f < cells[s].length; f++) {
                    cells[s][f] = in.readUnsignedByte();
                    durations[s][f] = in.readShort();
                }
            }
            int png = data.length - in.available();
            strip = Image.createImage(data, png, data.length - png);
        } catch (IOException e) {
            throw new RuntimeException("bad animation: " + e);
        }
    }

    /**
     * Draws the frame of a sequence shown at a time (ms since the sequence started) with its
     * origin at x, y. A looping sequence starts over; one that doesn't stays on its last frame.
     * The clip is left on the frame.
     */
    public void draw(Graphics g, int sequence, long time, int x, int y, boolean loop) {
        int[] cell = cells[sequence];
        int[] duration = durations[sequence];
        if (loop) {
            long total = 0;
            for (int f = 0; f < duration.length; f++) {
                total += duration[f];
            }
            time %= total;
        }
        int frame = 0;
        while (frame < cell.length - 1 && time >= duration[frame]) {
            time -= duration[frame];
            frame++;
        }
        int left = x - originX;
        int top = y - originY;
        g.setClip(left, top, cellWidth, cellHeight);
        g.drawImage(strip, left - cell[frame] * cellWidth, top, Graphics.LEFT | Graphics.TOP);
    }
}
