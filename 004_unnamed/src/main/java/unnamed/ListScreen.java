/*
 * Draws a scrolling list of 25 item rows, a detail page for one item, or the hint line of an
 * achievement screen, choosing by GameCanvas.screenId. All state is static: scrollUp and
 * scrollDown move selectedIndex within 0..24. Each paintList call eases listY toward targetListY,
 * recentres the target on the selected row and clamps the position. Names, descriptions, values
 * and the unlocked, purchased and claimed flags come from GameCanvas arrays indexed by row, so
 * those arrays need at least 25 entries.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListScreen {
    /**
     * The selected row's fill cycles through these by GameCanvas.tick % 3, changing colour with
     * the tick.
     */
    private static final int[] highlightColors = new int[] {0x913909, 0x9D420D, 0x96390D};

    private static int listX = 8; private static int defaultListX = 8;
    /**
     * listY is the drawn top of row 0 and targetListY where it is heading; being static, both
     * persist across instances.
     */
    private static int listY = 30; private static int targetListY = 30;
    /**
     * Row the list highlights and the detail page shows; the scroll methods keep it in 0..24.
     */
    public static int selectedIndex = 0;

    private static int textX = 0;
    private static int textY = 0;


    public static StringBuffer sharedBuffer = new StringBuffer();

    /**
     * Ignores gameCanvas and snaps the list to its current target, so the list appears without
     * scrolling in.
     */
    public ListScreen(GameCanvas gameCanvas) {
        listX = defaultListX;
        listY = targetListY;
    }

    /**
     * paintList eases one frame toward this shifted target and then recentres it on the selected
     * row, so the lasting effect is the index change.
     */
    public static void scrollUp() {
        targetListY += 30;
        selectedIndex = Math.max(0, selectedIndex - 1);
    }

    public static void scrollDown() {
        targetListY -= 30;
        selectedIndex = Math.min(selectedIndex + 1, 24);
    }

    /**
     * Screen ids other than these three draw nothing here.
     */
    public static void paint(Graphics g) {
        switch (GameCanvas.screenId) {
            case GameCanvas.SCREEN_DETAIL: // Details screen
                paintDetail(g, selectedIndex);

                ResourceCache.fonts[0].drawText(g, ResourceCache.texts[6].toCharArray(), 214 - 40, 206, Graphics.RIGHT | Graphics.BASELINE);
                break;
            case GameCanvas.SCREEN_LIST: // Shop screen
                paintHeader(g);

                // The texts[27] hint appears only when the selected item is unlocked.
                if (GameCanvas.unlocked[selectedIndex])
                    ResourceCache.fonts[0].drawText(g, ResourceCache.texts[27].toCharArray(), 2, 206, Graphics.LEFT | Graphics.BASELINE);

                ResourceCache.fonts[0].drawText(g, ResourceCache.texts[6].toCharArray(), 214 - 40, 206, Graphics.RIGHT | Graphics.BASELINE);
                break;
            case GameCanvas.SCREEN_ACHIEVEMENT:
                ResourceCache.fonts[0].drawText(g, ResourceCache.texts[8].toCharArray(), 2, 206, Graphics.LEFT | Graphics.BASELINE);
                break;
        }
    }

    /**
     * textY is a running cursor down the page: title bar, name, description, coin marker, value,
     * purchase status, then a footer from y 133 with stars, score and credits. The centre x is 88,
     * half the 172-wide frame plus 2.
     */
    private static void paintDetail(Graphics g, int index) {
        ResourceCache.drawFrame(g, 2, 5, 214 - 42, 234 - 46);

        g.setColor(0x000000);
        // The clip bounds the rounded bar, sized from font 3's line height, and the title drawn in
        // it.
        g.setClip(7, 10, 214 - 52, 6 + ResourceCache.fonts[3].lineHeight);
        g.fillRoundRect(8, 11, 214 - 54, 4 + ResourceCache.fonts[3].lineHeight, 10, 10);
        ResourceCache.fonts[0].drawText(g, ResourceCache.texts[56].toCharArray(), ((214 - 42) / 2), 12, Graphics.HCENTER | Graphics.TOP);

        // Item name
        textX = ((214 - 42) / 2) + 2; textY = 25;

        g.setClip(0, 0, 214 - 38, 234 - 26);
        g.setColor(0xFFFFFF);
        // Dotted stroke for the separator under the name; the footer sets it back to SOLID.
        g.setStrokeStyle(Graphics.DOTTED);
        g.drawLine(20, 40, 176 - 20, 40);

        ResourceCache.fonts[2].drawText(g, GameCanvas.names[index].toCharArray(), textX, textY + 5, Graphics.HCENTER | Graphics.TOP);
        textY += 20;
        // Item description
        ResourceCache.fonts[1].drawTextBox(g, GameCanvas.descriptions[index].toCharArray(), 20, textY, 176 - 40, 30, Graphics.HCENTER | Graphics.TOP);
        textY += 30;

        // Purchased marker
        if (GameCanvas.purchased[index])
            ResourceCache.lqaResources[ResourceCache.RES_LQA_COIN].draw(g, 1, System.currentTimeMillis(), textX, textY + 2, true);
        else
            ResourceCache.lqaResources[ResourceCache.RES_LQA_COIN].draw(g, 0, System.currentTimeMillis(), textX, textY + 2, true);
        textY += 15;

        // Item value
        sharedBuffer.setLength(0);
        sharedBuffer.append(GameCanvas.values[index]);
        sharedBuffer.append(" ");
        sharedBuffer.append(ResourceCache.texts[30]);
        ResourceCache.fonts[0].drawText(g, sharedBuffer.toString().toCharArray(), textX, textY, Graphics.HCENTER | Graphics.TOP);
        textY += 15;

        // Purchase status
        sharedBuffer.setLength(0);
        sharedBuffer.append(GameCanvas.values[index]);
        sharedBuffer.append(" ");
        sharedBuffer.append(ResourceCache.texts[30]);
        // Only the status text is drawn: texts[50] when purchased, texts[51] otherwise.
        if (GameCanvas.purchased[index]) {
            sharedBuffer.setLength(0);
            sharedBuffer.append(ResourceCache.texts[50]);
            ResourceCache.fonts[0].drawText(g, sharedBuffer.toString().toCharArray(), textX, textY, Graphics.HCENTER | Graphics.TOP);
        }
        else {
            sharedBuffer.setLength(0);
            sharedBuffer.append(ResourceCache.texts[51]);
            ResourceCache.fonts[0].drawText(g, sharedBuffer.toString().toCharArray(), textX, textY, Graphics.HCENTER | Graphics.TOP);
        }

        // Footer
        textX = 10; textY = 133;
        g.setClip(0, 0, 214 - 38, 234 - 26);
        g.setColor(0xFFFFFF);
        g.setStrokeStyle(Graphics.SOLID);
        g.drawLine(textX, textY + 12, 176 - 10, textY + 12);

        ResourceCache.fonts[0].drawText(g, ResourceCache.texts[52].toCharArray(), ((214 - 42) / 2) + 2, textY, Graphics.HCENTER | Graphics.TOP);
        textY += 15;

        // Stars counter
        sharedBuffer.setLength(0);
        // Totals show as stars/25 and score/5000, with the label left at x 10 and the number
        // right-aligned at 166, which is 214 - 38 - 10.
        sharedBuffer.append(GameCanvas.stars);
        sharedBuffer.append("/");
        sharedBuffer.append(25);
        ResourceCache.fonts[1].drawText(g, ResourceCache.texts[53].toCharArray(), textX, textY, Graphics.LEFT | Graphics.TOP);
        ResourceCache.fonts[2].drawText(g, sharedBuffer.toString().toCharArray(), 214 - 38 - textX, textY, Graphics.RIGHT | Graphics.TOP);
        textY += 12;

        // Score counter
        sharedBuffer.setLength(0);
        sharedBuffer.append(GameCanvas.score);
        sharedBuffer.append("/");
        sharedBuffer.append(5000);
        ResourceCache.fonts[1].drawText(g, ResourceCache.texts[54].toCharArray(), textX, textY, Graphics.LEFT | Graphics.TOP);
        ResourceCache.fonts[2].drawText(g, sharedBuffer.toString().toCharArray(), 214 - 38 - textX, textY, Graphics.RIGHT | Graphics.TOP);
        textY += 12;

        // Credits counter
        ResourceCache.fonts[1].drawText(g, ResourceCache.texts[55].toCharArray(), textX, textY, Graphics.LEFT | Graphics.TOP);
        // Credits end 16 pixels further left to leave room for the coin icon centred at x 158.
        ResourceCache.fonts[2].drawText(g, Integer.toString(GameCanvas.credits).toCharArray(), 214 - 38 - textX - 16, textY, Graphics.RIGHT | Graphics.TOP);
        ResourceCache.lqaResources[4].draw(g, 0, System.currentTimeMillis(), 214 - 38 - textX - 8, textY + 5, true);
    }

    /**
     * Same frame and title bar as the detail page, followed by the rows.
     */
    private static void paintHeader(Graphics g) {
        ResourceCache.drawFrame(g, 2, 5, 214 - 42, 234 - 46);
        g.setColor(0x000000);
        g.setClip(7, 10, 214 - 52, 6 + ResourceCache.fonts[3].lineHeight);
        g.fillRoundRect(8, 11, 214 - 54, 4 + ResourceCache.fonts[3].lineHeight, 10, 10);
        ResourceCache.fonts[0].drawText(g, ResourceCache.texts[56].toCharArray(), ((214 - 42) / 2), 12, Graphics.HCENTER | Graphics.TOP);

        paintList(g);
    }

    private static void paintList(Graphics g) {
        int d = 0; int dx = 0;

        // Check if list must move up/down:
        if ((d = targetListY - listY) != 0) {
            dx = Math.max(1, Math.abs(d / 3));
            if (Math.abs(d) < dx) listY = targetListY;
            else if (d > 0) listY += dx;
            else if (d < 0) listY -= dx;
        } if (targetListY + (30 + 2) * selectedIndex < 14 + 75) targetListY += (14 + 75) - targetListY - (30 + 2) * selectedIndex;
        else if (targetListY + (30 + 2) * selectedIndex > 14 + 75) targetListY -= targetListY + (30 + 2) * selectedIndex - 14 - 75;

        // Clamps hold listY in -620..30: 30 keeps the first rows at the top although index 0 asks
        // for 89, and at -620 the end of all 25 rows of 32 sits at 180, so the last rows stop
        // short of centring.
        if (listY > 30) listY = 30;
        if (listY + (30 + 2) * 25 < 180) listY = -620;

        textX = listX;
        textY = listY;

        for (int i = 0; i < 25; i++) {
            // Each row is clipped to the list area of 160 by 152 from y 30; the highlight is drawn
            // even for rows outside it and only the clip hides it.
            g.setClip(textX, 30, 176 - 16, 234 - 82);
            if (i == selectedIndex) {
                g.setColor(highlightColors[GameCanvas.tick % 3]);
                g.fillRect(textX, textY, (176 - 16) - 7, 21);
            }

            // The separator needs the row top + 20 within 30..180; names and values need the top +
            // 5 within that range.
            if (30 <= textY + 20 && textY + 20 <= 180) {
                g.setColor(0xFFFFFF);
                g.setStrokeStyle(Graphics.DOTTED);
                g.drawLine(textX, textY + (30 + 2) - 10, textX + (176 - 25), textY + (30 + 2) - 10);
            }

            if (30 <= textY + 5 && textY + 5 <= 180) {
                // Locked rows show texts[57] in place of the name.
                if (GameCanvas.unlocked[i]) {
                    ResourceCache.fonts[2].drawTextBox(g, GameCanvas.names[i].toCharArray(), textX, textY, 110, 20 + 2, Graphics.LEFT | Graphics.TOP);
                } else {
                    ResourceCache.fonts[3].drawTextBox(g, ResourceCache.texts[57].toCharArray(), textX + 2, textY + 2, 150, 20);
                } // Text labels

                // The coin shows only for purchased, unclaimed items, with frame 1 on the selected
                // row.
                if (GameCanvas.purchased[i] && !GameCanvas.claimed[i]) {
                    if (i == selectedIndex)
                        ResourceCache.lqaResources[ResourceCache.RES_LQA_COIN].draw(g, 1, System.currentTimeMillis(), textX + 160 - 40 + 2, textY + 5 + 6, true);
                    else
                        ResourceCache.lqaResources[ResourceCache.RES_LQA_COIN].draw(g, 0, System.currentTimeMillis(), textX + 160 - 40 + 2, textY + 5 + 6, true);
                }

                ResourceCache.fonts[1].drawText(g, Integer.toString(GameCanvas.values[i]).toCharArray(), textX + 160 - 7, textY + 5, Graphics.RIGHT | Graphics.TOP);
            }


            textY += 30 + 2;
        }

        // Scrollbar: the thumb offset is 150 * 32 * selectedIndex / (32 * 25), which is 6 per row,
        // capped at 122 so the 28-high thumb ends at 182; from index 21 (126) on it stays at the
        // cap.
        g.setColor(0xAC6318);
        g.setStrokeStyle(Graphics.SOLID);
        g.setClip(162, 30 + 2, 5, 234 - 82);
        g.drawRect(162, 30 + 2, 4, 234 - 84);
        g.fillRect(163, 30 + 2 + Math.min(234 - 82 - 30, ((234 - 84) * (30 + 2) * selectedIndex) / ((30 + 2) * 25)), 3, 30 - 2);
    }

}
