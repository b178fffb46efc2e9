import javax.microedition.lcdui.Graphics;

public final class GameScreen {
   int score = 0;
   private int spriteCount = 0;
   private int visibleCount = 0;
   int teleportCount = 0;
   private int teleportIndex = 0;
   private int screenWidth;
   private int screenHeight;
   private Actor[] sprites;
   private Actor[] cluster;
   short[][] chains;
   Tile teleportTarget;
   Actor[] teleportTargets;
   Block[] teleportBlocks;
   private BitmapFont titleImage;
   private int[] rowY;
   private int[] scrollX;
   private int[] scrollSpeeds;
   private int[] scrollImages;
   private SceneItem backdrop;
   Block[] blocks;
   private Block teleportBlock;
   private SceneItem cursorSprite;
   private SceneItem levelLabel;
   private Actor selectedSprite;
   SceneItem leftArrow;
   SceneItem rightArrow;
   SceneItem menuButton;
   SceneItem hudIcon;
   SceneItem scoreText;
   short activeBlockIndex;
   int gridSizes[][];
   int currentState;
   int chainDepth;
   private int nextState;
   private boolean stateQueued;
   private boolean cameraReturning;
   private int chainPosition;
   private boolean spritesDirty;
   private boolean blocksDirty;
   boolean boardDirty;
   boolean pendingSwap;

   public GameScreen() {
      this.screenWidth = QbloxCanvas.getInstance().getWidth();
      this.screenHeight = QbloxCanvas.getInstance().getHeight();
      this.sprites = new Actor[300];
      this.cluster = new Actor[75];
      this.chains = new short[4][];
      this.teleportTargets = new Actor[4];
      this.teleportBlocks = new Block[4];
      this.rowY = new int[3];
      this.scrollX = new int[3];
      this.scrollSpeeds = new int[3];
      this.scrollImages = new int[3];
      this.blocks = new Block[3];
      int piece7x = (int)Util.divideFixed(5L, 6L);
      int piece6x = (int)Util.divideFixed(25L, 6L);
      int piece5y = (int)Util.divideFixed(12L, 6L);
      // These static Block values are shared by all Block instances and reset by every new
      // GameScreen.
      Block.stepXStraight = (int)Util.divideFixed(9L, 6L);
      Block.stepYStraight = piece5y;
      Block.stepXDiagonal = piece6x;
      Block.stepYDiagonal = piece7x;
      Block.maxMoves = 6;
      Camera instance = Camera.getInstance();
      int w = this.screenWidth;
      int h = this.screenHeight;
      instance.posX = Util.toFixed(0);
      instance.posY = Util.toFixed(0);
      instance.width = Util.toFixed(w);
      instance.height = Util.toFixed(h);
      // Entering state 0 does nothing. The HUD and blocks are built only when event 8 reaches
      // state 0, which then moves to state 11.
      this.currentState = 0;
      this.runState(0, 0);
   }

   /**
    * The same condition attachBlocks uses for a block to cover cells, applied to blocks[2].
    */
   private boolean isGhostReady() {
      return this.blocks[2].active && !this.blocks[2].isFalling();
   }

   /**
    * Turns input into events, ticks the current state, then projects, culls and orders sprites for
    * paint. It is synchronized with paint, so paint never sees the list half reordered.
    */
   public final synchronized void layoutSprites(int time) {
      QbloxCanvas instance = QbloxCanvas.getInstance();
      // When both directions on an axis are pressed, up beats down and left beats right. Keys,
      // swipes and taps can each fire an event in the same frame, and all of them run before the
      // tick.
      if (!instance.isKeyPressed(264) && !QbloxCanvas.testFlag(8)) {
         if (instance.isKeyPressed(16400) || QbloxCanvas.testFlag(16)) {
            this.runState(15, 0);
         }
      } else {
         this.runState(14, 0);
      }

      if (!instance.isKeyPressed(1056) && !QbloxCanvas.testFlag(2)) {
         if (instance.isKeyPressed(4160) || QbloxCanvas.testFlag(4)) {
            this.runState(17, 0);
         }
      } else {
         this.runState(16, 0);
      }

      if (instance.isKeyPressed(1)) {
         this.runState(19, 0);
      } else if (instance.isKeyPressed(2)) {
         this.runState(18, 0);
      }

      if (instance.isKeyPressed(2052)) {
         this.runState(19, 0);
      }

      if (QbloxCanvas.getInstance().isSwiped()) {
         switch(QbloxCanvas.getInstance().getSwipeDirection()) {
         case 0:
            this.runState(14, 0);
            break;
         case 1:
            this.runState(15, 0);
            break;
         case 2:
            this.runState(16, 0);
            break;
         case 3:
            this.runState(17, 0);
            break;
         default:
            break;
         }
      } else if (QbloxCanvas.getInstance().wasJustPressed()) {
         // These touch areas are registered by submitResults: area 3 is the menu button and area 2
         // is the left arrow.
         if (QbloxCanvas.getInstance().isInRect(3)) {
            this.runState(18, 0);
         } else if (QbloxCanvas.getInstance().isInRect(2)) {
            this.runState(19, 0);
         }
      }

      this.runState(2, time);
      this.visibleCount = 0;
      Camera cam = Camera.getInstance();
      int camX = cam.getPosX();
      int camY = cam.getPosY();
      int viewW = Util.fixedToInt(cam.width);
      int viewH = Util.fixedToInt(cam.height);
      int originX = this.screenWidth / 2;

      for(int i = 0; i < this.spriteCount; ++i) {
         if (this.sprites[i] != null) {
            Actor a = this.sprites[i];
            int sx = a.originX;
            int sy = a.originY;
            int layer = a.level;
            int colCount = this.gridSizes[layer][0];
            // This is the projection toScreenX/toScreenY uses, minus the camera. Example with 8
            // columns, screen width 240, cell (3, 2) on level 1 and the camera at 0: x = 120 -
            // 5*25 + 2*9 = 13, and y = 5*5 + 2*12 + 80 = 129.
            a.baseX = originX - (colCount - sx) * 25 + sy * 9 - camX;
            a.baseY = (colCount - sx) * 5 + sy * 12 + layer * 80 - camY;
            int visible;
            // Active multi-kind sprites are always kept. Others need their 32 by 21 box to overlap
            // the view.
            if (a.isBlock() && a.active) {
               visible = 1;
            } else {
               int ax = a.getX();
               int ay = a.getY();
               visible = (ax + 32 > 0 && ay + 21 > 0 && viewW > ax && viewH > ay) ? 1 : 0;
            }

            // move visible sprites to the front of the list
            if (visible != 0) {
               Actor tmp = this.sprites[i];
               this.sprites[i] = this.sprites[this.visibleCount];
               this.sprites[this.visibleCount] = tmp;
               ++this.visibleCount;
            }
         }
      }

      Actor child;
      if (this.boardDirty) {
         for(int k = 0; k < this.spriteCount; ++k) {
            child = this.sprites[k];
            Actor current = this.sprites[k];
            // Lower rank paints first. Each level adds 600, and non-Tile sprites (weight 1) add
            // 300 over the Tiles of their level. On level 0 the cell adds colCount - x +
            // y*colCount - 1; with 8 columns, cell (3, 2) gives 5 + 16 - 1 = 20. Ranks are
            // recomputed only while boardDirty is set.
            int rank = current.level * 600 + current.weight * 300;
            switch(current.level) {
            case 0:
               rank = this.gridSizes[current.level][0] - current.originX + current.originY * this.gridSizes[current.level][0] - 1 + rank;
               break;
            default:
               break;
            }

            child.rank = rank;
         }

         this.boardDirty = false;
      }

      this.sortSprites(this.sprites, 0, this.visibleCount - 1);
      Actor[] list = this.sprites;
      int count = this.visibleCount;

      // Finds the first weight-1 sprite. If there is none, first falls back to 0 and the next loop
      // collects nothing, since list[0] then has another weight.
      int first = 0;
      while(true) {
         if (first >= count) {
            first = 0;
            break;
         }

         if (list[first].weight == 1) {
            break;
         }

         ++first;
      }

      int cnt = 0;

      // Only the run of weight-1 sprites that follows first is collected, at most 75.
      for(int k = first; k < count && list[k].weight == 1; ++k) {
         this.cluster[cnt++] = list[k];
      }

      for(int p0 = 0; p0 < cnt; ++p0) {
         Actor s0 = this.cluster[p0];

         for(int p1 = 0; p1 < cnt; ++p1) {
            Actor s1 = this.cluster[p1];
            if (s0 != s1) {
               boolean collide = false;
               // A pair counts as overlapping when s0's x is no greater and its y no smaller than
               // s1's. For blocks, the cell at (getBoundsWidth(), getBoundsHeight()) is also
               // tested, the same cell refreshSprites treats as a block's second cell.
               // Util.isBefore and Util.moveElement then reorder within the list, while cluster
               // keeps its copied order.
               if (s0.originX <= s1.originX && s0.originY >= s1.originY) {
                  collide = true;
               } else {
                  if (s1.isBlock()) {
                     Block other = (Block)s1;
                     if (s0.originX <= other.getBoundsWidth() && s0.originY >= other.getBoundsHeight()) {
                        collide = true;
                     }
                  }

                  if (s0.isBlock()) {
                     Block pl = (Block)s0;
                     if (pl.getBoundsWidth() <= s1.originX && pl.getBoundsHeight() >= s1.originY) {
                        collide = true;
                     } else if (s1.isBlock()) {
                        Block other = (Block)s1;
                        if (pl.getBoundsWidth() <= other.getBoundsWidth() && pl.getBoundsHeight() >= other.getBoundsHeight()) {
                           collide = true;
                        }
                     }
                  }
               }

               if (collide && Util.isBefore(list, first, cnt, s0, s1)) {
                  Util.moveElement(list, first, cnt, s1, s0);
               }
            }
         }
      }
   }

   /**
    * Painted back to front: backdrop, scrolling strips, the first visibleCount sprites in rank
    * order, then the cursor and HUD on top.
    */
   public final synchronized void paint(Graphics g) {
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      this.backdrop.paint(g);

      for(int i = 0; i < this.scrollImages.length; ++i) {
         // scrollX is fixed point; rowY is plain pixels.
         QbloxCanvas.drawImage(g, this.scrollImages[i], Util.fixedToInt(this.scrollX[i]), this.rowY[i], Graphics.TOP | Graphics.LEFT);
      }

      for(int i = 0; i < this.visibleCount; ++i) {
         this.sprites[i].paint(g);
      }

      this.cursorSprite.paint(g);
      this.hudIcon.paint(g);
      this.scoreText.paint(g);
      this.levelLabel.paint(g);
      this.menuButton.paint(g);
      this.leftArrow.paint(g);
      this.rightArrow.paint(g);
   }

   /**
    * A null Tile or target never blocks. Blocks and lasers always block. An active
    * laser beam blocks only the master block, which buildHud creates as blocks[0].
    */
   private static boolean isBlocked(Tile source, Block block) {
      if (source != null) {
         Actor t = source.target;
         if (t != null) {
            if (t.isBlock() || t.isLaser()) {
               return true;
            }

            if (t.isLaserBeam() && t.active && block.isMaster()) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * attachBlocks must run before finishLinks, because resolveLinks decides from the targets it
    * sets which cells links may take. The dirty flags make later frames recompute ranks, support
    * and Tile state.
    */
   public final void onBlockArrived(Block block) {
      this.attachBlocks();
      if (block.isGhost()) {
         this.finishLinks();
      }

      this.boardDirty = true;
      this.blocksDirty = true;
      this.spritesDirty = true;
   }

   public final void onBlockSpawned(Block block) {
      this.attachBlocks();
      if (block.isGhost()) {
         this.finishLinks();
      }

      this.boardDirty = true;
      this.blocksDirty = true;
      this.spritesDirty = true;
   }

   public final void onBlockRolled(Block block) {
      this.attachBlocks();
      if (block.isGhost()) {
         this.finishLinks();
      }

      this.boardDirty = true;
      this.blocksDirty = true;
      this.spritesDirty = true;
   }

   /**
    * The cells checked are those the current block would enter. Orientation 2 checks the two cells
    * straight ahead. Orientations 0 (spanning y) and 1 (spanning x) check two cells when moving
    * sideways to their length, and the one cell past their end otherwise. A cell with no Tile
    * never blocks.
    */
   private boolean canMoveUp() {
      Block block = this.getActiveBlock();
      Tile s0;
      Tile s1;
      if (block.isUpright()) {
         s0 = this.findSpriteAt(block.originX, block.originY - 1, block.level);
         s1 = this.findSpriteAt(block.originX, block.originY - 2, block.level);
      } else if (block.isAlongX()) {
         s0 = this.findSpriteAt(block.originX, block.originY - 1, block.level);
         s1 = this.findSpriteAt(block.originX + 1, block.originY - 1, block.level);
      } else if (block.isAlongY()) {
         s0 = this.findSpriteAt(block.originX, block.originY - 1, block.level);
         s1 = null;
      } else {
         s0 = null;
         s1 = null;
      }

      return !isBlocked(s0, block) && !isBlocked(s1, block);
   }

   private boolean canMoveDown() {
      Block block = this.getActiveBlock();
      Tile s0 = this.findSpriteAt(block.originX, block.originY + 1, block.level);
      Tile s1;
      if (block.isUpright()) {
         s0 = this.findSpriteAt(block.originX, block.originY + 1, block.level);
         s1 = this.findSpriteAt(block.originX, block.originY + 2, block.level);
      } else if (block.isAlongX()) {
         s0 = this.findSpriteAt(block.originX, block.originY + 1, block.level);
         s1 = this.findSpriteAt(block.originX + 1, block.originY + 1, block.level);
      } else if (block.isAlongY()) {
         s0 = this.findSpriteAt(block.originX, block.originY + 2, block.level);
         s1 = null;
      } else {
         s1 = null;
      }

      return !isBlocked(s0, block) && !isBlocked(s1, block);
   }

   private boolean canMoveLeft() {
      Block block = this.getActiveBlock();
      Tile s0 = this.findSpriteAt(block.originX - 1, block.originY, block.level);
      Tile s1;
      if (block.isUpright()) {
         s0 = this.findSpriteAt(block.originX - 1, block.originY, block.level);
         s1 = this.findSpriteAt(block.originX - 2, block.originY, block.level);
      } else if (block.isAlongX()) {
         s0 = this.findSpriteAt(block.originX - 1, block.originY, block.level);
         s1 = null;
      } else if (block.isAlongY()) {
         s0 = this.findSpriteAt(block.originX - 1, block.originY, block.level);
         s1 = this.findSpriteAt(block.originX - 1, block.originY + 1, block.level);
      } else {
         s1 = null;
      }

      return !isBlocked(s0, block) && !isBlocked(s1, block);
   }

   private boolean canMoveRight() {
      Block block = this.getActiveBlock();
      Tile s0 = this.findSpriteAt(block.originX + 2, block.originY, block.level);
      Tile s1;
      if (block.isUpright()) {
         s0 = this.findSpriteAt(block.originX + 1, block.originY, block.level);
         s1 = this.findSpriteAt(block.originX + 2, block.originY, block.level);
      } else if (block.isAlongX()) {
         s0 = this.findSpriteAt(block.originX + 2, block.originY, block.level);
         s1 = null;
      } else if (block.isAlongY()) {
         s0 = this.findSpriteAt(block.originX + 1, block.originY, block.level);
         s1 = this.findSpriteAt(block.originX + 1, block.originY + 1, block.level);
      } else {
         s1 = null;
      }

      return !isBlocked(s0, block) && !isBlocked(s1, block);
   }

   final Tile findSpriteAt(int x, int y, int layer) {
      for(int i = 0; i < this.spriteCount; ++i) {
         if (this.sprites[i] != null && this.sprites[i].isTile() && this.sprites[i].originX == x && this.sprites[i].originY == y && this.sprites[i].level == layer) {
            return (Tile)this.sprites[i];
         }
      }

      return null;
   }

   /**
    * Matches on pendingAction, the value the chains store.
    */
   private Actor findSpriteById(int id) {
      for(int i = 0; i < this.spriteCount; ++i) {
         if (this.sprites[i] != null && this.sprites[i].pendingAction == id) {
            return this.sprites[i];
         }
      }

      return null;
   }

   /**
    * Rebuilds which block stands on each Tile's cell. Targets that point at a block are cleared
    * first; other targets, such as links, stay. Orientation 0 covers (x, y) and (x, y+1),
    * orientation 1 covers (x, y) and (x+1, y), and orientation 2 covers only (x, y). A block in
    * state two covers nothing. Where blocks overlap, the highest index wins. All three blocks must
    * already exist (buildHud).
    */
   final void attachBlocks() {
      for(int i = 0; i < this.spriteCount; ++i) {
         if (this.sprites[i] != null && this.sprites[i].isTile()) {
            Tile spr = (Tile)this.sprites[i];
            if (spr.target != null && spr.target.isBlock()) {
               spr.target = null;
            }

            for(int j = 0; j < this.blocks.length; ++j) {
               Block p = this.blocks[j];
               if (p.active) {
                  boolean hit = false;
                  if (p.active && !p.isFalling()) {
                     switch(p.orientation) {
                     case 0:
                        if (p.originX == spr.originX && p.originY == spr.originY || p.originX == spr.originX && p.originY + 1 == spr.originY) {
                           hit = true;
                        }
                        break;
                     case 1:
                        if (p.originX == spr.originX && p.originY == spr.originY || p.originX + 1 == spr.originX && p.originY == spr.originY) {
                           hit = true;
                        }
                        break;
                     case 2:
                        if (p.originX == spr.originX && p.originY == spr.originY) {
                           hit = true;
                        }
                        break;
                     default:
                        break;
                     }
                  }

                  if (hit) {
                     spr.target = p;
                  }
               }
            }
         }
      }

   }

   final void hideCursor() {
      this.cursorSprite.visible = false;
   }

   /**
    * Capacity is 300. Tiles get weight 0 and everything else weight 1; the weight feeds rank and
    * selects the group ordered pairwise in layoutSprites.
    */
   public final void addSprite(Actor spr) {
      this.sprites[this.spriteCount++] = spr;
      if (spr.isTile()) {
         spr.weight = 0;
      } else {
         spr.weight = 1;
      }

   }

   private Block getActiveBlock() {
      return this.blocks[this.activeBlockIndex];
   }

   private Block getMaster() {
      return this.blocks[0];
   }

   private Block getMirror() {
      return this.blocks[1];
   }

   private Block getGhost() {
      return this.blocks[2];
   }

   /**
    * The last kind 1 Tile wins. The result is null if there is none, and state 11 uses it as the
    * camera target either way.
    */
   private Actor findSelectedSprite() {
      Actor selected = null;

      for(int i = 0; i < this.spriteCount; ++i) {
         if (this.sprites[i] != null && this.sprites[i].isTile() && this.sprites[i].kind == 1) {
            selected = this.sprites[i];
         }
      }

      return selected;
   }

   /**
    * Splits a flat index by the level's x extent. With an extent of 8, index 19 gives x 3 here and
    * row 2 in getRowIndex.
    */
   public final int wrapIndex(int xpos, int level) {
      return xpos % this.gridSizes[level][0];
   }

   public final int getRowIndex(int xpos, int level) {
      return xpos / this.gridSizes[level][0];
   }

   /**
    * Delivers one event to the current state, then performs any transitions it queued: event 1
    * goes to the old state, the state switches, and event 0 goes to the new one. The loop lets an
    * entering state queue a further transition, so state 13 can pass through 6 to 15 within one
    * call.
    */
   final void runState(int state, int time) {
      this.dispatchCommand(this.currentState, state, time);

      while(this.stateQueued) {
         this.dispatchCommand(this.currentState, 1, time);
         this.currentState = this.nextState;
         this.stateQueued = false;
         this.dispatchCommand(this.currentState, 0, time);
      }

   }

   /**
    * This only records the target; nothing changes until the enclosing runState loop runs. A
    * second call before then overwrites the first.
    */
   private void setNextState(int state) {
      this.stateQueued = true;
      this.nextState = state;
   }

   /**
    * Places one link on (x, y) on the laser's level and reports whether extension may continue. It
    * stops at a cell whose Tile already has a target. A cell with no Tile still gets a link
    * and does not stop the run. laser.items and sprites must have room for every link placed.
    */
   private boolean extendLink(int x, int y, int linkType, Laser laser) {
      Tile base = this.findSpriteAt(x, y, laser.level);
      if (base != null && base.target != null) {
         return false;
      } else {
         AnimationData data = ResourceLoader.instance.getSprite(42);
         LaserBeam linkSprite = new LaserBeam(data, laser.level, linkType, laser.active);
         linkSprite.setOrigin(x, y);
         laser.items[laser.itemCount++] = linkSprite;
         this.addSprite(linkSprite);
         if (base != null) {
            base.target = linkSprite;
         }

         return true;
      }
   }

   /**
    * Extends each non-mode-4 laser's links outward until the grid edge or the first claimed cell.
    * Mode 2 goes toward lower x, 3 toward higher x, 0 toward lower y, and any other mode toward
    * higher y. Horizontal modes use link type 0; the rest use type 1. spriteCount grows as links
    * are added, so this loop also scans the new link sprites.
    */
   private void extendAllLinks() {
      for(int i = 0; i < this.spriteCount; ++i) {
         if (this.sprites[i] != null && this.sprites[i].isLaser()) {
            Laser laser = (Laser)this.sprites[i];
            if (laser.mode != 4) {
               int mode = laser.mode;
               int x = laser.originX;
               int y = laser.originY;
               int z = laser.level;
               int linkType = mode != 2 && mode != 3 ? 1 : 0;
               int x2;
               if (mode == 2) {
                  for(x2 = x - 1; x2 >= 0 && this.extendLink(x2, y, linkType, laser); --x2) {
                  }
               } else if (mode == 3) {
                  for(x2 = x + 1; x2 < this.gridSizes[z][0] && this.extendLink(x2, y, linkType, laser); ++x2) {
                  }
               } else if (mode == 0) {
                  for(x2 = y - 1; x2 >= 0 && this.extendLink(x, x2, linkType, laser); --x2) {
                  }
               } else {
                  for(x2 = y + 1; x2 < this.gridSizes[z][1] && this.extendLink(x, x2, linkType, laser); ++x2) {
                  }
               }
            }
         }
      }

   }

   /**
    * Claims the cells under a laser's links in order. A cell with no Tile, or whose Tile's
    * target is null or kind ten, lets the link through, and the link turns active. The first cell
    * held by anything else ends the run: that link goes inactive and every later one is released.
    * An inactive laser releases all its links. Example: with five links and the third blocked,
    * links 0 and 1 are active, link 2 is inactive, and breakIndex 3 releases links 3 and 4.
    */
   public final void resolveLinks(Laser laser, LaserBeam[] linkArray, int count) {
      int breakIndex = -1;
      if (laser.active) {
         for(int i = 0; i < count; ++i) {
            Tile s = this.findSpriteAt(linkArray[i].originX, linkArray[i].originY, linkArray[i].level);
            if (s != null) {
               if (s.target == null || s.target.isLaserBeam()) {
                  // A kind ten target is overwritten, so when such claims overlap, the laser
                  // resolved last keeps the cell.
                  s.target = linkArray[i];
               } else {
                  linkArray[i].active = false;
                  breakIndex = i + 1;
                  break;
               }
            }

            linkArray[i].active = true;
         }
      } else {
         breakIndex = 0;
      }

      if (breakIndex >= 0) {
         for(int i = breakIndex; i < count; ++i) {
            Tile s = this.findSpriteAt(linkArray[i].originX, linkArray[i].originY, linkArray[i].level);
            // Only cells held by a kind ten target are released; a block or other holder stays.
            if (s != null && s.target != null && s.target.isLaserBeam()) {
               s.target = null;
            }

            linkArray[i].active = false;
         }
      }

   }

   private void finishLinks() {
      for(int i = 0; i < this.spriteCount; ++i) {
         if (this.sprites[i] != null && this.sprites[i].isLaser()) {
            Laser laser = (Laser)this.sprites[i];
            this.resolveLinks(laser, laser.items, laser.itemCount);
         }
      }

   }

   /**
    * Converts the frame time from milliseconds to fixed-point seconds and moves each strip by its
    * speed times that. Example: a 50 ms frame is 0.05 s, so a strip at 40 px per second moves 2
    * px. Once past the right edge, a strip restarts one image width left of 0 and slides back in.
    */
   private void scrollClouds(int time) {
      int interval = Util.toFixed(time);
      interval = (int)Util.divideFixed(interval, Util.toFixed(1000));

      for(int i = 0; i < this.scrollImages.length; ++i) {
         this.scrollX[i] += (int)Util.multiplyFixed(this.scrollSpeeds[i], interval);
         if (this.scrollX[i] > Util.toFixed(QbloxCanvas.getInstance().getWidth())) {
            int w = QbloxCanvas.imageWidth(this.scrollImages[i]);
            this.scrollX[i] = -Util.toFixed(w);
         }
      }

   }

   private void refreshSprites(int time) {
      for(int i = 0; i < this.spriteCount; ++i) {
         if (this.sprites[i] != null) {
            this.sprites[i].update(time);
         }
      }

      this.cursorSprite.animate();
      if (this.blocksDirty) {
         // check which cells still support each active block
         for(int i = 0; i < this.blocks.length; ++i) {
            if (this.blocks[i].active) {
               // A block is supported only if active Tiles sit under both its origin and its
               // second cell. If either is missing, the support is reported and the weight drops
               // to 0, which lowers its rank by 300 and removes it from the weight-1 group. Cell
               // owners, links and ranks are then recomputed.
               Actor under = this.findSpriteAt(this.blocks[i].originX, this.blocks[i].originY, this.blocks[i].level);
               Actor underSecond = this.findSpriteAt(this.blocks[i].getBoundsWidth(), this.blocks[i].getBoundsHeight(), this.blocks[i].level);
               if (under != null && !under.active) {
                  under = null;
               }

               if (underSecond != null && !underSecond.active) {
                  underSecond = null;
               }

               if (under == null || underSecond == null) {
                  this.blocks[i].setFlags(under != null, underSecond != null);
                  this.blocks[i].weight = 0;
                  this.attachBlocks();
                  this.finishLinks();
                  this.boardDirty = true;
               }
            }
         }

         this.blocksDirty = false;
      }

      if (this.spritesDirty) {
         for(int i = 0; i < this.spriteCount; ++i) {
            if (this.sprites[i] != null && this.sprites[i].isTile()) {
               ((Tile)this.sprites[i]).update();
            }
         }

         this.spritesDirty = false;
      }

   }

   /**
    * Each step in x moves 25 px right and 5 px up, each step in y moves 9 px right and 12 px down,
    * and each level moves 80 px down. gridSizes[level][0] is the level's x extent, the same bound
    * extendAllLinks uses.
    */
   public final int toScreenX(int xpos, int ypos, int level) {
      return this.screenWidth / 2 - (this.gridSizes[level][0] - xpos) * 25 + ypos * 9;
   }

   public final int toScreenY(int xpos, int ypos, int level) {
      return (this.gridSizes[level][0] - xpos) * 5 + ypos * 12 + level * 80;
   }

   /**
    * Orientations 1 and 0 share the -42 height; any other orientation uses -63. The grid position
    * is then converted to the screen, less the camera.
    */
   private void updateCursor() {
      int nudgeX = 0;
      int nudgeY = 0;
      Block p;
      if (this.getActiveBlock().isAlongX()) {
         nudgeX = 24;
         nudgeY = -42;
      } else if (this.getActiveBlock().isAlongY()) {
         nudgeX = 16;
         nudgeY = -42;
      } else {
         nudgeX = 16;
         nudgeY = -63;
      }

      p = this.getActiveBlock();
      nudgeX += this.toScreenX(p.originX, p.originY, p.level) - Camera.getInstance().getPosX();
      p = this.getActiveBlock();
      nudgeY += this.toScreenY(p.originX, p.originY, p.level) - Camera.getInstance().getPosY();
      this.cursorSprite.setX(nudgeX);
      this.cursorSprite.setY(nudgeY);
      this.cursorSprite.visible = true;
   }

   /**
    * Each of these three scans again for the first idle Tile. Together they describe one
    * sprite's cell only if nothing changes between the calls. Each returns 0 when none is found.
    */
   private int getActiveLayer() {
      for(int i = 0; i < this.spriteCount; ++i) {
         if (this.sprites[i].isTile() && ((Tile)this.sprites[i]).isIdle()) {
            return this.sprites[i].level;
         }
      }

      return 0;
   }

   private int getActiveColumn() {
      for(int i = 0; i < this.spriteCount; ++i) {
         if (this.sprites[i].isTile() && ((Tile)this.sprites[i]).isIdle()) {
            return ((Tile)this.sprites[i]).originX;
         }
      }

      return 0;
   }

   private int getActiveRow() {
      for(int i = 0; i < this.spriteCount; ++i) {
         if (this.sprites[i].isTile() && ((Tile)this.sprites[i]).isIdle()) {
            return ((Tile)this.sprites[i]).originY;
         }
      }

      return 0;
   }

   private void buildHud() {
      this.titleImage = ResourceLoader.instance.getFont(61);
      this.hudIcon = SceneItem.createSprite(ResourceLoader.instance.getSprite(46), -1, 0, 0);
      this.hudIcon.setPosition(this.hudIcon.getBounds()[2] / 2 + 5, this.titleImage.lineHeight / 2 + 5);
      this.hudIcon.sprite.loopLimit = -1;
      this.scoreText = SceneItem.createText("0", this.titleImage, this.hudIcon.getRight() + 5, 5, 20);
      this.levelLabel = SceneItem.createText("L" + QbloxCanvas.getInstance().getLevel(), this.titleImage, this.screenWidth - 5, 5, 24);
      AnimationData masterAnim = ResourceLoader.instance.getSprite(38);
      AnimationData mirrorAnim = ResourceLoader.instance.getSprite(39);
      AnimationData ghostAnim = ResourceLoader.instance.getSprite(40);
      AnimationData ghostGlowAnim = ResourceLoader.instance.getSprite(41);
      this.blocks[0] = new Block(18, masterAnim, null);
      this.blocks[1] = new Block(19, mirrorAnim, null);
      this.blocks[2] = new Block(20, ghostAnim, ghostGlowAnim);
      // Blocks join the sprite list, so they are updated, ranked and painted with everything else.
      this.addSprite(this.blocks[0]);
      this.addSprite(this.blocks[1]);
      this.addSprite(this.blocks[2]);
      // Entry i of scrollImages, scrollSpeeds and rowY describes the same strip.
      this.scrollImages[0] = 3;
      this.scrollImages[1] = 2;
      this.scrollImages[2] = 1;
      this.scrollSpeeds[0] = GameConstants.moveDelay;
      this.scrollSpeeds[1] = GameConstants.spawnDelay;
      this.scrollSpeeds[2] = GameConstants.clearDelay;
      this.rowY[0] = 70;
      this.rowY[1] = 130;
      this.rowY[2] = 180;
      this.extendAllLinks();
      this.finishLinks();
      this.backdrop = SceneItem.createTile(51, this.screenWidth / 2, this.screenHeight, 33);
      this.leftArrow = SceneItem.createTile(20, 5, this.screenHeight - 5, 36);
      this.leftArrow.visible = false;
      this.rightArrow = SceneItem.createTile(19, 5, this.screenHeight - 5, 36);
      this.rightArrow.visible = false;
      this.menuButton = SceneItem.createTile(18, this.screenWidth - 5, this.screenHeight - 5, 40);
      this.cursorSprite = SceneItem.createSprite(ResourceLoader.instance.getSprite(36), 0, 0, 0);
      this.cursorSprite.visible = false;
      this.activeBlockIndex = 0;
      this.blocks[0].initAt(this.getActiveColumn(), this.getActiveRow(), this.getActiveLayer());
      Camera.getInstance().focusOn(this.getActiveBlock());
      this.boardDirty = true;
      this.blocks[1].active = false;
      this.blocks[2].active = false;
      this.blocks[0].spawn();
      // This must follow the creation of menuButton and leftArrow, whose bounds become touch areas
      // 3 and 2. The right arrow gets no area.
      this.submitResults();
      int stage = Util.randomElement(GameConstants.pairKinds);
      QbloxCanvas.getInstance().setMusic(stage);
      QbloxCanvas.getInstance().playSound(152);
   }

   /**
    * Replaces all touch areas. layoutSprites reads area 3 as event 18 and area 2 as event 19.
    */
   final void submitResults() {
      QbloxCanvas.getInstance().clearRects();
      QbloxCanvas.getInstance().setRect(3, this.menuButton.getBounds());
      QbloxCanvas.getInstance().setRect(2, this.leftArrow.getBounds());
   }

   /**
    * The speed on each axis is the absolute deltaX or deltaY scaled by GameConstants.timeLimit,
    * then passed through Util.clamp with laneOffset or dropInterval.
    */
   private static void clampCamera() {
      int horiz = Math.abs(Camera.getInstance().deltaX);
      int vert = Math.abs(Camera.getInstance().deltaY);
      horiz = (int)Util.multiplyFixed(horiz, GameConstants.timeLimit);
      vert = (int)Util.multiplyFixed(vert, GameConstants.timeLimit);
      Camera.getInstance().speedX = Util.clamp(horiz, GameConstants.laneOffset, horiz);
      Camera.getInstance().speedY = Util.clamp(vert, GameConstants.dropInterval, vert);
   }

   private void refreshHud() {
      this.hudIcon.animate();
   }

   /**
    * This runs once each time pendingSwap is set. With at most one pair, the first pair goes
    * through state 2. Otherwise event 23 leads to state 14, which steps through teleportCount pairs.
    */
   private void startTeleports() {
      if (this.pendingSwap) {
         if (this.teleportCount <= 1) {
            this.teleportBlock = this.teleportBlocks[0];
            this.teleportTarget = (Tile)this.teleportTargets[0];
            // teleportBlock and teleportTarget must be set before state 2 is entered, because its
            // enter and exit handlers use both.
            this.runState(3, 0);
         } else {
            this.runState(23, 0);
         }

         this.pendingSwap = !this.pendingSwap;
      }

   }

   private static void openMenu() {
      QbloxCanvas.getInstance().pause();
   }

   public final void startNewGame() {
      this.runState(9, 0);
   }

   public final void requestRetry() {
      this.runState(25, 0);
   }

   /**
    * Abandons the chain walk. Ids of the current chain not yet reached (indices below
    * chainPosition) are hidden unless they have an extra, and that chain is dropped. Every id of
    * the remaining chains is then hidden. Each id must match some sprite's pendingAction, because
    * the lookup result is used directly.
    */
   private void clearLinks() {
      if (this.chainPosition > 0) {
         for(int i = 0; i < this.chainPosition; ++i) {
            // chainPosition is only non-zero while a chain is being walked, so chainDepth - 1 is a
            // valid index here.
            Actor a = this.findSpriteById(this.chains[this.chainDepth - 1][i]);
            if (!a.hasExtra()) {
               a.onHide();
            }
         }

         this.chainPosition = 0;
         if (this.chainDepth > 0) {
            --this.chainDepth;
         }
      }

      for(int i = 0; i < this.chainDepth; ++i) {
         for(int j = 0; j < this.chains[i].length; ++j) {
            Actor linked = this.findSpriteById(this.chains[i][j]);
            linked.onHide();
         }
      }

      this.chainDepth = 0;
      this.selectedSprite = null;
   }

   /**
    * Ascending quicksort on rank, with equal ranks ordered by priority. The left part recurses and
    * the right part reuses the loop.
    */
   private void sortSprites(Actor[] arr, int start, int end) {
      while(true) {
         Actor pivot = arr[(start + end) / 2];
         int j = end;
         int i = start;

         while(true) {
            while(arr[i].rank == pivot.rank ? arr[i].rank + arr[i].priority < pivot.rank + pivot.priority : arr[i].rank < pivot.rank) {
               ++i;
            }

            while(arr[j].rank == pivot.rank ? arr[j].rank + arr[j].priority > pivot.rank + pivot.priority : arr[j].rank > pivot.rank) {
               --j;
            }

            if (i <= j) {
               Actor tmp = arr[i];
               arr[i] = arr[j];
               arr[j] = tmp;
               ++i;
               --j;
            }

            if (i > j) {
               break;
            }
         }

         if (start < j) {
            this.sortSprites(arr, start, j);
         }

         if (i < end) {
            start = i;
         } else {
            return;
         }
      }
   }

   /**
    * Event 21 acts only in state 1. In other states the slot stays as it is and only the arrows
    * hide.
    */
   public final void hideNavButtons() {
      if (this.activeBlockIndex != 0) {
         this.runState(21, 0);
      }

      this.leftArrow.visible = false;
      this.rightArrow.visible = false;
   }

   public final void showNavButtons() {
      this.updateCursor();
      this.leftArrow.visible = true;
      this.rightArrow.visible = false;
   }

   /**
    * Event codes: 0 enters a state, 1 leaves it, and 2 is a frame tick. Events 14 to 17 move up,
    * down, left and right. Event 18 opens the menu, 19 and 21 swap the active block, and 9 and 25
    * come from startNewGame and requestRetry. A state ignores any event it does not list.
    */
   private void dispatchCommand(int state, int event, int time) {
      int i;
      switch(state) {
      case 0:
         switch(event) {
         case 8:
            this.buildHud();
            this.setNextState(11);
            break;
         default:
            break;
         }
         break;
      case 1:
         switch(event) {
         case 0:
            Camera.getInstance().resetSpeedX();
            Camera.getInstance().resetSpeedY();
            break;
         case 2:
            Camera.getInstance().follow(time);
            this.refreshSprites(time);
            this.scrollClouds(time);
            this.refreshHud();
            // startTeleports may call runState itself and leave state 1 here. A transition queued by
            // the chain check below then starts from the new state, and that state's exit handler
            // runs first.
            this.startTeleports();
            if (this.chainDepth > 0) {
               this.setNextState(13);
            }
            break;
         case 3:
            this.setNextState(2);
            break;
         case 6:
            this.setNextState(4);
            break;
         case 9:
            this.getMaster().setWeight(0);
            this.setNextState(7);
            break;
         case 11:
            this.setNextState(9);
            break;
         case 12:
            this.setNextState(10);
            break;
         case 13:
            this.setNextState(6);
            break;
         case 14:
            // Only the current block's cells are checked. When blocks[1] is active, it moves by
            // the same step without its own check.
            if (this.canMoveUp()) {
               this.getActiveBlock().moveUp();
               if (this.getMirror().isActive()) {
                  this.getMirror().moveUp();
               }
            }
            break;
         case 15:
            if (this.canMoveDown()) {
               this.getActiveBlock().moveDown();
               if (this.getMirror().isActive()) {
                  this.getMirror().moveDown();
               }
            }
            break;
         case 16:
            if (this.canMoveLeft()) {
               this.getActiveBlock().moveLeft();
               if (this.getMirror().isActive()) {
                  this.getMirror().moveLeft();
               }
            }
            break;
         case 17:
            if (this.canMoveRight()) {
               this.getActiveBlock().moveRight();
               if (this.getMirror().isActive()) {
                  this.getMirror().moveRight();
               }
            }
            break;
         case 18:
            openMenu();
            break;
         case 19:
         case 21:
            // No swap happens while the current block is in state one. Only slots 0 and 2
            // alternate, and slot 2 is taken only when isGhostReady holds.
            if (!this.getActiveBlock().isRolling()) {
               if (this.activeBlockIndex == 2) {
                  this.activeBlockIndex = 0;
                  this.setNextState(12);
               } else if (this.activeBlockIndex == 0 && this.isGhostReady()) {
                  this.activeBlockIndex = 2;
                  this.setNextState(12);
               }
            }
            break;
         case 22:
            this.setNextState(13);
            break;
         case 23:
            this.setNextState(14);
            break;
         default:
            break;
         }
         break;
      case 2:
         switch(event) {
         case 0:
            Camera.getInstance().setTarget(this.teleportTarget);
            this.teleportBlock.teleportOut();
            QbloxCanvas.getInstance().playSound(159);
            break;
         case 1:
            Camera.getInstance().setSpeedX(GameConstants.pieceSpacingX);
            Camera.getInstance().setSpeedY(GameConstants.pieceSpacingY);
            Camera.getInstance().setTarget(this.getActiveBlock());
            // Leaving state 2 is what moves teleportBlock onto teleportTarget's cell and activates
            // it. It also clears teleportCount, which startTeleports compares.
            this.teleportBlock.setOriginX(this.teleportTarget.getOriginX());
            this.teleportBlock.setOriginY(this.teleportTarget.getOriginY());
            this.teleportBlock.setLevel(this.teleportTarget.getLevel());
            this.teleportBlock.teleportIn();
            this.teleportCount = 0;
            break;
         case 2:
            this.refreshSprites(time);
            if (this.teleportBlock.isDismissed()) {
               clampCamera();
               Camera.getInstance().follow(time);
            }

            this.scrollClouds(time);
            this.refreshHud();
            if (Camera.getInstance().isArrived()) {
               QbloxCanvas.getInstance().playSound(158);
               this.setNextState(1);
            }
            break;
         case 18:
            openMenu();
            break;
         default:
            break;
         }
         break;
      case 4:
         switch(event) {
         case 0:
            this.hideCursor();
            this.getActiveBlock().finish();
            break;
         case 2:
            this.refreshSprites(time);
            if (this.getActiveBlock().isFinished()) {
               QbloxCanvas.getInstance().finishLevel(this.score);
               this.menuButton.setVisible(false);
               this.rightArrow.setVisible(false);
               this.leftArrow.setVisible(false);
            }
            break;
         default:
            break;
         }
         break;
      case 6:
         switch(event) {
         case 0:
            // If ids remain in the current chain, go to 15. Otherwise pop that chain and let 13
            // pick the next one or finish.
            if (this.chainPosition > 0) {
               this.setNextState(15);
            } else {
               --this.chainDepth;
               this.setNextState(13);
            }
            break;
         case 9:
            this.clearLinks();
            this.getMaster().setWeight(0);
            this.setNextState(7);
            break;
         default:
            break;
         }
         break;
      case 7:
         switch(event) {
         case 0:
            this.activeBlockIndex = 0;
            Camera.getInstance().setTarget(this.getMaster());
            break;
         case 2:
            Camera.getInstance().follow(time);
            this.refreshSprites(time);
            this.scrollClouds(time);
            this.refreshHud();
            break;
         // requestRetry takes effect only in this state.
         case 25:
            this.setNextState(8);
            break;
         default:
            break;
         }
         break;
      case 8:
         switch(event) {
         case 0:
            // On retry every sprite resets, the master block returns to weight 1 on the first idle
            // Tile's cell, the score clears and links resolve again. State 1 resumes once the
            // camera arrives.
            for(i = 0; i < this.spriteCount; ++i) {
               this.sprites[i].reset();
            }

            this.getMaster().setWeight(1);
            this.getMaster().setOrigin(this.getActiveColumn(), this.getActiveRow());
            this.getMaster().setLevel(this.getActiveLayer());
            this.activeBlockIndex = 0;
            Camera.getInstance().setTarget(this.getActiveBlock());
            this.score = 0;
            this.scoreText.setText(this.score + "");
            this.rightArrow.setVisible(false);
            this.leftArrow.setVisible(false);
            this.boardDirty = true;
            this.attachBlocks();
            this.finishLinks();
            break;
         case 2:
            this.refreshSprites(time);
            clampCamera();
            Camera.getInstance().follow(time);
            this.scrollClouds(time);
            this.refreshHud();
            if (Camera.getInstance().isArrived()) {
               this.getMaster().spawn();
               this.setNextState(1);
            }
            break;
         default:
            break;
         }
         break;
      case 9:
         switch(event) {
         case 0:
            // State 9 pans to blocks[2], resumes it on arrival and returns to state 1. The camera
            // moves only while the current block is not in state four.
            Camera.getInstance().setTarget(this.getGhost());
            break;
         case 1:
            Camera.getInstance().setTarget(this.getActiveBlock());
            Camera.getInstance().setSpeedX(GameConstants.pieceSpacingX);
            Camera.getInstance().setSpeedY(GameConstants.pieceSpacingY);
            break;
         case 2:
            if (!this.getActiveBlock().isSpawning()) {
               clampCamera();
               Camera.getInstance().follow(time);
            }

            if (Camera.getInstance().isArrived()) {
               this.getGhost().spawn();
               QbloxCanvas.getInstance().playSound(155);
               this.setNextState(1);
            }

            this.refreshSprites(time);
            this.scrollClouds(time);
            this.refreshHud();
            break;
         case 18:
            openMenu();
            break;
         default:
            break;
         }
         break;
      case 10:
         switch(event) {
         case 0:
            this.cameraReturning = false;
            Camera.getInstance().setTarget(this.getMirror());
            break;
         case 1:
            Camera.getInstance().setTarget(this.getActiveBlock());
            Camera.getInstance().setSpeedX(GameConstants.pieceSpacingX);
            Camera.getInstance().setSpeedY(GameConstants.pieceSpacingY);
            break;
         case 2:
            if (!this.getMirror().isSpawning()) {
               clampCamera();
               Camera.getInstance().follow(time);
            }

            // cameraReturning splits state 10 into two legs: out to blocks[1], which is resumed
            // on arrival, then back to the current block before returning to state 1.
            if (Camera.getInstance().isArrived() && !this.cameraReturning) {
               this.getMirror().spawn();
               Camera.getInstance().setTarget(this.getActiveBlock());
               this.cameraReturning = true;
               QbloxCanvas.getInstance().playSound(156);
            }

            if (Camera.getInstance().isArrived() && this.cameraReturning) {
               this.setNextState(1);
            }

            this.refreshSprites(time);
            this.scrollClouds(time);
            this.refreshHud();
            break;
         case 18:
            openMenu();
            break;
         default:
            break;
         }
         break;
      case 11:
         switch(event) {
         case 0:
            this.cameraReturning = false;
            // State 11 makes the same two legs, starting at the selected sprite, and resumes
            // nothing.
            Camera.getInstance().setTarget(this.findSelectedSprite());
            break;
         case 1:
            Camera.getInstance().setTarget(this.getActiveBlock());
            Camera.getInstance().setSpeedX(GameConstants.pieceSpacingX);
            Camera.getInstance().setSpeedY(GameConstants.pieceSpacingY);
            break;
         case 2:
            if (!this.getMaster().isSpawning()) {
               clampCamera();
               Camera.getInstance().follow(time);
            }

            if (Camera.getInstance().isArrived() && !this.cameraReturning) {
               Camera.getInstance().setTarget(this.getActiveBlock());
               this.cameraReturning = true;
            }

            if (Camera.getInstance().isArrived() && this.cameraReturning) {
               this.setNextState(1);
            }

            this.refreshSprites(time);
            this.scrollClouds(time);
            this.refreshHud();
            break;
         case 18:
            openMenu();
            break;
         default:
            break;
         }
         break;
      case 12:
         switch(event) {
         case 0:
            QbloxCanvas.getInstance().playSound(157);
            Camera.getInstance().setTarget(this.getActiveBlock());
            this.hideCursor();
            break;
         case 1:
            Camera.getInstance().setSpeedX(GameConstants.pieceSpacingX);
            Camera.getInstance().setSpeedY(GameConstants.pieceSpacingY);
            if (!this.getGhost().isActive()) {
               this.rightArrow.setVisible(false);
               this.leftArrow.setVisible(false);
            } else {
               this.updateCursor();
               // The right arrow shows while slot 0 is active and the left arrow while slot 2 is;
               // both hide when blocks[2] is inactive.
               this.rightArrow.setVisible(this.activeBlockIndex == 0);
               this.leftArrow.setVisible(this.activeBlockIndex == 2);
            }
            break;
         case 2:
            if (!this.getMaster().isSpawning()) {
               clampCamera();
               Camera.getInstance().follow(time);
            }

            if (Camera.getInstance().isArrived()) {
               this.setNextState(1);
            }

            this.refreshSprites(time);
            this.scrollClouds(time);
            this.refreshHud();
            break;
         case 6:
            this.activeBlockIndex = 0;
            Camera.getInstance().focusOn(this.getMaster());
            this.setNextState(4);
            break;
         case 18:
            openMenu();
            break;
         default:
            break;
         }
         break;
      case 13:
         switch(event) {
         case 0:
            if (this.chainDepth > 0) {
               // Chains are walked from the top (chainDepth - 1), and within a chain from the last
               // id down. Example: at depth 2 with a top chain of 3 ids, chainPosition becomes 3
               // and state 15 focuses index 2. Each event 24 steps to 1, then 0. At 0, state 6
               // pops to depth 1 and comes back here for chains[0].
               this.chainPosition = this.chains[this.chainDepth - 1].length;
               this.setNextState(6);
            } else if (this.getActiveBlock().isGhost() && (this.getActiveBlock().isFalling() || !this.getActiveBlock().isActive())) {
               this.activeBlockIndex = 0;
               Camera.getInstance().setTarget(this.getMaster());
            } else {
               Camera.getInstance().setTarget(this.getActiveBlock());
            }
            break;
         case 1:
            Camera.getInstance().resetSpeed();
            break;
         case 2:
            if (this.chainDepth == 0) {
               Camera.getInstance().follow(time);
               this.refreshSprites(time);
               this.scrollClouds(time);
               this.refreshHud();
               clampCamera();
               if (Camera.getInstance().isArrived()) {
                  this.setNextState(1);
               }
            }
            break;
         case 9:
            this.clearLinks();
            this.getMaster().setWeight(0);
            this.setNextState(7);
            break;
         default:
            break;
         }
         break;
      case 14:
         switch(event) {
         case 0:
            // teleportIndex must be 0 on entry; the exit handler resets it and teleportCount for the
            // next visit.
            this.teleportBlocks[this.teleportIndex].teleportOut();
            Camera.getInstance().setTarget(this.teleportTargets[this.teleportIndex]);
            break;
         case 1:
            Camera.getInstance().setSpeedX(GameConstants.pieceSpacingX);
            Camera.getInstance().setSpeedY(GameConstants.pieceSpacingY);
            this.teleportCount = 0;
            this.teleportIndex = 0;
            break;
         case 2:
            this.refreshSprites(time);
            this.scrollClouds(time);
            this.refreshHud();
            if (!this.teleportBlocks[this.teleportIndex].isTeleporting()) {
               clampCamera();
               Camera.getInstance().follow(time);
            }

            // If the camera arrives before the block reaches state five, the block restarts and
            // the camera is aimed again. Only in state five is the block placed on its actor's
            // cell and the next pair taken.
            if (Camera.getInstance().isArrived() && !this.teleportBlocks[this.teleportIndex].isTeleportedOut()) {
               this.teleportBlocks[this.teleportIndex].teleportOut();
               Camera.getInstance().setTarget(this.teleportTargets[this.teleportIndex]);
            } else if (Camera.getInstance().isArrived()) {
               this.teleportBlocks[this.teleportIndex].setOriginX(this.teleportTargets[this.teleportIndex].getOriginX());
               this.teleportBlocks[this.teleportIndex].setOriginY(this.teleportTargets[this.teleportIndex].getOriginY());
               this.teleportBlocks[this.teleportIndex].setLevel(this.teleportTargets[this.teleportIndex].getLevel());
               this.teleportBlocks[this.teleportIndex].teleportIn();
               ++this.teleportIndex;
               if (this.teleportIndex == this.teleportCount) {
                  Camera.getInstance().setTarget(this.getActiveBlock());
                  this.setNextState(1);
               } else {
                  Camera.getInstance().setTarget(this.teleportBlocks[this.teleportIndex]);
               }
            }
            break;
         case 18:
            openMenu();
            break;
         default:
            break;
         }
         break;
      case 15:
         switch(event) {
         case 0:
            // State 15 is only entered from state 6 with chainPosition above 0, so both indices
            // are in range.
            this.selectedSprite = this.findSpriteById(this.chains[this.chainDepth - 1][this.chainPosition - 1]);
            Camera.getInstance().setTarget(this.selectedSprite);
            break;
         case 2:
            clampCamera();
            Camera.getInstance().follow(time);
            this.refreshSprites(time);
            this.scrollClouds(time);
            this.refreshHud();
            if (Camera.getInstance().isArrived() && !this.selectedSprite.hasExtra()) {
               this.selectedSprite.onHide();
            }

            // This is set every tick so that each Tile is refreshed again in the next
            // refreshSprites.
            this.spritesDirty = true;
            break;
         case 9:
            this.clearLinks();
            this.getMaster().setWeight(0);
            this.setNextState(7);
            break;
         case 24:
            // Steps to the next id down; state 6 decides whether this chain is used up.
            --this.chainPosition;
            this.setNextState(6);
            this.blocksDirty = true;
            break;
         default:
            break;
         }
         break;
      default:
         break;
      }

   }
}
