/*
 * Runs a menu system as a state machine keyed by screenId: handleInput reads GameScreen's input
 * flags once per frame and acts for the current screen, and paintScreen draws that screen. Most
 * screen changes go through gotoScreen, which only stages the target and starts a slide.
 * paintMenuRow then moves the slide on each paint and swaps in screenId, cursor and iconId only
 * once the old screen has slid fully off. handleInput ignores input until the slide ends. The
 * class also keeps a five-slot code entry grid whose picks are packed into GameScreen.nameCode, a
 * start-up loader (runLoader with paintIfLoaded) that settles the language, and a border wipe
 * driven by startWipe or resetWipe followed by stepWipeIn or stepWipeOut.
 */
package unnamed;

import com.ea.fifastreet3.NovusMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MenuScreen {
   /**
    * Flipped by row 35 on screen 5. While true, handleInput restarts the music once the player has
    * reported media time 0 for more than 40 frames in a row. runLoader clears it when loading
    * ends.
    */
   public static boolean musicPlaying = false;
   /**
    * Flipped by row 37 on screen 5, which also stores selectedIndex through saveLanguage. It only
    * sets the state box drawn beside that row.
    */
   public static boolean musicOn = true;
   /**
    * Set only when left is pressed on screen 54, just before control goes back to GameScreen's
    * earlier state. Nothing in this class reads it.
    */
   public static boolean pendingExit = false;
   public ProductStore productStore;
   private boolean pinMode = false;
   /**
    * These four layout values are passed to every setCardFull call. As static finals they are
    * computed once, when the class is initialised, from GameScreen's screen size at that moment.
    */
   public static final int centerX = GameScreen.screenWidth >> 1;
   public static final int midY = (GameScreen.screenHeight >> 1) + 4;
   public static final int rightEdge = GameScreen.screenWidth - 4;
   public static final int bottomY = GameScreen.screenHeight - 58;
   /**
    * handleInput moves the cursor only on screens whose id is below this limit as well as below
    * menuItems.length.
    */
   public static int itemLimit = 50;
   /**
    * Starts at 10, and handleInput at once turns that into a forward slide to the main menu,
    * screen 0.
    */
   public int screenId = 10;
   public int cursor = 0;
   /**
    * Header icon drawn at the top centre of list screens; -1 means none is drawn.
    */
   private int iconId = -1;
   private int rowIndex = 0;
   /**
    * Row ids for each screen, indexed by screenId, and empty for screens that show no list. The
    * same id is drawn with drawIcon, measured for the highlight bar and compared in handleInput,
    * so actions follow the id and not the row position. Screens 14 to 17 share one list. runLoader
    * may swap in a shorter list for screen 0.
    */
   private int[][] menuItems = new int[][]{{122, 23, 24, 25, 115, 26}, {28, 27}, new int[0], new int[0], {103, 104, 105}, {35, 37, 38, 126}, new int[0], new int[0], new int[0], new int[0], new int[0], {29, 23, 115, 26}, {29, 23, 115, 121}, {33, 32, 34, 127}, {43, 45, 44, 47}, {43, 45, 44, 47}, {43, 45, 44, 47}, {43, 45, 44, 47}};
   public static Sprite cursorSprite;
   public boolean finished = false;
   public boolean assetsLoaded = false;
   /**
    * targetScreen, targetCursor and targetIconId are staged by gotoScreen and copied into the live
    * fields in the middle of the slide, in transition state 2 or 5.
    */
   private int targetScreen;
   private int targetCursor;
   private int targetIconId;
   /**
    * Where screens 5, 17, 52 and 54 go back to. gotoScreen leaves it alone when it is called from
    * screens 51, 53 or 55, so backing out of those sub-screens still leads back to the screen that
    * first opened 5, 17, 52 or 54.
    */
   private int returnScreen;
   private int returnIconId = -1;
   /**
    * GameScreen.screenState saved by openSubmenu. It is restored when screen 11, 12 or 54 hands
    * control back.
    */
   private int previousMode;
   /**
    * Counts consecutive frames in which the media player reported time 0. It is reset only when a
    * non-zero time is seen.
    */
   private int mediaIdleFrames;
   /**
    * Score page shown on screen 57. It wraps within 0 to 3.
    */
   private int slotIndex = 0;
   /**
    * 0 means idle. 1, 2 and 3 slide out to the left, swap screens, then slide in from the right;
    * 4, 5 and 6 do the same in the other direction.
    */
   private int transitionState;
   /**
    * Horizontal shift added to everything drawn for the menu while it slides. It is 0 when idle.
    */
   private int slideOffset;
   private int slideSpeed;
   /**
    * barWidth is the number of cursor-sprite segments in the highlight bar. It grows toward
    * barTarget by 2 per frame and is reset to 0 on every cursor move, so the bar regrows under the
    * new row.
    */
   private int barWidth;
   private int barTarget;
   private int textX;
   private int textY;
   private int rowHeight;
   /**
    * Capped at 30 by addFillLevel and lowered by one in each paintBackground call.
    */
   private int fillLevel;
   /**
    * wipeWidth is the thickness of the border drawn on all four sides by paintWipe; wipeSpeed is
    * how much it changes on the next step.
    */
   private int wipeWidth;
   private int wipeSpeed;
   public boolean wipeIn;
   public boolean wipeDone;
   /**
    * Accumulate slide motion through scrollBy. Each is wrapped by a modulo, so it stays within one
    * span.
    */
   private int scrollX = 0;
   private int scrollY = 0;
   /**
    * Number of usable grid cells. paintSlotGrid refreshes it from text table 113 on each paint,
    * and editSlots uses it to keep the cursor off empty cells. 27 bounds the cursor before the
    * first paint.
    */
   public int slotCount = 27;
   /**
    * Vertical centre of the slot grid, 30 pixels above the middle of the screen.
    */
   private final int gridY = (GameScreen.screenHeight >> 1) - 30;
   /**
    * The five entered ids, where 26 marks a slot that is not filled. They are shared statically
    * and packed into GameScreen.nameCode by editSlots.
    */
   public static byte[] slotIds = {26, 26, 26, 26, 26};
   /**
    * Grid cursor within 0 to 31. Index = row * 8 + column, and 31 (column 7, row 3) is the delete
    * key drawn at left + 84, top + 42.
    */
   private byte slotCursor = 0;
   /**
    * Number of filled entries, from 0 to 5. It is also the index where the next pick is written.
    */
   private int slotsFilled = 0;
   /**
    * Step of runLoader: 0 loads, 1 lets the player pick a language, 2 applies it, 3 is done.
    */
   private int loadState = 0;
   /**
    * Index into the language list. runLoader and screen 55 both use it, and it wraps within 0 to
    * CardView.cardCount - 1.
    */
   public static int selectedIndex = 0;

   /**
    * Sets up the idle state and empty code slots, and creates the store screen's ProductStore with
    * the midlet instance.
    */
   public MenuScreen() {
      this.transitionState = 0;
      // Replaces the static array, so slot state left by an earlier instance is dropped.
      slotIds = new byte[5];

      for(int i = 0; i < 5; ++i) {
         slotIds[i] = 26;
      }

      this.productStore = new ProductStore(NovusMidlet.instance);
   }

   /**
    * Loads the cursor sprite, cut into 16 x 20 frames, on the first call only. Any exception is
    * swallowed and assetsLoaded is still set, so later calls never retry.
    */
   public final void loadAssets() {
      if(!this.assetsLoaded) {
         try {
            cursorSprite = new Sprite(Image.createImage("/BUTTONS.png"), 16, 20);
            Image.createImage("/speaker.png");
            System.currentTimeMillis();
         } catch (Exception e) {
            ;
         }

         this.assetsLoaded = true;
      }
   }

   /**
    * Opens the in-game menu without a slide: screenId is set directly, and GameScreen's state is
    * saved and switched to 1. Coming from state 2 picks screen 11, whose last row is 26. Any other
    * state picks screen 12, whose last row 121 leads to screen 54.
    */
   public final void openSubmenu() {
      GameScreen.resumeMusic();
      this.previousMode = GameScreen.screenState;
      GameScreen.screenState = 1;
      if(this.previousMode == 2) {
         this.screenId = 11;
      } else {
         this.screenId = 12;
      }

      this.cursor = 0;
      this.iconId = 30;
   }

   /**
    * forward true slides the old screen out to the left (state 1), false slides it out to the
    * right (state 4). cursorPos and icon take effect only when the swap happens.
    */
   public final void gotoScreen(int screen, int icon, int cursorPos, boolean forward) {
      // Remember the caller for screens that return with the right key. Calls from 51, 53 and 55,
      // which are sub-screens of 17 and 5 or screens reached from them, keep the caller already
      // saved.
      if((screen == 5 || screen == 17 || screen == 52 || screen == 54) && this.screenId != 55 && this.screenId != 51 && this.screenId != 53) {
         this.returnScreen = this.screenId;
         this.returnIconId = this.iconId;
      }

      // The store screen 6 is entered and left at once, with no slide, because it draws itself
      // through ProductStore and never runs paintMenuRow.
      if(screen == 6 || this.screenId == 6) {
         this.screenId = screen;
         this.cursor = cursorPos;
         this.iconId = icon;
      } else {
         this.startTransition(forward);
         this.targetScreen = screen;
         // Screen 13 opens on its furthest unlocked row. Its rows are 33, 32 and 34, so unlock 1
         // gives cursor 2, unlock 0 alone gives 1, and neither gives 0.
         if(screen == 13) {
            if(GameProgress.isUnlocked(1)) {
               this.targetCursor = 2;
            } else if(GameProgress.isUnlocked(0)) {
               this.targetCursor = 1;
            } else {
               this.targetCursor = 0;
            }
         } else {
            this.targetCursor = cursorPos;
         }

         this.targetIconId = icon;
      }
   }

   /**
    * Does nothing while a slide runs, so a press made mid-slide stays pending until the new screen
    * is idle.
    */
   public final void handleInput() {
      if(this.transitionState == 0) {
         // Only list screens move the cursor. Screen 2 moves its own grid cursor, and screen 57
         // uses left and right for pages.
         if(this.screenId < this.menuItems.length && this.screenId != 9 && this.screenId != 10 && this.screenId != 2 && this.screenId < itemLimit && this.screenId != 6 && this.screenId != 57) {
            if(GameScreen.prevPressed) {
               GameScreen.prevPressed = false;
               --this.cursor;
               this.barWidth = 0;
            } else if(GameScreen.nextPressed) {
               GameScreen.nextPressed = false;
               ++this.cursor;
               this.barWidth = 0;
            }

            // Wraps both ways. On screen 0, with 6 rows, up from row 0 gives row 5, and down from
            // row 5 gives row 0.
            if(this.cursor < 0) {
               this.cursor = this.menuItems[this.screenId].length - 1;
            }

            if(this.cursor >= this.menuItems[this.screenId].length) {
               this.cursor = 0;
            }
         }

         // Watchdog for music that has stalled. Because the counter is not reset after
         // resumeMusic, the restart is tried on every frame until the media time moves off 0.
         if(musicPlaying) {
            if(GameScreen.mediaPlayer.getMediaTime() == 0L) {
               ++this.mediaIdleFrames;
               if(this.mediaIdleFrames > 40) {
                  GameScreen.resumeMusic();
               }
            } else {
               this.mediaIdleFrames = 0;
            }
         }

         switch(this.screenId) {
            case 0:
               // A consumed left press or confirm selects the highlighted row. The row id picks
               // the action, so the shorter list runLoader may install does not shift these
               // branches.
               if(GameScreen.confirmPressed || GameScreen.consumeLeft()) {
                  GameScreen.confirmPressed = false;
                  if(this.menuItems[this.screenId][this.cursor] == 122) {
                     // nameCode 0 means no code is stored, so one is asked for on screen 2.
                     // Otherwise the game goes straight to screen 13.
                     if(GameScreen.nameCode == 0) {
                        this.pinMode = true;
                        this.resetSlots();
                        this.gotoScreen(2, 21, 0, true);
                     } else {
                        this.pinMode = false;
                        this.gotoScreen(13, 122, 0, true);
                     }
                  } else if(this.menuItems[this.screenId][this.cursor] == 23) {
                     this.gotoScreen(5, 23, 0, true);
                  } else if(this.menuItems[this.screenId][this.cursor] == 25) {
                     // The text card is filled before the slide starts, so the destination screen
                     // can draw it while sliding in.
                     GameScreen.textRenderer.setCardFull(-1, 131, 0, 0, rightEdge, bottomY, centerX, midY);
                     this.gotoScreen(50, 25, 0, true);
                  } else if(this.menuItems[this.screenId][this.cursor] == 115) {
                     GameScreen.textRenderer.setCardFull(-1, 114, 0, 0, rightEdge, bottomY, centerX, midY);
                     this.gotoScreen(17, 115, 0, true);
                  } else if(this.menuItems[this.screenId][this.cursor] == 24) {
                     // Row 24 switches to the store screen at once (see gotoScreen) and resets the
                     // store for a fresh visit.
                     this.gotoScreen(6, 24, 0, true);
                     this.productStore.reset();
                  } else if(this.menuItems[this.screenId][this.cursor] == 26) {
                     GameScreen.textRenderer.setCardFull(-1, 116, 128, 0, rightEdge, bottomY, centerX, midY);
                     this.gotoScreen(52, 26, 0, true);
                  }
               }
   
               // Cancel on the main menu leads to the same confirmation screen 52 as row 26.
               // There, returnScreen 0 makes left end the game loop.
               if(GameScreen.cancelPressed) {
                  GameScreen.cancelPressed = false;
                  GameScreen.textRenderer.setCardFull(-1, 116, 128, 0, rightEdge, bottomY, centerX, midY);
                  this.gotoScreen(52, 26, 0, true);
               }
               break;
            case 2:
               this.editSlots();
               // With no slot entered, consumeLeft is never called, so the left press is not
               // consumed. Leaving in pin mode clears nameCode, so the next start from the main
               // menu asks for a code again.
               if(this.slotsFilled > 0 && GameScreen.consumeLeft()) {
                  if(this.pinMode) {
                     this.pinMode = false;
                     this.gotoScreen(13, 122, 0, true);
                     return;
                  }
               } else if(GameScreen.consumeRight()) {
                  if(this.pinMode) {
                     GameScreen.nameCode = 0;
                     this.pinMode = false;
                  }

                  this.gotoScreen(0, 124, 0, false);
               }
               break;
            case 5:
               // Right leaves settings. A caller of 0 slides forward to the main menu with its
               // icon 124; any other caller slides back, restoring the icon saved with it.
               if(!GameScreen.confirmPressed && !GameScreen.consumeLeft()) {
                  if(GameScreen.consumeRight()) {
                     if(this.returnScreen == 0) {
                        this.gotoScreen(0, 124, 0, true);
                     } else {
                        this.gotoScreen(this.returnScreen, this.returnIconId, 0, false);
                     }

                     return;
                  }
               } else {
                  GameScreen.confirmPressed = false;
                  if(this.menuItems[this.screenId][this.cursor] == 35) {
                     musicPlaying = !musicPlaying;
                     if(musicPlaying) {
                        GameScreen.resumeMusic();
                     } else {
                        GameScreen.pauseMusic();
                     }
                  } else if(this.menuItems[this.screenId][this.cursor] == 37) {
                     // Flipping musicOn is saved through saveLanguage together with the current
                     // language index.
                     musicOn = !musicOn;
                     GameScreen.saveLanguage((byte)selectedIndex);
                  } else if(this.menuItems[this.screenId][this.cursor] == 38) {
                     this.gotoScreen(55, 38, 0, true);
                  } else if(this.menuItems[this.screenId][this.cursor] == 126) {
                     GameScreen.textRenderer.setCardFull(-1, 116, 128, 0, rightEdge, bottomY, centerX, midY);
                     this.gotoScreen(53, 126, 0, true);
                  }
               }
               break;
            case 6:
               // update returns true when the store is finished, which sends the menu back to
               // screen 0.
               if(this.productStore.update()) {
                  this.gotoScreen(0, 124, 0, false);
               }
               break;
            case 9:
               // Screen 9 pauses music and raises finished on its first frame.
               GameScreen.pauseMusic();
               this.finished = true;
               return;
            case 10:
               this.gotoScreen(0, 124, 0, true);
               return;
            case 11:
            case 12:
               if(!GameScreen.confirmPressed && !GameScreen.consumeLeft()) {
                  if(GameScreen.consumeRight()) {
                     // Leaving the in-game menu restores GameScreen's earlier state directly, with
                     // no slide. Music is paused unless that state was 5.
                     if(this.previousMode != 5) {
                        GameScreen.pauseMusic();
                     }

                     GameScreen.screenState = this.previousMode;
                     return;
                  }
               } else {
                  GameScreen.confirmPressed = false;
                  if(this.menuItems[this.screenId][this.cursor] == 29) {
                     if(this.previousMode != 5) {
                        GameScreen.pauseMusic();
                     }

                     GameScreen.screenState = this.previousMode;
                  } else if(this.menuItems[this.screenId][this.cursor] == 23) {
                     this.gotoScreen(5, 23, 0, true);
                  } else if(this.menuItems[this.screenId][this.cursor] == 115) {
                     GameScreen.textRenderer.setCardFull(-1, 114, 0, 0, rightEdge, bottomY, centerX, midY);
                     this.gotoScreen(17, 115, 0, true);
                  } else if(this.menuItems[this.screenId][this.cursor] == 26) {
                     GameScreen.textRenderer.setCardFull(-1, 116, 128, 0, rightEdge, bottomY, centerX, midY);
                     this.gotoScreen(52, 26, 0, true);
                     // Above difficulty 2, opening the quit confirmation also saves the game and
                     // the record first.
                     if(GameProgress.difficulty > 2) {
                        GameScreen.saveGame();
                        GameScreen.saveRecord();
                     }
                  } else if(this.menuItems[this.screenId][this.cursor] == 31) {
                     this.gotoScreen(4, 21, 0, true);
                  } else if(this.menuItems[this.screenId][this.cursor] == 121) {
                     GameScreen.textRenderer.setCardFull(-1, 116, 128, 0, rightEdge, bottomY, centerX, midY);
                     this.gotoScreen(54, 121, 0, true);
                  }
               }
               break;
            case 13:
               if(!GameScreen.confirmPressed && !GameScreen.consumeLeft()) {
                  if(GameScreen.consumeRight()) {
                     this.gotoScreen(0, 124, 0, false);
                     return;
                  }
               } else {
                  GameScreen.confirmPressed = false;
                  // inputLatched is cleared before any row is acted on, including rows that turn
                  // out to be locked.
                  GameProgress.inputLatched = false;
   
                  switch(this.menuItems[this.screenId][this.cursor]) {
                     // Locked rows 32 and 34 do nothing, and the screen stays where it is.
                     case 32:
                        if(GameProgress.isUnlocked(0)) {
                           this.gotoScreen(15, 122, 0, false);
                        }
                        break;
                     case 33:
                        this.gotoScreen(14, 122, 0, false);
                        break;
                     case 34:
                        if(GameProgress.isUnlocked(1)) {
                           this.gotoScreen(16, 122, 0, false);
                        }
                        break;
                     case 127:
                        // Row 127 resets the score rows before opening screen 57 with no header
                        // icon.
                        GameScreen.progress.resetRows(false);
                        this.gotoScreen(57, -1, 0, false);
                  }
   
                  return;
               }
               break;
            case 14:
               if(!GameScreen.confirmPressed && !GameScreen.consumeLeft()) {
                  if(GameScreen.consumeRight()) {
                     this.gotoScreen(13, 122, 0, true);
                     return;
                  }
               } else {
                  GameScreen.confirmPressed = false;
   
                  // Each row maps to a setMode call; the menu itself does not change screen here.
                  // The four screens differ only in the first argument: 14 passes 4, or 5 for row
                  // 45, 15 passes 10 and 16 passes 12. The second argument comes from the row: 43
                  // gives 4, 44 gives 6, 45 gives 8 and 47 gives 5.
                  switch(this.menuItems[this.screenId][this.cursor]) {
                     case 43:
                        GameScreen.gameMode.setMode(4, 4);
                        break;
                     case 44:
                        GameScreen.gameMode.setMode(4, 6);
                        break;
                     case 45:
                        GameScreen.gameMode.setMode(5, 8);
                        break;
                     case 47:
                        GameScreen.gameMode.setMode(4, 5);
                  }
   
                  return;
               }
               break;
            case 15:
               if(!GameScreen.confirmPressed && !GameScreen.consumeLeft()) {
                  if(GameScreen.consumeRight()) {
                     this.gotoScreen(13, 122, 0, true);
                     return;
                  }
               } else {
                  GameScreen.confirmPressed = false;
   
                  switch(this.menuItems[this.screenId][this.cursor]) {
                     case 43:
                        GameScreen.gameMode.setMode(10, 4);
                        break;
                     case 44:
                        GameScreen.gameMode.setMode(10, 6);
                        break;
                     case 45:
                        GameScreen.gameMode.setMode(10, 8);
                        break;
                     case 47:
                        GameScreen.gameMode.setMode(10, 5);
                  }
   
                  return;
               }
               break;
            case 16:
               if(!GameScreen.confirmPressed && !GameScreen.consumeLeft()) {
                  if(GameScreen.consumeRight()) {
                     this.gotoScreen(13, 122, 0, true);
                     return;
                  }
               } else {
                  GameScreen.confirmPressed = false;
   
                  switch(this.menuItems[this.screenId][this.cursor]) {
                     case 43:
                        GameScreen.gameMode.setMode(12, 4);
                        break;
                     case 44:
                        GameScreen.gameMode.setMode(12, 6);
                        break;
                     case 45:
                        GameScreen.gameMode.setMode(12, 8);
                        break;
                     case 47:
                        GameScreen.gameMode.setMode(12, 5);
                  }
   
                  return;
               }
               break;
            case 17:
               if(!GameScreen.consumeLeft() && !GameScreen.confirmPressed) {
                  if(GameScreen.consumeRight()) {
                     if(this.returnScreen == 0) {
                        this.gotoScreen(0, 124, 0, true);
                     } else {
                        this.gotoScreen(this.returnScreen, this.returnIconId, 0, false);
                     }

                     return;
                  }
               } else {
                  GameScreen.confirmPressed = false;
                  // Each row of screen 17 fills its own text card, 109 to 112, then opens screen
                  // 51 with the row id as header icon. Right on screen 51 returns here.
                  if(this.menuItems[this.screenId][this.cursor] == 43) {
                     GameScreen.textRenderer.setCardFull(-1, 109, 0, 0, rightEdge, bottomY, centerX, midY);
                     this.gotoScreen(51, 43, 0, true);
                  } else if(this.menuItems[this.screenId][this.cursor] == 45) {
                     GameScreen.textRenderer.setCardFull(-1, 110, 0, 0, rightEdge, bottomY, centerX, midY);
                     this.gotoScreen(51, 45, 0, true);
                  } else if(this.menuItems[this.screenId][this.cursor] == 44) {
                     GameScreen.textRenderer.setCardFull(-1, 111, 0, 0, rightEdge, bottomY, centerX, midY);
                     this.gotoScreen(51, 44, 0, true);
                  } else if(this.menuItems[this.screenId][this.cursor] == 47) {
                     GameScreen.textRenderer.setCardFull(-1, 112, 0, 0, rightEdge, bottomY, centerX, midY);
                     this.gotoScreen(51, 47, 0, true);
                  }
               }
               break;
            case 50:
               // Text screens advance the text renderer once per frame before looking at input.
               GameScreen.textRenderer.tick();
               if(GameScreen.consumeRight()) {
                  this.gotoScreen(0, 124, 0, false);
               }
               break;
            case 51:
               GameScreen.textRenderer.tick();
               if(GameScreen.consumeRight()) {
                  this.gotoScreen(17, 115, 0, true);
               }
               break;
            case 52:
               GameScreen.textRenderer.tick();
               if(GameScreen.consumeLeft()) {
                  // returnScreen 0 means the confirmation was reached from the main menu, so left
                  // stops the game loop. From anywhere else, left goes back to the main menu
                  // instead.
                  if(this.returnScreen == 0) {
                     GameScreen.running = false;
                  } else {
                     this.gotoScreen(0, 124, 0, false);
                  }

                  return;
               }

               if(GameScreen.consumeRight()) {
                  if(this.returnScreen == 0) {
                     this.gotoScreen(0, 124, 0, true);
                  } else {
                     this.gotoScreen(this.returnScreen, this.returnIconId, 0, false);
                  }

                  return;
               }
               break;
            case 53:
               GameScreen.textRenderer.tick();
               if(GameScreen.consumeLeft()) {
                  // Left reinitialises the game before returning to settings; right returns
                  // without doing so.
                  GameScreen.initGame();
                  this.gotoScreen(5, 23, 0, true);
               } else if(GameScreen.consumeRight()) {
                  this.gotoScreen(5, 23, 0, true);
               }
               break;
            case 54:
               GameScreen.textRenderer.tick();
               if(GameScreen.consumeLeft()) {
                  // Confirming quit restores GameScreen's earlier state directly, with no slide,
                  // so this screen is never swapped out by paintMenuRow.
                  pendingExit = true;
                  GameScreen.pauseMusic();
                  GameScreen.screenState = this.previousMode;
                  return;
               } else if(GameScreen.consumeRight()) {
                  if(this.returnScreen == 0) {
                     this.gotoScreen(0, 124, 0, true);
                  } else {
                     this.gotoScreen(this.returnScreen, this.returnIconId, 0, false);
                  }

                  return;
               }
               break;
            case 55:
               // Language picker for screen 55, reached from row 38 on screen 5. Up and down wrap
               // over the CardView.cardCount entries.
               if(GameScreen.prevPressed) {
                  GameScreen.prevPressed = false;
                  --selectedIndex;
                  if(selectedIndex < 0) {
                     selectedIndex = CardView.cardCount - 1;
                  }
               } else if(GameScreen.nextPressed) {
                  GameScreen.nextPressed = false;
                  ++selectedIndex;
                  if(selectedIndex >= CardView.cardCount) {
                     selectedIndex = 0;
                  }
               } else if(GameScreen.consumeLeft() || GameScreen.confirmPressed) {
                  // Applying the language returns to whatever screen opened settings. That caller
                  // was saved before 55 opened and left alone because 55 is skipped in gotoScreen.
                  GameScreen.confirmPressed = false;
                  GameScreen.textRenderer.setLanguage((byte)selectedIndex);
                  if(this.returnScreen == 0) {
                     this.gotoScreen(0, 124, 0, true);
                  } else {
                     this.gotoScreen(this.returnScreen, this.returnIconId, 0, false);
                  }

                  return;
               } else if(GameScreen.consumeRight()) {
                  // Right drops the choice by reloading the index from Gfx.language, then goes
                  // back to settings.
                  selectedIndex = Gfx.language;
                  this.gotoScreen(5, 23, 0, true);
               }
               break;
            case 57:
               // Left and right turn through the four score pages, resetting the rows on each
               // turn.
               if(GameScreen.leftPressed) {
                  GameScreen.progress.resetRows(false);
                  GameScreen.leftPressed = false;
                  --this.slotIndex;
                  if(this.slotIndex < 0) {
                     this.slotIndex = 3;
                  }
               } else if(GameScreen.rightPressed) {
                  GameScreen.progress.resetRows(false);
                  GameScreen.rightPressed = false;
                  ++this.slotIndex;
                  if(this.slotIndex > 3) {
                     this.slotIndex = 0;
                  }
               }

               if(GameScreen.consumeRight()) {
                  this.gotoScreen(13, 122, 0, false);
               }
               break;
            default:
         }
      }
   }

   /**
    * Paints the background first, then the current screen. The screens that call paintMenuRow also
    * advance the running slide, one step per paint.
    */
   public final void paintScreen(Graphics g, TileMapRenderer renderer) {
      this.paintBackground(g, false);
      switch(this.screenId) {
         case 0:
            this.paintMenuRow(g, renderer);
            GameScreen.drawHud(g, -1, 3);
            return;
         case 1:
            this.paintMenuRow(g, renderer);
            GameScreen.drawHud(g, 7, 3);
            return;
         case 2:
            this.paintMenuRow(g, renderer);
            this.paintSlots(g);
            // With no slot filled, the second HUD item is left out (-1), matching handleInput,
            // which ignores left until a slot is filled.
            if(this.slotsFilled > 0) {
               GameScreen.drawHud(g, 7, 3);
               return;
            }

            GameScreen.drawHud(g, 7, -1);
            return;
         case 3:
            this.paintMenuRow(g, renderer);
            GameScreen.drawHud(g, 7, 3);
            return;
         case 4:
            this.paintMenuRow(g, renderer);
            GameScreen.drawHud(g, 7, 3);
            return;
         case 5:
            // Read before the slide can switch screenId to 53 or 55, which have no row here
            int row = this.menuItems[this.screenId][this.cursor];
            this.paintMenuRow(g, renderer);
            if(row == 126) {
               GameScreen.drawHud(g, 7, 117);
               return;
            }

            GameScreen.drawHud(g, 7, 12);
            return;
         case 6:
            this.productStore.paint(g);
            return;
         case 9:
            this.paintMenuRow(g, renderer);
            this.paintTitle(g, this.slideOffset, 0);
            return;
         case 10:
            this.paintMenuRow(g, renderer);
            this.paintTitle(g, this.slideOffset, 0);
            return;
         case 11:
         case 12:
            this.paintMenuRow(g, renderer);
            GameScreen.drawHud(g, 7, 3);
            return;
         case 13:
         case 14:
         case 15:
         case 16:
            this.paintMenuRow(g, renderer);
            GameScreen.drawHud(g, 7, 3);
            break;
         case 17:
            this.paintMenuRow(g, renderer);
            GameScreen.drawHud(g, 7, 3);
            return;
         case 50:
            // Screen 50 draws a version line at the bottom and then falls through, drawing
            // everything screen 51 draws as well.
            g.setColor(16711680);
            GameScreen.textRenderer.paintVersion(g, GameScreen.screenWidth >> 1, GameScreen.screenHeight - 2);
         case 51:
            this.paintMenuRow(g, renderer);
            GameScreen.drawIcon(g, this.iconId, (GameScreen.screenWidth >> 1) + this.slideOffset, 2, 17, 0);
            // The text card is shifted by the slide offset, so it moves with the rows.
            GameScreen.textRenderer.shift(this.slideOffset);
            GameScreen.textRenderer.paint(g);
            GameScreen.drawHud(g, 7, -1);
            return;
         case 52:
         case 53:
         case 54:
            this.paintMenuRow(g, renderer);
            if(this.iconId != -1) {
               GameScreen.drawIcon(g, this.iconId, (GameScreen.screenWidth >> 1) + this.slideOffset, 2, 17, 0);
            }

            GameScreen.textRenderer.shift(this.slideOffset);
            GameScreen.textRenderer.paint(g);
            GameScreen.drawHud(g, 5, 4);
            return;
         case 55:
            this.paintMenuRow(g, renderer);
            if(this.iconId != -1) {
               GameScreen.drawIcon(g, this.iconId, (GameScreen.screenWidth >> 1) + this.slideOffset, 2, 17, 0);
            }

            GameScreen.textRenderer.paintList(g, selectedIndex, this.slideOffset);
            return;
         case 57:
            this.paintMenuRow(g, renderer);
            // The page header comes from GameProgress.keyCodes for the current page. The arrows at
            // x 8 and 168 are the same sprite, drawn under transforms 6 and 5.
            GameScreen.drawIcon(g, GameProgress.keyCodes[this.slotIndex], 88, 20, 33, 0);
            GameScreen.progress.drawScores(g, this.slotIndex);
            GameScreen.arrowSprite.setTransform(6);
            GameScreen.arrowSprite.setRefPixelPosition(8, 12);
            GameScreen.arrowSprite.paint(g);
            GameScreen.arrowSprite.setTransform(5);
            GameScreen.arrowSprite.setRefPixelPosition(168, 12);
            GameScreen.arrowSprite.paint(g);
            GameScreen.drawHud(g, 7, -1);
            return;
         default:
      }
   }

   /**
    * Offset 0 with speed 1 starts the outward phase slowly. Speed doubles each frame: offsets run
    * -1, -3, -7, -15 and so on until they pass the screen width.
    */
   private void startTransition(boolean forward) {
      if(forward) {
         this.transitionState = 1;
      } else {
         this.transitionState = 4;
      }

      this.slideOffset = 0;
      this.slideSpeed = 1;
   }

   /**
    * Moves the slide state machine one step, then draws the current list. Because each paint makes
    * one step, the slide runs at the paint rate, and the screen swap happens inside this call.
    */
   public final void paintMenuRow(Graphics g, TileMapRenderer renderer) {
      switch(this.transitionState) {
         case 0:
            this.slideOffset = 0;
            break;
         case 1:
            this.scrollBy(-(8 + Math.abs(this.slideOffset >> 2)));
            this.slideOffset -= this.slideSpeed;
            this.slideSpeed <<= 1;
            if(this.slideOffset < -GameScreen.screenWidth) {
               this.transitionState = 2;
            }
            break;
         // Mid-slide swap. The new screen is placed one screen width to the right, the staged
         // values become live, and the code falls into state 3 so the first inward frame is drawn
         // in the same call.
         case 2:
            this.transitionState = 3;
            this.slideOffset = GameScreen.screenWidth;
            this.slideSpeed = GameScreen.screenWidth >> 2;
            this.screenId = this.targetScreen;
            if(this.screenId == 0) {
               this.iconId = -1;
            }

            this.cursor = this.targetCursor;
            this.iconId = this.targetIconId;
            this.barWidth = 0;
            this.barTarget = 0;
         // Inward phase. With a 176-pixel width, speed starts at 44: offsets are 132 (speed then
         // 28), 104 (speed then 12), then 92, 80 and on by 12 until below 0, when the offset is
         // clamped to 0 and the slide ends.
         case 3:
            this.scrollBy(-(8 + Math.abs(this.slideOffset >> 2)));
            this.slideOffset -= this.slideSpeed;
            if(this.slideSpeed > 24) {
               this.slideSpeed -= 16;
            }

            if(this.slideOffset < 0) {
               this.slideOffset = 0;
               this.transitionState = 0;
            }
            break;
         case 4:
            this.scrollBy(8 + Math.abs(this.slideOffset >> 2));
            this.slideOffset += this.slideSpeed;
            this.slideSpeed <<= 1;
            if(this.slideOffset > GameScreen.screenWidth) {
               this.transitionState = 5;
            }
            break;
         // Mirror of states 2 and 3: the new screen starts one width to the left and moves right
         // until the offset passes 0.
         case 5:
            this.transitionState = 6;
            this.slideOffset = -GameScreen.screenWidth;
            this.slideSpeed = GameScreen.screenWidth >> 2;
            this.screenId = this.targetScreen;
            if(this.screenId == 0) {
               this.iconId = -1;
            }

            this.cursor = this.targetCursor;
            this.iconId = this.targetIconId;
            this.barWidth = 0;
            this.barTarget = 0;
         case 6:
            this.scrollBy(8 + Math.abs(this.slideOffset >> 2));
            this.slideOffset += this.slideSpeed;
            if(this.slideSpeed > 24) {
               this.slideSpeed -= 16;
            }

            if(this.slideOffset > 0) {
               this.slideOffset = 0;
               this.transitionState = 0;
            }
      }

      // Rows start at x 20 plus the slide offset and y 24, and are 24 pixels apart.
      this.textX = 20 + this.slideOffset;
      this.textY = 24;
      this.rowHeight = 24;
      if(this.screenId < this.menuItems.length) {
         try {
            // Bar length is the measured width of the row >> 4, plus 2, with at least 3 segments.
            // A measure of 80 gives 5 + 2 = 7. Screens with empty row lists throw when indexed,
            // and the catch sets 3.
            this.barTarget = (GameScreen.textRenderer.measure(this.menuItems[this.screenId][this.cursor]) >> 4) + 2;
            if(this.barTarget < 3) {
               this.barTarget = 3;
            }
         } catch (Exception e) {
            this.barTarget = 3;
         }

         // The bar only grows: by 2 per frame, never past its target, and never past 10 segments.
         if(this.barWidth < this.barTarget) {
            this.barWidth += 2;
            if(this.barWidth > this.barTarget) {
               this.barWidth = this.barTarget;
            }

            if(this.barWidth > 10) {
               this.barWidth = 10;
            }
         }

         g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
         if(this.iconId != -1) {
            GameScreen.drawIcon(g, this.iconId, (GameScreen.screenWidth >> 1) + this.slideOffset, 2, 17, 0);
         }

         for(this.rowIndex = 0; this.rowIndex < this.menuItems[this.screenId].length; ++this.rowIndex) {
            int segment;
            if(this.cursor == this.rowIndex) {
               // Frame 0 is the left cap, frame 2 the right cap and frame 1 the middle. Segments
               // sit one sprite width apart, starting 12 pixels left of the text. A one-segment
               // bar shows only the left cap.
               for(segment = 0; segment < this.barWidth; ++segment) {
                  if(segment == 0) {
                     cursorSprite.setFrame(0);
                  } else if(segment == this.barWidth - 1) {
                     cursorSprite.setFrame(2);
                  } else {
                     cursorSprite.setFrame(1);
                  }

                  cursorSprite.setPosition(this.textX - 12 + segment * cursorSprite.getWidth(), this.textY);
                  cursorSprite.paint(g);
               }
            }

            GameScreen.drawIcon(g, this.menuItems[this.screenId][this.rowIndex], this.textX, this.textY, 20, 0);
            // Rows 32 and 34 get a padlock at the right edge while their unlock is missing, using
            // the padlock sprite from the renderer passed in.
            if(this.menuItems[this.screenId][this.rowIndex] == 32 && !GameProgress.isUnlocked(0)) {
               renderer.objectSprites[GameScreen.padlockId].setFrame(0);
               renderer.objectSprites[GameScreen.padlockId].setPosition(GameScreen.screenWidth - 32 + this.slideOffset, this.textY + 2);
               renderer.objectSprites[GameScreen.padlockId].paint(g);
            } else if(this.menuItems[this.screenId][this.rowIndex] == 34 && !GameProgress.isUnlocked(1)) {
               renderer.objectSprites[GameScreen.padlockId].setFrame(0);
               renderer.objectSprites[GameScreen.padlockId].setPosition(GameScreen.screenWidth - 32 + this.slideOffset, this.textY + 2);
               renderer.objectSprites[GameScreen.padlockId].paint(g);
            }

            // Rows 35 and 37 get a 24 x 16 state box at the right edge. Its fill shows
            // musicPlaying or musicOn.
            if(this.menuItems[this.screenId][this.rowIndex] == 35) {
               if(musicPlaying) {
                  g.setColor(0x00FF00);
               } else {
                  g.setColor(16711680);
               }

               g.fillRect(GameScreen.screenWidth - 28 + this.slideOffset, this.textY - 2, 24, 16);
               g.setColor(0);
               g.drawRect(GameScreen.screenWidth - 28 + this.slideOffset, this.textY - 2, 24, 16);
            } else if(this.menuItems[this.screenId][this.rowIndex] == 37) {
               if(musicOn) {
                  g.setColor(0x00FF00);
               } else {
                  g.setColor(16711680);
               }

               g.fillRect(GameScreen.screenWidth - 28 + this.slideOffset, this.textY - 2, 24, 16);
               g.setColor(0);
               g.drawRect(GameScreen.screenWidth - 28 + this.slideOffset, this.textY - 2, 24, 16);
            }

            this.textY += this.rowHeight;
         }

      }
   }

   /**
    * Adds to fillLevel, capped at 30. Adding 50 to 0 gives 30, which paintBackground then counts
    * down over 30 calls.
    */
   public final void addFillLevel(int amount) {
      this.fillLevel += amount;
      if(this.fillLevel > 30) {
         this.fillLevel = 30;
      }

   }

   /**
    * Starts a wipe that closes in from no border. stepWipeIn then widens it to half the screen
    * width.
    */
   public final void startWipe() {
      this.wipeWidth = 0;
      this.wipeSpeed = 0;
      this.wipeIn = true;
      this.wipeDone = false;
   }

   /**
    * Starts a wipe that opens out from a full border: at half the screen width the left and right
    * bands cover the whole screen. stepWipeOut then shrinks it.
    */
   public final void resetWipe() {
      this.wipeWidth = GameScreen.screenWidth >> 1;
      this.wipeSpeed = 0;
      this.wipeIn = false;
      this.wipeDone = false;
   }

   /**
    * Widens the border with growing speed. Starting from 0 the widths run 0, 2, 6, 12, 20, 30, and
    * so on. Once half the width is reached, the border is clamped there, wipeIn clears, speed
    * resets to 0 and true is returned, so stepWipeOut can follow at once.
    */
   public final boolean stepWipeIn() {
      this.wipeWidth += this.wipeSpeed;
      this.wipeSpeed += 2;
      if(this.wipeWidth >= GameScreen.screenWidth >> 1) {
         this.wipeIn = false;
         this.wipeSpeed = 0;
         this.wipeWidth = GameScreen.screenWidth >> 1;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Shrinks the border with growing speed, starting from whatever speed is left. It returns true
    * and sets wipeDone once the width reaches 0 or below.
    */
   public final boolean stepWipeOut() {
      this.wipeWidth -= this.wipeSpeed;
      this.wipeSpeed += 2;
      if(this.wipeWidth <= 0) {
         this.wipeDone = true;
         return true;
      } else {
         return false;
      }
   }

   public final void paintOverlay(Graphics g, boolean withBackground) {
      this.paintWipe(g, withBackground, true);
   }

   /**
    * Draws the four border bands, each wipeWidth thick, over an optional background, then the
    * title if asked for. The clip is reset first, because paintSlotGrid and the sprite code may
    * leave another one set.
    */
   public final void paintWipe(Graphics g, boolean withBackground, boolean withTitle) {
      g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      if(withBackground) {
         this.paintBackground(g, false);
      }

      g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      g.setColor(0);
      g.fillRect(0, 0, GameScreen.screenWidth, this.wipeWidth);
      g.fillRect(0, GameScreen.screenHeight - this.wipeWidth, GameScreen.screenWidth, this.wipeWidth);
      g.fillRect(0, 0, this.wipeWidth, GameScreen.screenHeight);
      g.fillRect(GameScreen.screenWidth - this.wipeWidth, 0, this.wipeWidth, GameScreen.screenHeight);
      if(withTitle) {
         this.paintTitle(g, 0, 0);
      }

   }

   /**
    * Fills the whole screen with the background colour. Each call with fillLevel above 0 lowers
    * fillLevel by one.
    */
   public final void paintBackground(Graphics g, boolean withTitle) {
      g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      g.setColor(13353629);
      g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      g.setColor(13287835);
      if(this.fillLevel > 0) {
         GameScreen.randomBelow(this.fillLevel);
         GameScreen.randomBelow(this.fillLevel);
         --this.fillLevel;
      }

      if(withTitle) {
         this.paintTitle(g, 0, 0);
      }

   }

   /**
    * Draws title image 124, centred at a quarter of the screen height. It follows the slide offset
    * unless GameScreen.fixedLayout is set.
    */
   public final void paintTitle(Graphics g, int x, int y) {
      g.setColor(0);
      if(GameScreen.fixedLayout) {
         GameScreen.textRenderer.paintImage(g, 124, GameScreen.screenWidth >> 1, GameScreen.screenHeight >> 2, 17);
      } else {
         GameScreen.textRenderer.paintImage(g, 124, (GameScreen.screenWidth >> 1) + this.slideOffset, GameScreen.screenHeight >> 2, 17);
      }

   }

   /**
    * scrollX moves at a quarter of the slide rate and wraps at half the screen width; scrollY
    * wraps at the full width. Java's % keeps the sign, so both stay strictly within plus or minus
    * their span.
    */
   private void scrollBy(int delta) {
      this.scrollX += delta >> 2;
      this.scrollX %= GameScreen.screenWidth >> 1;
      this.scrollY += delta;
      this.scrollY %= GameScreen.screenWidth;
   }

   /**
    * Grid of 8 columns by 4 rows, with 12 x 14 cells whose top left corner is 48 pixels left of
    * and 28 above the given centre. Cells are filled from text table 113, and slotCount is
    * refreshed from it before drawing.
    */
   private void paintSlotGrid(Graphics g, int gridCenterX, int gridCenterY, int selected) {
      int left = gridCenterX - 48;
      int top = gridCenterY - 28;
      Gfx.setGraphics(g);
      SlotTable table = Gfx.getText(113, null);
      this.slotCount = table.count;
      GameScreen.drawBox(g, left - 2, top - 2, 103, 63);
      g.setColor(10027008);
      g.setClip(left - 2, top - 2, 103, 63);
      g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      g.drawRect(left + 84, top + 42, 12, 14);
      g.setColor(204);
      g.fillRect(left + 84 + 1, top + 42 + 1, 11, 13);
      g.setColor(10569028);
      // Highlight cell: selected 31 gives column 31 % 8 = 7 and row 31 / 8 = 3, which is left +
      // 84, top + 42, the delete key.
      g.fillRect(left + 12 * (selected % 8), top + 14 * (selected / 8), 13, 15);
      g.setColor(9839140);
      g.drawRect(left + 12 * (selected % 8), top + 14 * (selected / 8), 13, 15);
      g.setColor(16777215);
      // back-arrow on the delete key
      g.drawLine(left + 84 + 2, top + 42 + 7, left + 7 + 2 + 84, top + 42 + 7);
      g.drawLine(left + 84 + 2, top + 42 + 7, left + 84 + 2 + 2, top + 42 + 7 - 3);
      g.drawLine(left + 84 + 2, top + 42 + 7, left + 84 + 2 + 2, top + 42 + 7 + 3);

      for(int row = 0; row < 4; ++row) {
         for(int col = 0; col < 8; ++col) {
            // Cells at or above slotCount stay empty. Cell 26 is drawn as a plain bar instead of a
            // glyph.
            if(row * 8 + col < this.slotCount) {
               if(row * 8 + col == 26) {
                  g.setColor(16777215);
                  g.fillRect(left + col * 12 + 2, top + row * 14 + 14 - 5, 9, 3);
                  g.setColor(0);
                  g.drawRect(left + col * 12 + 2, top + row * 14 + 14 - 5, 9, 3);
               } else {
                  Gfx.drawSlot(table, row * 8 + col, 1, left + col * 12 + 6, top + row * 14 - 1, 17);
               }
            }
         }
      }

      // The row of five entered slots sits 70 pixels below the grid top, one slot every 12 pixels.
      top += 70;
      g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      GameScreen.drawBox(g, gridCenterX - 30, top + 1, 61, 15);
      g.setColor(16777215);

      for(int slot = 0; slot < 5; ++slot) {
         Gfx.drawSlot(table, slotIds[slot], 1, 6 + gridCenterX - 30 + slot * 12, top, 17);
      }

   }

   /**
    * Screen 2 body: header image 49 above the slot grid, all shifted by the slide offset.
    */
   public final void paintSlots(Graphics g) {
      this.paintBackground(g, false);
      GameScreen.textRenderer.paintImage(g, 49, (GameScreen.screenWidth >> 1) + this.slideOffset, 10, 17);
      this.paintSlotGrid(g, (GameScreen.screenWidth >> 1) + this.slideOffset, this.gridY, this.slotCursor);
   }

   /**
    * Empties all five entries and puts the grid cursor back on cell 0. Screen 0 calls it before
    * opening screen 2.
    */
   public final void resetSlots() {
      this.slotsFilled = 0;
      this.slotCursor = 0;

      for(int i = 0; i < 5; ++i) {
         slotIds[i] = 26;
      }

   }

   /**
    * Moves the grid cursor from the raw direction flags: left and right move one cell, up and down
    * move 8, a whole row. Confirm appends the picked id or, on cell 31, deletes the last one, and
    * cancel also deletes. All four direction flags are cleared at the end, so each press moves the
    * cursor once.
    */
   public final void editSlots() {
      if(GameScreen.rightPressed) {
         ++this.slotCursor;
      }

      if(GameScreen.leftPressed) {
         --this.slotCursor;
      }

      if(GameScreen.prevPressed) {
         this.slotCursor -= 8;
      }

      if(GameScreen.nextPressed) {
         this.slotCursor += 8;
      }

      // Cells from slotCount up to 30 are empty. Moving right or up into that gap jumps to the
      // delete key 31; other moves snap back to the last usable cell. With slotCount 27, right
      // from 26 lands on 31.
      if(this.slotCursor >= this.slotCount && this.slotCursor < 31) {
         if(GameScreen.rightPressed | GameScreen.prevPressed) {
            this.slotCursor = 31;
         } else {
            this.slotCursor = (byte)(this.slotCount - 1);
         }
      }

      if(GameScreen.confirmPressed) {
         if(this.slotCursor == 31) {
            if(this.slotsFilled > 0) {
               --this.slotsFilled;
               slotIds[this.slotsFilled] = 26;
            }
         } else if(this.slotsFilled < 5) {
            // Once five ids are entered, further picks are ignored until one is deleted.
            slotIds[this.slotsFilled] = this.slotCursor;
            ++this.slotsFilled;
         }

         GameScreen.confirmPressed = false;
         // packs the five entered slot ids into one negative code
         GameScreen.nameCode = -(1073741824 + (slotIds[0] << 24) + (slotIds[1] << 18) + (slotIds[2] << 12) + (slotIds[3] << 6) + slotIds[4]);
      } else if(GameScreen.cancelPressed) {
         GameScreen.cancelPressed = false;
         if(this.slotsFilled > 0) {
            --this.slotsFilled;
            slotIds[this.slotsFilled] = 26;
         }
      }

      GameScreen.rightPressed = false;
      GameScreen.leftPressed = false;
      GameScreen.prevPressed = false;
      GameScreen.nextPressed = false;
      // Wraps the cursor after the gap check. 31 + 1 = 32 becomes 0, and 0 - 8 = -8 becomes 24.
      if(this.slotCursor >= 32) {
         this.slotCursor -= 32;
      }

      if(this.slotCursor < 0) {
         this.slotCursor += 32;
      }

   }

   /**
    * Called repeatedly during start-up, one step per call. It returns true once loading and
    * language choice are done.
    */
   public final boolean runLoader() {
      switch(this.loadState) {
         case 0:
            this.loadAssets();
            GameScreen.textRenderer.load();
            // A negative result from validLanguage becomes an index through -1 - result (-3 becomes 2),
            // and the player is asked to choose. A non-negative result is used at once.
            selectedIndex = GameScreen.textRenderer.validLanguage(GameScreen.loadLanguage());
            if(selectedIndex < 0) {
               selectedIndex = -1 - selectedIndex;
               this.loadState = 1;
            } else {
               GameScreen.textRenderer.setLanguage((byte)selectedIndex);
               this.loadState = 3;
            }

            // In fallback mode the store row 24 is dropped from the main menu.
            if(ProductStore.useFallback) {
               this.menuItems[0] = new int[]{122, 23, 25, 115, 26};
            }
            break;
         case 1:
            // Same wrapping picker as screen 55. The choice is only applied in the next step,
            // state 2.
            if(GameScreen.prevPressed) {
               GameScreen.prevPressed = false;
               --selectedIndex;
               if(selectedIndex < 0) {
                  selectedIndex = CardView.cardCount - 1;
               }
            } else if(GameScreen.nextPressed) {
               GameScreen.nextPressed = false;
               ++selectedIndex;
               if(selectedIndex >= CardView.cardCount) {
                  selectedIndex = 0;
               }
            } else if(GameScreen.consumeLeft() || GameScreen.confirmPressed) {
               GameScreen.confirmPressed = false;
               this.loadState = 2;
            }
            break;
         case 2:
            GameScreen.textRenderer.setLanguage((byte)selectedIndex);
            this.loadState = 3;
            break;
         // The loader stays in state 3, so later calls return true at once and clear musicPlaying
         // each time.
         case 3:
            musicPlaying = false;
            return true;
      }

      return false;
   }

   /**
    * Draws nothing until loadAssets has run. After that it draws the background, plus the language
    * list while step 1 is waiting for a choice.
    */
   public final void paintIfLoaded(Graphics g) {
      if(this.assetsLoaded) {
         this.paintBackground(g, false);
         switch(this.loadState) {
            case 0:
               return;
            case 1:
               GameScreen.textRenderer.paintList(g, selectedIndex, 0);
            case 2:
            default:
         }
      }
   }
}
