/*
 * Holds a five-layer 64 by 64 tile map, the tile sheets and object images it draws from, and
 * per-layer lists of objects, and paints them each frame into a 176 by 208 clip area. A frame adds
 * objects with the addObject methods, then calls rebuild, which draws each layer's tiles,
 * spriteBank's paint for that layer and the layer's objects sorted by y, and then empties every
 * object list. Image slots keep their content until cleared, and loadMap fills the static tileMap.
 * Segment intersection helpers share the class, and most public int fields are scratch values left
 * by the last call.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TileMapRenderer {
   public static int tileWidth = 32;
   public static int tileHeight = 32;
   public static int defaultTileSize = 32;
   /**
    * Up to 16 tile sheets, picked by the high nibble of a tile value.
    */
   public Sprite[] layerSprites = new Sprite[16];
   public Image[] layerImages = new Image[16];
   /**
    * Object image slots 0 to 159; objectOffsets keeps each slot's reference point and is static,
    * so all instances share it.
    */
   public Sprite[] objectSprites = new Sprite[160];
   public Image[] objectImages = new Image[160];
   public static int[][] objectOffsets = new int[160][2];
   /**
    * Per layer, up to 160 records of 13 ints: 0 slot, 1 frame, 2 x, 3 y, 4 painted only while 0, 6
    * drawn flag, 7 and 8 reference offset, 9 elevation, 10 sprite transform.
    */
   public int[][][] objectRecords = new int[5][160][13];
   /**
    * Stored for map byte 255; -1 has all bits set, so its high nibble is 15 and drawTiles skips
    * it.
    */
   public static int emptyTile = -1;
   public static int mapCols = 64;
   public static int mapRows = 64;
   /**
    * Indexed [layer][column][row] by drawTiles; a value's high nibble picks a tile sheet and its
    * low nibble a frame.
    */
   public static int[][][] tileMap = new int[5][mapCols][mapRows];
   public int cameraX = 0;
   public int cameraY = 0;
   public int viewCols;
   public int viewRows;
   public ParticleSystem spriteBank;
   public static Graphics graphics;
   private int loadAttempts;
   private int tileLoadAttempts;
   public int collisionMargin;
   public int resultX;
   public int resultY;
   public int distSqA;
   public int distSqB;
   public int insetAX;
   public int insetAY;
   public int insetBX;
   public int insetBY;
   public int hitAX;
   public int hitBX;
   public int hitAY;
   public int hitBY;
   public boolean hitA;
   public boolean hitB;
   /**
    * Fixed-point values with 32 fraction bits, where unitFixed is 1.0.
    */
   public long paramT;
   public long paramU;
   public long numerA;
   public long numerB;
   public long denom;
   public long unitFixed;
   public int intersectX;
   public int intersectY;
   /**
    * Index of the last record per layer, so a layer holds count + 1 records and -1 means empty.
    */
   private int[] objectCounts;
   public int zLayer;
   public int halfOffset;
   public int probe;
   public int layer;
   public int drawIndex;
   public int scanIndex;
   public int searchIndex;
   public int screenX;
   public int screenY;
   public int spriteOffsetX;
   public int spriteOffsetY;
   public int minIndex;
   public int minDepth;
   public int depth;
   /**
    * When true, drawSorted clips object painting to clipX, clipY, clipW and clipH instead of the
    * whole area.
    */
   public static boolean clipEnabled = false;
   public int clipX;
   public int clipY;
   public int clipW;
   public int clipH;
   /**
    * A hidden layer skips only its tiles; spriteBank and its objects still paint.
    */
   public boolean[] layerHidden;
   public int col;
   public int row;
   public int pixelX;
   public int pixelY;
   public int tileValue;
   public int tileSprite;
   public int startCol;
   public int startRow;
   public int offsetX;
   public int offsetY;
   public int layerIndex;
   public int tileByte;
   public int mapLayer;
   public int mapRow;
   public int mapCol;


   /**
    * A margin of 8 makes computeCollisionPoint stop after the first intersection test; unitFixed
    * is 1 shifted left by 32.
    */
   public TileMapRenderer() {
      this.viewCols = 64;
      this.viewRows = 64;
      this.spriteBank = new ParticleSystem();
      this.collisionMargin = 8;
      this.unitFixed = 4294967296L;
      this.objectCounts = new int[5];
      this.layerHidden = new boolean[5];
   }

   public final void setGraphics(Graphics g) {
      graphics = g;
   }

   /**
    * 88 and 104 are half of 176 and 208, so the point lands at the centre of the clip area; (200,
    * 300) puts the camera at (112, 196).
    */
   public final void centerCamera(int x, int y) {
      this.cameraX = x - 88;
      this.cameraY = y - 104;
   }

   /**
    * Loads only into an empty slot, cutting the image into tileWidth by tileHeight frames. The
    * loop retries up to five times while the slot stays null, collecting garbage and waiting 100
    * ms before each retry; an exception ends the loop at once and its stack trace is printed.
    */
   public final void loadSprite(int slot, String name) {
      try {
         this.loadAttempts = 0;

         while(this.loadAttempts < 5 && this.layerImages[slot] == null) {
            if(this.loadAttempts > 0) {
               System.gc();

               try {
                  Thread.sleep(100L);
               } catch (Exception ignored) {
                  ;
               }
            }

            this.layerImages[slot] = Image.createImage("/" + name);
            this.layerSprites[slot] = new Sprite(this.layerImages[slot], tileWidth, tileHeight);
            ++this.loadAttempts;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   // 250 marks an object without a reference offset
   public final int loadObject(int slot, String name, int frameWidth, int frameHeight) {
      return this.loadObjectOffset(slot, name, frameWidth, frameHeight, 250, 250);
   }

   /**
    * Same retry scheme for object slots, but a failed creation appends LevelLoader.loadCase to
    * errorLog and returns -1. An occupied slot is not reloaded, yet its reference point is
    * overwritten and the slot returned, so callers needing a new image clear the slot first. Slots
    * of 160 or more return -1 with nothing stored.
    */
   public final int loadObjectOffset(int slot, String name, int frameWidth, int frameHeight, int refX, int refY) {
      this.tileLoadAttempts = 0;
      if(slot < 160) {
         while(this.tileLoadAttempts < 5 && this.objectImages[slot] == null) {
            if(this.tileLoadAttempts > 0) {
               System.gc();

               try {
                  Thread.sleep(100L);
               } catch (Exception ignored) {
                  ;
               }
            }

            try {
               this.objectImages[slot] = Image.createImage("/" + name);
               this.objectSprites[slot] = new Sprite(this.objectImages[slot], frameWidth, frameHeight);
            } catch (Exception e) {
               LevelLoader.errorLog = LevelLoader.errorLog + "," + LevelLoader.loadCase;
               e.printStackTrace();
               return -1;
            }

            ++this.tileLoadAttempts;
         }

         objectOffsets[slot][0] = refX;
         objectOffsets[slot][1] = refY;
         return slot;
      } else {
         return -1;
      }
   }

   /**
    * Returns what computeCollisionPoint returns; resultX and resultY change only when
    * collisionMargin is not 8.
    */
   public final boolean resolveCollision(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
      return !this.computeCollisionPoint(x1, y1, x2, y2, x3, y3, x4, y4)?false:true;
   }

   private boolean computeCollisionPoint(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
      if(this.intersectSegments(x1, y1, x2, y2, x3, y3, x4, y4)) {
         if(this.collisionMargin == 8) {
            return true;
         } else {
            // The second segment is moved down by the margin in y before being tested again.
            this.insetAX = x3;
            this.insetAY = y3 + this.collisionMargin;
            this.insetBX = x4;
            this.insetBY = y4 + this.collisionMargin;
            if(this.intersectSegments(x1, y1, x2, y2, this.insetAX, this.insetAY, this.insetBX, this.insetBY)) {
               this.hitA = true;
               this.hitAX = this.intersectX;
               this.hitAY = this.intersectY;
            } else {
               this.hitA = false;
            }

            if(this.intersectSegments(x1, y1, x2, y2, this.insetAX, this.insetAY, this.insetBX, this.insetBY)) {
               this.hitB = true;
               this.hitBX = this.intersectX;
               this.hitBY = this.intersectY;
            } else {
               this.hitB = false;
            }

            // No hit on the moved segment yields the first segment's start point; a single hit
            // yields that hit.
            if(!this.hitA && !this.hitB) {
               this.resultX = x1;
               this.resultY = y1;
               return true;
            } else if(!this.hitA) {
               this.resultX = this.hitBX;
               this.resultY = this.hitBY;
               return true;
            } else if(!this.hitB) {
               this.resultX = this.hitAX;
               this.resultY = this.hitAY;
               return true;
            } else {
               // take the hit closest to the segment start
               this.distSqA = (x1 - this.hitAX) * (x1 - this.hitAX) + (y1 - this.hitAY) * (y1 - this.hitAY);
               this.distSqB = (x1 - this.hitBX) * (x1 - this.hitBX) + (y1 - this.hitBY) * (y1 - this.hitBY);
               // Example: from (0, 0), a hit at (3, 4) gives 25 and one at (6, 8) gives 100, so
               // the first wins; equal distances choose hitB.
               if(this.distSqA < this.distSqB) {
                  this.resultX = this.hitAX;
                  this.resultY = this.hitAY;
                  return true;
               } else {
                  this.resultX = this.hitBX;
                  this.resultY = this.hitBY;
                  return true;
               }
            }
         }
      } else {
         return false;
      }
   }

   // paramT and paramU are 32.32 fixed-point positions along each segment
   public final boolean intersectSegments(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
      // numerA and numerB are cross products that, divided by denom, give the position along the
      // first and second segment.
      this.numerA = (x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3);
      this.numerB = (x2 - x1) * (y1 - y3) - (y2 - y1) * (x1 - x3);
      this.denom = (y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1);

      try {
         // Example: (0, 0)-(10, 0) against (5, -5)-(5, 5) gives numerA 50, numerB 50 and denom
         // 100, so paramT is 2147483648, one half.
         this.paramT = (this.numerA << 32) / this.denom;
         this.paramU = (this.numerB << 32) / this.denom;
      } catch (Exception e) {
         return false;
      }

      // Both positions must lie in [0, 1] inclusive, so segments touching only at an endpoint
      // count as crossing.
      if(this.paramT >= 0L && this.paramT <= this.unitFixed) {
         if(this.paramU >= 0L && this.paramU <= this.unitFixed) {
            // Continuing the example, 2147483648 × 10 shifted right by 32 is 5, so the point is
            // (5, 0).
            this.intersectX = (int)(x1 + (this.paramT * (x2 - x1) >> 32));
            this.intersectY = (int)(y1 + (this.paramT * (y2 - y1) >> 32));
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   public final int addObject(int sprite, int frame, int objectLayer, int x, int y, int refX, int refY) {
      return this.addObjectRecord(sprite, frame, objectLayer, x, y, refX, refY, 0, 0);
   }

   public final int addObjectAuto(int sprite, int frame, int objectLayer, int x, int y) {
      // Slots loaded through loadObject fall back to offset (0, 0); others use their stored
      // reference point.
      return objectOffsets[sprite][0] == 250?this.addObjectRecord(sprite, frame, objectLayer, x, y, 0, 0, 0, 0):this.addObjectRecord(sprite, frame, objectLayer, x, y, objectOffsets[sprite][0], objectOffsets[sprite][1], 0, 0);
   }

   public final int addObjectRotated(int sprite, int frame, int objectLayer, int x, int y, int transform) {
      return objectOffsets[sprite][0] == 250?this.addObjectRecord(sprite, frame, objectLayer, x, y, 0, 0, 0, transform):this.addObjectRecord(sprite, frame, objectLayer, x, y, objectOffsets[sprite][0], objectOffsets[sprite][1], 0, transform);
   }

   public final int addObjectPositioned(int sprite, int frame, int objectLayer, int x, int y, int refX, int refY, int elevation) {
      return this.addObjectRecord(sprite, frame, objectLayer, x, y, refX, refY, elevation, 0);
   }

   /**
    * Queues an object for the next drawSorted pass of objectLayer; elevation lifts the drawn
    * sprite and transform goes to Sprite.setTransform.
    */
   public final int addObjectRecord(int sprite, int frame, int objectLayer, int x, int y, int refX, int refY, int elevation, int transform) {
      this.layer = objectLayer;
      this.probe = 0;

      while(this.probe < 3) {
         switch(this.probe) {
         case 0:
            this.halfOffset = -GameScreen.spriteBank.objectSprites[sprite].getWidth() >> 1;
            break;
         case 1:
            this.halfOffset = 0;
            break;
         case 2:
            this.halfOffset = GameScreen.spriteBank.objectSprites[sprite].getWidth() >> 1;
         }

         this.zLayer = objectLayer + 1;

         while(this.zLayer < 5) {
            try {
               this.tileValue = this.tileMap[this.zLayer][x + this.halfOffset >> 5][y >> 5];
            } catch (Exception e) {
               this.tileValue = 0;
            }

            this.tileSprite = this.tileValue >> 4 & 15;
            this.tileValue &= 15;
            ++this.zLayer;
         }

         ++this.probe;
      }

      if(this.layer == objectLayer) {
         this.zLayer = objectLayer;

         while(this.zLayer < 6) {
            try {
               this.tileValue = this.tileMap[this.zLayer][x >> 5][(y >> 5) - 1];
            } catch (Exception e) {
               this.tileValue = 0;
            }

            this.tileSprite = this.tileValue >> 4 & 15;
            this.tileValue &= 15;
            ++this.zLayer;
         }

         if(this.layer == objectLayer) {
            this.zLayer = objectLayer;

            while(this.zLayer < 6) {
               try {
                  this.tileValue = this.tileMap[this.zLayer][x >> 5][y - refY >> 5];
               } catch (Exception e) {
                  this.tileValue = 0;
               }

               this.tileSprite = this.tileValue >> 4 & 15;
               this.tileValue &= 15;
               ++this.zLayer;
            }
         }
      }

      // Returns the new record's index, or -1 once index 159 is used; after resetObjectCounts the
      // first record goes to index 0.
      if(this.objectCounts[this.layer] < 159) {
         ++this.objectCounts[this.layer];
         this.objectRecords[this.layer][this.objectCounts[this.layer]][0] = sprite;
         this.objectRecords[this.layer][this.objectCounts[this.layer]][1] = frame;
         this.objectRecords[this.layer][this.objectCounts[this.layer]][2] = x;
         this.objectRecords[this.layer][this.objectCounts[this.layer]][3] = y;
         this.objectRecords[this.layer][this.objectCounts[this.layer]][4] = 0;
         this.objectRecords[this.layer][this.objectCounts[this.layer]][6] = 0;
         this.objectRecords[this.layer][this.objectCounts[this.layer]][7] = refX;
         this.objectRecords[this.layer][this.objectCounts[this.layer]][8] = refY;
         this.objectRecords[this.layer][this.objectCounts[this.layer]][9] = elevation;
         this.objectRecords[this.layer][this.objectCounts[this.layer]][10] = transform;
         return this.objectCounts[this.layer];
      } else {
         return -1;
      }
   }

   // paints the layer's objects ordered by y; record field 6 marks an object as drawn
   private void drawSorted(int layerNo, int bottomY) {
      // Each outer pass draws at most one record and rescans the whole list, so n records take n
      // passes.
      this.drawIndex = 0;

      while(this.drawIndex <= this.objectCounts[layerNo]) {
         this.minIndex = 0;
         this.searchIndex = 0;

         while(true) {
            // The search loop leaves minIndex at the last undrawn record, which seeds the scan for
            // the smallest y.
            if(this.searchIndex > this.objectCounts[layerNo]) {
               this.minDepth = this.objectRecords[layerNo][this.minIndex][3];
               this.scanIndex = 0;

               while(this.scanIndex <= this.objectCounts[layerNo]) {
                  if(this.objectRecords[layerNo][this.scanIndex][6] == 0) {
                     this.depth = this.objectRecords[layerNo][this.scanIndex][3];
                     // The strict comparison keeps the seed on ties, so among equal y the latest
                     // record draws first: y values 50, 20, 50 at indices 0, 1, 2 draw as 1, 2, 0.
                     if(this.depth < this.minDepth) {
                        this.minIndex = this.scanIndex;
                        this.minDepth = this.depth;
                     }
                  }

                  ++this.scanIndex;
               }

               if(this.objectRecords[layerNo][this.minIndex][6] == 0 && this.objectRecords[layerNo][this.minIndex][4] == 0) {
                  this.spriteOffsetX = this.objectRecords[layerNo][this.minIndex][7];
                  this.spriteOffsetY = this.objectRecords[layerNo][this.minIndex][8];

                  try {
                     // An invalid frame index is ignored and the sprite keeps its previous frame.
                     this.objectSprites[this.objectRecords[layerNo][this.minIndex][0]].setFrame(this.objectRecords[layerNo][this.minIndex][1]);
                  } catch (Exception e) {
                     ;
                  }

                  // Example: x 100 with camera x 12 and reference x 16 puts the sprite at screen x
                  // 72; elevation raises it in y.
                  this.screenX = this.objectRecords[layerNo][this.minIndex][2] - this.cameraX;
                  this.screenY = this.objectRecords[layerNo][this.minIndex][3] - this.cameraY - this.objectRecords[layerNo][this.minIndex][9];
                  this.objectSprites[this.objectRecords[layerNo][this.minIndex][0]].setTransform(this.objectRecords[layerNo][this.minIndex][10]);
                  this.objectSprites[this.objectRecords[layerNo][this.minIndex][0]].setPosition(this.screenX - this.spriteOffsetX, this.screenY - this.spriteOffsetY);
                  if(clipEnabled) {
                     graphics.setClip(this.clipX, this.clipY, this.clipW, this.clipH);
                  } else {
                     graphics.setClip(0, 0, 176, 208);
                  }

                  this.objectSprites[this.objectRecords[layerNo][this.minIndex][0]].paint(graphics);
                  this.objectRecords[layerNo][this.minIndex][6] = 1;
               }

               ++this.drawIndex;
               break;
            }

            if(this.objectRecords[layerNo][this.searchIndex][6] == 0) {
               this.minIndex = this.searchIndex;
            }

            ++this.searchIndex;
         }
      }

   }

   public final void resetObjectCounts() {
      this.objectCounts[0] = -1;
      this.objectCounts[1] = -1;
      this.objectCounts[2] = -1;
      this.objectCounts[3] = -1;
      this.objectCounts[4] = -1;
   }

   /**
    * Order matters: spriteBank updates, everything is drawn, then object lists are emptied, so
    * objects must be added again before each call.
    */
   public final void rebuild() {
      this.spriteBank.update();
      this.drawTiles(this.cameraX, this.cameraY);
      this.resetObjectCounts();
   }

   /**
    * Draws from layer 0 up; after each layer's tiles come spriteBank's paint and the sorted
    * objects of that layer, so a layer's objects cover its tiles and lie under higher layers'
    * tiles.
    */
   private void drawTiles(int originX, int originY) {
      tileWidth = defaultTileSize;
      tileHeight = defaultTileSize;
      // With 32-pixel tiles this is 208 / 32 + 2 = 8 rows and 176 / 32 + 2 = 7 columns, enough for
      // partial tiles at both edges.
      this.viewRows = 208 / tileHeight + 2;
      this.viewCols = 176 / tileWidth + 2;
      this.startCol = originX / tileWidth;
      this.startRow = originY / tileHeight;
      // Example: originX 70 gives startCol 2 and offsetX 6, so the first column starts at pixel
      // -6.
      this.offsetX = originX - originX / tileWidth * tileWidth;
      this.offsetY = originY - originY / tileHeight * tileHeight;
      graphics.setClip(0, 0, 176, 208);
      this.layerIndex = 0;

      while(this.layerIndex < 5) {
         if(!this.layerHidden[this.layerIndex]) {
            this.pixelY = -this.offsetY;
            this.row = 0;

            while(this.row < this.viewRows) {
               this.pixelX = -this.offsetX;
               this.col = 0;

               while(this.col < this.viewCols) {
                  try {
                     // Reads outside the map throw and become 0, which draws frame 0 of sheet 0.
                     this.tileValue = this.tileMap[this.layerIndex][this.col + this.startCol][this.row + this.startRow];
                  } catch (Exception e) {
                     this.tileValue = 0;
                  }

                  // high nibble selects the tile sheet (15 = none), low nibble the frame
                  this.tileSprite = this.tileValue >> 4 & 15;
                  this.tileValue &= 15;
                  // Example: 35 is sheet 2, frame 3, while emptyTile gives sheet 15 and is
                  // skipped; an empty sheet slot throws and the tile is left out.
                  if(this.tileSprite != 15) {
                     try {
                        this.layerSprites[this.tileSprite].setFrame(this.tileValue);
                        this.layerSprites[this.tileSprite].setPosition(this.pixelX, this.pixelY);
                        this.layerSprites[this.tileSprite].paint(graphics);
                     } catch (Exception e) {
                        ;
                     }
                  }

                  this.pixelX += tileWidth;
                  ++this.col;
               }

               this.pixelY += tileHeight;
               ++this.row;
            }
         }

         this.spriteBank.paint(graphics, this, 64, this.layerIndex);
         this.drawSorted(this.layerIndex, originY + this.row * 32 + 64);
         ++this.layerIndex;
      }

   }

   /**
    * Expects an int header that must match, three skipped ints, then one byte per cell for all
    * layers, 5 × 64 × 64 = 20480 bytes.
    */
   public final void loadMap(String path) {
      try {
         DataInputStream stream;
         // file header magic, followed by three ignored ints
         if((stream = new DataInputStream(this.getClass().getResourceAsStream(path))).readInt() != 322376503) {
            // A wrong header returns with tileMap unchanged.
            return;
         }

         stream.readInt();
         stream.readInt();
         stream.readInt();
         this.mapLayer = 0;

         // Cells fill in array order with the last index fastest; since drawTiles reads the second
         // index as column, each run of 64 bytes is one column of a layer.
         while(this.mapLayer < tileMap.length) {
            this.mapRow = 0;

            while(this.mapRow < tileMap[0].length) {
               this.mapCol = 0;

               while(this.mapCol < tileMap[0][0].length) {
                  // Bytes are read unsigned; 255 becomes emptyTile and 0 to 254 are stored as they
                  // are.
                  this.tileByte = 255 & stream.readByte();
                  if(this.tileByte == 255) {
                     tileMap[this.mapLayer][this.mapRow][this.mapCol] = emptyTile;
                  } else {
                     tileMap[this.mapLayer][this.mapRow][this.mapCol] = this.tileByte;
                  }

                  ++this.mapCol;
               }

               ++this.mapRow;
            }

            ++this.mapLayer;
         }

         stream.close();
      } catch (Exception e) {
         // A missing resource or a file ending early lands here; cells already read keep their new
         // values and the rest keep the old ones.
         System.out.println("loadDataFromFile falling over...");
      }

   }
}
