/*
 * Loads game resources in two staged sequences so the caller can redraw between calls: loadAssets
 * performs one action per phase number, mostly filling renderer image slots and ids in GameScreen,
 * while advance rebuilds one level, given as a column and row, over about twenty steps. Slot
 * numbers come from the static counter resourceIndex, so phases must run once each and in rising
 * order for the ids to land where later code expects them. advance compares the requested level
 * with the last completed one in prevX and prevY, and reloads per-column images only when the
 * column changes.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Loads game data in small steps so the caller can draw between them. loadAssets runs once per
 * phase from 0 up to 100, and advance runs repeatedly after setLoadingMode until it returns true.
 * Phases and steps without a case do nothing.
 */
public final class LevelLoader {
   /**
    * Set to 100 only when loadAssets receives a phase of 100 or more; nothing here resets it.
    */
   public static int loadPhase = 0;
   public static boolean needsReload;
   /**
    * Position in the advance sequence; setLoadingMode sets it to 0 and advance finishes once it
    * passes 20.
    */
   public static int step;
   /**
    * Next free object slot in the renderer. It starts at 0, is moved to 24 at phase 24 so it steps
    * past the fixed slots 8 to 21 filled in phases 15 to 23, and grows by one for each slot taken
    * or skipped.
    */
   private static int resourceIndex;
   /**
    * Column and row of the last level whose advance sequence finished; -1 matches no level, so the
    * first run always loads the per-column images.
    */
   private static int prevX = -1;
   private static int prevY = -1;
   private static int[][] tileIds;
   private static int levelX;
   private static int levelY;
   /**
    * Phase being run by loadAssets; TileMapRenderer.loadObjectOffset appends it to errorLog when
    * an image cannot be created.
    */
   public static int loadCase;
   /**
    * Comma-separated failing phases; failures at phases 15 and 40 leave ",15,40".
    */
   public static String errorLog = "";


   /**
    * Must precede the advance calls so they start at step 0 with the new coordinates; it always
    * returns false.
    */
   public final boolean setLoadingMode(int x, int y) {
      needsReload = true;
      step = 0;
      levelX = x;
      levelY = y;
      return false;
   }

   /**
    * Handles the current step, then increments it; only steps 2, 5, 8, 12, 15 and 18 act, the
    * others only pace the sequence. Normally the 21st call moves step from 20 to 21 and returns
    * true. When step 5 jumps to 21, that sixth call already returns true.
    */
   public final boolean advance() {
      if(step == 2) {
         // The name comes from column and row, so level (1, 2) reads "/1_2.map" into the
         // renderer's tileMap.
         GameScreen.spriteBank.loadMap("/" + levelX + "_" + levelY + ".map");
      } else {
         if(step == 5) {
            try {
               // Reads the level's ".dat" resource as big-endian ints, row by row, into
               // GameScreen.hitRects. A missing or short file throws, the exception is swallowed,
               // and entries not yet read keep their previous values.
               DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/" + levelX + "_" + levelY + ".dat"));

               for(int i = 0; i < GameScreen.hitRects.length; ++i) {
                  for(int j = 0; j < GameScreen.hitRects[0].length; ++j) {
                     GameScreen.hitRects[i][j] = stream.readInt();
                  }
               }

               stream.close();
            } catch (Exception e) {
               ;
            }

            // revisiting certain levels skips the remaining load steps
            if(levelX == prevX && levelX == 0 && prevY > 1 && levelY != 0) {
               step = 21;
            }

            if(levelX == prevX && levelX == 1 && prevY == 1 && levelY == 1) {
               step = 21;
            }
         } else if(step == 8 && prevX != levelX) {
            if(levelX == 0) {
               this.loadTile(0, 0, 0);
            } else if(levelX == 1) {
               this.loadTile(0, 1, 0);
            } else if(levelX == 2) {
               this.loadTile(0, 2, 0);
            }
         }

         if(prevX != levelX) {
            switch(step) {
            case 12:
               // Emptying these slots is needed because loadObjectOffset skips any slot that still
               // holds an image; without it steps 15 and 18 would keep the previous column's
               // pictures. The gc call lets the old images be reclaimed first.
               GameScreen.spriteBank.objectImages[GameScreen.targetImageId] = null;
               GameScreen.spriteBank.objectImages[GameScreen.trashcanImageId] = null;
               System.gc();
               break;
            case 15:
               // Columns other than 0, 1 and 2 load nothing here, so the slot stays empty after
               // step 12.
               switch(levelX) {
               case 0:
                  GameScreen.spriteBank.loadObject(GameScreen.trashcanImageId, "fifastreet_trashcan.png", 32, 32);
                  break;
               case 1:
                  GameScreen.spriteBank.loadObject(GameScreen.trashcanImageId, "fifastreet_trashcan_2.png", 16, 29);
                  break;
               case 2:
                  GameScreen.spriteBank.loadObject(GameScreen.trashcanImageId, "fifastreet_trashcan_3.png", 24, 34);
               }
               break;
            case 18:
               switch(levelX) {
               case 0:
                  GameScreen.spriteBank.loadObject(GameScreen.targetImageId, "tca_target_1.png", 33, 39);
                  break;
               case 1:
                  GameScreen.spriteBank.loadObject(GameScreen.targetImageId, "tca_target_1.png", 33, 39);
                  break;
               case 2:
                  GameScreen.spriteBank.loadObject(GameScreen.targetImageId, "tca_target_1c.png", 30, 51);
               }
            }
         }
      }

      ++step;
      if(step > 20) {
         // The level is recorded only when the sequence completes, so an unfinished sequence is
         // later compared with the level loaded before it.
         prevX = levelX;
         prevY = levelY;
         return true;
      } else {
         return false;
      }
   }

   /**
    * The slot is cleared first because loadSprite does nothing for an occupied slot, and the gc
    * call frees the old sheet before the new one is created. For set 2, index 0 the resource is
    * "/2_0.png". Any exception is swallowed.
    */
   private void loadTile(int slot, int set, int index) {
      try {
         GameScreen.spriteBank.layerSprites[slot] = null;
         GameScreen.spriteBank.layerImages[slot] = null;
         System.gc();
         GameScreen.spriteBank.loadSprite(slot, "" + set + "_" + index + ".png");
         tileIds[set][slot] = index;
      } catch (Exception e) {
         ;
      }
   }

   /**
    * Runs the one action for a phase, storing the phase in loadCase first so a failing object load
    * is logged under it. An exception from an action appends the phase to errorLog and loading
    * continues. Returns true only for a phase of 100 or more.
    */
   public final boolean loadAssets(Graphics g, TileMapRenderer renderer, int phase) {
      loadCase = phase;

      try {
         switch(phase) {
         case 0:
            System.gc();
            break;
         case 3:
            GameScreen.digits = new Sprite(Image.createImage("/numbers.png"), 7, 10);
            break;
         case 4:
            // With the phases run from 0 the counter is still 0, so the padlock takes slot 0 and
            // the counter becomes 1.
            GameScreen.padlockId = renderer.loadObject(resourceIndex++, "padlock.png", 13, 16);
            break;
         case 5:
            GameScreen.barTile = new Sprite(Image.createImage("/fs3_tileableraggedbar.png"), 8, 6);
            GameScreen.barTile.defineReferencePixel(4, 3);
            break;
         case 6:
            GameScreen.splashFont = new Sprite(Image.createImage("/fs3_scorefont_X13Y17.png"), 13, 17);
            break;
         case 8:
            GameScreen.startMusic();
            break;
         case 10:
            GameScreen.trophySprite = new Sprite(Image.createImage("/trophies.png"), 22, 16);
            break;
         case 11:
            // These ids are the fixed slots filled at phases 15, 16 and 19.
            GameScreen.kickUpId = 8;
            GameScreen.kickUpRightId = 9;
            GameScreen.kickUpLeftId = 15;
            break;
         case 15:
            renderer.loadObjectOffset(8, "fs3_plspr03_kickup_X33Y65.png", 33, 65, 20, 56);
            break;
         case 16:
            renderer.loadObjectOffset(9, "fs3_plspr03_kickupright_X37Y65.png", 37, 65, 13, 57);
            break;
         case 18:
            renderer.loadObjectOffset(12, "fs3_plspr03_kickdown_X33Y67.png", 33, 67, 16, 50);
            break;
         case 19:
            renderer.loadObjectOffset(15, "fs3_plspr03_kickupleft_X40Y60.png", 40, 60, 26, 51);
            break;
         case 21:
            GameScreen.playerShadowId = 19;
            renderer.loadObjectOffset(GameScreen.playerShadowId, "playershadow.png", 28, 9, 14, 5);
            break;
         case 22:
            GameScreen.ballId = 20;
            renderer.loadObject(GameScreen.ballId, "ball.png", 6, 7);
            break;
         case 23:
            GameScreen.ballShadowId = 21;
            renderer.loadObject(GameScreen.ballShadowId, "ballshadow.png", 7, 3);
            break;
         case 24:
            resourceIndex = 24;
            break;
         case 25:
            GameScreen.freestyleScene.loadTrack(0);
            break;
         case 26:
            GameScreen.reticuleCorner = new Sprite(Image.createImage("/reticule.png"), 6, 6);
            break;
         case 28:
            GameScreen.isoReticuleId = renderer.loadObject(resourceIndex++, "isoreticule.png", 9, 5);
            GameScreen.isoReticuleRingId = renderer.loadObject(resourceIndex++, "fs3_isoreticules_X32Y17.png", 32, 17);
            break;
         case 29:
            // Records the slot the counter points at next; phase 30 then moves past it without
            // loading, as phases 36 and 37 do for two more slots.
            FreestyleScene.noteOffset = resourceIndex;
            break;
         case 30:
            ++resourceIndex;
            break;
         case 31:
            renderer.loadObjectOffset(resourceIndex++, "fs3_player_3Stylefoot_X33Y55.png", 33, 55, 16, 47);
            break;
         case 32:
            renderer.loadObjectOffset(resourceIndex++, "fs3_player_3Styleknee_X35Y57.png", 35, 57, 17, 49);
            break;
         case 33:
            renderer.loadObjectOffset(resourceIndex++, "fs3_player_3Stylechest_X37Y57.png", 37, 57, 19, 49);
            break;
         case 34:
            renderer.loadObjectOffset(resourceIndex++, "fs3_player_3Stylehead_X28Y59.png", 28, 59, 14, 51);
            break;
         case 36:
            ++resourceIndex;
            break;
         case 37:
            ++resourceIndex;
            break;
         case 38:
            renderer.loadObjectOffset(resourceIndex++, "fs3_player_3Styleneck_X35Y52.png", 35, 52, 18, 44);
            break;
         case 39:
            // reserve slots for the per-level trashcan and target images
            GameScreen.trashcanImageId = resourceIndex++;
            GameScreen.targetImageId = resourceIndex++;
            // Run once in order from phase 0, these lines give the trashcan id 34, the target id
            // 35 and the tyre slot 36; advance later fills the first two.
            GameScreen.pendulumTyreId = renderer.loadObject(resourceIndex++, "fs3_pendulumtyre.png", 32, 31);
            break;
         case 40:
            GameScreen.barrierId = renderer.loadObject(resourceIndex++, "barrier_32px.png", 32, 32);
            GameScreen.potholeId = renderer.loadObject(resourceIndex++, "pothole.png", 16, 11);
            GameScreen.rampId = renderer.loadObject(resourceIndex++, "ramp.png", 32, 18);
            GameScreen.bowlingBarrierId = renderer.loadObject(resourceIndex++, "fs3_bowlingbarrier.png", 26, 20);
            break;
         case 42:
            GameScreen.arrowSprite = new Sprite(Image.createImage("/fs3_arrowXY12.png"), 16, 16);
            GameScreen.arrowSprite.defineReferencePixel(8, 8);
            GameScreen.arrowId = GameScreen.arrowBaseId;
            break;
         case 43:
            GameScreen.arrowShadowId = GameScreen.arrowShadowBaseId;
            break;
         case 44:
            GameScreen.bollardId = renderer.loadObject(resourceIndex++, "FS3_bollardX08Y32.png", 8, 32);
            break;
         case 47:
            GameScreen.sidestepId = renderer.loadObject(resourceIndex++, "fs3_plspr03_sidestep_X25Y54.png", 25, 54);
            break;
         case 48:
            GameScreen.wallKickId = renderer.loadObject(resourceIndex++, "fs3_plspr03_Wallkick_X29Y58.png", 29, 58);
            break;
         case 58:
            GameScreen.wallTargetZoneId = renderer.loadObject(resourceIndex++, "FS3_Walltargetzones_XY24.png", 24, 24);
            // Both target-zone ids refer to one slot and so share its image.
            GameScreen.wallTargetZoneA = GameScreen.wallTargetZoneId;
            GameScreen.wallTargetZoneB = GameScreen.wallTargetZoneId;
            break;
         case 66:
            GameScreen.wallInterceptReticuleId = renderer.loadObject(resourceIndex++, "FS3_WallinterceptreticuleXY16.png", 16, 16);
            break;
         case 68:
            GameScreen.blurryBallId = renderer.loadObject(resourceIndex++, "blurryball.png", 6, 7);
            break;
         case 76:
            GameScreen.coneId = renderer.loadObject(resourceIndex++, "FS3_cones_0.png", 16, 32);
            break;
         case 80:
            GameScreen.plus5Id = renderer.loadObject(resourceIndex++, "fs3_plus5secs.png", 24, 14);
            break;
         case 90:
            GameScreen.winId = renderer.loadObjectOffset(resourceIndex++, "fs3_player_winX21Y68.png", 21, 68, 11, 66);
            break;
         case 91:
            GameScreen.loseId = renderer.loadObjectOffset(resourceIndex++, "fs3_player_lose_X24Y58.png", 24, 58, 10, 53);
            break;
         case 92:
            GameScreen.freestyleArrow = new Sprite(Image.createImage("/fs3_freestylearrow2.png"), 32, 32);
            GameScreen.freestyleArrow.defineReferencePixel(16, 16);
            break;
         case 94:
            System.gc();
            break;
         case 96:
            System.gc();
            GameScreen.loadGame();
            break;
         case 99:
            GameScreen.flagA = false;
            GameScreen.flagB = false;
            GameScreen.flagC = false;
         }
      } catch (Exception e) {
         errorLog = errorLog + "," + phase;
      }

      if(phase >= 100) {
         loadPhase = 100;
         return true;
      } else {
         return false;
      }
   }
}
