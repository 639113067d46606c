/*
 * Drives the full-screen adventure map and the dialogs reached from it: the hero's menu, shops,
 * recruit lists, quests and found-item screens. The byte in state picks what paint draws and how
 * the key handlers react, and those handlers change state. Public open and show methods set
 * selectedId and state, make this canvas current and repaint. A map step starts in a move method,
 * which clears idle; the run loop on its own thread then shifts the view and calls hero.applyMove,
 * and until then only the star key acts. origin records whether a dialog began on the map, in a
 * castle or in the quest list, and so decides where it returns.
 */
package Quest2;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

/**
 * run is the animation loop. The constructor starts it through startThread, and it keeps going
 * until stopThread clears gameThread or the thread is interrupted.
 */
class GameCanvas2 extends FullCanvas implements Runnable {
   private Game game;
   private ScrollPanel textView;
   /**
    * run compares this field with its own thread on every pass, so setting it to null or to a
    * newer thread makes the old loop exit after its current wait.
    */
   private volatile Thread gameThread;
   /**
    * True when no map step is being animated. keyPressed ignores every key except star while it is
    * false, and both hideNotify and the run loop set it back to true when the canvas is hidden.
    */
   private boolean idle;
   /**
    * Pixel shift applied to every map cell during a step, built up by the run loop from moveY and
    * reset to 0 when a step starts and when it is committed.
    */
   private int pixelY;
   private int pixelX;
   /**
    * Per-frame shift of the view, set to +10, -10 or 0 by the move methods. The sign is the
    * opposite of the hero's direction because the terrain slides the other way: a step up uses
    * +10, so the map moves down.
    */
   private int moveY;
   private int moveX;
   /**
    * While true, paint shows only the pop-up menu and up/down change menuIndex, whatever the state
    * underneath is.
    */
   private boolean menuOpen;
   /**
    * Size in pixels of one map cell; drawCell multiplies cell positions by these.
    */
   public static final int cellWidth = 30;
   public static final int cellHeight = 30;
   /**
    * Vertical gap between menu rows: with menuIndex 2 the cursor is drawn at y = 57 + 2 * 23 =
    * 103.
    */
   private static final int rowSpacing = 23;
   private static final int menuX = 80;
   private static final int menuY = 57;
   /**
    * Cells between the view's top-left corner and the hero. drawMapView starts two rows and two
    * columns before the hero, so the hero sits in the third row and column: 13 + 2 * 30 = 73 and 2
    * + 2 * 30 = 62, the spot where the hero icon is drawn.
    */
   public static final int offsetX = 2;
   public static final int offsetY = 2;
   /**
    * Top-left of the small overview map, where each map cell is a 3 by 3 pixel square.
    */
   private static final int mapX = 26;
   private static final int mapY = 26;
   private static final int loopLimit = 6;
   /**
    * Values for origin, telling which screen a dialog was entered from.
    */
   private final byte fromCastle = 1;
   private final byte fromMap = 0;
   private final byte fromQuests = 2;
   /**
    * Read by selectAction and goBack to decide where a notice, quest text or shop screen returns
    * to. showMap sets it back to fromMap, openChoice sets fromCastle, and picking a quest from the
    * list sets fromQuests.
    */
   byte origin;
   /**
    * Guards report shown on the scout screen; goBack and confirmAction set it to null when leaving
    * that screen.
    */
   private NestedSaveRecord report;
   /**
    * Shared by every vertical list and by the spell book pages; each entry point resets its range
    * with setRange before changing state.
    */
   MenuCursor listCursor;
   /**
    * Cursor for the three castle choices drawn by drawChoice.
    */
   MenuCursor choiceCursor;
   /**
    * Row of the pop-up menu. keyPressed clamps it to 0..menuItems-1 after each key, so moveUp and
    * moveDown may push it out of range briefly.
    */
   private int menuIndex;
   /**
    * Map actor id the current dialog is about. drawBackpack also overwrites it during paint with
    * the id of the highlighted item, so the discard prompt works on whatever the backpack last
    * showed under the cursor.
    */
   private int selectedId;
   /**
    * Quest shown by startQuest; selectAction and drawQuestDone read it afterwards to pay and
    * display the reward.
    */
   private int questId;
   /**
    * Frames done in the current step; run commits the move once it passes 1, and drawMapView
    * passes it to the hero icon as its frame.
    */
   private int frameCount;
   /**
    * How many units or spells the open offer would buy. drawRecruit and drawSpellOffer set it
    * while painting, and 0 means the offer cannot be taken, so selectAction, goBack and
    * confirmAction depend on a paint having happened first.
    */
   int quantity;
   private TextPanel messageBox;
   /**
    * Top-left pixel of the map viewport, which spans 150 by 180 pixels: five columns and six rows
    * of 30-pixel cells, ending at x 163 and y 182.
    */
   public static final int originX = 13;
   public static final int originY = 2;
   /**
    * Number of pop-up menu options, matching cases 0 to 5 of selectMenuOption.
    */
   public static final int menuItems = 6;
   /**
    * Codes held in state. paint, the key handlers and the public open methods all branch on them,
    * and any new code needs a case in each.
    */
   private static final byte stateBackpack = 18;
   private static final byte stateDiscard = 21;
   private static final byte stateTake = 16;
   private static final byte stateArmy = 3;
   private static final byte stateScout = 5;
   private static final byte stateChoose = 12;
   private static final byte stateStats = 2;
   private static final byte stateSpellBook = 4;
   private static final byte stateBuyInfo = 14;
   private static final byte stateBuy = 13;
   private static final byte stateMap = 0;
   private static final byte stateGrid = 1;
   private static final byte stateLevelUp = 22;
   private static final byte stateMessage = 9;
   private static final byte stateHireConfirm = 11;
   private static final byte stateQuests = 15;
   private static final byte stateQuestDone = 20;
   private static final byte stateQuestText = 19;
   private static final byte stateFound = 8;
   private static final byte stateHire = 10;
   private static final byte stateNotice = 7;
   private static final byte stateFoundCoins = 6;
   public static final int maxItems = 5;
   private int state = stateMap;

   /**
    * Takes the message box from game and builds a scroll panel on the shared renderer, then starts
    * the animation thread right away, so the loop exists before the canvas is first shown.
    */
   GameCanvas2(Game game) {
      this.menuOpen = false;
      this.gameThread = null;
      this.idle = true;
      this.pixelY = 0;
      this.pixelX = 0;
      this.moveY = 0;
      this.moveX = 0;
      this.menuIndex = 0;
      this.quantity = 0;
      this.origin = fromMap;
      this.game = game;
      this.listCursor = new MenuCursor();
      this.choiceCursor = new MenuCursor();
      this.messageBox = game.messageBox;
      this.textView = new ScrollPanel(game.renderer);
      this.startThread();
   }

   /**
    * With the menu open this only moves the menu row. On the map it starts a step toward row - 1,
    * but only when idle and hero.prepareMove accepts that cell. In list states it moves the list
    * cursor, and in the two text states it scrolls one line. Other states ignore the key.
    */
   private void moveUp() {
      if (this.menuOpen) {
         --this.menuIndex;
      } else if (this.state == stateMap) {
         // Resetting pixelX, pixelY and frameCount before clearing idle means the run loop always
         // begins a step from a centred view.
         if (this.idle && this.game.hero.prepareMove(this.game.hero.row - 1, this.game.hero.column)) {
            this.moveX = 0;
            this.moveY = 10;
            this.pixelY = 0;
            this.pixelX = 0;
            this.frameCount = 0;
            this.idle = false;
         }
      } else if (this.state != stateArmy && this.state != stateHire && this.state != stateBuy && this.state != stateQuests && this.state != stateBackpack) {
         if (this.state == stateNotice || this.state == stateQuestText) {
            --this.textView.scrollOffset;
         }
      } else {
         this.listCursor.previous();
      }

   }

   /**
    * Mirror of moveUp: the menu row goes down, a map step aims at row + 1 with the view sliding up
    * (moveY -10), lists advance and text scrolls forward.
    */
   private void moveDown() {
      if (this.menuOpen) {
         ++this.menuIndex;
      } else if (this.state == stateMap) {
         if (this.idle && this.game.hero.prepareMove(this.game.hero.row + 1, this.game.hero.column)) {
            this.moveX = 0;
            this.moveY = -10;
            this.pixelY = 0;
            this.pixelX = 0;
            this.frameCount = 0;
            this.idle = false;
         }
      } else if (this.state != stateArmy && this.state != stateHire && this.state != stateBuy && this.state != stateQuests && this.state != stateBackpack) {
         if (this.state == stateNotice || this.state == stateQuestText) {
            ++this.textView.scrollOffset;
         }
      } else {
         this.listCursor.next();
      }

   }

   /**
    * Left is used by the spell book (previous page), the castle choice and the map. Unlike moveUp,
    * it does not test menuOpen first, so on the map the hero can still step while the menu is
    * shown.
    */
   private void moveLeft() {
      if (this.state == stateSpellBook) {
         this.listCursor.previous();
      } else if (this.state == stateChoose) {
         this.choiceCursor.previous();
      } else if (this.state == stateMap && this.idle && this.game.hero.prepareMove(this.game.hero.row, this.game.hero.column - 1)) {
         this.moveX = 10;
         this.moveY = 0;
         this.pixelY = 0;
         this.pixelX = 0;
         this.frameCount = 0;
         this.idle = false;
      }

   }

   /**
    * Mirror of moveLeft: next spell-book page, next castle choice, or a map step toward column + 1
    * with moveX = -10.
    */
   private void moveRight() {
      if (this.state == stateSpellBook) {
         this.listCursor.next();
      } else if (this.state == stateChoose) {
         this.choiceCursor.next();
      } else if (this.state == stateMap && this.idle && this.game.hero.prepareMove(this.game.hero.row, this.game.hero.column + 1)) {
         this.moveX = -10;
         this.moveY = 0;
         this.pixelY = 0;
         this.pixelX = 0;
         this.frameCount = 0;
         this.idle = false;
      }

   }

   /**
    * Shows the artifact picked in the backpack with a discard question; confirmAction then asks
    * the hero to drop it and goBack returns to the backpack.
    */
   private void drawDiscardPrompt(Graphics graphics) {
      this.drawArtifact(graphics);
      graphics.drawString("Выбросить?", 88, 153, 17);
      this.game.renderer.drawSoftKeyLabel(graphics, 4, 176, 1);
      this.game.renderer.drawSoftKeyLabel(graphics, 130, 176, 0);
   }

   /**
    * Same artifact layout as the discard prompt, for an item found on the map; confirmAction tries
    * hero.addToBackpack with selectedId.
    */
   private void drawTakePrompt(Graphics graphics) {
      this.drawArtifact(graphics);
      graphics.drawString("Взять?", 88, 153, 17);
      this.game.renderer.drawSoftKeyLabel(graphics, 4, 176, 1);
      this.game.renderer.drawSoftKeyLabel(graphics, 130, 176, 0);
   }

   /**
    * Draws one icon per backpack entry in list order. The icon comes from the map tile under the
    * item's row and column, and the clip is reset to the full 176 by 208 screen before each icon.
    */
   private void drawBackpack(Graphics graphics) {
      this.game.renderer.drawScreen(graphics, 3);
      int index = 0;
      Enumeration entries = this.game.hero.backpack.elements();

      while(entries.hasMoreElements()) {
         IdEntry entry = (IdEntry)entries.nextElement();
         GameObject item = this.game.map.actorAt(entry.id);
         UnitState tile = this.game.map.tileAt(item.row, item.column);
         graphics.setClip(0, 0, 176, 208);
         int row;
         int x;
         int y;
         int step;
         // five slots in the left column, then three per column on the right
         if (index < 5) {
            row = index;
            x = 4;
            y = 15;
            step = 35;
         } else if (index < 8) {
            row = index - 5;
            x = 73;
            y = 76;
            step = 36;
         } else {
            row = index - 8;
            x = 141;
            y = 76;
            step = 36;
         }

         // Example: index 6 goes to the second right-hand column, row 1, so the icon is at x 73, y
         // 76 + 36 = 112 and a cursor on it is at 94, 137.
         this.game.renderer.drawTile(graphics, tile.getObjectType(), tile.frameOf(2), x, y + step * row);
         // Recording the highlighted id here is the only place selectedId is set for the backpack,
         // so selectAction's discard prompt relies on this paint having run.
         if (index == this.listCursor.getIndex()) {
            this.selectedId = entry.id;
            this.game.renderer.drawCursor(graphics, x + 21, y + 25 + step * row);
         }

         ++index;
      }

   }

   /**
    * Labels use anchor 20 (TOP|LEFT) at x 40 and values use 24 (TOP|RIGHT) at x 160, so the
    * numbers line up on their right edge. Rows are 23 pixels apart.
    */
   private void drawHeroStats(Graphics graphics) {
      this.game.renderer.drawScreen(graphics, 4);
      graphics.setColor(255, 255, 255);
      graphics.drawString("Уровень:", 40, 6, 20);
      graphics.drawString("Золото:", 40, 29, 20);
      graphics.drawString("Опыт:", 40, 52, 20);
      graphics.drawString("След. Уровень:", 40, 75, 20);
      graphics.drawString("Атака:", 40, 98, 20);
      graphics.drawString("Защита:", 40, 121, 20);
      graphics.drawString("Сила:", 40, 144, 20);
      graphics.drawString("Лидерство:", 40, 167, 20);
      graphics.drawString(String.valueOf(this.game.hero.level), 160, 6, 24);
      graphics.drawString(String.valueOf(this.game.hero.gold), 160, 29, 24);
      graphics.drawString(String.valueOf(this.game.hero.experience), 160, 52, 24);
      // From level 9 up a dash is shown; below it, the experience needed is read for level + 1
      // from levelThresholds.
      if (this.game.hero.level >= 9) {
         graphics.drawString("-", 160, 75, 24);
      } else {
         graphics.drawString(String.valueOf(this.game.hero.levelThresholds.getCounter(this.game.hero.level + 1)), 160, 75, 24);
      }

      graphics.drawString(String.valueOf(this.game.hero.attackLevels), 160, 98, 24);
      graphics.drawString(String.valueOf(this.game.hero.defenseLevels), 160, 121, 24);
      graphics.drawString(String.valueOf(this.game.hero.damageLevels), 160, 144, 24);
      graphics.drawString(String.valueOf(this.game.hero.leadership), 160, 167, 24);
   }

   /**
    * Synchronized so that the run loop cannot change pixelX, pixelY or the move direction halfway
    * through a frame. Example: with the hero at row 10, column 7, the view starts at row 8, column
    * 5 and covers rows 8..13 and columns 5..9 while idle.
    */
   private synchronized void drawMapView(Graphics graphics, int row, int column) {
      int firstRow = row - offsetY;
      int firstColumn = column - offsetX;
      int startRow = 0;
      int startColumn = 0;
      int endRow = 6;
      int endColumn = 5;
      this.game.renderer.drawScreen(graphics, 5);
      // widen the drawn area by one cell in the direction of the scroll
      if (this.moveX > 0) {
         startColumn = -1;
      }

      if (this.moveY > 0) {
         startRow = -1;
      }

      if (this.moveX < 0) {
         endColumn = 6;
      }

      if (this.moveY < 0) {
         endRow = 7;
      }

      // Layers 0 and 1 go first for the whole area, so each later layer is drawn over all cells of
      // the earlier one.
      for(int layer = 0; layer < 2; ++layer) {
         for(int cellRow = startRow; cellRow < endRow; ++cellRow) {
            for(int cellColumn = startColumn; cellColumn < endColumn; ++cellColumn) {
               this.drawCell(graphics, firstRow + cellRow, firstColumn + cellColumn, cellRow, cellColumn, layer, this.pixelY, this.pixelX);
            }
         }
      }

      // Layer 2 is drawn last and over a range one row taller at the bottom and two columns wider
      // on the left than the first two layers.
      for(int cellRow = startRow; cellRow < endRow + 1; ++cellRow) {
         for(int cellColumn = startColumn - 2; cellColumn < endColumn; ++cellColumn) {
            this.drawCell(graphics, firstRow + cellRow, firstColumn + cellColumn, cellRow, cellColumn, 2, this.pixelY, this.pixelX);
         }
      }

      // The hero is always drawn at the same screen spot; only the terrain moves during a step.
      this.game.hero.drawIcon(graphics, 73, 62, this.frameCount);
   }

   /**
    * Describes the Item stored under selectedId. The "acts on" text names the creature's plural
    * name when creatureId is non-zero, else the race label, else a fixed all-races text.
    */
   private void drawArtifact(Graphics graphics) {
      Item item = (Item)this.game.map.actorAt(this.selectedId);
      this.game.renderer.drawBackground(graphics);
      UnitState tile = this.game.map.tileAt(item.row, item.column);
      this.game.renderer.drawTile(graphics, tile.getObjectType(), tile.frameOf(2), 73, 25);
      graphics.setClip(0, 0, 176, 208);
      graphics.setColor(0, 0, 0);
      graphics.drawString(item.name, 88, 60, 17);
      String target;
      if (item.creatureId != 0) {
         target = this.game.creatures.getCreature(item.creatureId).pluralName;
      } else if (item.race != 0) {
         target = LabelTable.getLabel(item.race);
      } else {
         target = "все расы";
      }

      graphics.drawString("Действует на " + target, 10, 80, 20);
      graphics.drawString("Атака:", 10, 100, 20);
      graphics.drawString(this.game.renderer.bonusText(graphics, item.attackBonus), 83, 100, 24);
      // Colour is set back to black after each bonusText call, which is handed the Graphics, so
      // every label starts from black.
      graphics.setColor(0, 0, 0);
      graphics.drawString("Защита:", 10, 115, 20);
      graphics.drawString(this.game.renderer.bonusText(graphics, item.defenseBonus), 83, 115, 24);
      graphics.setColor(0, 0, 0);
      graphics.drawString("Сила:", 10, 130, 20);
      graphics.drawString(this.game.renderer.bonusText(graphics, item.damageBonus), 83, 130, 24);
      graphics.setColor(0, 0, 0);
      graphics.drawString("Магич.Атака:", 93, 100, 20);
      graphics.drawString(this.game.renderer.bonusText(graphics, item.magicAttackBonus), 166, 100, 24);
      graphics.setColor(0, 0, 0);
      graphics.drawString("Сопр.Магии:", 93, 115, 20);
      graphics.drawString(this.game.renderer.bonusText(graphics, item.magicResistanceBonus), 166, 115, 24);
      graphics.setColor(0, 0, 0);
      graphics.drawString("Скорость:", 93, 130, 20);
      graphics.drawString(this.game.renderer.bonusText(graphics, item.speedBonus), 166, 130, 24);
   }

   /**
    * Draws the prebuilt small map image, then paints over it a red square for the hero and a black
    * square for each unexplored cell, leaving explored cells visible. Example: the hero at row 10,
    * column 7 is filled at x 26 + 21 = 47, y 26 + 30 = 56.
    */
   private void drawOverviewMap(Graphics graphics) {
      this.game.renderer.drawScreen(graphics, 1);
      graphics.drawImage(this.game.renderer.mapSmallImage, mapX, mapY, 20);

      for(int row = 0; row < GameMap.MAP_SIZE; ++row) {
         for(int column = 0; column < GameMap.MAP_SIZE; ++column) {
            if (this.game.hero.row == row && this.game.hero.column == column) {
               graphics.setColor(255, 0, 0);
               graphics.fillRect(mapX + column * 3, mapY + row * 3, 3, 3);
            } else if (!this.game.map.tileAt(row, column).isExplored()) {
               graphics.setColor(0, 0, 0);
               graphics.fillRect(mapX + column * 3, mapY + row * 3, 3, 3);
            }
         }
      }

      // Asks the runtime for a garbage collection after the full scan of the map.
      Runtime.getRuntime().gc();
   }

   /**
    * Draws one cell of one layer at a view position shifted by the step offsets. Layer 0 also
    * handles the viewport edges and the area around the map: a black fill at -2 and 42 and beyond,
    * and a frame piece at -1 and 41. Layers 1 and 2 draw nothing outside map coordinates 0..40.
    */
   private void drawCell(Graphics graphics, int mapRow, int mapColumn, int cellRow, int cellColumn, int layer, int shiftY, int shiftX) {
      // Nokia's DirectGraphics is needed only for the rotated frame images below.
      DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
      graphics.setColor(0, 0, 0);
      int x = originX + cellWidth * cellColumn + shiftX;
      int y = originY + cellHeight * cellRow + shiftY;
      int width = 30;
      int height = 30;
      if (layer == 0) {
         // Cells wholly outside the viewport (x 13..163, y 2..182) are skipped for layer 0.
         if (x > 163 || x + width < 13 || y > 182 || y + height < 2) {
            return;
         }

         // Crop a cell that sticks out on the left. Example: cellColumn -1 with shiftX 10 gives x
         // = 13 - 30 + 10 = -7, so width becomes 17 - 7 = 10 and x becomes 13, leaving the strip
         // from 13 to 23.
         if (x < 13) {
            width = 17 + x;
            x = 13;
         }

         // Same cropping at the top: a cell at y -8 keeps the 20 pixels from 2 to 22.
         if (y < 2) {
            height = 28 + y;
            y = 2;
         }

         // Trim on the right and bottom so the fill and clip stay inside the viewport.
         if (x + 30 > 163) {
            width = 163 - x;
         }

         if (y + 30 > 182) {
            height = 182 - y;
         }

         // Far outside the map is plain black; this test runs before setClip, so it only fills the
         // cropped rectangle.
         if (mapColumn < -2 || mapColumn > 42 || mapRow < -1 || mapRow > 42) {
            graphics.fillRect(x, y, width, height);
            return;
         }

         graphics.setClip(x, y, width, height);
         // The ring just outside the frame is black too.
         if (mapColumn == -2 || mapColumn == 42 || mapRow == -2 || mapRow == 42) {
            graphics.fillRect(x, y, width, height);
            return;
         }

         // map border: corners and edges use the frame image rotated
         if (mapColumn == -1 && mapRow == -1) {
            directGraphics.drawImage(this.game.renderer.mapFrameImage, x, y - 30, 20, 270);
            return;
         }

         if (mapColumn == -1 && mapRow == 41) {
            directGraphics.drawImage(this.game.renderer.mapFrameImage, x - 30, y, 20, 0);
            return;
         }

         if (mapColumn == 41 && mapRow == -1) {
            directGraphics.drawImage(this.game.renderer.mapFrameImage, x, y, 20, 180);
            return;
         }

         if (mapColumn == 41 && mapRow == 41) {
            directGraphics.drawImage(this.game.renderer.mapFrameImage, x, y, 20, 90);
            return;
         }

         if (mapColumn == -1) {
            directGraphics.drawImage(this.game.renderer.mapFrameImage, x, y, 20, 0);
            return;
         }

         if (mapColumn == 41) {
            directGraphics.drawImage(this.game.renderer.mapFrameImage, x - 30, y, 20, 180);
            return;
         }

         if (mapRow == -1) {
            directGraphics.drawImage(this.game.renderer.mapFrameImage, x, y, 20, 270);
            return;
         }

         if (mapRow == 41) {
            directGraphics.drawImage(this.game.renderer.mapFrameImage, x, y - 30, 20, 90);
            return;
         }
      } else if (mapColumn < 0 || mapColumn >= 41 || mapRow < 0 || mapRow >= 41) {
         return;
      }

      // The tile itself is clipped to the whole viewport rather than to its cell, so a tile's
      // layer may draw past its own cell but never outside the map view.
      graphics.setClip(13, 2, 150, 180);
      UnitState tile = this.game.map.tileAt(mapRow, mapColumn);
      // Every cell reaching this point is marked explored, for any layer. Layers 1 and 2 skip the
      // viewport test, so cells in the wider layer-2 pass are marked as well.
      tile.addFlag(UnitState.FLAG_EXPLORED);
      tile.drawLayer(this.game.renderer, graphics, originX + cellWidth * cellColumn + shiftX, originY + cellHeight * cellRow + shiftY, layer);
   }

   /**
    * Sells the spell under listCursor from the shop stored at selectedId. It is reached only
    * through confirmAction with quantity non-zero, which drawSpellOffer sets only when gold and
    * book space allow.
    */
   private void buySpell() {
      boolean found = false;
      ExtendedRecord shop = (ExtendedRecord)this.game.map.actorAt(this.selectedId);
      ItemList spells = shop.spells;
      ItemRecord record = spells.get(this.listCursor.getIndex());
      Enumeration owned = this.game.hero.spellBook.elements();

      // If the hero already owns the spell, its count grows by one and the price is paid inside
      // this loop; found then stops the new-entry branch below from also running.
      while(owned.hasMoreElements()) {
         Cell cell = (Cell)owned.nextElement();
         if (cell.spellId == record.id) {
            --record.stock;
            ++cell.count;
            this.game.hero.gold -= record.price;
            found = true;
         }
      }

      if (!found) {
         Cell cell = new Cell();
         cell.spellId = record.id;
         cell.count = 1;
         this.game.hero.spellBook.add(cell);
         this.game.hero.gold -= record.price;
         --record.stock;
      }

      // A record whose stock reaches 0 is taken out of the shop's list, so it no longer shows in
      // drawSpellShop.
      if (record.stock <= 0) {
         spells.remove(record);
      }

      // The changed shop is stored back under the same id. Reopening the shop resets the cursor to
      // the top, and if the list is now empty the sold-out notice is shown instead.
      this.game.map.addActor(shop, this.selectedId);
      this.openSpellShop(this.selectedId);
   }

   /**
    * Hires quantity units of the record under listCursor. In a castle the actor is read as
    * ExtendedRecord, and otherwise as Bag; either way the same object is edited and written back
    * with addActor.
    */
   private void hireUnits() {
      boolean found = false;
      Bag castle = null;
      Bag shop;
      if (this.origin == fromCastle) {
         castle = (ExtendedRecord)this.game.map.actorAt(this.selectedId);
         shop = castle;
      } else {
         shop = (Bag)this.game.map.actorAt(this.selectedId);
      }

      // quantity was set by drawRecruit, so it is already limited by leadership, stock and gold.
      ItemRecord record = shop.recruits.get(this.listCursor.getIndex());
      Enumeration units = this.game.hero.army.elements();

      while(units.hasMoreElements()) {
         NumberSprite unit = (NumberSprite)units.nextElement();
         if (unit.creatureId == record.id) {
            record.stock -= this.quantity;
            unit.value += this.quantity;
            found = true;
         }
      }

      if (!found) {
         NumberSprite unit = new NumberSprite(record.id, this.quantity);
         this.game.hero.army.add(unit);
         record.stock -= this.quantity;
      }

      // Example: buying 4 of a record with stock 4 and price 15 leaves stock 0, so the record is
      // removed, and then 60 gold is taken. The local record still holds the price after removal.
      if (record.stock <= 0) {
         shop.recruits.remove(record);
      }

      // Gold is taken once for the whole batch, whether the units joined an existing stack or a
      // new one.
      this.game.hero.gold -= record.price * this.quantity;
      if (this.origin == fromCastle) {
         this.game.map.addActor(castle, this.selectedId);
      } else {
         this.game.map.addActor(shop, this.selectedId);
      }

      // Reopening resets the list cursor to the top, or shows the no-recruits notice when the last
      // record was sold.
      this.openRecruit(this.selectedId);
   }

   /**
    * Turns the chosen menu row into a screen, resetting listCursor first for screens that list
    * things. For the spell book the range is a page count: 5 spells give (5 + 1) / 2 = 3 pages.
    * The menu is always closed at the end.
    */
   private void selectMenuOption() {
      switch(this.menuIndex) {
      case 0:
         this.state = stateGrid;
         break;
      case 1:
         this.listCursor.setRange(this.game.hero.quests.size(), 0);
         this.state = stateQuests;
         break;
      case 2:
         this.state = stateStats;
         break;
      case 3:
         this.listCursor.setRange(this.game.hero.army.size(), 0);
         this.state = stateArmy;
         break;
      case 4:
         // the spell book shows two spells per page
         this.listCursor.setRange((this.game.hero.spellBook.size() + 1) / 2, 0);
         this.state = stateSpellBook;
         break;
      case 5:
         this.listCursor.setRange(this.game.hero.backpack.size(), 0);
         this.state = stateBackpack;
         break;
      default:
         break;
      }

      // Only repaints when no step is running; otherwise the animation thread's next frame paints
      // the new state.
      if (this.idle) {
         this.repaint();
      }

      this.menuOpen = false;
   }

   /**
    * The menu is checked first so it covers any state. Notices and quest text share one scroll
    * panel, painted by the final else branch.
    */
   public void paint(Graphics graphics) {
      if (this.menuOpen) {
         graphics.setClip(0, 0, 176, 208);
         this.game.renderer.drawBar(graphics, 1);
         this.game.renderer.drawMenu(graphics, 0);
         this.game.renderer.drawCursor(graphics, menuX, menuY + this.menuIndex * rowSpacing);
      } else if (this.state == stateMap) {
         this.drawMapView(graphics, this.game.hero.row, this.game.hero.column);
      } else if (this.state == stateGrid) {
         this.drawOverviewMap(graphics);
      } else if (this.state == stateStats) {
         this.drawHeroStats(graphics);
      } else if (this.state == stateArmy) {
         this.drawArmy(graphics);
      } else if (this.state == stateSpellBook) {
         this.drawSpellBook(graphics);
      } else if (this.state == stateScout) {
         this.drawScoutReport(graphics);
      } else if (this.state == stateFoundCoins) {
         this.drawCoins(graphics);
      } else if (this.state != stateNotice && this.state != stateQuestText) {
         if (this.state == stateFound) {
            this.drawFound(graphics);
         } else if (this.state == stateMessage) {
            this.messageBox.paint(graphics);
         } else if (this.state == stateHire) {
            this.drawRecruitList(graphics);
         } else if (this.state == stateHireConfirm) {
            this.drawRecruit(graphics);
         } else if (this.state == stateChoose) {
            this.drawChoice(graphics);
         } else if (this.state == stateBuy) {
            this.drawSpellShop(graphics);
         } else if (this.state == stateBuyInfo) {
            this.drawSpellOffer(graphics);
         } else if (this.state == stateQuests) {
            this.drawQuests(graphics);
         } else if (this.state == stateTake) {
            this.drawTakePrompt(graphics);
         } else if (this.state == stateBackpack) {
            this.drawBackpack(graphics);
         } else if (this.state == stateQuestDone) {
            this.drawQuestDone(graphics);
         } else if (this.state == stateDiscard) {
            this.drawDiscardPrompt(graphics);
         } else if (this.state == stateLevelUp) {
            this.drawLevelUp(graphics);
         }
      } else {
         this.textView.paint(graphics);
      }

   }

   /**
    * Shows one page of two spells; listCursor holds the page. Example: page 1 shows entries 2 and
    * 3. With 5 spells, page 2 shows only entry 4, because first + 1 < count fails.
    */
   private void drawSpellBook(Graphics graphics) {
      this.game.renderer.drawScreen(graphics, 2);
      graphics.setColor(255, 255, 255);
      graphics.drawString("Уровень Магии: " + String.valueOf(this.game.hero.magicLevels), 88, 11, 17);
      int count = this.game.hero.spellBook.size();
      if (count != 0) {
         int first = this.listCursor.getIndex() * 2;
         Cell left = (Cell)this.game.hero.spellBook.get(first);
         this.game.renderer.drawSpell(graphics, 10, 55, left.spellId);
         graphics.setColor(0, 0, 0);
         graphics.setClip(0, 0, 176, 208);
         Header leftSpell = this.game.spells.getSpell(left.spellId);
         graphics.drawString(leftSpell.name, 44, 102, 17);
         graphics.drawString("Кол:", 10, 118, 20);
         graphics.drawString(String.valueOf(left.count), 75, 118, 24);
         graphics.drawString("Урв.:", 10, 132, 20);
         graphics.drawString(String.valueOf(leftSpell.level), 75, 132, 24);
         graphics.drawString("Сила:", 10, 146, 20);
         graphics.drawString(String.valueOf(leftSpell.minPower) + "-" + String.valueOf(leftSpell.maxPower), 75, 146, 24);
         if (first + 1 < count) {
            Cell right = (Cell)this.game.hero.spellBook.get(first + 1);
            this.game.renderer.drawSpell(graphics, 102, 55, right.spellId);
            graphics.setColor(0, 0, 0);
            graphics.setClip(0, 0, 176, 208);
            Header rightSpell = this.game.spells.getSpell(right.spellId);
            graphics.drawString(rightSpell.name, 132, 102, 17);
            graphics.drawString("Кол:", 102, 118, 20);
            graphics.drawString(String.valueOf(right.count), 162, 118, 24);
            graphics.drawString("Lvl:", 102, 132, 20);
            graphics.drawString(String.valueOf(rightSpell.level), 162, 132, 24);
            graphics.drawString("D:", 102, 146, 20);
            graphics.drawString(String.valueOf(rightSpell.minPower) + "-" + String.valueOf(rightSpell.maxPower), 162, 146, 24);
         }
      }
   }

   /**
    * The cursor spots match choiceCursor: 0 opens the spell shop, 1 the king's quest and 2
    * recruiting, as selectAction handles them.
    */
   private void drawChoice(Graphics graphics) {
      graphics.drawImage(this.game.renderer.castleImage, 0, 0, 20);
      switch(this.choiceCursor.getIndex()) {
      case 0:
         this.game.renderer.drawCursor(graphics, 35, 112);
         break;
      case 1:
         this.game.renderer.drawCursor(graphics, 90, 100);
         break;
      case 2:
         this.game.renderer.drawCursor(graphics, 145, 112);
         break;
      default:
         break;
      }

   }

   /**
    * Shows the spell under listCursor at the shop in selectedId, and decides quantity: 0 when gold
    * is short or the book has no room, 1 otherwise. A refused offer gets one centred soft key
    * label, an allowed one gets two labels at the corners.
    */
   private void drawSpellOffer(Graphics graphics) {
      this.game.renderer.drawBackground(graphics);
      ItemRecord record = ((ExtendedRecord)this.game.map.actorAt(this.selectedId)).spells.get(this.listCursor.getIndex());
      Header spell = this.game.spells.getSpell(record.id);
      this.game.renderer.drawSpell(graphics, 55, 45, record.id);
      graphics.setClip(0, 0, 176, 208);
      graphics.setColor(0, 0, 0);
      graphics.drawString(spell.name, 88, 25, 17);
      graphics.drawString("Сила:", 10, 100, 20);
      graphics.drawString(String.valueOf(spell.minPower) + "-" + String.valueOf(spell.maxPower), 166, 100, 24);
      graphics.drawString("Цена:", 10, 115, 20);
      graphics.drawString(String.valueOf(record.price), 166, 115, 24);
      if (this.game.hero.gold < record.price) {
         this.quantity = 0;
         graphics.drawString("Недостаточно золота", 88, 145, 17);
         this.game.renderer.drawSoftKeyLabel(graphics, 62, 176, 2);
      } else if (this.game.hero.spellBook.size() + 1 > Hero.MAX_SPELLS) {
         this.quantity = 0;
         graphics.drawString("Нет места в книге заклинаний.", 88, 145, 17);
         this.game.renderer.drawSoftKeyLabel(graphics, 62, 176, 2);
      } else {
         this.quantity = 1;
         graphics.drawString("Купить заклинание?", 88, 145, 17);
         this.game.renderer.drawSoftKeyLabel(graphics, 4, 176, 1);
         this.game.renderer.drawSoftKeyLabel(graphics, 130, 176, 0);
      }

   }

   /**
    * Lists the shop's spell records in rows 33 pixels apart starting at y 20. The cursor sits 15
    * pixels below a row's top: on row 2 the text starts at y 86 and the cursor is drawn at y 101.
    */
   private void drawSpellShop(Graphics graphics) {
      this.game.renderer.drawHeader(graphics, 3);
      int index = 0;
      ItemList spells = ((ExtendedRecord)this.game.map.actorAt(this.selectedId)).spells;
      int y = 20 + 33 * index;
      Enumeration records = spells.elements();

      while(records.hasMoreElements()) {
         ItemRecord record = (ItemRecord)records.nextElement();
         graphics.setClip(0, 0, 176, 208);
         graphics.drawString(this.game.spells.getSpell(record.id).name, 10, y + 3, 20);
         graphics.drawString("Кол: " + String.valueOf(record.stock), 10, y + 18, 20);
         graphics.drawString("Цена: " + String.valueOf(record.price), 110, y + 18, 20);
         ++index;
         y += 33;
      }

      this.game.renderer.drawCursor(graphics, 50, 35 + 33 * this.listCursor.getIndex());
   }

   /**
    * Same 33-pixel rows as the spell shop, with a creature picture on each row. The highlighted
    * row's creature is drawn with argument 0 and the others with 1, and the cursor sits at y 30 +
    * 33 * index.
    */
   private void drawRecruitList(Graphics graphics) {
      int index = 0;
      Bag shop = (Bag)this.game.map.actorAt(this.selectedId);
      this.game.renderer.drawHeader(graphics, 3);
      int y = 20 + 33 * index;
      graphics.setColor(0, 0, 0);
      Enumeration records = shop.recruits.elements();

      while(records.hasMoreElements()) {
         ItemRecord record = (ItemRecord)records.nextElement();
         if (index == this.listCursor.getIndex()) {
            this.game.renderer.drawCreature(graphics, 10, y, record.id, 0, 0);
         } else {
            this.game.renderer.drawCreature(graphics, 10, y, record.id, 1, 0);
         }

         graphics.setClip(0, 0, 176, 208);
         graphics.drawString(this.game.creatures.getCreature(record.id).pluralName, 50, y + 3, 20);
         graphics.drawString("Кол: " + String.valueOf(record.stock), 50, y + 18, 20);
         graphics.drawString("Цена: " + String.valueOf(record.price), 110, y + 18, 20);
         ++index;
         y += 33;
      }

      this.game.renderer.drawCursor(graphics, 25, 30 + 33 * this.listCursor.getIndex());
   }

   /**
    * Shows the creature under listCursor and computes quantity, the largest count the hero can
    * hire now.
    */
   private void drawRecruit(Graphics graphics) {
      this.game.renderer.drawBackground(graphics);
      ItemRecord record = ((Bag)this.game.map.actorAt(this.selectedId)).recruits.get(this.listCursor.getIndex());
      Creature creature = this.game.creatures.getCreature(record.id);
      // how many fit under leadership, the shop's stock and the gold at hand
      int count = this.game.hero.leadership / creature.health;
      boolean inArmy = false;
      Enumeration units = this.game.hero.army.elements();

      while(units.hasMoreElements()) {
         NumberSprite unit = (NumberSprite)units.nextElement();
         if (unit.creatureId == record.id) {
            count -= unit.value;
            inArmy = true;
            break;
         }
      }

      // Example: leadership 200 and health 10 allow 20; 8 already in the army leave 12; stock 10
      // cuts it to 10; 90 gold at price 15 cuts it to 6. A negative figure, when the army already
      // holds more than leadership allows, becomes 0.
      if (count < 0) {
         count = 0;
      }

      if (record.stock < count) {
         count = record.stock;
      }

      if (this.game.hero.gold / record.price < count) {
         count = this.game.hero.gold / record.price;
      }

      this.quantity = count;
      graphics.setColor(0, 0, 0);
      graphics.drawString(creature.pluralName, 88, 20, 17);
      graphics.drawString("Атака/Защита:", 10, 37, 20);
      graphics.drawString(String.valueOf(creature.getAttack(1)), 166, 37, 24);
      graphics.drawString("Сила:", 10, 53, 20);
      graphics.drawString(String.valueOf(creature.minDamage) + "-" + String.valueOf(creature.getMaxDamage(1)), 166, 53, 24);
      graphics.drawString("Здоровье:", 10, 69, 20);
      graphics.drawString(String.valueOf(creature.health), 166, 69, 24);
      graphics.drawString("Скорость:", 10, 85, 20);
      graphics.drawString(String.valueOf(creature.getSpeed(1)), 166, 85, 24);
      graphics.drawString("Магия Атк/Защ:", 10, 101, 20);
      graphics.drawString(String.valueOf(creature.getMagicAttack(1)) + "-" + String.valueOf(creature.getMagicResistance(1)), 166, 101, 24);
      graphics.drawString("Магия:", 10, 117, 20);
      if (creature.getSpell(this.game) == null) {
         graphics.drawString("Нет", 166, 117, 24);
      } else {
         graphics.drawString(creature.getSpell(this.game).name + ", " + creature.spellCasts, 166, 117, 24);
      }

      // The army-size limit applies only when the creature would need a new stack. The checks run
      // in order, and the first two set quantity to 0 even when count is positive.
      if (!inArmy && this.game.hero.army.size() >= Hero.MAX_ARMY) {
         this.quantity = 0;
         graphics.drawString("Нет места в армии", 88, 137, 17);
         this.game.renderer.drawSoftKeyLabel(graphics, 62, 176, 2);
      } else if (creature.requiredLevel > this.game.hero.level) {
         this.quantity = 0;
         graphics.drawString("Уровень Героя недостаточен", 88, 137, 17);
         graphics.drawString("для рекрута этих воинов.", 88, 153, 17);
         this.game.renderer.drawSoftKeyLabel(graphics, 62, 176, 2);
      } else if (count != 0) {
         graphics.drawString("Нанять этих воинов?", 88, 137, 17);
         graphics.drawString("Кол: " + String.valueOf(count), 30, 153, 20);
         graphics.drawString("Цена: " + String.valueOf(count * record.price), 146, 153, 24);
         this.game.renderer.drawSoftKeyLabel(graphics, 4, 176, 1);
         this.game.renderer.drawSoftKeyLabel(graphics, 130, 176, 0);
      } else {
         graphics.drawString("Сейчас невозможно", 88, 137, 17);
         graphics.drawString("нанять этих воинов.", 88, 153, 17);
         this.game.renderer.drawSoftKeyLabel(graphics, 62, 176, 2);
      }

   }

   /**
    * Lists the hero's stacks 37 pixels apart, then details the stack under listCursor.
    */
   private void drawArmy(Graphics graphics) {
      this.game.renderer.drawScreen(graphics, 0);
      int index = 0;
      Enumeration units = this.game.hero.army.elements();

      while(units.hasMoreElements()) {
         NumberSprite unit = (NumberSprite)units.nextElement();
         if (index == this.listCursor.getIndex()) {
            unit.draw(this.game.renderer, graphics, 10, 5 + 37 * index, 0, 1);
         } else {
            unit.draw(this.game.renderer, graphics, 10, 5 + 37 * index, 1, 1);
         }

         ++index;
      }

      graphics.setClip(0, 0, 176, 208);
      // applyModifiers runs before any value is read. Each stat shows the figure from argument 1,
      // and the argument-2 figure is added in parentheses through bonusText only when it is
      // non-zero.
      Creature creature = this.game.creatures.getCreature(((NumberSprite)this.game.hero.army.get(this.listCursor.getIndex())).creatureId);
      creature.applyModifiers(this.game);
      graphics.drawString(creature.pluralName, 160, 21, 24);
      graphics.drawString("Атака:", 72, 41, 20);
      if (creature.getAttack(2) != 0) {
         graphics.drawString(String.valueOf(creature.getAttack(1)) + "(" + this.game.renderer.bonusText(graphics, creature.getAttack(2)) + ")", 160, 41, 24);
      } else {
         graphics.drawString(String.valueOf(creature.getAttack(1)), 160, 41, 24);
      }

      graphics.setColor(0, 0, 0);
      graphics.drawString("Защита:", 72, 56, 20);
      if (creature.getDefense(2) != 0) {
         graphics.drawString(String.valueOf(creature.getDefense(1)) + "(" + this.game.renderer.bonusText(graphics, creature.getDefense(2)) + ")", 160, 56, 24);
      } else {
         graphics.drawString(String.valueOf(creature.getDefense(1)), 160, 56, 24);
      }

      graphics.setColor(0, 0, 0);
      graphics.drawString("Сила:", 72, 71, 20);
      if (creature.getMaxDamage(2) != 0) {
         graphics.drawString(String.valueOf(creature.minDamage) + "-" + String.valueOf(creature.getMaxDamage(1)) + "(" + this.game.renderer.bonusText(graphics, creature.getMaxDamage(2)) + ")", 160, 71, 24);
      } else {
         graphics.drawString(String.valueOf(creature.minDamage) + "-" + String.valueOf(creature.getMaxDamage(1)), 160, 71, 24);
      }

      graphics.setColor(0, 0, 0);
      graphics.drawString("Здоровье:", 72, 86, 20);
      graphics.drawString(String.valueOf(creature.health), 160, 86, 24);
      graphics.setColor(0, 0, 0);
      graphics.drawString("Скорость:", 72, 101, 20);
      if (creature.getSpeed(2) != 0) {
         graphics.drawString(String.valueOf(creature.getSpeed(1)) + "(" + this.game.renderer.bonusText(graphics, creature.getSpeed(2)) + ")", 160, 101, 24);
      } else {
         graphics.drawString(String.valueOf(creature.getSpeed(1)), 160, 101, 24);
      }

      graphics.setColor(0, 0, 0);
      graphics.drawString("Магич.Атака:", 72, 116, 20);
      if (creature.getMagicAttack(2) != 0) {
         graphics.drawString(String.valueOf(creature.getMagicAttack(1)) + "(" + this.game.renderer.bonusText(graphics, creature.getMagicAttack(2)) + ")", 160, 116, 24);
      } else {
         graphics.drawString(String.valueOf(creature.getMagicAttack(1)), 160, 116, 24);
      }

      graphics.setColor(0, 0, 0);
      graphics.drawString("Сопр.Магии:", 72, 131, 20);
      if (creature.getMagicResistance(2) != 0) {
         graphics.drawString(String.valueOf(creature.getMagicResistance(1)) + "(" + this.game.renderer.bonusText(graphics, creature.getMagicResistance(2)) + ")", 160, 131, 24);
      } else {
         graphics.drawString(String.valueOf(creature.getMagicResistance(1)), 160, 131, 24);
      }

      graphics.setColor(0, 0, 0);
      graphics.drawString("Маг.", 72, 146, 20);
      if (creature.getSpell(this.game) == null) {
         graphics.drawString("Нет", 160, 146, 24);
      } else {
         graphics.drawString(creature.getSpell(this.game).name + ", " + creature.spellCasts, 160, 146, 24);
      }

   }

   /**
    * Lists the guards from report, one line per stack 15 pixels apart from y 60, with vague
    * amounts instead of exact numbers. confirmAction starts the battle and goBack returns to the
    * map.
    */
   private void drawScoutReport(Graphics graphics) {
      int offset = 0;
      this.game.renderer.drawHeader(graphics, 1);
      graphics.setColor(0, 0, 0);
      graphics.drawString("Разведка сообщает:", 88, 30, 17);
      Enumeration units = this.report.getGuards().army.elements();

      while(units.hasMoreElements()) {
         NumberSprite unit = (NumberSprite)units.nextElement();
         String amount;
         // The bands are cut at 5, 10, 20, 50, 100, 300 and 500; a stack of 37 falls in the
         // under-50 band, and 500 or more gets the last wording.
         if (unit.value < 5) {
            amount = "три-четыре";
         } else if (unit.value < 10) {
            amount = "несколько";
         } else if (unit.value < 20) {
            amount = "десяток";
         } else if (unit.value < 50) {
            amount = "много";
         } else if (unit.value < 100) {
            amount = "сотни";
         } else if (unit.value < 300) {
            amount = "пара сотен";
         } else if (unit.value < 500) {
            amount = "очень много";
         } else {
            amount = "орда";
         }

         graphics.drawString(this.game.creatures.getCreature(unit.creatureId).pluralName + ", " + amount, 88, 60 + offset, 17);
         offset += 15;
      }

      graphics.drawString("Атаковать?", 88, 150, 17);
   }

   /**
    * Puts the text of the NamedRecord at id into the scroll panel. origin is left as it was, so
    * selectAction later returns to whichever screen opened the notice.
    */
   public void showNotice(int id) {
      GameObject object = this.game.map.actorAt(id);
      this.textView.setText(((NamedRecord)object).text);
      this.state = stateNotice;
      this.selectedId = id;
      this.repaint();
   }

   /**
    * Uses the message box; selecting from the message state goes back to the map through showMap.
    */
   public void showNoSpellSlot() {
      this.messageBox.setText("Нет места в книге заклинаний.");
      this.state = stateMessage;
      this.repaint();
   }

   /**
    * Shows the spell of the FlaggedRecord at selectedId; any key that leaves goes to the map.
    */
   private void drawFound(Graphics graphics) {
      FlaggedRecord found = (FlaggedRecord)this.game.map.actorAt(this.selectedId);
      this.game.renderer.drawHeader(graphics, 0);
      graphics.setColor(0, 0, 0);
      this.game.renderer.drawSpell(graphics, 55, 45, found.spellId);
      graphics.setClip(0, 0, 176, 208);
      graphics.drawString("Вы нашли", 88, 110, 17);
      graphics.drawString(this.game.spells.getSpell(found.spellId).name, 88, 130, 17);
   }

   /**
    * Shown by showMap after hero.levelUp. The +100 and +1 figures are fixed text, not read from
    * the hero.
    */
   private void drawLevelUp(Graphics graphics) {
      this.game.renderer.drawHeader(graphics, 0);
      graphics.setColor(0, 0, 0);
      graphics.drawString("Герой достиг", 88, 25, 17);
      this.game.renderer.drawExperienceIcon(graphics, 73, 50);
      graphics.drawString("Уровень " + String.valueOf(this.game.hero.level), 88, 90, 17);
      graphics.drawString("Лидерство", 20, 110, 20);
      graphics.drawString(this.game.hero.getLevelBonusName(), 20, 125, 20);
      graphics.setColor(255, 0, 0);
      graphics.drawString("+100", 156, 110, 24);
      graphics.drawString("+1", 156, 125, 24);
   }

   /**
    * The amount comes from the Charm at selectedId through getGold.
    */
   private void drawCoins(Graphics graphics) {
      GameObject object = this.game.map.actorAt(this.selectedId);
      this.game.renderer.drawHeader(graphics, 0);
      this.game.renderer.drawGoldIcon(graphics, 73, 50);
      graphics.setColor(0, 0, 0);
      graphics.drawString("Вы нашли " + ((Charm)object).getGold() + " " + "монет", 88, 100, 17);
   }

   /**
    * Like the other open methods, this makes the canvas current itself, so it can be called while
    * another screen is showing.
    */
   public void openFoundView(int id) {
      this.selectedId = id;
      this.state = stateFound;
      this.game.display.setCurrent(this);
      this.repaint();
   }

   /**
    * Entering a castle sets origin to fromCastle, which makes later notices, quest texts and shop
    * back-keys return to this choice screen.
    */
   public void openChoice(int id) {
      this.selectedId = id;
      this.origin = fromCastle;
      this.state = stateChoose;
      this.choiceCursor.setRange(3, 0);
      this.game.display.setCurrent(this);
      this.repaint();
   }

   public void promptTake(int id) {
      this.selectedId = id;
      this.state = stateTake;
      this.game.display.setCurrent(this);
      this.repaint();
   }

   /**
    * When the shop has no spells left, a sold-out notice is shown and selectedId is left
    * unchanged. Otherwise the list starts with the cursor on its first record.
    */
   public void openSpellShop(int id) {
      ItemList spells = ((ExtendedRecord)this.game.map.actorAt(id)).spells;
      if (spells.isEmpty()) {
         this.textView.setText("Очень сожадею, но я уже распордал все магические свитки.");
         this.state = stateNotice;
      } else {
         this.selectedId = id;
         this.state = stateBuy;
         this.listCursor.setRange(spells.size(), 0);
      }

      this.game.display.setCurrent(this);
      this.repaint();
   }

   /**
    * Unlike the other entry points, this neither makes the canvas current nor repaints; the caller
    * has to do both.
    */
   public void openScout(NestedSaveRecord report, int id) {
      this.report = report;
      this.state = stateScout;
      this.selectedId = id;
   }

   /**
    * Same pattern as openSpellShop, using the recruit list of the Bag at id.
    */
   public void openRecruit(int id) {
      ItemList units = ((Bag)this.game.map.actorAt(id)).recruits;
      if (units.isEmpty()) {
         this.textView.setText("Извините, но у меня сейчас нет наемников. Зайдите позже.");
         this.state = stateNotice;
      } else {
         this.selectedId = id;
         this.state = stateHire;
         this.listCursor.setRange(units.size(), 0);
      }

      this.game.display.setCurrent(this);
      this.repaint();
   }

   public void openCoins(int id) {
      this.selectedId = id;
      this.state = stateFoundCoins;
      this.game.display.setCurrent(this);
      this.repaint();
   }

   /**
    * Outside a castle, id is the quest itself; in a castle the quest is the king's, and id 0 there
    * means no audience. Status 0 adds the quest to the hero and sets it to 1 with the offer text.
    * Status 1 gives a reminder. Status 2 gives completion text and status 3 if the hero holds the
    * quest, and otherwise re-adds it with the offer. Status 3 gives closing text.
    */
   public void startQuest(int id) {
      this.questId = id;
      ItemData quest;
      if (this.origin == fromCastle) {
         // in a castle the quest comes from the king
         this.questId = ((ExtendedRecord)this.game.map.actorAt(id)).kingQuestId;
         if (this.questId == 0) {
            this.textView.setText("Король сейчас занят решением важных государственных проблем и не может Вас принять. Зайдите, пожалуйста, позже.");
            this.state = stateNotice;
            this.repaint();
            return;
         }

         quest = (ItemData)this.game.map.actorAt(this.questId);
      } else {
         quest = (ItemData)this.game.map.actorAt(this.questId);
      }

      // Each change of status is written back with addActor. The reward itself is paid later, in
      // selectAction, when this text is dismissed.
      switch(quest.status) {
      case 0:
         this.game.hero.quests.addId(this.questId);
         quest.status = 1;
         this.game.map.addActor(quest, this.questId);
         this.textView.setText(quest.offerText);
         break;
      case 1:
         this.textView.setText(quest.reminderText);
         break;
      case 2:
         if (this.game.hero.quests.containsId(this.questId)) {
            quest.status = 3;
            this.game.map.addActor(quest, this.questId);
            this.textView.setText(quest.completionText);
            break;
         }

         this.game.hero.quests.addId(this.questId);
         this.textView.setText(quest.offerText);
         break;
      case 3:
         this.textView.setText(quest.closedText);
         break;
      default:
         break;
      }

      this.state = stateQuestText;
      this.game.display.setCurrent(this);
      this.repaint();
   }

   /**
    * A new thread replaces gameThread, so a loop started earlier stops on its next pass.
    */
   synchronized void startThread() {
      this.gameThread = new Thread(this);
      this.gameThread.start();
   }

   /**
    * Ends any step in progress; the offsets are left as they are, and the next move resets them.
    */
   protected void hideNotify() {
      this.idle = true;
   }

   /**
    * Star toggles sound even mid-step. Other keys act only while idle: up/2, down/8, left/4 and
    * right/6 move, softkey 1/1 confirms, softkey 3/5 selects and softkey 2/3 goes back.
    */
   protected void keyPressed(int keyCode) {
      if (keyCode == KEY_STAR) {
         this.game.soundOn = !this.game.soundOn;
      }

      if (this.idle) {
         if (keyCode != KEY_UP_ARROW && keyCode != KEY_NUM2) {
            if (keyCode != KEY_DOWN_ARROW && keyCode != KEY_NUM8) {
               if (keyCode != KEY_SOFTKEY2 && keyCode != KEY_NUM3) {
                  if (keyCode != KEY_LEFT_ARROW && keyCode != KEY_NUM4) {
                     if (keyCode != KEY_RIGHT_ARROW && keyCode != KEY_NUM6) {
                        if (keyCode != KEY_SOFTKEY1 && keyCode != KEY_NUM1) {
                           if (keyCode == KEY_SOFTKEY3 || keyCode == KEY_NUM5) {
                              this.selectAction();
                           }
                        } else {
                           this.confirmAction();
                        }
                     } else {
                        this.moveRight();
                     }
                  } else {
                     this.moveLeft();
                  }
               } else {
                  this.goBack();
               }
            } else {
               this.moveDown();
            }
         } else {
            this.moveUp();
         }

         // Keeps the menu row in 0..5 after moveUp or moveDown.
         if (this.menuIndex >= menuItems) {
            this.menuIndex = menuItems - 1;
         } else if (this.menuIndex < 0) {
            this.menuIndex = 0;
         }

         // If the key started a step, idle is now false and the animation thread does the
         // painting; otherwise this paints at once.
         if (this.idle) {
            synchronized(this) {
               this.repaint();
               this.serviceRepaints();
            }
         }
      }

   }

   /**
    * Handles the select key in the current state: it moves forward in lists, dismisses notices
    * back to their origin, and opens the overview map from the map.
    */
   private void selectAction() {
      if (this.menuOpen) {
         this.selectMenuOption();
      } else if (this.state == stateMap) {
         this.state = stateGrid;
         this.menuOpen = false;
      } else if (this.state == stateHireConfirm && this.quantity == 0) {
         this.state = stateHire;
      } else if (this.state == stateBuyInfo && this.quantity == 0) {
         this.state = stateBuy;
      } else if (this.state != stateFoundCoins && this.state != stateMessage && this.state != stateFound && this.state != stateLevelUp) {
         if (this.state == stateNotice) {
            if (this.origin == fromCastle) {
               this.state = stateChoose;
            } else if (this.origin == fromQuests) {
               this.state = stateQuests;
            } else {
               this.showMap();
            }
         } else if (this.state == stateHire) {
            this.state = stateHireConfirm;
            this.menuOpen = false;
         } else if (this.state == stateBuy) {
            this.state = stateBuyInfo;
            this.menuOpen = false;
         } else if (this.state == stateChoose) {
            // Choice 0 matches neither of the checks that follow, so only one screen is opened.
            if (this.choiceCursor.getIndex() == 0) {
               this.openSpellShop(this.selectedId);
            }

            if (this.choiceCursor.getIndex() == 1) {
               this.startQuest(this.selectedId);
            } else if (this.choiceCursor.getIndex() == 2) {
               this.openRecruit(this.selectedId);
            }
         } else if (this.state == stateQuests && this.listCursor.getCount() != 0) {
            this.origin = fromQuests;
            ItemData quest = (ItemData)this.game.map.actorAt(((IdEntry)this.game.hero.quests.get(this.listCursor.getIndex())).id);
            this.textView.setText(quest.description);
            this.state = stateNotice;
            this.repaint();
         } else if (this.state == stateBackpack) {
            if (!this.game.hero.backpack.isEmpty()) {
               this.state = stateDiscard;
               this.repaint();
            }
         } else if (this.state == stateQuestDone) {
            if (this.origin == fromCastle) {
               this.state = stateChoose;
            } else {
               this.showMap();
            }
         } else if (this.state == stateQuestText) {
            // Dismissing a quest text. A finished main quest goes to the menu screen; another
            // finished quest still held by the hero pays its reward once, since removeId makes the
            // check fail next time.
            ItemData quest = (ItemData)this.game.map.actorAt(this.questId);
            if (this.questId == this.game.map.mainQuestId && quest.status == 3) {
               this.game.display.setCurrent(this.game.menuScreen);
            } else if (quest.status == 3 && this.game.hero.quests.containsId(this.questId)) {
               // quest finished: pay the reward and drop it from the list
               this.game.hero.gold += quest.rewardGold;
               this.game.hero.experience += quest.rewardExperience;
               this.game.hero.quests.removeId(this.questId);
               this.state = stateQuestDone;
               this.repaint();
            } else if (this.origin == fromQuests) {
               this.state = stateQuests;
            } else if (this.origin == fromCastle) {
               this.state = stateChoose;
            } else {
               this.showMap();
            }
         }
      } else {
         this.showMap();
      }

   }

   /**
    * Levels up at most once per call. Dismissing the level-up screen calls showMap again, so
    * several pending levels are shown one at a time. serviceRepaints forces the paint before
    * returning.
    */
   public void showMap() {
      if (this.game.hero.canLevelUp()) {
         this.game.hero.levelUp();
         this.state = stateLevelUp;
      } else {
         this.state = stateMap;
      }

      // Returning to the map ends any castle or quest-list context.
      this.origin = fromMap;
      this.game.display.setCurrent(this);
      this.repaint();
      this.serviceRepaints();
   }

   /**
    * Handles the back key. From the scout screen or most views it returns to the map, and from the
    * map it goes to the menu screen. Offers with a valid quantity go back to their list, and shops
    * opened in a castle go back to the choice screen.
    */
   private void goBack() {
      if (this.state == stateScout) {
         this.report = null;
         this.showMap();
      } else if (this.state == stateMap) {
         this.game.display.setCurrent(this.game.menuScreen);
      } else if (this.state == stateBuyInfo && this.quantity != 0) {
         this.state = stateBuy;
      } else if (this.state == stateHireConfirm && this.quantity != 0) {
         this.state = stateHire;
      } else if (this.state == stateHire && this.origin == fromCastle) {
         this.state = stateChoose;
      } else if (this.state == stateBuy && this.origin == fromCastle) {
         this.state = stateChoose;
      } else if (this.state != stateNotice && this.state != stateQuestDone && this.state != stateLevelUp && this.state != stateFound && this.state != stateBuyInfo && this.state != stateHireConfirm) {
         if (this.state == stateDiscard) {
            this.state = stateBackpack;
         } else {
            this.showMap();
         }
      }

   }

   /**
    * Handles softkey 1. It starts the scouted battle, buys or hires a valid offer, moves from a
    * list to its offer, leaves the castle, drops or takes an artifact, and otherwise toggles the
    * menu.
    */
   private void confirmAction() {
      // The state is reset to the map before the battle screen takes over, so returning to this
      // canvas shows the map.
      if (this.state == stateScout) {
         this.report = null;
         this.state = stateMap;
         this.game.battleCanvas.startBattle(this.selectedId);
         this.game.display.setCurrent(this.game.battleCanvas);
      } else if (this.state == stateBuyInfo && this.quantity != 0) {
         this.buySpell();
      } else if (this.state == stateHireConfirm && this.quantity != 0) {
         this.hireUnits();
      } else if (this.state != stateNotice && this.state != stateFound && this.state != stateMessage && this.state != stateQuestText && this.state != stateQuestDone && this.state != stateLevelUp && this.state != stateBuyInfo && this.state != stateHireConfirm) {
         if (this.state == stateHire) {
            this.state = stateHireConfirm;
            this.menuOpen = false;
         } else if (this.state == stateBuy) {
            this.state = stateBuyInfo;
            this.menuOpen = false;
         } else if (this.state != stateHireConfirm || this.quantity != 0) {
            if (this.state == stateChoose) {
               this.showMap();
            } else if (this.state == stateDiscard) {
               if (!this.game.hero.dropArtifact(this.selectedId)) {
                  this.messageBox.setText("В этом месте нельзя мусорить. Выберите другое место.");
                  this.state = stateMessage;
               } else {
                  this.state = stateBackpack;
               }
            } else if (this.state == stateTake) {
               if (this.game.hero.addToBackpack(this.selectedId)) {
                  this.showMap();
               } else {
                  this.messageBox.setText("Рюкзак полностью заполнен");
                  this.state = stateMessage;
                  this.repaint();
               }
            } else {
               // States not handled above, such as the map and the hero's own screens, open or
               // close the pop-up menu.
               this.menuOpen = !this.menuOpen;
            }
         }
      }

   }

   /**
    * Selecting from this message goes back to the map.
    */
   public void showLevelGate(int level) {
      this.messageBox.setText("Только Герой уровня  " + level + " " + "может пройти через ворота.");
      this.state = stateMessage;
      this.repaint();
   }

   /**
    * The reward has already been added in selectAction; this screen only shows the figures from
    * the quest at questId.
    */
   private void drawQuestDone(Graphics graphics) {
      this.game.renderer.drawHeader(graphics, 0);
      ItemData quest = (ItemData)this.game.map.actorAt(this.questId);
      graphics.drawString("Задание выполнено", 88, 25, 17);
      this.game.renderer.drawGoldIcon(graphics, 73, 50);
      graphics.drawString(String.valueOf(quest.rewardGold), 88, 90, 17);
      this.game.renderer.drawExperienceIcon(graphics, 73, 110);
      graphics.drawString(String.valueOf(quest.rewardExperience), 88, 150, 17);
   }

   /**
    * Quest names run 15 pixels apart from y 30, and the cursor sits at y 35 + 15 * index.
    */
   private void drawQuests(Graphics graphics) {
      this.game.renderer.drawScreen(graphics, 1);
      int y = 30;
      graphics.setClip(0, 0, 176, 208);
      graphics.setColor(255, 255, 255);
      graphics.drawString("Задания", 88, 12, 17);
      Enumeration entries = this.game.hero.quests.elements();

      while(entries.hasMoreElements()) {
         IdEntry entry = (IdEntry)entries.nextElement();
         graphics.drawString(((ItemData)this.game.map.actorAt(entry.id)).name, 10, y, 20);
         y += 15;
      }

      this.game.renderer.drawCursor(graphics, 35, 35 + 15 * this.listCursor.getIndex());
   }

   /**
    * Each pass takes about 70 ms. While a step is running it advances the offsets, or commits the
    * move after two frames, and then paints.
    */
   public void run() {
      Thread current = Thread.currentThread();

      try {
         while(current == this.gameThread) {
            long start = System.currentTimeMillis();
            // When idle, the pass does nothing but wait, so the thread wakes every 70 ms without
            // drawing.
            if (!this.idle) {
               synchronized(this) {
                  // If the canvas is hidden mid-step, the step is dropped without applyMove.
                  // continue skips the wait, but the next pass is idle and waits as usual.
                  if (!this.isShown()) {
                     this.idle = true;
                     continue;
                  }

                  // a step takes two frames, then the move is committed
                  if (this.frameCount > 1) {
                     this.idle = true;
                     this.pixelX = 0;
                     this.pixelY = 0;
                     this.moveX = 0;
                     this.moveY = 0;
                     this.frameCount = 0;
                     this.game.hero.applyMove();
                  } else if (this.isShown()) {
                     ++this.frameCount;
                     this.pixelY += this.moveY;
                     this.pixelX += this.moveX;
                  }
               }

               this.repaint();
               this.serviceRepaints();
            }

            // Because elapsed is below 70, the timeout is at least 1 ms, never the 0 that would
            // wait forever. No notify is issued in this class, so each wait runs its full timeout
            // while the lock is released.
            long elapsed = System.currentTimeMillis() - start;
            if (elapsed < 70L) {
               synchronized(this) {
                  this.wait(70L - elapsed);
               }
            } else {
               // A pass that took 70 ms or more only yields before starting the next.
               Thread.yield();
            }
         }
      } catch (InterruptedException interrupted) {
      }

   }

   /**
    * The loop sees the null on its next pass and ends; it is not interrupted.
    */
   synchronized void stopThread() {
      this.gameThread = null;
   }

   /**
    * Whenever the canvas is shown again, it opens without the menu.
    */
   protected void showNotify() {
      this.menuOpen = false;
   }
}
