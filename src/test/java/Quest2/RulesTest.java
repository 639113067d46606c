/*
 * Checks the game's rules by driving a scripted phone, using the static helpers from Phone and its
 * shared game, then asserting on hero, map, record store and battle units. Every test except the
 * path-grid one starts with newGame, then moves the hero or sets fields directly. Saving puts the
 * map in record 1 and the hero in record 2, and the first test reads both back into fresh objects.
 * The second test swaps the game's record store and restores it in finally, so later tests get the
 * original.
 */
package Quest2;

import static Quest2.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules the jobs rest on: saving, battle paths and strikes, levels, backpack and spell book. */
public class RulesTest {

    @Test
    public void theRecordStoreKeepsMapHeroAndObjects() throws Exception {
        newGame();
        Hero hero = game.hero;
        walk(RIGHT);
        press(RIGHT, FIRE);
        walkPath(LEFT, LEFT);
        press(LEFT, SOFT1);
        // Adding kind 2 twice stacks into one cell, which is why the first spell-book cell reads
        // back a count of 2.
        hero.addSpell(2);
        hero.addSpell(2);
        game.saveGame();
        Hero saved = new Hero(game);
        saved.fromBytes(game.recordStore.getRecord(2));
        assertEquals(20, saved.row);
        assertEquals(4, saved.column);
        assertEquals(150, saved.gold);
        assertEquals(30, ((NumberSprite) saved.army.get(0)).value);
        assertEquals(2, ((Cell) saved.spellBook.get(0)).count);
        assertTrue(saved.backpack.containsId(8));
        assertTrue(saved.quests.containsId(game.map.mainQuestId));
        assertEquals(25, saved.levelThresholds.getCounter(2));
        GameMap map = new GameMap(game);
        map.deserialize(game.recordStore.getRecord(1));
        // Tiles whose objects the hero took become inactive, while untouched ones stay active.
        assertFalse(map.tileAt(20, 7).isActive());
        assertFalse(map.tileAt(20, 3).isActive());
        assertTrue(map.tileAt(20, 9).isActive());
        assertTrue(map.tileAt(20, 1).isExplored());
        assertEquals(1, ((ItemData) game.map.actorAt(game.map.mainQuestId)).status);
        ExtendedRecord castle = (ExtendedRecord) game.map.actorAt(12);
        assertEquals(3, castle.kingQuestId);
        assertEquals(500, castle.spells.get(1).price);
        assertEquals(2, castle.recruits.size());
        assertEquals(6, ((NumberSprite) ((NestedSaveRecord) game.map.actorAt(15)).getGuards().army.get(0)).value);
        Bag dwelling = (Bag) game.map.actorAt(11);
        // The changed dwelling is stored again with addActor, and a fresh lookup must return the
        // new equipped and slot values.
        dwelling.equipped = true;
        dwelling.slot = 3;
        assertTrue(game.map.addActor(dwelling, 11));
        dwelling = (Bag) game.map.actorAt(11);
        assertTrue(dwelling.equipped);
        assertEquals(3, dwelling.slot);
    }

    @Test
    public void theHeroIsWrittenOverRecordTwoAndAFailedWriteIsReported() throws Exception {
        newGame();
        GameObject dwelling = game.map.actorAt(11);
        RecordStore store = game.recordStore;
        // Two placeholder records make record 2 exist, so the hero's save can overwrite it; the
        // count staying 2 shows it was written over, not appended.
        RecordStore mapAndHero = RecordStore.openRecordStore("mapAndHero", true);
        mapAndHero.addRecord(new byte[1], 0, 1);
        mapAndHero.addRecord(new byte[1], 0, 1);
        game.recordStore = mapAndHero;
        try {
            assertTrue(game.hero.saveRecord());
            assertEquals(2, mapAndHero.getNumRecords());
            assertEquals(game.hero.toBytes().length, mapAndHero.getRecordSize(2));
            // Once the store is closed, every later write fails, so addActor and saveGame report
            // false.
            mapAndHero.closeRecordStore();
            assertFalse(game.map.addActor(dwelling, 11));
            assertFalse(game.saveGame());
        } finally {
            game.recordStore = store;
        }
    }

    @Test
    public void aPathGoesAroundBlockedCellsAndIsCappedAtTheStacksReach() {
        PathGrid grid = new PathGrid();
        grid.resetGrid();
        // On an open grid, x is the row and y the column; from (0,0) to (0,5) the path holds six
        // cells, start included.
        assertTrue(grid.findPath(0, 0, 0, 5));
        assertEquals(6, grid.depth);
        grid.limitDepth(3);
        assertEquals(3, grid.depth);
        assertEquals(2, grid.path[2].y);
        grid.resetGrid();
        // With rows 0 to 3 of column 1 closed, the route goes down to row 4, across, and back up:
        // 5 + 2 + 4 = 11 cells, and path[4] is row 4.
        for (int row = 0; row < 4; row++) grid.setBlocked(row, 1, false);
        assertTrue(grid.findPath(0, 0, 0, 2));
        assertEquals(11, grid.depth);
        assertEquals(4, grid.path[4].x);
        grid.resetGrid();
        // Closing row 4 of column 1 as well seals the column, so no route exists.
        grid.setBlocked(4, 1, false);
        for (int row = 0; row < 4; row++) grid.setBlocked(row, 1, false);
        assertFalse(grid.findPath(0, 0, 0, 2));
        grid.resetGrid();
        // Row 1 closed in columns 0 to 5 and row 3 in columns 1 to 6 force a snake: 7 cells on row
        // 0, (1,6), 7 on row 2, then (3,0) and (4,0), 17 in all, with index 15 at row 3.
        for (int col = 0; col < 6; col++) {
            grid.setBlocked(1, col, false);
            grid.setBlocked(3, col + 1, false);
        }
        assertTrue(grid.findPath(0, 0, 4, 0));
        assertEquals(17, grid.depth);
        assertEquals(3, grid.path[15].x);
    }

    @Test
    public void theDefenderStrikesBackOnce() {
        battleWithWolves();
        assertTrue(heroTurn());
        NumberSprite attacker = selected();
        NumberSprite wolves = enemy();
        // A one-creature attacker next to the wolves only wounds them, and their single strike
        // back kills it and uses up canStrikeBack.
        attacker.value = 1;
        wolves.row = attacker.row;
        wolves.column = attacker.column + 1;
        cursorTo(wolves.row, wolves.column);
        press(FIRE);
        waitFor("the strikes", () -> game.battleCanvas.state > 3);
        assertFalse(wolves.canStrikeBack);
        assertEquals(0, wolves.losses);
        assertTrue(wolves.wounds > 0);
        assertEquals(0, attacker.value);
        assertEquals(1, attacker.losses);
    }

    @Test
    public void anEnemyStacksOwnSpellHitsWithMagicAttackAgainstMagicResistance() {
        newGame();
        NestedSaveRecord guard = (NestedSaveRecord) game.map.actorAt(15);
        ((NumberSprite) guard.getGuards().army.get(0)).creatureId = 13;
        game.map.addActor(guard, 15);
        game.hero.defenseLevels = 30;
        game.creatures.getCreature(1).applyModifiers(game);
        attackTheWolves(new NumberSprite((byte) 1, 30));
        NumberSprite peasants = units()[1];
        // If the hero's side has the first move and the peasants are still unhurt, one SOFT2 press
        // and another wait let the enemy stack act before the check.
        if (heroTurn() && peasants.losses == 0) {
            press(SOFT2);
            heroTurn();
        }
        // the necromancers' fireball, 15-30, at magic attack 6 against resistance 0 kills 24 or more
        assertTrue(peasants.losses >= 24);
    }

    @Test
    public void levelsComeAtTheThresholdsOfTheMapData() {
        newGame();
        Hero hero = game.hero;
        // The first threshold is 10 and the second 25, the same value the saved hero's
        // levelThresholds holds at index 2.
        hero.experience = 9;
        assertFalse(hero.canLevelUp());
        hero.experience = 10;
        assertTrue(hero.canLevelUp());
        // The first level raises attack, and the next one raises defense.
        hero.levelUp();
        assertEquals(1, hero.level);
        assertEquals(1, hero.attackLevels);
        assertEquals(150, hero.leadership);
        hero.experience = 24;
        assertFalse(hero.canLevelUp());
        hero.experience = 25;
        hero.levelUp();
        assertEquals(1, hero.defenseLevels);
        // At level 9 no amount of experience allows another level.
        hero.level = 9;
        hero.experience = 100000;
        assertFalse(hero.canLevelUp());
    }

    @Test
    public void theBackpackHoldsTwelveArtifactsAndTheThirteenthStaysOnTheMap() {
        newGame();
        Hero hero = game.hero;
        // Ten ids plus id 9 make eleven, and the pickup on the left brings the backpack to twelve.
        for (int id = 17; id <= 26; id++) hero.backpack.addId(id);
        hero.backpack.addId(9);
        walk(LEFT);
        press(LEFT, SOFT1);
        assertEquals(12, hero.backpack.size());
        walkPath(LEFT, UP, UP);
        press(LEFT, SOFT1);
        // State 9 shows the full-pack message; the artifact is not taken and its tile stays
        // active.
        assertEquals(9, mapState());
        assertEquals(GameTexts.MSG_PACK_FULL, text(game.messageBox));
        assertEquals(12, hero.backpack.size());
        assertFalse(hero.backpack.containsId(10));
        assertTrue(game.map.tileAt(18, 2).isActive());
    }

    @Test
    public void theSpellBookHoldsFiveSpellsFromScrollsAndTheShop() {
        newGame();
        Hero hero = game.hero;
        int[] kinds = {1, 2, 4, 5, 6};
        // Five kinds fill the book, so the scroll above is refused and its tile stays active.
        for (int i = 0; i < kinds.length; i++) hero.addSpell(kinds[i]);
        walk(UP);
        press(UP);
        assertEquals(9, mapState());
        assertEquals("Нет места в книге заклинаний.", text(game.messageBox));
        assertTrue(game.map.tileAt(18, 5).isActive());
        press(FIRE);
        hero.spellBook.clear();
        int[] four = {2, 3, 4, 6};
        for (int i = 0; i < four.length; i++) hero.addSpell(four[i]);
        // With four spells known, one purchase costs 30 gold, taking 1000 to 970 and filling the
        // book; the next purchase is refused with no charge.
        hero.gold = 1000;
        walkPath(RIGHT, DOWN, DOWN, DOWN, DOWN, RIGHT, RIGHT);
        press(DOWN, FIRE, FIRE, SOFT1);
        assertEquals(5, hero.spellBook.size());
        assertEquals(970, hero.gold);
        press(DOWN, FIRE);
        assertTrue(screen(game.gameCanvas).contains("Нет места в книге заклинаний."));
        press(SOFT1);
        assertEquals(5, hero.spellBook.size());
        assertEquals(970, hero.gold);
    }
}
