/*
 * Tests of the map screen cover walking, exploring and each item of the game menu on a fresh game,
 * reading state and pixels from the map canvas. Phone.pixel paints the canvas into a 176 by 208
 * image, so screens whose look is not asserted are still painted once. A paint that throws fails
 * the test. Menu items are reached by index through Phone.gameMenu.
 */
package Quest2;

import static Quest2.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 7-14: the map and the game menu. */
public class MapTest {

    @Test
    public void walkingMovesATileAtATimeStopsAtRocksAndExploresWhatIsDrawn() {
        newGame();
        Hero hero = game.hero;
        assertFalse(game.map.tileAt(21, 0).isExplored());
        // From (20, 5) the path ends at (21, 1). The next step left is blocked, so column 1 holds.
        walkPath(DOWN, LEFT, LEFT, LEFT, LEFT);
        assertEquals(21, hero.row);
        assertEquals(1, hero.column);
        walk(LEFT);
        assertEquals(1, hero.column);
        walkPath(UP, RIGHT);
        assertEquals(20, hero.row);
        assertEquals(2, hero.column);
        // Tile (21, 0) was never stepped on but counts as explored once drawn near the hero, while
        // (40, 40), far off, stays unexplored.
        assertTrue(game.map.tileAt(21, 0).isExplored());
        assertFalse(game.map.tileAt(40, 40).isExplored());
        UnitState tile = game.map.tileAt(hero.row, hero.column);
        // Forces a flag value and a frame onto the hero's tile so that the following paint draws
        // it that way; the test passes if painting does not throw.
        tile.flags = 0x10;
        tile.objectFrame = 1;
        pixel(game.gameCanvas, 0, 0);
    }

    @Test
    public void overviewMapShowsTheHeroInRedAndUnexploredTilesBlack() {
        newGame();
        Hero hero = game.hero;
        press(FIRE);
        assertEquals(1, mapState());
        // The overview draws each tile 3 pixels square from (26, 26). The hero at (20, 5) is
        // therefore sampled at (41, 86), and tile (40, 40) at (146, 146).
        assertEquals(0xFF0000, pixel(game.gameCanvas, 26 + hero.column * 3, 26 + hero.row * 3));
        assertEquals(0x000000, pixel(game.gameCanvas, 26 + 40 * 3, 26 + 40 * 3));
        assertNotEquals(0x000000, pixel(game.gameCanvas, 26 + (hero.column + 1) * 3, 26 + hero.row * 3));
        press(SOFT2);
        // Choosing the overview from the game menu reaches the same state 1 as FIRE on the map.
        gameMenu(0);
        assertEquals(1, mapState());
    }

    @Test
    public void gameMenuOpensAndClosesAndTheRightSoftKeyLeavesForTheMainMenu() {
        newGame();
        press(SOFT1);
        assertTrue((Boolean) get(game.gameCanvas, "menuOpen"));
        press(SOFT1);
        assertFalse((Boolean) get(game.gameCanvas, "menuOpen"));
        gameMenu(2);
        assertEquals(2, mapState());
        press(SOFT2);
        assertEquals(0, mapState());
        // SOFT2 first closes the stats screen back to state 0, and only a second SOFT2 leaves the
        // map.
        press(SOFT2);
        assertSame(game.menuScreen, current());
    }

    @Test
    public void questsListTheTakenOnesAndFireShowsTheDescription() {
        newGame();
        gameMenu(1);
        assertEquals(15, mapState());
        // A fresh game holds only the main quest, so the list has one entry.
        assertEquals(1, game.gameCanvas.listCursor.getCount());
        press(FIRE);
        assertEquals(7, mapState());
        ItemData quest = (ItemData) game.map.actorAt(game.map.mainQuestId);
        assertEquals(quest.description + " ", text(get(game.gameCanvas, "textView")));
        press(FIRE);
        assertEquals(15, mapState());
    }

    @Test
    public void heroStatsScreenOpens() {
        newGame();
        gameMenu(2);
        assertEquals(2, mapState());
        pixel(game.gameCanvas, 0, 0);
    }

    @Test
    public void armyShowsTheStacksWithBonusesFromLevelsAndTheBackpack() {
        newGame();
        walkPath(LEFT, DOWN, DOWN, DOWN);
        // From (23, 4) the press reaches the artifact at (23, 3), and SOFT1 takes it. The army
        // screen then lists the two starting stacks.
        press(LEFT);
        assertEquals(16, mapState());
        press(SOFT1);
        game.hero.attackLevels = 1;
        gameMenu(3);
        assertEquals(3, mapState());
        assertEquals(2, game.gameCanvas.listCursor.getCount());
        pixel(game.gameCanvas, 0, 0);
        // The bonuses are read after the paints, which follow a change of attackLevels to 1 and
        // the artifact taken above. The second stack is checked only after artifact 10 is added
        // and the cursor moves to it.
        assertEquals(3, game.creatures.getCreature(1).getAttack(Creature.STAT_BONUS));
        assertEquals(1, game.creatures.getCreature(1).getMaxDamage(Creature.STAT_BONUS));
        game.hero.backpack.addId(10);
        press(DOWN);
        pixel(game.gameCanvas, 0, 0);
        pixel(game.gameCanvas, 0, 0);
        assertEquals(1, game.creatures.getCreature(2).getSpeed(Creature.STAT_BONUS));
    }

    @Test
    public void spellBookShowsTheSpellsTwoAPage() {
        newGame();
        walk(UP);
        press(UP);
        assertEquals(8, mapState());
        press(FIRE);
        game.hero.addSpell(1);
        game.hero.addSpell(2);
        gameMenu(4);
        assertEquals(4, mapState());
        // Three spells, 3 from the scroll and then 1 and 2, fill two pages at two a page. RIGHT
        // turns to the second page, index 1.
        assertEquals(2, game.gameCanvas.listCursor.getCount());
        assertEquals(3, ((Cell) game.hero.spellBook.get(0)).spellId);
        press(RIGHT);
        assertEquals(1, game.gameCanvas.listCursor.getIndex());
        pixel(game.gameCanvas, 0, 0);
    }

    @Test
    public void backpackDropsAnArtifactOnlyWhereTheTileIsEmpty() {
        newGame();
        Hero hero = game.hero;
        walk(LEFT);
        press(LEFT, SOFT1);
        assertTrue(hero.backpack.containsId(8));
        gameMenu(5);
        assertEquals(18, mapState());
        press(FIRE);
        assertEquals(21, mapState());
        press(SOFT1);
        assertEquals(18, mapState());
        assertFalse(hero.backpack.containsId(8));
        // The drop puts the artifact on the hero's tile (20, 4) as an active object.
        assertEquals(8, game.map.tileAt(20, 4).objectId);
        assertTrue(game.map.tileAt(20, 4).isActive());
        press(SOFT2);
        walk(RIGHT);
        press(LEFT, SOFT1);
        assertTrue(hero.backpack.containsId(8));
        // After it is picked up again from (20, 5), the walk passes the emptied (20, 4) to (20,
        // 3), the artifact's first tile. There the drop is refused with state 9, and the artifact
        // stays in the backpack.
        walkPath(LEFT, LEFT);
        assertEquals(3, hero.column);
        gameMenu(5);
        press(FIRE, SOFT1);
        assertEquals(9, mapState());
        assertEquals(GameTexts.MSG_NO_DISCARD, text(game.messageBox));
        assertTrue(hero.backpack.containsId(8));
    }
}
