/*
 * Draws the game's screens from a shared GameState onto an MIDP Graphics once per frame, and
 * advances the animation counters it reads, in the state and in its own fields, while drawing.
 * paint picks a branch from mode and phase. The branches are a scrolling walk over the room, a
 * room view with a slot bar and popup text, and an 8x8 battle board with cursor, bonus, victory
 * and status bar. drawGrid sets originX and originY, which drawPiece, drawCursor and the board
 * marker then offset from, so drawBattle calls it first. Images come from loadImages, from the
 * loadRoomImages/releaseRoomImages pair and, for kind-7 pieces, from loadSelectedImages, which
 * must run before those screens draw.
 */
package norsarix;

import Font.BitmapFont;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import util.ImageLoader;

public final class RoomView {
	
	/**
	 * Game data that paint reads and, during animations, writes back (scroll values, counters,
	 * floatOffset, tile counters).
	 */
	GameState state ;
	
	/**
	 * Cell pitch used by drawCursor; drawPiece and drawBoard use the same 21 as a literal.
	 */
	int cellWidth = 21 ;
	
	int cellHeight = 21 ;
	
	public BitmapFont font ;

	/**
	 * Two font palettes picked by setPalette: index 0 is white and index 1 is the second colour;
	 * both entries of a row are equal.
	 */
	private static final int	fontColors[][] = new int[][]{
	{0xffffff,0xffffff},
	{0xDDC12E,0xDDC12E},
	};
	
	/**
	 * Loads the font and binds the state but loads no images; a font load failure is printed and
	 * leaves font null.
	 */
	public RoomView(GameState state ){
		try {
			font = BitmapFont.load("/t/text_N60.fnt", fontColors);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.state = state ;
	
	}
	
	
	/**
	 * Loads the battle images only; state and font stay unset with this constructor.
	 */
	public RoomView(){// room view ..
		loadImages() ;
	}
	
	/**
	 * Resets the clip to the full screen, then dispatches on mode and phase; only mode 0, or mode
	 * 1 with phase -1, reaches the battle drawing and the status bar at the end.
	 */
	public  final void paint(Graphics g ) {
		g.setClip(0, 0, ImageLoader.screenWidth, ImageLoader.screenHeight);
		
		switch(this.state.mode){
		case 1:
			switch (this.state.phase) {
			case -22:
				// Walk-over animation: step 0 pans left, step 2 pans back right, and steps 1 and 3
				// pan down 50 pixels (ten 5-pixel frames) before switching direction. With a
				// 240-wide screen the left limit is 0, so step 0 moves straight to step 1.
				switch (this.state.walkStep) {
				case 0:
					if (this.state.scrollX > (-(240 - ImageLoader.screenWidth))) {
						this.state.scrollX -= 5;
					} else {
						this.state.walkStep = 1;
					}
					break;
				case 2:
					if (this.state.scrollX < 0) {
						this.state.scrollX += 5;
					} else {
						this.state.walkStep = 3;
					}
					break;
				case 1:
				case 3:
					// Until scrollY reaches the bottom limit, walkCounter counts 0 to -50
					// alongside scrollY. Step 3 then returns to 0 and step 1 goes to 2, so the
					// view zigzags down the room.
					if (this.state.scrollY > (-(320 - ImageLoader.screenHeight))) {
						if (this.state.walkCounter > -50) {
							this.state.walkCounter -= 5;
							this.state.scrollY -= 5;
						} else {
							this.state.walkCounter = 0;
							if (this.state.walkStep == 3) {
								this.state.walkStep = 0;
							} else {
								this.state.walkStep = 2;
							}
						}
					} else {
						// The last step leaves its count (down to -50) here; the idle count starts at 0.
						if (this.state.walkCounter < 0) {
							this.state.walkCounter = 0;
						}
						if (this.state.scrollX < 0) {
							this.state.scrollX += 5;
						} else {
							// At the bottom, with scrollX back at 0, the view waits while
							// walkCounter counts 0 to 4, then resets scrollY and hands control
							// back through finishWalk.
							if (this.state.walkCounter < 4) {
								this.state.walkCounter++;
							} else {
								this.state.walkCounter = 0;
								this.state.scrollY = 0;
								state.finishWalk() ;
							}
						}
					}
					break;
				}
				// The room art is laid out in 240x320 room coordinates, so the scroll values shift
				// it across the screen.
				g.setClip(0,0, ImageLoader.screenWidth, ImageLoader.screenHeight);
				g.translate(this.state.scrollX,this.state.scrollY);
				drawRoomBackground( g);  
				drawRoomObjects( g) ;
				return ;
			case -3:
			case -2:
			case 1:
			case 2://when showText time show it
				// Draws the room and the slot bar first; any popup is painted over them.
				drawSlotBar( g);
				// Message popup: the first and last lines use palette 1 and the rest palette 0.
				// For three lines the text lands at y 45, 65 and 95 (baseY + 10*i - 75).
				if(this.state.dialogIndex == GameState.MESSAGE){
					g.drawImage(popupImage, ImageLoader.screenWidth/2,ImageLoader.screenHeight/2-15, 3) ;
					for(int i = 0 ;i <this.state.state.textLines. length;i++){
						int baseY ;
						if(i == 0){
							font.setPalette(1);
							baseY = 120 ;
						}else if(i == this.state.state.textLines.length -1){
							font.setPalette(1);
							baseY = 150 ;
						}
						else {
							font.setPalette(0) ;
							baseY = 130 ;
						}
						font.drawString( g, state.state.textLines[i] ,ImageLoader.screenWidth/2 ,baseY +10*i -75 , 17);
					}
					return ;
				}
				
				// The popup shows only while dialogIndex names a room object; otherwise only the
				// slot bar stays on screen.
				if(this.state.dialogIndex < this.state.roomObjects.length){
					//show text Pop
					g.drawImage(popupImage, ImageLoader.screenWidth/2,ImageLoader.screenHeight/2-15, 3) ;
					//show text
					int slotStep = 3 +slotImage.getWidth();
					switch(this.state.phase){
					case -3:
						drawAskText( g);
						break ;
					case -2:
						if(this.state.scrollX<0){
							drawAskText( g);
							break ;
						}
						// In phase -2, scrollX is reused as the chosen unit index (0 to 5) and
						// scrollY as a frame counter; a negative scrollX shows the ask text
						// instead.
						switch(this.state.scrollX){
						case 3:
						case 4:
							g.drawImage(unitSprites[this.state.scrollX], ImageLoader.screenWidth/2-40 -10, 25, 20) ;
							break ;
						case 5:
							g.drawImage(unitSprites[this.state.scrollX], ImageLoader.screenWidth/2 -20, 25, 20) ;
							break ;
						default:
							g.drawImage(unitSprites[this.state.scrollX], ImageLoader.screenWidth/2 -40, 25, 20) ;
							break ;
						}
						
						//show progress bar ;
						g.setColor(0xff0000);//red
						// The bar top is 156 + 15*(floatOffset-2), so with floatOffset 2 it sits
						// at y 156; the black fill is inset 2 pixels on each side, leaving a red
						// frame.
						g.fillRect(ImageLoader.screenWidth/2 -this.state.state.barHalfWidth ,160+15*(this.state.floatOffset-2) +30+15+26 -75, this.state.state.barHalfWidth*2, 15);
						//black
						g.setColor(00000);
						g.fillRect(ImageLoader.screenWidth/2 +2 -this.state.state.barHalfWidth ,160+15*(this.state.floatOffset-2) +30+15+26 +2 -75, this.state.state.barHalfWidth*2 -4, 11);
						for(int i = this.state.state.textLines.length -1 ;i >=0 ;i--){
							if(i >= this.state.state.textLines.length -2){
								font.setPalette(0) ;
								
								font.drawString( g, state.state.textLines[i] ,ImageLoader.screenWidth/2 ,160 +15*(i-this.state.state.textLines.length) +30 -30 , 17);
							
							}else if(i == this.state.state.textLines.length-3){
								font.setPalette(1);
								font.drawString( g, state.state.textLines[i] ,ImageLoader.screenWidth/2 ,115 , 17);
							}
							else if(i == 0){
								font.setPalette(1);
								font.drawString( g, state.state.textLines[i] ,ImageLoader.screenWidth/2 +20,100 -55 +10*i , 17);
							}else {
								font.setPalette(0) ;
								font.drawString( g, state.state.textLines[i] ,ImageLoader.screenWidth/2 ,85 +10*i -35 , 17);
							}
							
						}
						
						//方块 头像
						 
						g.drawImage(slotImageAlt, 11+(this.state.scrollX-this.state.slotOffset) *slotStep, ImageLoader.screenHeight, 36);
						// scrollY runs 1 to 9: hidden on 1 to 4, shown on 5 to 9, then reset to 0.
						// The sparkle moves to the next of six spots around the chosen slot each
						// time scrollY hits 5.
						this.state.scrollY++ ;
						if(this.state.scrollY<5)break ;
						if(this.state.scrollY ==5){
							 slotFrame = slotFrame +1 >= 6 ? 0 : slotFrame +1 ;
							 switch(slotFrame){
							 case 0:
								 // The sparkle position is kept in originX and originY, the same
								 // fields drawGrid later sets as the board origin.
								 originX  = 3 +(this.state.scrollX-this.state.slotOffset ) *slotStep +slotStep /2 ;
								 originY = ImageLoader.screenHeight -30;
								 break ;
							 case 1:
								 originX = 3 +(this.state.scrollX-this.state.slotOffset )*slotStep + 6 ;
								 originY = ImageLoader.screenHeight ;
								 break ;
							 case 2:
								 originX = slotStep*(this.state.scrollX-this.state.slotOffset ) +slotStep -2 ;
								 originY = ImageLoader.screenHeight -13;
								 break ;
							 case 3:
								 originX  = 3 +(this.state.scrollX-this.state.slotOffset ) *slotStep +6 ;
								 originY = ImageLoader.screenHeight -30;
								 break ;
							case 4:
								originX  = slotStep*(this.state.scrollX-this.state.slotOffset ) +slotStep -5 ;
								originY = ImageLoader.screenHeight;
								break ;
							case 5:
								originX  = 3 +(this.state.scrollX-this.state.slotOffset ) *slotStep +6 ;
								originY = ImageLoader.screenHeight -13;
								break ;
							 }
						}
						// The sprite is picked afresh each frame, so the sparkle flickers between
						// the two select images.
						g.drawImage(selectSprites[GameState.random(2)-1], originX,originY , 36);
						
						if(this.state.scrollY>8){
							this.state.scrollY = 0 ;
						}
					
						
						break;
						default:
							return ;
					}
					
					return ;
				}
				return ;
			// Phase -1 breaks out to the battle drawing below.
			case -1:
				break;
			default:
				return ;
			}
		
			break;
		case 0:
			break;
		default:
			return ;
		}
		drawBattle(g);	
		
		drawStatusBar(g);
		
		
	}
	/**
	 * Draws every text line with palette 0, 15 pixels apart from y 40.
	 */
	private void drawAskText(Graphics g){
		font.setPalette(0);
		for(int i =0 ;i <this.state.state.textLines.length  ;i++){
			font.setPalette(0);
			font.drawString( g, state.state.textLines[i] ,ImageLoader.screenWidth/2 ,95 +15*(i) -55 , 17);
	}
	}
	
	/**
	 * Draws the bottom panel with the two three-digit-spaced numbers, then a progress strip whose
	 * width comes from the clip.
	 */
	private void drawStatusBar(Graphics g){
		g.drawImage(panelBackground, 0, ImageLoader.screenHeight -3, 36) ;
		
		RoomView.drawNumber( g,pointImages , 12, ImageLoader.screenHeight -7, this.state.leftNumber, 3, Graphics.BOTTOM|Graphics.HCENTER );
		RoomView.drawNumber(g, pointImages, 148, ImageLoader.screenHeight -7, this.state.rightNumber, 3, Graphics.BOTTOM|Graphics.HCENTER) ;
		switch(this.state.mode){
		case 0:
			
			// Only the clip width grows, so the strip is revealed from the left. Example:
			// battleProgress 200 shows 50 pixels, and in mode 1 roomProgress 200 shows 40. The
			// clip is not reset afterwards.
			g.setClip(30, ImageLoader.screenHeight -14-1, this.state.battleProgress/4,8);
			g.drawImage(infoBarImage, 32, ImageLoader.screenHeight -14 -1, Graphics.LEFT|Graphics.TOP);
			break ;
		case 1:
			g.setClip(30, ImageLoader.screenHeight -14-1, this.state.roomProgress/5, 8);
			g.drawImage(infoBarImage, 32, ImageLoader.screenHeight -14 -1, Graphics.LEFT|Graphics.TOP);
			break ;
			default:
				return ;
		}
		
		
		
	}
	
	/**
	 * Draws the top image, then 10 rows of 6 middle tiles 42 pixels apart from y 129 down in
	 * 20-pixel steps, then the bottom image anchored bottom-left at y 320.
	 */
	private void drawRoomBackground(Graphics g){
		//上
		g.drawImage(roomTopImage, 0, 0, 20);
		int stripHeight  = 20 ;
		for(this.index =0  ;this.index < 10 ; this.index ++){
		for(int i =0 ;i<6 ;i++){
			g.drawImage(roomMiddleImage, i*42, 129 + (this.index)*stripHeight ,20) ;
		}
		}
		g.drawImage(roomBottomImage, 0, 320, 36) ;
	}
	/**
	 * Draws the room, the bottom bar and a window of four unit slots starting at slotOffset, with
	 * lock and arrow marks.
	 */
	private void drawSlotBar(Graphics g){
		drawRoomBackground( g) ;
		
		drawRoomObjects( g) ;
		
		g.drawImage(bottomBarImage, 0, ImageLoader.screenHeight -5, 36);
		int width = slotImage.getWidth() +3 ;
		// The loop index doubles as the unitSprites index (six entries), so slotOffset must stay
		// between 0 and 2.
		for(this.index = this.state.slotOffset ;  this.index <this. state.slotOffset+4 ;this.index++  ){
			g.drawImage(slotImage, 11+(this.index-this.state.slotOffset) *width, ImageLoader.screenHeight, 36);
			switch (this.index) {
			case 0:
			case 2:
			case 5:
				this.spacing = 5 ;break ;
			case 3:
				this.spacing = 4 ;break ;
			case 4:
				this.spacing = 4 ;break ;
			case 1:
				this.spacing = 7 ;
				break;
			}
			
			// Each unit sprite's x uses a per-unit gap in place of the slot pitch.
			g.drawImage(unitSprites[this.index], 13+(this.index-this.state.slotOffset)*(unitSprites[0].getWidth()+this.spacing) , ImageLoader.screenHeight -5, 36);
			if(this.state.slotLevels[(this.index)] == GameState.slotMaxLevel((this.index )) ){
				g.drawImage(lockImage, slotImage.getWidth()+(this.index -this.state.slotOffset)*(width)-3, ImageLoader.screenHeight - slotImage.getHeight()+10, 36) ;
			}
		}
		// A lock is drawn on each slot from unlockedSlots() to 5; slots outside the window fall
		// off screen.
		for(int i = this.state.unlockedSlots(); i < 6 ;i++){
			g.drawImage(lockImage , slotImage.getWidth()+(i -this.state.slotOffset)*(width)-3, ImageLoader.screenHeight - slotImage.getHeight()+10, 36) ;
		}
		//arrow images
		if(this.state.slotOffset == 0){
			
		}else if(this.state.slotOffset == 2){
			g.drawImage(leftArrow, 1, ImageLoader.screenHeight -20, 20) ;
			return ;
		}
		else {
			g.drawImage(leftArrow, 1, ImageLoader.screenHeight -20, 20) ;
		}
		// The right arrow shows for every offset but 2, and the left arrow for every offset but 0.
		g.drawImage(rightArrow , ImageLoader.screenWidth -1, ImageLoader.screenHeight -20, 24) ;
		
	}
	
	/**
	 * Each roomObjects row holds kind, x and y; the row index also picks image variants, and rows
	 * of an unknown kind, including 0, are skipped.
	 */
	private void drawRoomObjects(Graphics g){

		for(this.index =0 ;this.index <this.state.roomObjects.length   ;this.index++  ){
			int x = this.state.roomObjects[this.index][1],
			y = this.state.roomObjects[this.index][2];
			int anchor = 20;
			Image img = null;
			switch (this.state.roomObjects[this.index][0]) {
			case 1:
				
				// pagoda
				img = (this.index==10 ? towerSmallImage : towerBigImage) ;
				
				break ;
			case 2:
				//wall
				g.drawImage(wallImage, x, y, 20);
				//water
				animFrame = animFrame >7 ? (animFrame&0) : (animFrame+1) ;
				img = waterImages[animFrame/3];
				x += 28 ;
				y += 18 ;
				// Anchor 33 is BOTTOM|HCENTER, so the water hangs from 28 right and 18 down of the
				// wall's corner.
				anchor = 33 ;
				break ;
			case 3:
				img = ( this.index==9 || this.index ==17 ? stoneImages[1] : stoneImages[0] );
				//stone 
				break ;
			case 4:
				// Rows 0 to 16 take frame 0 and rows 17 to 33 take frame 1; kind 5 splits at 18.
				img = tileFrameBImages[this.index/17];
				break ;
			case 5:
				img = tileFrameAImages[this.index/18];
				break;
			case 6:
				//barrier
				img = barrierImage;
				break ;
			default:
				continue ;
			}
			
			g.drawImage(img, x, y, anchor);
			
			
		}
		
	}
	/**
	 * Clears the screen to black and draws the grid, then the pieces for the battle type, the
	 * waiting units, cursor, bonus and victory, and a centred overlay when netState is -2.
	 */
	private void drawBattle(Graphics g){
		//清除
		
		g.setColor(0);
		g.fillRect(0, 0, ImageLoader.screenWidth, ImageLoader.screenHeight);
		
		//画战斗界面
		
		drawGrid( g);
		//放置效果
		switch (this.state.battleType) {
		// Type 1 draws only pieces with placeFlag 1; the spawn side sets column-first or row-first
		// order, which decides which piece covers its neighbour.
		case 1:
			switch (this.state.spawnSide) {
			case 1:
			case 3:
				drawPlacedTilesByColumn(g);
				
				break;
			case 2:
				drawPlacedTilesByRow( g);
				break ;
			}
			break ;
		case 2:
		
			drawBoard(g) ;
			break;
		default:
			break;
		}
		

		//如果有单位在等待，显示单位头像
		drawWaitingUnits(g);
		//显示当前回合光标 
		drawCursor(g);
		
		//显示 + 
		if(this.state.showBonus==true ){
			// The bonus floats up one pixel per frame from floatOffset down to -39. The one frame
			// that lands on -28 notifies the state, so onBonusShown is called once per run.
			if(this.state.floatOffset>-40){
				g.drawImage(plusImage, this.state.bonusX-15, this.state.bonusY+ this.state.floatOffset , 20) ;
				drawNumber(g, numberImages, this.state.bonusX , this.state.bonusY+ this.state.floatOffset, this.state.bonusValue, 9, Graphics.LEFT|Graphics.TOP) ;
				this.state.floatOffset-- ;
				if(this.state.floatOffset == -28){
					
					this.state.state.onBonusShown() ;
				}
			}
		}
		
		
		// floatOffset is shared: the victory image keeps drawing while it is above -60, after any
		// bonus use.
		switch(this.state.mode){
		case 0:
			if(this.state.battleProgress>=GameState.BATTLE_MARK){
				drawVictory(g);
			}
			break ;
		case 1:
			
			if(this.state.roomProgress>=GameState.ROOM_MARK  ){
		
			drawVictory(g);
			}
			break ;
		}
		
		
		if(this.state.netState == -2){
			g.drawImage(overlayImage , ImageLoader.screenWidth/2, ImageLoader.screenHeight/2,3) ;
			   
		}
		
	}
	
	/**
	 * Shows the victory image and counts floatOffset down, so it vanishes after it passes -60.
	 */
	private void drawVictory(Graphics g) {
		if(this.state.floatOffset>-60 ){
			g.drawImage(victoryImage, ImageLoader.screenWidth/2,ImageLoader.screenHeight/2-10, 3);
			this.state.floatOffset-- ;
		}
		
	}


	// the board is 8x8 cells
	private void drawPlacedTilesByColumn(Graphics g)
	{
		// Column-major order: all cells of column 0 are drawn before column 1.
		for(int col =0 ;col <8 ;col++)
		{
			for(int j=0;j<8;j++)
			{
				if(this.state.tiles[col][j].placeFlag==1)
				{
					drawPiece(g, col,j,0,0,0);
				}
			}
		}
	}
	/**
	 * Row-major order over the same cells.
	 */
	private void drawPlacedTilesByRow(Graphics g)
	{
		for(int row =0 ;row <8 ;row++)
		{
			for(int j=0;j<8;j++)
			{
				if(this.state.tiles[j][row].placeFlag==1)
				{
					drawPiece(g, j,row,0,0,0);
				}
			}
		}
	
	}
	/**
	 * Each waitingUnits row holds x, y and a visible flag of 1.
	 */
	private void drawWaitingUnits(Graphics g){
		for(int i=0;i<6;i++){
			if(this.state.waitingUnits[i][2]==1){
				g.drawImage(this.sideImages[i], this.state.waitingUnits[i][0], this.state.waitingUnits[i][1], 20);
			}
		}
	}
	/**
	 * Draws the cursor frame 4 pixels up and left of its cell. For types 2 and 3 the image and the
	 * cell depend on swapDirection: directions 1 and 3 mark the cursor cell, 2 and 4 mark the swap
	 * cell, and 0 draws nothing.
	 */
	private void drawCursor(Graphics g)
	{
		
		switch (this.state.cursor.selectType)
		{
			case 0:
			{
				g.drawImage(cursorImage0,this.originX + this.state.cursor.cellX * this.cellWidth - 4, originY + this.state.cursor.cellY * this.cellHeight - 4, 20);
				break;
			}
			case 1:
			{
				g.drawImage(cursorImage1,originX + this.state.cursor.cellX * this.cellWidth - 4, originY + this.state.cursor.cellY * this.cellHeight - 4, 20);
				break;
			}
			case 2:
			case 3:
			{
				switch (this.state.swapDirection)
				{
					case 1:
					{
						g.drawImage(cursorImage2,originX + this.state.cursor.cellX * this.cellWidth - 4, originY + this.state.cursor.cellY * this.cellHeight - 4, 20);
						break;
					}
					case 3:
					{
						g.drawImage(cursorImage3,originX + this.state.cursor.cellX * this.cellWidth - 4, originY + this.state.cursor.cellY * this.cellHeight - 4, 20);
						break;
					}
					case 4:
					{
						g.drawImage(cursorImage3, originX + this.state.swapX * this.cellWidth - 4, originY + this.state.swapY * this.cellHeight - 4, 20);
						break;
					}
					case 2:
					{
						g.drawImage(cursorImage2, originX + this.state.swapX * this.cellWidth - 4, originY + this.state.swapY * this.cellHeight - 4, 20);
						break;
					}
				}
				break;
			}
		}		
	}
	/**
	 * Draws the two swapping pieces shifted toward each other by swapOffset, then every other
	 * cell, advancing each bouncing tile's animation.
	 */
	private void drawBoard(Graphics g)
	{
		int partnerX = -1;
		int partnerY = -1;
		// Directions 1 to 4 put the partner below, above, right and left of the cursor; the
		// partner cell is skipped in the loop, so swapX and swapY are expected to equal it.
		boolean swapRunning = this.state.swapDirection > 0;
		switch (this.state.swapDirection)
		{
			case 1:
			{
				drawPiece(g, this.state.cursor.cellX, this.state.cursor.cellY, 0, 0, this.state.swapOffset);
				drawPiece(g, this.state.swapX, this.state.swapY, 0, 0, -this.state.swapOffset);
				partnerX = this.state.cursor.cellX;
				partnerY = this.state.cursor.cellY + 1;
				break;
			}
			case 2:
			{
				drawPiece(g, this.state.cursor.cellX, this.state.cursor.cellY, 0, 0, -this.state.swapOffset);
				drawPiece(g, this.state.swapX, this.state.swapY, 0, 0, this.state.swapOffset);
				partnerX = this.state.cursor.cellX;
				partnerY = this.state.cursor.cellY - 1;
				break;
			}
			case 3:
			{
				drawPiece(g, this.state.cursor.cellX, this.state.cursor.cellY, 0, this.state.swapOffset, 0);
				drawPiece(g, this.state.swapX, this.state.swapY, 0, -this.state.swapOffset, 0);
				partnerX = this.state.cursor.cellX + 1;
				partnerY = this.state.cursor.cellY;
				break;
			}
			case 4:
			{
				drawPiece(g, this.state.cursor.cellX, this.state.cursor.cellY, 0, -this.state.swapOffset, 0);
				drawPiece(g, this.state.swapX, this.state.swapY, 0, this.state.swapOffset, 0);
				partnerX = this.state.cursor.cellX - 1;
				partnerY = this.state.cursor.cellY;
				break;
			}
		}
		for(this.index = 0; index < 8; ++index) {
			for(this.spacing = 0; spacing < 8; ++spacing) {
				// the two swapping pieces were already drawn with their offsets
				if(swapRunning && (index == this.state.cursor.cellX && spacing == this.state.cursor.cellY || index == partnerX && spacing == partnerY))
					continue;
				// A bouncing tile's counter runs 0 to 3 and then bumps its frame, so each frame
				// holds for 4 paints; in mode 0 the marker over markerX,markerY bobs up with that
				// counter.
				if(this.state.tiles[index][spacing].bounceFlag == 1) {
					if(this.state.tiles[index][spacing].counter < 3)
						this.state.tiles[index][spacing].counter++;
					else {
						this.state.tiles[index][spacing].frame++;
						this.state.tiles[index][spacing].counter = this.state.tiles[index][spacing].counter&0;
					}
					if(this.state.mode == 0 && index == this.state.markerX && spacing == this.state.markerY && this.state.cursor.selectType != 1){
						g.drawImage(markerImage, originX + index * 21 + 9,originY + spacing * 21 - 20 - this.state.tiles[index][spacing].counter, 17);
					}
				}
				// Frames 0,1,2,3 draw images 0,1,2,1, and frame 4 resets to 0, giving a ping-pong;
				// other frame values draw nothing.
				switch (this.state.tiles[index][spacing].frame) {
					case 0 :
						drawPiece(g, index, spacing, 0, 0, 0);
						break;
					case 1 :
						drawPiece(g, index, spacing, 1, 0, 0);
						break;
					case 3 :
						drawPiece(g, index, spacing, 1, 0, 0);
						break;
					case 2:
						drawPiece(g, index, 
								spacing, 2, 0, 0);
						break;
					case 4 :
						this.state.tiles[index][spacing].frame = this.state.tiles[index][spacing].frame&0;
						drawPiece(g, index, spacing, 0, 0, 0);
				}//end switch
			}//end for
		}//end for
	}
	/**
	 * Draws the piece for a cell's kind, using animation image animationCount and a pixel shift
	 * x,y; kinds outside 1 to 7 draw nothing.
	 */
	private void drawPiece(Graphics g, int boardX, int boardY, int animationCount, int x, int y)
	{
		// The cell centre is 11 pixels into a 21-pixel cell, since pieces are anchored
		// TOP|HCENTER.
		x += originX + boardX * 21 + 11;
		y += originY + boardY * 21 + 2;
		switch (this.state.tiles[boardX][boardY].kind)
		{
			case 1:
			{
				g.drawImage(pieceImagesA[animationCount], x, y, Graphics.TOP|Graphics.HCENTER);
				break;
			}
			case 2:
			{
				g.drawImage(pieceImagesB[animationCount], x, y, Graphics.TOP|Graphics.HCENTER);
				break;
			}
			case 3:
			{
				g.drawImage(pieceImagesC[animationCount], x, y, Graphics.TOP|Graphics.HCENTER);
				break;
			}
			case 4:
			{
				g.drawImage(pieceImagesD[animationCount], x, y, Graphics.TOP|Graphics.HCENTER);
				break;
			}
			case 5:
			{
				g.drawImage(pieceImagesE[animationCount], x, y, Graphics.TOP|Graphics.HCENTER);
				break;
			}
			case 6:
			{
				g.drawImage(pieceImagesF[animationCount], x, y, Graphics.TOP|Graphics.HCENTER);
				break;
			}
			// Kind 7 uses selectedImages, which stays null until loadSelectedImages runs.
			case 7:
			{
				g.drawImage(selectedImages[animationCount], x, y, Graphics.TOP|Graphics.HCENTER);
				if(animationCount!=0)break ;
				// On frame 0 the counter cycles 0 to 30, and the sparkle shows on counts 1-4,
				// 12-15 and 22-25 while drifting. At 24 it sits at x-1, y+1. This is the same
				// counter drawBoard uses for bouncing.
				if ( this.state.tiles[boardX][boardY].counter < 30)
				{
					this.state.tiles[boardX][boardY].counter++;
					if(this.state.tiles[boardX][boardY].counter <= 4){
						g.drawImage(effectImage, x- 5 + this.state.tiles[boardX][boardY].counter/10, y - 3 + this.state.tiles[boardX][boardY].counter/5, 20) ;
					}else if(this.state.tiles[boardX][boardY].counter > 11 && this.state.tiles[boardX][boardY].counter <= 15){
						g.drawImage(effectImage, x- 5 + this.state.tiles[boardX][boardY].counter/8, y - 3 + this.state.tiles[boardX][boardY].counter/5, 20) ;
					}else if(this.state.tiles[boardX][boardY].counter > 21 && this.state.tiles[boardX][boardY].counter <= 25){
						g.drawImage(effectImage, x- 5 + this.state.tiles[boardX][boardY].counter/5, y - 3 + this.state.tiles[boardX][boardY].counter/5, 20) ;
					}
					
				}
				else
					this.state.tiles[boardX][boardY].counter = 0;
				break;
			}
		}
	}
	/**
	 * Centres the board horizontally at y 4 and stacks eight grid-tile rows; the origin it stores
	 * is used by every later board drawing in the frame.
	 */
	private void drawGrid(Graphics g)
	{
		// Example: a 176-wide screen with a 168-wide tile gives originX 4.
		this.originX = (ImageLoader.screenWidth - gridTile.getWidth()) / 2;
		this.originY = 4;
			for(this.index = 0; index < 8; ++index) {
			g.drawImage(gridTile, originX, originY + this.index * gridTile.getHeight(), 20);
			
		}
	}
	/**
	 * Draws num with digit images spaced 2*imgW apart, centred on x+imgW, anchored as given.
	 */
	public static void drawNumber(Graphics g,Image[] img, int x, int y, int num, int imgW, int anchor)
	{
		int digits = 0;
		int tTemp = num;
		// A negative num counts zero digits, so nothing is drawn; zero draws image 0 at x+imgW.
		if(num!=0){
		while (tTemp > 0)
		{
			++digits;
			tTemp /= 10;
		}
		// The shift equals digits*imgW, so the last digit lands there. For 305 with imgW 3, the
		// digits sit at x-3, x+3 and x+9.
		x += (digits / 2) * 2 * imgW + (digits&1) * imgW;//根据几位数求出偏移位置
		int tNum = num;
		tTemp = 1;
		// Each pass builds tTemp = 10^(digits-iCount), draws tNum/tTemp, and keeps the remainder.
		for (int iCount = 1; iCount <= digits; ++iCount)
		{
			for (int jCount = 1; jCount < digits - (iCount - 1); ++jCount)
			{
				tTemp *= 10;
			}
			g.drawImage(img[(tNum / tTemp)], x + (iCount - digits) * 2 * imgW, y, anchor);
			
			tNum = tNum %( tTemp);
			tTemp = 1;
		}
		}else {
			g.drawImage(img[0], x +imgW, y, anchor);
		}
		
	}
	
	/**
	 * Six three-frame piece sets indexed by animationCount, one per kind 1 to 6.
	 */
	Image[] pieceImagesA;
	Image[] pieceImagesB;
	Image[] pieceImagesC;
	Image[] pieceImagesD;
	Image[] pieceImagesE;
	Image[] pieceImagesF;
	Image[] sideImages;
	Image victoryImage ;
	Image popupImage ;
	Image cursorImage0;
	Image cursorImage1;
	Image cursorImage2;
	Image cursorImage3;
	Image plusImage;
	Image panelBackground;
	Image infoBarImage;
	Image gridTile;
	Image markerImage;
	Image effectImage;
	Image bottomBarImage ;
	Image slotImage;
	Image slotImageAlt ;
	Image lockImage ;
	Image towerBigImage ;
	Image towerSmallImage ;
	Image barrierImage ;
	Image wallImage ;
	Image leftArrow ;
	Image rightArrow ;
	Image roomTopImage,roomMiddleImage,roomBottomImage ;
	Image[] unitSprites ;
	Image[] selectSprites ;
	Image[] tileFrameAImages ;
	Image[] tileFrameBImages ;
	Image[] stoneImages ;
	Image[] waterImages ;
	public  Image[] numberImages;
	public Image overlayImage;
	public Image[] pointImages;
	public Image[] selectedImages;
	public Image bannerImage;
	
	/**
	 * Loads the battle-screen images: six three-frame piece sets, six side images, two ten-digit
	 * sets indexed by drawNumber, and four cursors.
	 */
	public final void loadImages()
	{
			this.victoryImage = ImageLoader.loadImage("/cr");
			this.infoBarImage = ImageLoader.loadImage("/p/tm");
			this.plusImage = ImageLoader.loadImage("/c/+");
			this.panelBackground = ImageLoader.loadImage("/p/pbg");
			this.gridTile = ImageLoader.loadImage("/gd");
			this.effectImage = ImageLoader.loadImage("/6l");
	
			this.pieceImagesA = new Image[3];
			for(this.index = 0; index < pieceImagesA.length; ++index)
			{
				pieceImagesA[index] = ImageLoader.loadImage("/0" + index);
			}
			this.pieceImagesB = new Image[3];
			for(this.index = 0; index < pieceImagesB.length; ++index)
			{
				pieceImagesB[index] = ImageLoader.loadImage("/1" + index);
			}
			this.pieceImagesC = new Image[3];
			for(this.index = 0; index < pieceImagesC.length; ++index)
			{
				pieceImagesC[index] = ImageLoader.loadImage("/2" + index);
			}
			this.pieceImagesD = new Image[3];
			for(this.index = 0; index < pieceImagesD.length; ++index)
			{
				pieceImagesD[index] = ImageLoader.loadImage("/3" + index);
			}
			this.pieceImagesE = new Image[3];
			for(this.index = 0; index < pieceImagesE.length; ++index)
			{
				pieceImagesE[index] = ImageLoader.loadImage("/4" + index);
			}
			this.pieceImagesF = new Image[3];
			for(this.index = 0; index < pieceImagesF.length; ++index)
			{
				pieceImagesF[index] = ImageLoader.loadImage("/5" + index);
			}
			this.sideImages = new Image[6];
			for(this.index = 0; index < this.sideImages.length; ++index)
			{
				this.sideImages[index] = ImageLoader.loadImage("/s" + index);
			}
			this.numberImages = new Image[10];
			for(this.index = 0; index < this.numberImages.length; ++index)
			{
				numberImages[index] = ImageLoader.loadImage("/c/" + index);
			}
			this.pointImages = new Image[10];
			for(this.index = 0; index < this.pointImages.length; ++index)
			{
				this.pointImages[index] = ImageLoader.loadImage("/p/" + index);
			}
			this.cursorImage0 = ImageLoader.loadImage("/c0");
			this.cursorImage1 = ImageLoader.loadImage("/c1");
			this.cursorImage2 = ImageLoader.loadImage("/c2");
			this.cursorImage3 = ImageLoader.loadImage("/c3");
			markerImage = ImageLoader.loadImage("/a");
	}
	
	/**
	 * Guards the room image set so repeated loads or releases do nothing.
	 */
	public boolean roomImagesLoaded;
	
	/**
	 * Loads the room-screen images once; paint's room branches need them and release them through
	 * releaseRoomImages.
	 */
	public final void loadRoomImages()
	{
		if(!roomImagesLoaded)
		{
			System.out.println("create room Image");
			roomTopImage = ImageLoader.loadImage("/b/r_up");
			roomMiddleImage = ImageLoader.loadImage("/b/r_m");
			roomBottomImage = ImageLoader.loadImage("/b/r_b");
			bottomBarImage = ImageLoader.loadImage("/b/p/pl");
			slotImage = ImageLoader.loadImage("/b/p/b0");
			slotImageAlt = ImageLoader.loadImage("/b/p/b1");
			lockImage = ImageLoader.loadImage("/b/p/lk");
			popupImage = ImageLoader.loadImage("/b/pop");
			
			this.waterImages = new Image[3];
			for(this.index = 0; index < waterImages.length; ++index)
			{
				waterImages[index] = ImageLoader.loadImage("/b/w" + index);
			}
			
			this.unitSprites = new Image[6];
			for(this.index = 0; index < unitSprites.length; ++index)
			{
				unitSprites[index] = ImageLoader.loadImage("/b/p/" + index);
			}
			this.selectSprites = new Image[2];
			for(this.index = 0; index < selectSprites.length; ++index)
			{
				selectSprites[index] = ImageLoader.loadImage("/b/p/s" + index);
			}
			towerBigImage = ImageLoader.loadImage("/b/t_b");
			towerSmallImage = ImageLoader.loadImage("/b/t_s");
			barrierImage = ImageLoader.loadImage("/b/b");
			
			wallImage = ImageLoader.loadImage("/b/w");
			
			this.stoneImages = new Image[2];
			for(this.index = 0; index < stoneImages.length; ++index)
			{
				stoneImages[index] = ImageLoader.loadImage("/b/s" + index);
			}
			this.tileFrameAImages = new Image[2];
			for(this.index = 0; index < tileFrameAImages.length; ++index)
			{
				tileFrameAImages[index] = ImageLoader.loadImage("/b/t0" + index);
			}
			this.tileFrameBImages = new Image[2];
			for(this.index = 0; index < tileFrameBImages.length; ++index)
			{
				tileFrameBImages[index] = ImageLoader.loadImage("/b/t1" + index);
			}
			
			leftArrow  = ImageLoader.loadImage("/al");
			rightArrow  = ImageLoader.loadImage("/ar");
			this.roomImagesLoaded = true;
		}
	}
	/**
	 * Scratch loop counter shared across methods; a method looping on it must not call another
	 * that also loops on it.
	 */
	int index ;
	int spacing ;
	/**
	 * Board origin set by drawGrid, also reused as the slot sparkle position in phase -2.
	 */
	int originX;
	int originY;
	/**
	 * Sparkle spot index, cycling 0 to 5.
	 */
	int slotFrame ;
	/**
	 * Water frame counter, 0 to 8.
	 */
	int animFrame ;
	/**
	 * Drops the references taken by loadRoomImages and clears the flag, so the room screen must be
	 * reloaded before it is drawn again.
	 */
	public final void releaseRoomImages()
	{
		if(this.roomImagesLoaded)
		{
			System.out.println("release room Image");
			popupImage = null ;
			lockImage = null ;
			slotImageAlt = null ;
			slotImage = null ;
			bottomBarImage = null ;
			roomBottomImage=null;
			roomMiddleImage=null;
			roomTopImage=null ;
			unitSprites = null;
			selectSprites = null;
			waterImages = null;
			wallImage = null;
			barrierImage = null ;
			towerSmallImage = null ;
			towerBigImage = null ;
			tileFrameBImages = null ;
			tileFrameAImages  =null ;
			stoneImages  = null ;
			rightArrow = null ;
			leftArrow = null ;
			this.roomImagesLoaded = false;
		}
	}
	/**
	 * Loads the three kind-7 piece images on first call; later calls do nothing.
	 */
	public final void loadSelectedImages()
	{
		if(selectedImages == null)
		{
			selectedImages = new Image[3];
			for(this.index = 0; index < selectedImages.length; ++index)
			{
				selectedImages[index] = ImageLoader.loadImage("/6" + index);
			}
		}
	}

}
