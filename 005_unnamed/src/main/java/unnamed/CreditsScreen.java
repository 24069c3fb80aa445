/*
 * Shows a rolling credits list. A vector of text lines, seeded in the constructor, is drawn
 * top-down and centred inside the area given by the left, top, width and height fields from
 * Screen, using the font from Screen. renderCredits, called once per frame, drops the first line
 * at most once every 800 ms, so the rest move up one line height. When the vector is empty,
 * addCreditLines appends the same text again.
 */
package unnamed;

import java.util.Vector;

public final class CreditsScreen extends Screen {
    /**
     * centerX, lineX and lineY are scratch values recomputed on every renderCredits call; they
     * carry nothing between frames.
     */
    private int centerX;
    private int lineX;
    private int lineY;
    /**
     * Time in ms after which the next line may be dropped; starting at 0 makes the first call drop
     * a line at once, when more than seven remain, and start the 800 ms period.
     */
    private long nextScrollTime = 0;
    /**
     * Lines in display order, element 0 drawn at the top; renderCredits casts each element to
     * String, so only strings may be added to this public vector.
     */
    public Vector lines = new Vector();

    public CreditsScreen()
    {
        super();
        // Ten blank entries come first, so the first heading starts ten line heights below the top
        // and climbs as they are removed. The constructor and addCreditLines append the same
        // sequence separately, so a change to one list does not reach the other.
        lines.addElement(" ");
        lines.addElement(" ");
        lines.addElement(" ");
        lines.addElement(" ");
        lines.addElement(" ");
        lines.addElement(" ");
        lines.addElement(" ");
        lines.addElement(" ");
        lines.addElement(" ");
        lines.addElement(" ");
        lines.addElement("Sviluppato da");
        lines.addElement("Bright Harbor Games");
        lines.addElement("www.brightharbor.example");
        lines.addElement(" ");
        lines.addElement("Programmatori");
        lines.addElement("Zed");
        lines.addElement("Alan \"Spark\" Fenwick");
        lines.addElement("Owen \"Ace\" Tallis");
        lines.addElement("Mark Ellery");
        lines.addElement(" ");
        lines.addElement("Grafico");
        lines.addElement("Leo Hartwell");
        lines.addElement("Sam Ridley");
        lines.addElement("Dan Whitcombe");
        lines.addElement(" ");
        lines.addElement("Ray Cotter");
        lines.addElement("Ian Moss");
        lines.addElement(" ");
        lines.addElement(" ");
        lines.addElement("Pubblicato da");
        lines.addElement("Northgate Publishing");
        lines.addElement("www.northgate.example");
        lines.addElement(" ");
        lines.addElement("Produzione:");
        lines.addElement("Remy Vautrin");
        lines.addElement("Neil Barton");
        lines.addElement("Victor Alban");
        lines.addElement(" ");
        lines.addElement("CQ");
        lines.addElement("Ravi Menon");
        lines.addElement("Errol Day");
        lines.addElement("Kevin Lau");
        lines.addElement("Stuart Ames");
        lines.addElement("Vikram Desai");
        lines.addElement("Our Testing Crew");
        lines.addElement(" ");
        lines.addElement("Un grazie a");
        lines.addElement("Colin Hurst");
        lines.addElement("Eero Laine");
        lines.addElement("Helen Frost");
        lines.addElement("Clare Bodie");
        lines.addElement("Nora Quill");
        lines.addElement("Peter Lang");
        lines.addElement("Simon Roe");
        lines.addElement("Gavin Orme");
        lines.addElement("Julien Ferrand");
        lines.addElement("Dalia Sharon");
        lines.addElement("Brett Hale");
        lines.addElement("Tiago Reis");
        lines.addElement("Ma mere");
        lines.addElement("Pip");
    }

    // Draws the visible lines centred and drops the top line every 800 ms; refills when empty
    public final void renderCredits(GameGraphics graphics) {
        centerX = left + width / 2;
        lineY = top;
        if (lines.size() > 0) {
            for (int i = 0; i < lines.size(); ++i) {
                String text = (String)lines.elementAt(i);
                // Each line is centred on its own width: text 60 pixels wide in an area with left
                // 0 and width 240 starts at 120 - 30 = 90.
                lineX = centerX - font.stringWidth(text) / 2;
                font.drawString(text, lineX, lineY);
                lineY += font.getLineHeight(0);
                // Stops once the next line would not fit whole: with top 0, height 100 and line
                // height 20, lines go at y 0, 20, 40, 60 and 80; then lineY reaches 100, which is
                // over 80, and drawing ends.
                if (lineY > top + height - font.getLineHeight(0))
                    break;
            }
            // Drawing happens on every call, but the list shrinks only after the timer has passed;
            // the timer is re-armed even when nothing is removed.
            if (System.currentTimeMillis() > nextScrollTime) {
                // Removal stops at seven lines, so the last seven entries stay on screen and this
                // method never empties the list itself; the refill branch needs the vector emptied
                // from outside.
                if (lines.size() > 7)
                    lines.removeElementAt(0);
                nextScrollTime = System.currentTimeMillis() + 800;
            }
        } else
            addCreditLines();
    }

    /**
     * Appends rather than replaces, so calling it on a non-empty list adds a second copy after the
     * current lines.
     */
    public final void addCreditLines()
    {
        lines.addElement(" ");
        lines.addElement(" ");
        lines.addElement(" ");
        lines.addElement(" ");
        lines.addElement(" ");
        lines.addElement(" ");
        lines.addElement(" ");
        lines.addElement(" ");
        lines.addElement(" ");
        lines.addElement(" ");
        lines.addElement("Sviluppato da");
        lines.addElement("Bright Harbor Games");
        lines.addElement("www.brightharbor.example");
        lines.addElement(" ");
        lines.addElement("Programmatori");
        lines.addElement("Zed");
        lines.addElement("Alan \"Spark\" Fenwick");
        lines.addElement("Owen \"Ace\" Tallis");
        lines.addElement("Mark Ellery");
        lines.addElement(" ");
        lines.addElement("Grafico");
        lines.addElement("Leo Hartwell");
        lines.addElement("Sam Ridley");
        lines.addElement("Dan Whitcombe");
        lines.addElement(" ");
        lines.addElement("Ray Cotter");
        lines.addElement("Ian Moss");
        lines.addElement(" ");
        lines.addElement(" ");
        lines.addElement("Pubblicato da");
        lines.addElement("Northgate Publishing");
        lines.addElement("www.northgate.example");
        lines.addElement(" ");
        lines.addElement("Produzione:");
        lines.addElement("Remy Vautrin");
        lines.addElement("Neil Barton");
        lines.addElement("Victor Alban");
        lines.addElement(" ");
        lines.addElement("CQ");
        lines.addElement("Ravi Menon");
        lines.addElement("Errol Day");
        lines.addElement("Kevin Lau");
        lines.addElement("Stuart Ames");
        lines.addElement("Vikram Desai");
        lines.addElement("Our Testing Crew");
        lines.addElement(" ");
        lines.addElement("Un grazie a");
        lines.addElement("Colin Hurst");
        lines.addElement("Eero Laine");
        lines.addElement("Helen Frost");
        lines.addElement("Clare Bodie");
        lines.addElement("Nora Quill");
        lines.addElement("Peter Lang");
        lines.addElement("Simon Roe");
        lines.addElement("Gavin Orme");
        lines.addElement("Julien Ferrand");
        lines.addElement("Dalia Sharon");
        lines.addElement("Brett Hale");
        lines.addElement("Tiago Reis");
        lines.addElement("Ma mere");
        lines.addElement("Pip");
    }
}
