/*
 * Battle tests drive whole fights through the Phone helpers and read the battle canvas's fields,
 * such as state, units and the cursor, while they run. Each test begins with a New game, often
 * through battleWithWolves, which walks the hero onto the tile guarded by actor 15 and attacks.
 * heroTurn sits between presses: it waits out the enemy's moves, so asserts see the board only on
 * the hero's turn or on the result screen. All tests share one running MIDlet and its static game.
 */
package Quest2;

import static Quest2.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 24-28: battles, levels and winning the game. */
public class BattleTest {

    @Test
    public void aStackMovesNoFurtherThanItsSpeedAndTheEnemyMovesByItself() {
        battleWithWolves();
        assertSame(game.battleCanvas, current());
        assertTrue(heroTurn());
        NumberSprite stack = selected();
        // Taken before the hero acts, because the hero's own step changes no loss count or enemy
        // column, so any later difference comes from the wolves' turn.
        int wolvesBefore = trace();
        Phone.Texts shown = new Phone.Texts();
        game.battleCanvas.paint(shown);
        int[] rgb = new int[2];
        // The two samples assume cells 24 pixels wide and 30 tall from an origin of (4, 34). The
        // point in column 2 on the stack's row lies inside its reach and the point in cell (4, 4)
        // lies outside it, so the two colours differ only if the reach is shaded.
        shown.getImage().getRGB(rgb, 0, 1, 4 + 24 * 2 + 12, 34 + 30 * stack.row + 25, 1, 1);
        shown.getImage().getRGB(rgb, 1, 1, 4 + 24 * 4 + 12, 34 + 30 * 4 + 25, 1, 1);
        assertNotEquals("the reach is shaded", rgb[0], rgb[1]);
        int row = stack.row;
        cursorTo(4, 6);
        press(FIRE);
        assertTrue(heroTurn());
        // The stack is aimed at (4, 6), out of reach, so it stops where its steps run out.
        // Counting from column 0, column plus rows moved equals 2, the number of steps taken.
        assertEquals(2, stack.column + Math.abs(stack.row - row));
        // SOFT2 hands the turn on, and heroTurn then waits through the enemy's moves.
        press(SOFT2);
        // The result is ignored because the wolves may already have ended the battle, and the
        // check below holds either way.
        heroTurn();
        assertNotEquals("the wolves moved or fought", wolvesBefore, trace());
    }

    @Test
    public void aStackSentOntoAnOwnStackStopsBeforeIt() {
        battleWithWolves();
        assertTrue(heroTurn());
        NumberSprite stack = selected();
        // Whichever of units 1 and 2 is not selected is taken as the hero's other stack, the cell
        // the selected one is sent to.
        NumberSprite own = units()[1] == stack ? units()[2] : units()[1];
        int row = stack.row, column = stack.column;
        cursorTo(own.row, own.column);
        press(FIRE);
        // Waiting for a state above 3 makes sure the move was handled before positions are
        // compared.
        waitFor("the move", () -> game.battleCanvas.state > 3);
        // No losses and no wounds means the stack was not attacked by its own side.
        assertEquals(0, own.losses + own.wounds);
        assertEquals(row, stack.row);
        assertEquals(column, stack.column);
    }

    @Test
    public void anEnemyStackThatCanReachNoneOfTheHerosStaysWhereItIs() {
        newGame();
        // Actor 15 is the guard that attackTheWolves walks into. Its army is rebuilt and the actor
        // is put back under the same id, so that this battle has four units in known order.
        NestedSaveRecord guard = (NestedSaveRecord) game.map.actorAt(15);
        guard.getGuards().army.clear();
        guard.getGuards().army.add(new NumberSprite((byte) 14, 20));
        guard.getGuards().army.add(new NumberSprite((byte) 5, 6));
        guard.getGuards().army.add(new NumberSprite((byte) 14, 20));
        game.map.addActor(guard, 15);
        attackTheWolves(new NumberSprite((byte) 15, 30));
        assertTrue(heroTurn());
        // the knights in the corner, walled in by the ogres; the wolves far off
        int[][] cells = {{0, 1}, {4, 6}, {1, 0}, {0, 0}};
        // After the battle starts the units are placed by hand: unit 3 in the corner (0, 0) is
        // boxed in by units 0 and 2 at (0, 1) and (1, 0), and unit 1 stands alone at (4, 6).
        for (int i = 0; i < 4; i++) {
            units()[i].row = cells[i][0];
            units()[i].column = cells[i][1];
        }
        press(SOFT2);
        assertTrue(heroTurn());
        // Unit 1 can reach no cell next to the hero's stack, so after the enemy's turn it is still
        // at (4, 6).
        assertEquals(4, units()[1].row);
        assertEquals(6, units()[1].column);
    }

    /** Where the wolves stand and what each side has lost. */
    private static int trace() {
        int trace = 0;
        for (int i = 0; i < game.battleCanvas.unitCount; i++) {
            NumberSprite unit = units()[i];
            // Mixes in units in index order, with each enemy's column scaled by 1000. For example,
            // a hero unit with 0 losses followed by an enemy with 2 losses in column 6 gives 0 *
            // 31 + 0 = 0, then 0 * 31 + 2 + 6000 = 6002.
            trace = trace * 31 + unit.losses + (unit.enemy ? unit.column * 1000 : 0);
        }
        return trace;
    }

    @Test
    public void battleMenuShowsUnitsCastsSpellsAndRefusesWhatCannotBeDone() {
        // A lone stack of three kind-4 units, so the info screen below can be checked for that
        // count.
        battleWithWolves(new NumberSprite((byte) 4, 3));
        // The spell is added twice, so its count starts at 2 and the cast at the end must leave 1.
        game.hero.addSpell(1);
        game.hero.addSpell(1);
        assertTrue(heroTurn());
        NumberSprite mages = selected();
        NumberSprite wolves = enemy();
        cursorTo(4, 3);
        battleMenu(0);
        assertEquals("There is nobody in the selected cell.", text(game.messageBox));
        press(FIRE);
        cursorTo(mages.row, mages.column);
        battleMenu(0);
        assertEquals(6, game.battleCanvas.state);
        assertTrue(screen(game.battleCanvas).contains("3 Маги"));
        press(FIRE);
        // With the cursor still on the hero's own stack, opening the spell book is refused.
        battleMenu(2);
        assertEquals(GameTexts.MSG_MAGIC_OWN_ARMY, text(game.messageBox));
        press(FIRE);
        cursorTo(wolves.row, wolves.column);
        battleMenu(1);
        assertTrue(screen(game.battleCanvas).contains("Сдаться?"));
        press(SOFT2);
        // A count of zero makes the stack's own spell refuse. The next block restores 2 casts and
        // sets the once-a-turn flag, so that flag alone causes the refusal there.
        mages.spellCasts = 0;
        battleMenu(3);
        assertEquals(GameTexts.MSG_SPELLS_USED, text(game.messageBox));
        press(FIRE);
        mages.spellCasts = 2;
        game.battleCanvas.spellCastedThisTurn = true;
        battleMenu(2);
        assertTrue(text(game.messageBox).startsWith("Магия уже использовалась."));
        press(FIRE);
        game.battleCanvas.spellCastedThisTurn = false;
        // Emptying the book checks the empty-book message. The spell is then added back twice
        // before the real cast.
        game.hero.spellBook.clear();
        battleMenu(2);
        assertEquals("Книга заклинаний пуста.", text(game.messageBox));
        press(FIRE);
        game.hero.addSpell(1);
        game.hero.addSpell(1);
        battleMenu(2);
        assertEquals(7, game.battleCanvas.state);
        assertTrue(screen(game.battleCanvas).contains("Молния"));
        press(FIRE);
        // State 13 lasts while the spell plays out, and the checks run once it has changed.
        waitFor("the spell", () -> game.battleCanvas.state != 13);
        assertEquals(1, ((Cell) game.hero.spellBook.get(0)).count);
        assertTrue(wolves.losses > 0);
    }

    @Test
    public void surrenderShowsTheResultThenTheDefeatAndPutsTheHeroBackAtTheStart() {
        battleWithWolves();
        Hero hero = game.hero;
        assertTrue(heroTurn());
        // Cutting the enemy to 3 lets the final checks tell whether the guard keeps the survivors
        // after the battle.
        enemy().value = 3;
        enemy().losses = 3;
        cursorTo(enemy().row, enemy().column);
        battleMenu(3);
        assertEquals("Этот воин не способен использовать магию.", text(game.messageBox));
        press(FIRE);
        battleMenu(1);
        // State 12 is the surrender question. SOFT1 accepts it, state 8 then shows the result, and
        // state 16 follows it before the map returns.
        assertEquals(12, game.battleCanvas.state);
        press(SOFT1);
        assertEquals(8, game.battleCanvas.state);
        assertTrue(screen(game.battleCanvas).contains("Результат Сражения"));
        press(FIRE);
        assertEquals(16, game.battleCanvas.state);
        press(FIRE);
        assertSame(game.gameCanvas, current());
        assertEquals(hero.startRow, hero.row);
        assertEquals(hero.startColumn, hero.column);
        assertEquals(2, hero.army.size());
        assertEquals(30, ((NumberSprite) hero.army.get(0)).value);
        // The guard's tile stays active and its army keeps one stack of 3, the survivors set
        // above.
        assertEquals(9, hero.experience);
        assertTrue(game.map.tileAt(20, 9).isActive());
        Inventory guard = ((NestedSaveRecord) game.map.actorAt(15)).getGuards();
        assertEquals(1, guard.army.size());
        assertEquals(3, ((NumberSprite) guard.army.get(0)).value);
    }

    @Test
    public void aWonBattleGivesExperienceAndTheGuardedGoldThenTheHeroReachesLevelOne() {
        // thirty knights: the starting army loses to the wolves now and then
        battleWithWolves(new NumberSprite((byte) 15, 30));
        Hero hero = game.hero;
        fight();
        assertTrue(screen(game.battleCanvas).contains("Результат Сражения"));
        press(FIRE);
        // State 6 is the same found-gold screen that MapObjectsTest reaches by stepping on gold.
        assertEquals(6, mapState());
        // The hero starts with 50 gold, as a fresh game in MainMenuTest shows, so the guarded gold
        // adds 200.
        assertEquals(250, hero.gold);
        assertEquals(18, hero.experience);
        assertFalse(game.map.tileAt(20, 9).isActive());
        assertEquals(0, ((NestedSaveRecord) game.map.actorAt(15)).getGuards().army.size());
        press(FIRE);
        // The next FIRE leads to state 22, the level-up screen, since 18 experience is enough for
        // level one.
        assertEquals(22, mapState());
        assertTrue(screen(game.gameCanvas).contains("Герой достиг"));
        assertEquals(1, hero.level);
        assertEquals(1, hero.attackLevels);
        press(FIRE);
        assertEquals(0, mapState());
    }

    @Test
    public void beatingTheDarkLordsArmyWinsTheGame() {
        newGame();
        Hero hero = game.hero;
        hero.army.clear();
        hero.army.add(new NumberSprite((byte) 15, 50));
        // Placed at (20, 29) so that one step right lands on the final army's guard, with state 5
        // as the scouting screen.
        hero.row = 20;
        hero.column = 29;
        press(RIGHT);
        assertEquals(5, mapState());
        press(SOFT1);
        fight();
        press(FIRE);
        assertEquals(19, mapState());
        ItemData quest = (ItemData) game.map.actorAt(game.map.mainQuestId);
        // A won final battle sets the main quest's status to 3 and shows its completion text
        // before returning to the main menu.
        assertEquals(3, quest.status);
        assertEquals(quest.completionText + " ", text(get(game.gameCanvas, "textView")));
        press(FIRE);
        assertSame(game.menuScreen, current());
    }
}
