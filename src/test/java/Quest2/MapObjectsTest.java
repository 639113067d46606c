/*
 * Tests of map objects walk the hero from the start tile (20, 5) of a fresh game to each object
 * and check what the step triggers. The step, the map state it opens, the text shown, and what
 * changes in the hero's gold, army, spells, backpack and quests, or on the tile, are all checked.
 * The paths are counted in tiles: walk moves one and waits for its animation, while a bare press
 * onto an object opens its screen. Screens are read through Phone.screen, or through a panel's
 * private text, which carries a trailing space after the object's text.
 */
package Quest2;

import static Quest2.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 15-23: what the map's objects do when the hero steps on them. */
public class MapObjectsTest {

    @Test
    public void goldIsFoundAndAdded() {
        newGame();
        walk(RIGHT);
        // The step onto the gold at (20, 7) opens state 6 and leaves the hero on column 6. Once
        // the gold is taken, the next walk gets through to column 7.
        press(RIGHT);
        assertEquals(6, mapState());
        assertTrue(screen(game.gameCanvas).contains("Вы нашли 100 монет"));
        assertEquals(150, game.hero.gold);
        press(FIRE);
        walk(RIGHT);
        assertEquals(7, game.hero.column);
    }

    @Test
    public void spellScrollJoinsTheSpellBook() {
        newGame();
        walk(UP);
        // From (19, 5) the press reaches the scroll at (18, 5), which is used up: it joins the
        // book as spell 3 and the tile goes inactive.
        press(UP);
        assertEquals(8, mapState());
        assertTrue(screen(game.gameCanvas).contains(game.spells.getSpell(3).name));
        assertEquals(1, game.hero.spellBook.size());
        assertEquals(3, ((Cell) game.hero.spellBook.get(0)).spellId);
        assertFalse(game.map.tileAt(18, 5).isActive());
    }

    @Test
    public void signShowsItsText() {
        newGame();
        walk(DOWN);
        press(DOWN);
        assertEquals(7, mapState());
        assertEquals(((NamedRecord) game.map.actorAt(7)).text + " ", text(get(game.gameCanvas, "textView")));
        press(FIRE);
        assertEquals(0, mapState());
    }

    @Test
    public void artifactShowsItsStatsAndIsTaken() {
        newGame();
        walk(LEFT);
        // The press left from (20, 4) reaches the artifact at (20, 3), and SOFT1 takes it into the
        // backpack as id 8.
        press(LEFT);
        assertEquals(16, mapState());
        String shown = screen(game.gameCanvas);
        assertTrue(shown.contains("Амулет отшельника") && shown.contains("Взять?"));
        press(SOFT1);
        assertEquals(0, mapState());
        assertTrue(game.hero.backpack.containsId(8));
        assertFalse(game.map.tileAt(20, 3).isActive());
    }

    @Test
    public void dwellingHiresWhatGoldLeadershipStockAndRoomAllowAndRefusesTheRest() {
        newGame();
        Hero hero = game.hero;
        walkPath(LEFT, UP, UP, UP);
        // From (17, 4) the press reaches the dwelling at (16, 4). Its second entry is refused as
        // too high for a level-0 hero, while the first hires 10, raising the stack from 30 to 40
        // and spending all 50 gold.
        press(UP);
        assertEquals(10, mapState());
        press(DOWN, FIRE);
        assertEquals(11, mapState());
        assertTrue(screen(game.gameCanvas).contains("Уровень Героя недостаточен"));
        press(SOFT1, FIRE, UP, FIRE);
        assertEquals(10, game.gameCanvas.quantity);
        press(SOFT1);
        assertEquals(10, mapState());
        assertEquals(40, ((NumberSprite) hero.army.get(0)).value);
        assertEquals(0, hero.gold);
        press(FIRE);
        // With no gold left, a second hire is refused and the army stays at 40.
        assertTrue(screen(game.gameCanvas).contains("Сейчас невозможно"));
        press(SOFT1, FIRE);
        assertEquals(40, ((NumberSprite) hero.army.get(0)).value);
        hero.gold = 500;
        hero.level = 1;
        // Three more stacks make five, so even with 500 gold and level 1 a new kind finds no room.
        // Both army size and gold stay unchanged.
        for (int kind = 5; kind <= 7; kind++) hero.army.add(new NumberSprite((byte) kind, 1));
        press(DOWN, FIRE);
        assertTrue(screen(game.gameCanvas).contains("Нет места в армии"));
        press(SOFT1);
        assertEquals(5, hero.army.size());
        assertEquals(500, hero.gold);
    }

    @Test
    public void castleSellsSpellsGivesTheKingsQuestDoneAtTheAltarAndRecruits() {
        newGame();
        Hero hero = game.hero;
        walkPath(RIGHT, DOWN, DOWN, DOWN, RIGHT, RIGHT);
        // The path ends at (23, 8), and the press reaches the castle at (24, 8). State 13 is its
        // spell shop.
        press(DOWN);
        assertEquals(12, mapState());
        press(FIRE);
        assertEquals(13, mapState());
        press(DOWN, FIRE);
        assertTrue(screen(game.gameCanvas).contains("Недостаточно золота"));
        press(FIRE, UP, FIRE);
        assertTrue(screen(game.gameCanvas).contains("Купить заклинание?"));
        // Buying spell 1 costs 30 of the 50 gold and lowers the castle's stock of it to 2.
        press(SOFT1);
        assertEquals(20, hero.gold);
        assertEquals(1, ((Cell) hero.spellBook.get(0)).spellId);
        assertEquals(2, ((ExtendedRecord) game.map.actorAt(12)).spells.get(0).stock);
        // The next castle entry gives the quest with id 3, shown in state 19.
        press(SOFT2, RIGHT, FIRE);
        assertEquals(19, mapState());
        assertTrue(hero.quests.containsId(3));
        press(FIRE, SOFT2, UP);
        assertEquals(7, mapState());
        // The quest is completed at the altar, whose screen shows quest 3's completion text. The
        // reward screen, state 20, brings gold from 20 to 170 and experience to 15.
        press(FIRE, DOWN, RIGHT, FIRE);
        ItemData quest = (ItemData) game.map.actorAt(3);
        assertEquals(quest.completionText + " ", text(get(game.gameCanvas, "textView")));
        press(FIRE);
        assertEquals(20, mapState());
        assertEquals(170, hero.gold);
        assertEquals(15, hero.experience);
        // The castle's recruiting list has two entries, and SOFT2 returns to the castle's own
        // state 12.
        press(FIRE, RIGHT, RIGHT, FIRE);
        assertEquals(10, mapState());
        assertEquals(2, game.gameCanvas.listCursor.getCount());
        press(SOFT2);
        assertEquals(12, mapState());
    }

    @Test
    public void questsAreGivenRemindedAndRewardedWhenTheArtifactIsBrought() {
        newGame();
        Hero hero = game.hero;
        walkPath(RIGHT, UP, UP, UP);
        // From (17, 6) the press reaches actor 2, which gives its quest on first contact and shows
        // its reminder on the next.
        press(RIGHT);
        ItemData quest = (ItemData) game.map.actorAt(2);
        assertEquals(quest.offerText + " ", text(get(game.gameCanvas, "textView")));
        assertTrue(hero.quests.containsId(2));
        press(FIRE, RIGHT);
        assertEquals(quest.reminderText + " ", text(get(game.gameCanvas, "textView")));
        press(FIRE);
        walkPath(DOWN, DOWN, DOWN, LEFT, LEFT);
        // Taking the artifact at (20, 3) is the quest's task. Bringing it back removes id 8 from
        // the backpack and pays 100 gold, 50 to 150, with 10 experience.
        press(LEFT, SOFT1);
        walkPath(RIGHT, RIGHT, UP, UP, UP);
        press(RIGHT);
        assertEquals(quest.completionText + " ", text(get(game.gameCanvas, "textView")));
        assertFalse(hero.backpack.containsId(8));
        press(FIRE);
        assertEquals(20, mapState());
        assertTrue(screen(game.gameCanvas).contains("Задание выполнено"));
        assertEquals(150, hero.gold);
        assertEquals(10, hero.experience);
        assertFalse(hero.quests.containsId(2));
        // Once rewarded, the quest leaves the hero's list and the same actor shows its closed
        // text.
        press(FIRE, FIRE, RIGHT);
        assertEquals(quest.closedText + " ", text(get(game.gameCanvas, "textView")));
    }

    @Test
    public void gateLetsOnlyAHeroOfItsLevelThrough() {
        newGame();
        Hero hero = game.hero;
        walkPath(UP, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, DOWN);
        // From (20, 11) the press into the gate is refused at level 0 with state 9. At level 2 it
        // lets the hero on to column 12.
        press(RIGHT);
        assertEquals(9, mapState());
        assertTrue(text(game.messageBox).startsWith("Только Герой уровня  2"));
        press(FIRE);
        hero.level = 2;
        press(RIGHT);
        assertEquals(0, mapState());
        walk(RIGHT);
        assertEquals(12, hero.column);
    }

    @Test
    public void guardedObjectIsScoutedAndTheHeroMayTurnBackOrAttack() {
        newGame();
        walkPath(UP, RIGHT, RIGHT, RIGHT, RIGHT);
        // From (19, 9) the press reaches the wolves' tile at (20, 9). State 5 scouts it, SOFT2
        // turns back, and SOFT1 starts battle 15.
        press(DOWN);
        assertEquals(5, mapState());
        assertTrue(screen(game.gameCanvas).contains("Волки, несколько"));
        press(SOFT2);
        assertEquals(0, mapState());
        press(DOWN, SOFT1);
        assertSame(game.battleCanvas, current());
        assertEquals(15, game.battleCanvas.battleId);
    }
}
