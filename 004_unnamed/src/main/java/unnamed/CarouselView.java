/*
 * Draws a ring of selectable labels around the screen centre, one ring per choice set, plus an
 * optional sliding text panel and a bottom dialog box. Each entry keeps a current and a target
 * angle and radius. setChoices or setSelectedIndex place the entries. spinLeft and spinRight move
 * the targets and set state 2, and each paint call eases values a step toward their targets until
 * animateRing snaps them into the resting layout and returns state to 1. The state field picks the
 * draw routine, setPanel supplies what drawPanel eases and draws, and GameCanvas.screenId picks
 * icon frames and hint texts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CarouselView {
	/**
	 * Static, so each construction replaces the canvas for every instance.
	 */
	private static GameCanvas game;
	/**
	 * Selects what paint runs: 1 resting ring, 2 spinning ring, 3 ring with panel, 4 ring with
	 * dialog; any other value draws nothing.
	 */
	public int state = 1;
	private int frameCount = 0;

	static {
		System.currentTimeMillis();
	}

	/**
	 * Selects which set's arrays drawRing, the spin methods and the label lookups work on.
	 */
	public int currentSet = 0;
	/**
	 * One index shared by all sets, so it must be a valid index into the current set's labels
	 * before getSelectedLabel or drawRing read it.
	 */
	private int selectedIndex = 0;
	private String[][] labels = null;

	/**
	 * Per set and per entry, a current value and a target; animateRing moves each current value
	 * toward its target and drawRing reads only the current ones.
	 */
	private int[][] radii = null;
	private int[][] radiusTargets = null;
	/**
	 * Angles are in degrees and lie in 0..359 at rest; targets can leave that range while a spin
	 * is animating.
	 */
	private int[][] angles = null;
	private int[][] angleTargets = null;

	private String panelTitle = ""; private String panelText = "";
	/**
	 * Each panel value has a current and a target copy that drawPanel eases together.
	 */
	private int panelX = 0; private int targetX = 0;
	private int panelY = 0; private int targetY = 0;
	private int panelWidth = 0; private int targetWidth = 0;
	private int panelHeight = 0; private int targetHeight = 0;
	/**
	 * Passed to drawWrappedText and replaced by its return value each frame the panel text is
	 * drawn, so scrolling carries over between frames; setPanel resets it to 0.
	 */
	public int textScroll = 0;

	public String dialogText = "";


	/**
	 * Allocates only the outer per-set arrays; a set's inner arrays stay null until setChoices
	 * fills them, so touching a set before that throws NullPointerException.
	 */
	public CarouselView(GameCanvas gameCanvas, int numSets) {
		CarouselView.game = gameCanvas;

		// Starting at the bottom edge keeps the panel off screen and makes animateRing's panelY <
		// screenHeight test false.
		panelY = GameCanvas.screenHeight;
		targetY = GameCanvas.screenHeight;

		labels = new String[numSets][];
		radii = new int[numSets][];
		radiusTargets = new int[numSets][];
		angles = new int[numSets][];
		angleTargets = new int[numSets][];

		initDefaults();
	}

	// Attach labels to a choice set and lay them out evenly on the ring
	public final boolean setChoices(int choiceSet, String[] choices) {
		// Sets outside 0..numSets-1 are rejected with false; a null choices array throws at
		// choices.length.
		if (choiceSet < 0) return false;
		else if (choiceSet >= labels.length) return false;

		labels[choiceSet] = choices;
		radii[choiceSet] = new int[choices.length];
		radiusTargets[choiceSet] = new int[choices.length];
		angles[choiceSet] = new int[choices.length];
		angleTargets[choiceSet] = new int[choices.length];


		// Entries start at radius 60 with current equal to target, so nothing animates. Angles
		// begin at 270 and step by 360/n in integer division: 4 entries give 270, 0, 90, 180; 7
		// entries step 51 and leave a 54 degree gap after 216.
		for (int i = 0; i < choices.length; i++){
			radii[choiceSet][i] = 60;
			radiusTargets[choiceSet][i] = 60;

			angles[choiceSet][i] = (270 + i * (360 / choices.length)) % 360;
			angleTargets[choiceSet][i] = (270 + i * (360 / choices.length)) % 360;
		}

		return true;

	}

    /**
     * Rotates the current set so the entry at index sits at 270 and the rest follow at the usual
     * spacing, writing current and target together so the move is instant. With 4 labels and index
     * 1, entry 1 goes to 270, entry 2 to 0, entry 3 to 90, entry 0 to 180. An empty set divides by
     * zero.
     */
    public final void setSelectedIndex(int index){
        selectedIndex = index;
        for (int i = 0; i < labels[currentSet].length; i++){
            angles[currentSet][(i + selectedIndex) % labels[currentSet].length] = (270 + i * (360 / labels[currentSet].length)) % 360;
            angleTargets[currentSet][(i + selectedIndex) % labels[currentSet].length] = (270 + i * (360 / labels[currentSet].length)) % 360;
        }
    }

	// Change the size of a particular ring
	public final void setRingSize(int choiceSet, int size, int target){
		// size applies at once; the ring only moves toward target while animateRing runs in state
		// 2.
		for (int i = 0; i < labels[choiceSet].length; i++){
			radii[choiceSet][i] = size;
			radiusTargets[choiceSet][i] = target;
		}
	}

	// Set the panel title, text and bounds
	public final void setPanel(String title, String text, int x, int y, int width, int height){
		textScroll = 0;
		panelTitle = title; panelText = text;
		panelX = x; panelY = y;
		panelWidth = width; panelHeight = height;

		targetX = x; targetY = y;
		targetWidth = width; targetHeight = height;


	}

	// Change text of a carousel entry
	public final void setLabel(int choiceSet, int choiceIndex, String text){
		labels[choiceSet][choiceIndex] = text;
	}

	// Return the label of the selected object
	public final String getSelectedLabel(){
		return labels[currentSet][selectedIndex];
	}

	// Get the index a particular key label lies at
	public final int indexOfLabel(String label){
		// Searches only the current set and returns the first equal label, or -1 when none
		// matches.
		for (int i = 0; i < labels[currentSet].length; i++){
			if (labels[currentSet][i].equals(label)) return i;
		}

		return -1;
	}


	/**
	 * Places image 8 at x 88 with its top at minus its own height, so with TOP alignment in
	 * drawRing it starts wholly above the screen.
	 */
	public static void initDefaults(){
		GameCanvas.iconX[0] = 88;
		GameCanvas.iconY[0] = -ResourceCache.imageHeights[8];
		GameCanvas.titleX[0] = 88;
		GameCanvas.titleY[0] = 5;
	}

	// Draw a bubble effect at each entry's position on the ring
	public final void drawBubbles(int choiceSet, int iteration){

		for (int i = 0; i < labels[choiceSet].length; i++){
			// Uses the given set's current angles without the extra 20 * 256 that drawRing adds to
			// y, so bubbles sit on the unshifted ring positions.
			long bubbleX = radii[choiceSet][i] * MathUtil.cos(angles[choiceSet][i]);
			long bubbleY = radii[choiceSet][i] * MathUtil.sin(angles[choiceSet][i]);

			// Draw bubbles around the labels
			BorderDrawer.drawBubble(GameCanvas.screenWidth / 2 + MathUtil.toPixels(bubbleX), GameCanvas.screenHeight / 2 - MathUtil.toPixels(bubbleY),
											  30, 150, 5, 10, 6,
											  1, 1850, iteration, 3, true);

		}
	}


	/**
	 * Normally advances the selection by one and moves every target back one step; with
	 * GameCanvas.reversed it does the opposite. Adding length before % keeps the index
	 * non-negative, e.g. 0 with 4 labels becomes 3. Targets are not wrapped here; animateRing
	 * brings them back into range.
	 */
	public final void spinLeft(){
		state = 2;

		if (GameCanvas.reversed){
			state = 2;
			selectedIndex = (selectedIndex + labels[currentSet].length - 1) % labels[currentSet].length;
			for (int i = 0; i < labels[currentSet].length; i++){
				angleTargets[currentSet][i] += (360 / labels[currentSet].length);
			}
			return;
		}

		selectedIndex = (selectedIndex + 1) % labels[currentSet].length;
		for (int i = 0; i < labels[currentSet].length; i++){
			angleTargets[currentSet][i] -= (360 / labels[currentSet].length);
		}
	}

	/**
	 * Mirror of spinLeft: this method's non-reversed branch matches spinLeft's reversed branch and
	 * vice versa.
	 */
	public final void spinRight(){
		state = 2;

		if (GameCanvas.reversed){
			selectedIndex = (selectedIndex + 1) % labels[currentSet].length;
			for (int i = 0; i < labels[currentSet].length; i++) {
				angleTargets[currentSet][i] -= (360 / labels[currentSet].length);
			}
			return;
		}

		state = 2;
		selectedIndex = (selectedIndex + labels[currentSet].length - 1) % labels[currentSet].length;
		for (int i = 0; i < labels[currentSet].length; i++){
			angleTargets[currentSet][i] += (360 / labels[currentSet].length);
		}
	}

	// Draw the carousel according to its current state
	public final void paint(Graphics g){
		switch (state){
			case 1:
				drawRing(g);
				break;
			case 2:
				animateRing(g);
				break;
			case 3:
				drawPanel(g);
				break;
			case 4:
				drawDialog(g);
				break;
		}

		frameCount++;
	}


	private void drawRing(Graphics g){
		System.currentTimeMillis();

		for (int i = 0; i < labels[currentSet].length; i++){
			long x = radii[currentSet][i] * MathUtil.cos(angles[currentSet][i]);
			// Position is radius times MathUtil cos or sin, converted by toPixels; y is subtracted
			// from the centre, and the added 20 * 256 shifts every icon by the same amount.
			long y = radii[currentSet][i] * MathUtil.sin(angles[currentSet][i]) + 20 * 256;

			// Draw icon
			if (GameCanvas.screenId == GameCanvas.SCREEN_RING || GameCanvas.screenId == 11 || GameCanvas.screenId == 12 || GameCanvas.screenId == 14 || GameCanvas.screenId == GameCanvas.SCREEN_LIST || GameCanvas.screenId == GameCanvas.SCREEN_DETAIL){
				ResourceCache.lqaResources[1]
						.draw(g, i + 1,
								System.currentTimeMillis(),
								GameCanvas.screenWidth / 2 + MathUtil.toPixels(x), GameCanvas.screenHeight / 2 - MathUtil.toPixels(y),
								true);

				if (i == selectedIndex && GameCanvas.screenId == GameCanvas.SCREEN_RING) ResourceCache.lqaResources[1].draw(g, 0, System.currentTimeMillis(), GameCanvas.screenWidth / 2 + MathUtil.toPixels(x), GameCanvas.screenHeight / 2 - MathUtil.toPixels(y), true);

			}

			else if (GameCanvas.screenId == 10 || GameCanvas.screenId == 13) {
				// Screens 10 and 13 use a fixed frame order for the first four entries and 8+i
				// after that; the selection overlay appears only on screen 10.
				int iconFrame;
				switch (i) {
					case 0:
						iconFrame = 8;
						break;
					case 1:
						iconFrame = 1;
						break;
					case 2:
						iconFrame = 10;
						break;
					case 3:
						iconFrame = 6;
						break;
					default:
						iconFrame = 8 + i;
						break;
				}

				ResourceCache.lqaResources[1]
				.draw(g, iconFrame,
						System.currentTimeMillis(),
						GameCanvas.screenWidth / 2 + MathUtil.toPixels(x), GameCanvas.screenHeight / 2 - MathUtil.toPixels(y),
						true);

				if (i == selectedIndex && GameCanvas.screenId == 10) ResourceCache.lqaResources[1].draw(g, 0, System.currentTimeMillis(), GameCanvas.screenWidth / 2 + MathUtil.toPixels(x), GameCanvas.screenHeight / 2 - MathUtil.toPixels(y), true);
			}

			else if (GameCanvas.screenId == 20) {
				// Screen 20 maps the first five entries to fixed frames and any later entry to
				// frame 0, the same frame used as the selection overlay.
				int iconFrame;
				switch (i) {
					case 0:
						iconFrame = 1;
						break;
					case 1:
						iconFrame = 10;
						break;
					case 2:
						iconFrame = 4;
						break;
					case 3:
						iconFrame = 8;
						break;
					case 4:
						iconFrame = 6;
						break;
					default:
						iconFrame = 0;
						break;
				}

				ResourceCache.lqaResources[1]
						.draw(g, iconFrame,
								System.currentTimeMillis(),
								GameCanvas.screenWidth / 2 + MathUtil.toPixels(x), GameCanvas.screenHeight / 2 - MathUtil.toPixels(y),
								true);

				if (i == selectedIndex && GameCanvas.screenId == 20) ResourceCache.lqaResources[1].draw(g, 0, System.currentTimeMillis(), GameCanvas.screenWidth / 2 + MathUtil.toPixels(x), GameCanvas.screenHeight / 2 - MathUtil.toPixels(y), true);
			}
		}

		// Exactly four labels get a wrapping box 90 wide from x 43; any other count draws the
		// selected label on one centred line.
		if (labels[currentSet].length == 4)
			ResourceCache.fonts[0].drawTextBox(g, labels[currentSet][selectedIndex].toCharArray(), 43, GameCanvas.screenHeight / 2 - 12, 90, 40, Graphics.BASELINE | Graphics.HCENTER);
		else
			ResourceCache.fonts[0].drawText(g, labels[currentSet][selectedIndex].toCharArray(), GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 5, Graphics.BASELINE | Graphics.HCENTER);

		if (GameCanvas.screenId != 11 && GameCanvas.screenId != 12 && GameCanvas.screenId != GameCanvas.SCREEN_LIST && GameCanvas.screenId != GameCanvas.SCREEN_DETAIL)
			ResourceCache.fonts[0].drawText(g, ResourceCache.texts[5].toCharArray(), 2, 206, Graphics.LEFT | Graphics.BASELINE);

		if (GameCanvas.screenId == 10) {
			ResourceCache.fonts[0].drawText(g, ResourceCache.texts[6].toCharArray(), 214 - 40, 206, Graphics.RIGHT | Graphics.BASELINE);
		}

		// The border is drawn after icons and labels so it covers them; image 8 then goes at the
		// position initDefaults set, except on screen 20.
		BorderDrawer.draw(g, ResourceCache.lqaResources[ResourceCache.RES_LQA_FRAME]);

		if (GameCanvas.screenId != 20) ResourceCache.drawImageAligned(g, 8, GameCanvas.iconX[0], GameCanvas.iconY[0], Graphics.TOP | Graphics.HCENTER);
		
		g.setColor(0xFFFFFF);
	}


	/**
	 * Each unfinished angle or radius moves a quarter of its remaining distance, at least 2, and
	 * snaps when closer than that step. A 90 degree turn leaves 68, 51, 39, 30, 23, 18, 14, 11, 9,
	 * 7, 5, 3, 1, then snaps.
	 */
	private void animateRing(Graphics g){
		boolean transitionDone = true;
		int dx = 0; int dy = 0; int d = 0;

		GameCanvas.setSpeed(2, 4);

		// Attempt to center
		for (int i = 0; i < labels[currentSet].length; i++) {
			if ((d = angleTargets[currentSet][i] - angles[currentSet][i]) != 0){
				transitionDone = false;
				dx = Math.max(2, Math.abs(d/4));

				if (Math.abs(d) < dx) angles[currentSet][i] = angleTargets[currentSet][i];
				else if (d > 0) angles[currentSet][i] += dx;
				else if (d < 0) angles[currentSet][i] -= dx;
			}

			if ((d = radiusTargets[currentSet][i] - radii[currentSet][i]) != 0){
				transitionDone = false;
				dx = Math.max(2, Math.abs(d/4));

				if (Math.abs(d) < dx) radii[currentSet][i] = radiusTargets[currentSet][i];
				else if (d > 0) radii[currentSet][i] += dx;
				else if (d < 0) radii[currentSet][i] -= dx;
			}

		}

		drawRing(g);

		// scroll out description panel
		if (panelY < GameCanvas.screenHeight){
			transitionDone = false;
			targetY = GameCanvas.screenHeight;
			drawPanel(g);
		}

		// Snap angles to their resting positions
		if (transitionDone){
			state = 1;
			for (int i = 0; i < labels[currentSet].length; i++){
				angles[currentSet][(i + selectedIndex) % labels[currentSet].length] = (270 + i * (360 / labels[currentSet].length)) % 360;
				angleTargets[currentSet][(i + selectedIndex) % labels[currentSet].length] = (270 + i * (360 / labels[currentSet].length)) % 360;
			}
		}
	}

	/**
	 * Width and height ease with a minimum step of 2 and decide done; x and y ease with a minimum
	 * step of 4 but do not, so title and text appear once the size settles even while the panel is
	 * still sliding.
	 */
	private void drawPanel(Graphics g){
		boolean done = true;
		int dx = 0; int dy = 0; int d = 0;
		int textDigitsRequired = 0;

		if ((d = targetWidth - panelWidth) != 0){
			done = false;
			dx = Math.max(2, Math.abs(d/4));
			if (Math.abs(d) < dx)
				panelWidth = targetWidth;
			else if (d > 0)
				panelWidth += dx;
			else if (d < 0)
				panelWidth -= dx;
		}

		if ((d = targetHeight - panelHeight) != 0){
			done = false;
			dx = Math.max(2, Math.abs(d/4));
			if (Math.abs(d) < dx)
				panelHeight = targetHeight;
			else if (d > 0)
				panelHeight += dx;
			else if (d < 0)
				panelHeight -= dx;
		}

		if ((d = targetX - panelX) != 0){
			dx = Math.max(4, Math.abs(d/4));
			if (Math.abs(d) < dx)
				panelX = targetX;
			else if (d > 0)
				panelX += dx;
			else if (d < 0)
				panelX -= dx;
		}

		if ((d = targetY - panelY) != 0){
			dx = Math.max(4, Math.abs(d/4));
			if (Math.abs(d) < dx)
				panelY = targetY;
			else if (d > 0)
				panelY += dx;
			else if (d < 0)
				panelY -= dx;
		}

		// Only state 3 draws the ring beneath; in state 2 animateRing has already drawn it.
		if (state == 3) {
			drawRing(g);
		}

		ResourceCache.drawFrame(g, panelX, panelY, panelWidth, panelHeight);

		// Transition done?
		if (done) {
			// Title bar
			g.setClip(panelX, panelY, panelWidth, panelHeight);
			g.setColor(0x000000);
			g.fillRoundRect(panelX + 6, panelY + 6, panelWidth - 12, ResourceCache.fonts[0].lineHeight + 4, 10, 10);
			ResourceCache.fonts[0].drawText(g, panelTitle.toCharArray(), panelX + panelWidth / 2, panelY + 7, Graphics.HCENTER | Graphics.TOP);

			// Text equal to texts[33] wraps at panelWidth - 16 instead of - 12; both branches pass
			// textScroll in and keep the returned value.
			if (panelText.equals(ResourceCache.texts[33])){
				textScroll = ResourceCache.fonts[1].drawWrappedText(g, panelText.toCharArray(),
						panelX + 6, panelY + 12 + ResourceCache.fonts[0].lineHeight,
						panelWidth - 16, panelHeight - 20 - ResourceCache.fonts[0].lineHeight,
						Graphics.HCENTER | Graphics.TOP, textScroll, 7, 0xAC6318);
			} else {
				textScroll = ResourceCache.fonts[1].drawWrappedText(g, panelText.toCharArray(),
						panelX + 6, panelY + 12 + ResourceCache.fonts[0].lineHeight,
						panelWidth - 12, panelHeight - 20 - ResourceCache.fonts[0].lineHeight,
						Graphics.HCENTER | Graphics.TOP, textScroll, 7, 0xAC6318);
			}
		}

		if (state != 2) {
			ResourceCache.fonts[0].drawText(g, ResourceCache.texts[6].toCharArray(), 214 - 40, 206, Graphics.RIGHT | Graphics.BASELINE);
		}
	}

	/**
	 * Draws the ring, then a frame 80 tall starting 70 above the bottom, so it runs past the
	 * bottom edge; the clip keeps the title bar, body and corner texts within those 70 pixels.
	 */
	private void drawDialog(Graphics g){
		drawRing(g);
		ResourceCache.drawFrame(g, 0, GameCanvas.screenHeight - 70, GameCanvas.screenWidth, 80);

		g.setClip(0, GameCanvas.screenHeight - 70, GameCanvas.screenWidth, 70);
		g.setColor(0x000000);
		g.fillRoundRect(6, GameCanvas.screenHeight - 70 + 6, GameCanvas.screenWidth - 12, ResourceCache.fonts[0].lineHeight + 4, 10, 10);
		ResourceCache.fonts[0].drawText(g, dialogText.toCharArray(), GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 70 + 7, Graphics.TOP | Graphics.HCENTER);

		// Screen 13 shows texts[20] above texts[18] in a box; other screens show texts[18] on one
		// line.
		if (GameCanvas.screenId == 13) {
			ResourceCache.fonts[1].drawTextBox(g, (ResourceCache.texts[20] + "\n" + ResourceCache.texts[18]).toCharArray(),
                                        5, 234 - 74, 214 - 48, 36, Graphics.HCENTER | Graphics.TOP);
		} else {
			ResourceCache.fonts[1].drawText(g, ResourceCache.texts[18].toCharArray(), GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 40 + 7, Graphics.HCENTER | Graphics.TOP);
		}

		ResourceCache.fonts[0].drawText(g, ResourceCache.texts[2].toCharArray(), 6, GameCanvas.screenHeight - 4, Graphics.LEFT | Graphics.BASELINE);
		ResourceCache.fonts[0].drawText(g, ResourceCache.texts[3].toCharArray(), GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 4, Graphics.RIGHT | Graphics.BASELINE);
	}

}
