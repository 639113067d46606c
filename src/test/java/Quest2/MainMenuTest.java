/*
 * Tests of the main menu check its cursor, the sound toggle, New game, help, credits and Continue
 * after an Exit and a restart in the same host. The menu's private screen state and cursor index
 * are read by reflection. Restarts go through Phone.exitGame and Phone.restart, which keep the
 * record store, so a saved game survives between runs unless it is deleted.
 */
package Quest2;

import static Quest2.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 1-6: the main menu. */
public class MainMenuTest {

    /**
     * Reads the menu screen's private state. In these tests 0 is the menu, 1 the credits, 2 help
     * and 3 the New game question.
     */
    static int screen() {
        return ((Byte) get(game.menuScreen, "screenState")).intValue();
    }

    static int cursor() {
        return ((MenuCursor) get(game.menuScreen, "menuCursor")).getIndex();
    }

    @Test
    public void startShowsTheMenuWhoseCursorMovesAndStarTogglesSound() {
        mainMenu(0);
        press(DOWN, DOWN);
        assertEquals(2, cursor());
        press(UP);
        assertEquals(1, cursor());
        boolean sound = game.soundOn;
        // STAR is pressed a second time so that the sound setting the other tests share is left as
        // it was.
        press(STAR);
        assertEquals(!sound, game.soundOn);
        press(STAR);
    }

    @Test
    public void newGameAsksThenOpensTheMainQuestAndTheMapAtTheStart() {
        mainMenu(0);
        press(FIRE);
        assertEquals(3, screen());
        press(SOFT2);
        assertEquals(0, screen());
        // FIRE asks again and SOFT1 accepts, after SOFT2 above has declined.
        press(FIRE, SOFT1);
        waitFor("the opening text", () -> current() == game.gameCanvas && mapState() == 19);
        ItemData quest = (ItemData) game.map.actorAt(game.map.mainQuestId);
        assertEquals(quest.offerText, text(get(game.gameCanvas, "textView")).trim());
        press(FIRE);
        assertEquals(0, mapState());
        assertEquals(game.hero.startRow, game.hero.row);
        assertEquals(game.hero.startColumn, game.hero.column);
        assertTrue(game.hero.quests.containsId(game.map.mainQuestId));
    }

    @Test
    public void helpScrollsAndFireReturns() {
        mainMenu(2);
        press(FIRE);
        assertEquals(2, screen());
        ScrollPanel help = (ScrollPanel) get(game.menuScreen, "helpPanel");
        press(DOWN);
        assertEquals(1, help.scrollOffset);
        press(UP, FIRE);
        assertEquals(0, help.scrollOffset);
        assertEquals(0, screen());
    }

    @Test
    public void creditsAndFireReturns() {
        mainMenu(3);
        press(FIRE);
        assertEquals(1, screen());
        press(FIRE);
        assertEquals(0, screen());
    }

    @Test
    public void exitSavesAndContinueAfterARestartBringsTheGameBack() throws Exception {
        newGame();
        walk(RIGHT);
        // From column 6, RIGHT steps onto the gold at (20, 7) and takes 100 of it without moving,
        // then walk(DOWN) ends at (21, 6) with 150 gold.
        press(RIGHT, FIRE);
        walk(DOWN);
        exitGame();
        restart();
        // A second Exit with no moves between must not spoil the save.
        exitGame();
        restart();
        mainMenu(1);
        press(FIRE);
        waitFor("the map", () -> current() == game.gameCanvas);
        assertEquals(21, game.hero.row);
        assertEquals(6, game.hero.column);
        assertEquals(150, game.hero.gold);
        assertEquals(2, game.hero.army.size());
        assertFalse(game.map.tileAt(20, 7).isActive());
        assertTrue(game.map.tileAt(21, 3).isExplored());
        walk(UP);
        // Ending the MIDlet through destroyApp, instead of Exit, still keeps the step up to row
        // 20.
        MIDletBridge.getMIDletAccess().destroyApp(true);
        restart();
        mainMenu(1);
        press(FIRE);
        waitFor("the map", () -> current() == game.gameCanvas);
        assertEquals(20, game.hero.row);
    }

    @Test
    public void continueWithNoSavedGameStartsAFreshOne() throws Exception {
        newGame();
        walk(DOWN);
        exitGame();
        // With the store deleted, Continue falls back to a fresh game: start tile, 50 gold and the
        // gold tile still active.
        RecordStore.deleteRecordStore("quest2data");
        restart();
        mainMenu(1);
        press(FIRE);
        waitFor("the map", () -> current() == game.gameCanvas);
        assertEquals(game.hero.startRow, game.hero.row);
        assertEquals(50, game.hero.gold);
        assertTrue(game.map.tileAt(20, 7).isActive());
    }
}
