/*
 * Draws screens, menus, map tiles and sprites on a 176x208 display from sprite sheets loaded once
 * in the constructor. Nearly every method sets a clip rectangle over the target area and draws a
 * whole sheet shifted so only the wanted cell shows through. Anchor 20 (TOP | LEFT) puts the
 * sheet's top-left corner at the given point. Many methods then restore a full-screen clip, but
 * drawHit, drawCursor, drawTile, drawCreature, drawMenuSelection, drawSpell and drawSpellbook
 * leave theirs in place, and drawScreen ends clipped to the area above the bar.
 */
package Quest2;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Renderer {
  /**
   * With a 208-pixel screen the bar occupies rows 186 to 207, which is why drawScreen clips to 186
   * rows.
   */
  private int barHeight = 22;
  private Image themesImage, creaturesImage, spellsImage, spellbookImage, 
    screensImage, menusImage, barsImage, amuletsImage,
    armyImage, questsImage;
  public Image mapFrameImage, mainMenuImage, mainScreenImage, mapSmallImage;
  public Image castleImage, heroImage;
  private Image[] mapImages;
  /**
   * These values equal the kinds drawHeader switches on: 0, 1 and 3.
   */
  public static final byte MODE_NONE = 0;
  public static final byte MODE_ONE = 1;
  public static final byte MODE_THREE = 3;

  //map picture index
  public static final byte TYPE_ZERO = 0, TYPE_ONE = 1, TYPE_TWO = 2,
    TYPE_THREE = 3, TYPE_FOUR = 4, TYPE_FIVE = 5;
  public static final byte TYPE_ZERO_ALT = 0, TYPE_ONE_BASE = 1, TYPE_ONE_ALT = 1;
  public static final int CARD_WIDTH = 7, CARD_GAP = 4;
  public static final byte KIND_ZERO = 0, KIND_ONE = 1, KIND_THREE = 3, KIND_FOUR = 4, 
    KIND_FIVE = 5;
  public static final byte LEVEL_ZERO = 0, LEVEL_ONE = 1, 
    LEVEL_TWO = 2, LEVEL_THREE = 3;
  public static final int PANEL_WIDTH = 44 + 22;
  public static final int ICON_WIDTH = 44;
  public static final int ROW_HEIGHT = 23, SLOT_HEIGHT = 30;
  public static final byte STATE_ZERO = 0, STATE_ONE = 1, STATE_TWO = 2, STATE_THREE = 3;
  //map tile size
  private static final int TILE_WIDTH = 30, TILE_HEIGHT = 30;
  
  /**
   * Loading stops at the first image that throws IOException, leaving that field and every later
   * one null.
   */
  public Renderer()
  {
    try
    {
      mapImages = new Image[4];
      mapImages[0] = Image.createImage("/Quest2/map/map_0.png");
      mapImages[1] = Image.createImage("/Quest2/map/map_1.png");
      mapImages[2] = Image.createImage("/Quest2/map/map_2.png");
      mapImages[3] = Image.createImage("/Quest2/map/map_3.png");
      themesImage = Image.createImage("/Quest2/images/themes.png");
      creaturesImage = Image.createImage("/Quest2/images/creatures.png");
      spellsImage = Image.createImage("/Quest2/images/spells.png");
      screensImage = Image.createImage("/Quest2/images/screens.png");
      menusImage = Image.createImage("/Quest2/images/menus.png");
      barsImage = Image.createImage("/Quest2/images/bars.png");
      mainMenuImage = Image.createImage("/Quest2/images/main_menu.png");
      mainScreenImage = Image.createImage("/Quest2/images/main_screen.png");
      mapFrameImage = Image.createImage("/Quest2/images/map_frame.png");
      spellbookImage = Image.createImage("/Quest2/images/spellbook.png");
      mapSmallImage = Image.createImage("/Quest2/images/map_small.png");
      castleImage = Image.createImage("/Quest2/images/castle.png");
      heroImage = Image.createImage("/Quest2/images/hero.png");
      amuletsImage = Image.createImage("/Quest2/images/amulets.png");
      armyImage = Image.createImage("/Quest2/images/army.png");
      questsImage = Image.createImage("/Quest2/images/quests.png");
    }
    catch(IOException e){}
  }

  //draw one frame of the bars strip at the bottom of the screen
  public void drawBar(Graphics g, int fraction)
  {
    g.setClip(0, 208 - barHeight, 176, barHeight);
    // Bar frames are stacked vertically barHeight apart. Fraction 1 places the sheet's top at 164,
    // so sheet rows 22 to 43 show in the bar.
    g.drawImage(barsImage, 0, 208 - barHeight - fraction * barHeight, 20);
		g.setClip(0, 0, 176, 208);
  }

  public void drawDigit(Graphics g, int x, int y, int num)
  {
    g.setClip(x, y, 4, 7);
    // Digits are 4x7 cells in a row starting at column 24, row 99 of the quests sheet; num 3 shows
    // columns 36 to 39.
    g.drawImage(questsImage, x - 24 - num * 4, y - 99, 20);
		g.setClip(0, 0, 176, 208);
  }

  public void drawHit(Graphics g, int x, int y)
  {
    g.setClip(x, y, 24, 30);
    // The hit marker is the 24x30 cell at column 120 of the screens sheet.
    g.drawImage(screensImage, x - 120, y, 20);
  }

  public void drawSoftKeyLabel(Graphics g, int x, int y, int number)
  {
    // Labels are 18-row cells at column 24 of the quests sheet, starting at row 20. Labels 0 and 1
    // are 50 wide and 2 and 3 are 53 wide; any other number draws nothing.
    switch(number)
    {
    case 0:
      g.setClip(x, y, 50, 18);
      g.drawImage(questsImage, x - 24, y - 20, 20);
      break;
    case 1:
      g.setClip(x, y, 50, 18);
      g.drawImage(questsImage, x - 24, y - 38, 20);
      break;
    case 2:
      g.setClip(x, y, 53, 18);
      g.drawImage(questsImage, x - 24, y - 56, 20);
      break;
    case 3:
      g.setClip(x, y, 53, 18);
      g.drawImage(questsImage, x - 24, y - 74, 20);
      break;
    }
		g.setClip(0, 0, 176, 208);
  }

  //frame selects the picture within the map image of the given type
  public void drawTile(Graphics g, int type, int frame, int x, int y) 
  {
    // clipRect intersects the current clip instead of replacing it, so the caller's clip also
    // bounds the tile. The y + 30 - height term aligns each tile's bottom edge with y + 30, so
    // taller tiles extend upward.
    if(type == TYPE_ZERO){
      g.clipRect(x, y + 30 - 30, 30, 30);
      g.drawImage(mapImages[TYPE_ZERO], x - frame * 30, y + 30 - 30, 20);
    }
    else
    if(type == TYPE_ONE){
      // Example: frame 2 at (30, 60) clips to (30, 30, 60, 60) and draws the sheet at x -90,
      // showing columns 120 to 179.
      g.clipRect(x, y + 30 - 60, 60, 60);
      g.drawImage(mapImages[TYPE_ONE], x - frame * 60, y + 30 - 60, 20);
    }
    else
    if(type == TYPE_TWO){
      g.clipRect(x, y + 30 - 60, 30, 60);
      g.drawImage(mapImages[TYPE_TWO], x - frame * 30, y + 30 - 60, 20);
    }
    else{
      // Every other type, including TYPE_FOUR and TYPE_FIVE, takes this 90x60 branch using
      // mapImages[3].
      g.clipRect(x, y + 30 - 60, 90, 60);
      g.drawImage(mapImages[TYPE_THREE], x - frame * 90, y + 30 - 60, 20);
    }
  }

  //order = 1 for mirrored horizontally creatures
  public void drawCreature(Graphics g, int x, int y, int kind, int index, int order)
  {
    DirectGraphics dg = DirectUtils.getDirectGraphics(g);
    g.setClip(x, y, 23, 30);
    // Frames are 23x30 cells, with the 1-based kind choosing the row and index the column. The
    // flip mirrors the whole sheet; for a sheet six 23-pixel columns wide it moves column index to
    // column 5 - index, which the mirrored branch uses.
    if(order == 0)
      dg.drawImage(creaturesImage, x - index * 23, y - (kind - 1) * 30, 20, 0);
    else
      dg.drawImage(creaturesImage, x - (5 - index) * 23, y - (kind - 1) * 30, 20, DirectGraphics.FLIP_HORIZONTAL);
  }

  public void drawCursor(Graphics g, int x, int y)
  {
    g.setClip(x, y, 22, 30);
    // The cursor is the 22x30 cell at column 98 of the screens sheet.
    g.drawImage(screensImage, x - 98, y, 20);
  }

  public void drawHeader(Graphics g, int kind)
  {
    drawBackground(g);
    // Kind 0 shows label 2 centred, kind 1 label 1 on the left and label 0 on the right, and kind
    // 3 labels 2 and 3; any other kind gets only the background.
    switch(kind)
    {
    case 0:
      drawSoftKeyLabel(g, 62, 176, 2);
      break;
    case 1:
      drawSoftKeyLabel(g, 4, 176, 1);
      drawSoftKeyLabel(g, 130, 176, 0);
      break;
    case 3:
      drawSoftKeyLabel(g, 4, 176, 2);
      drawSoftKeyLabel(g, 121, 176, 3);
    }
  }

  public void drawExperienceIcon(Graphics g, int x, int y)
  {
    g.setClip(x, y, 30, 30);
    // This is the 30x30 cell at column 38 of the screens sheet.
    g.drawImage(screensImage, x - 38, y, 20);
		g.setClip(0, 0, 176, 208);
  }

  public void drawGoldIcon(Graphics g, int x, int y)
  {
    g.setClip(x, y, 29, 30);
    // This 29x30 cell sits at column 68, directly after the experience icon's cell (38 + 30).
    g.drawImage(screensImage, x - 68, y, 20);
		g.setClip(0, 0, 176, 208);
  }

  public void drawSpellEffect(Graphics g, int x, int y, int frame)
  {
    g.setClip(x, y, 24, 30);
    // Effect frames are 24x30 cells in a row starting at column 34, row 120 of the quests sheet.
    g.drawImage(questsImage, x - 34 - frame * 24, y - 120, 20);
		g.setClip(0, 0, 176, 208);
  }

  public void drawMenuSelection(Graphics g, int x, int y)
  {
    g.setClip(x, y, 121, 18);
    // The highlight is the 121x18 cell at column 34, row 150 of the quests sheet.
    g.drawImage(questsImage, x - 34, y - 150, 20);
  }
  
  public void drawMenu(Graphics g, int menu) 
  {
    switch(menu){
    case 0:
      // Menu 0 is the top 137 rows of the menus sheet, with its bottom edge resting on the bar at
      // row 186.
      g.setClip(0, 208 - barHeight - 137, 124, 137);
      g.drawImage(menusImage, 0, 208 - barHeight - 137, 20);
      break;
    case 1:
      g.setClip(0, 208 - barHeight - 91, 124, 92);
      // Menu 1 clips from row 95 and draws the sheet at -42, so it shows sheet rows from 137
      // onward, the part directly below menu 0.
      g.drawImage(menusImage, 0, -42, 20);
      break;
    }
		g.setClip(0, 0, 176, 208);
  }

  public void drawBackground(Graphics g)
  {
    g.setClip(0, 0, 176, 18);
    // The 18-row header comes from row 133 of the screens sheet.
    g.drawImage(screensImage, 0, -133, 20);
    
    for(int i = 0; i < 8; i++)
    {
      g.setClip(0, 18 + 22 * i, 176, 22);
      // Each band's source row is (18 + 22i) - (-133 + 22i) = 151, so all eight bands repeat the
      // same 22-row slice to fill rows 18 to 193.
      g.drawImage(screensImage, 0, -133 + 22 * i, 20);
    }
    
    g.setClip(0, 194, 176, 13);
    // The 13-row footer at row 194 comes from sheet row 194 - 21 = 173.
    g.drawImage(screensImage, 0, 21, 20);
		g.setClip(0, 0, 176, 208);
  }

  public void drawScreen(Graphics g, int screen) 
  {
    // Drawing is clipped to the 186 rows above the bar. Every case except screen 4 then draws bar
    // frame 1, which sets its own clip.
    g.setClip(0, 0, 176, 186);
    switch(screen){
      case 0:
        g.drawImage(armyImage, 0, 0, 20);
        drawBar(g,1);
        break;
      case 1:
        g.drawImage(questsImage, 0, 0, 20);
			
				// A dark panel covers most of the quests image, leaving a border around it.
				g.setColor(0x0F0D0C);
				g.fillRect(10, 10, 156, 163);
			
        drawBar(g,1);
        break;
      case 2:
        g.drawImage(screensImage, 0, -80, 20);
        // drawSpellbook leaves its clip set, so the strip that follows sets a new one; the strip
        // at row 179 comes from screens row 125 (179 - 54).
        drawSpellbook(g, 42);
        g.setClip(0, 179, 176, 8);
        g.drawImage(screensImage, 0, 54, 20);
        drawBar(g,1);
        break;
      case 3:
        g.drawImage(amuletsImage, 0, 0, 20);
        for(int i = 0; i < 5; i++){
          g.setClip(0, 14 + 34 * i, 38, 33);
          // Slot frames are copied from the screens sheet at the same coordinates they take on
          // screen: five down each side 34 rows apart, and three in the middle 36 apart.
          g.drawImage(screensImage, 0, 14 + 34 * i, 20);
          g.setClip(138, 14 + 34 * i, 38, 33);
          g.drawImage(screensImage, 138, 14 + 34 * i, 20);
        }
        for(int i = 0; i < 3; i++){
          g.setClip(71, 75 + 36 * i, 38, 33);
          g.drawImage(screensImage, 71, 75 + 36 * i, 20);
        }
        drawBar(g,1);
        break;
      case 4:
        for(int i = 0; i < 8; i++)
        {
          g.setClip(0, 23 * i, 176, 23);
          // Every band i comes from source row 33, while its icon comes from column 21*i, row 61,
          // so each row shows the next 21-pixel icon.
          g.drawImage(screensImage, 0, -33 + 23 * i, 20);
          g.setClip(16, 23 * i + 5, 18, 15);
          g.drawImage(screensImage, 16 - 21 * i, -56 + 23 * i, 20);
        }
        g.setClip(0, 184, 176, 2);
        g.drawImage(screensImage, 0, 151, 20);
        break;
      case 5:
        g.drawImage(mainScreenImage, 0, 0, 20);
        drawBar(g,1);
        break;
    }
		// Leaves the clip at the area above the bar rather than the full screen.
		g.setClip(0, 0, 176, 186);
  }
  
  public void drawSpell(Graphics g, int x, int y, int index) 
  {
    g.setClip(x, y, 66, 44);
    // Spell cells are 66x44, and index is 1-based.
    g.drawImage(spellsImage, x - (index - 1) * 66, y, 20);
  }  
  
  public void drawSpellbook(Graphics g, int y) 
  {
    g.setClip(0, y, 176, 137 + y);
    // The image is drawn at y, and a vertically flipped copy drawn 68 rows lower forms the lower
    // half.
    g.drawImage(spellbookImage, 0, y, 20);
    
    //draw spellbook upside down
    DirectUtils.getDirectGraphics(g).drawImage(spellbookImage, 0, y + 68, 
      20, DirectGraphics.FLIP_VERTICAL);
  }
  
  public void drawTerrain(Graphics g, int terrain) 
  {
    // Terrain 1 draws a 37-row strip from themes row 57, and terrain 3 draws the 57 rows above it;
    // other values draw nothing.
    switch(terrain){
      case 1:
        g.setClip(0, 0, 176, 37);
        g.drawImage(themesImage, 0, -57, 20);
        break;
			case 3:
				//theme
				g.setClip(0, 0, 176, 57);
				g.drawImage(themesImage, 0, 0, 20);
			break;

		}
		g.setClip(0, 0, 176, 208);
  }
	
	public String bonusText(Graphics g, int val)
	{
		// Sets the drawing colour as a side effect. A positive value turns red and gains a plus
		// sign, a negative one turns blue and already carries its minus, and zero is black.
		if(val > 0){ g.setColor(0xFF0000); return "+" + String.valueOf(val); }
		else
		if(val < 0){ g.setColor(0x0000FF); return String.valueOf(val); }
		else{ g.setColor(0x000000); return String.valueOf(val); }
	}
}
