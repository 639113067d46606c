package Quest2;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Graphics2D;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/** Runs Quest2MIDlet once in MicroEmulator's headless host and presses the phone's keys through it. */
class Phone {

    /**
     * The digit keys 2, 8, 4, 6 and 5 and the star key, as MIDP key codes. The soft keys have
     * negative codes.
     */
    static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, SOFT1 = -6, SOFT2 = -7, STAR = 42;

    static Game game;
    static Display display;

    /**
     * The MIDlet is started once in each JVM and shared by all tests. The memory record store
     * lasts as long as the host, so it survives a restart.
     */
    static synchronized Game start() {
        if (game == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "Quest2.Quest2MIDlet"});
            waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof Quest2MIDlet);
            game = (Game) get(MIDletBridge.getCurrentMIDlet(), "game");
            display = game.display;
            waitFor("the main menu", () -> display.getCurrent() == game.menuScreen);
        }
        return game;
    }

    /** Presses the keys one by one as the host delivers them, on its event thread. */
    static void press(int... keys) {
        for (int key : keys) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
            sync();
        }
    }

    /** Waits until the host's event thread has handled all that was posted before. */
    static void sync() {
        // One round waits for what was posted before it. A second round catches what those events
        // posted in turn.
        flush();
        flush();
    }

    private static void flush() {
        CountDownLatch done = new CountDownLatch(1);
        display.callSerially(done::countDown);
        try {
            // A hung event thread fails the test after 30 seconds instead of blocking it.
            if (!done.await(30, TimeUnit.SECONDS)) fail("the event thread hangs");
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    interface Condition { boolean holds(); }

    static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 120000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.yield();
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    static Displayable current() {
        return display.getCurrent();
    }

    /** Chooses Exit in the main menu and waits until the MIDlet has saved and ended. */
    static void exitGame() {
        mainMenu(4);
        Object midlet = MIDletBridge.getCurrentMIDlet();
        Thread[] events = new Thread[1];
        // The event thread is recorded here so that exitGame can wait for it to end.
        display.callSerially(() -> events[0] = Thread.currentThread());
        sync();
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(FIRE);
        waitFor("the MIDlet to end", () -> get(midlet, "game") == null);
        // the host then starts its launcher on that event thread, which ends: a restart waits for it
        waitFor("the event thread to end", () -> !events[0].isAlive());
    }

    /** Starts the MIDlet again in the same host, as after the phone ran it anew; its record store stays. */
    static void restart() {
        // The field is cleared first so that nothing uses the ended MIDlet's game while the new
        // one starts.
        game = null;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // The MIDlet is current before it has built its game and menu, so this waits for all
        // three.
        waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof Quest2MIDlet
                && get(MIDletBridge.getCurrentMIDlet(), "game") != null
                && ((Game) get(MIDletBridge.getCurrentMIDlet(), "game")).menuScreen != null);
        game = (Game) get(MIDletBridge.getCurrentMIDlet(), "game");
        display = game.display;
        waitFor("the main menu", () -> current() == game.menuScreen);
    }

    /** Shows the main menu with the cursor on the given item (0 = New game). */
    static void mainMenu(int item) {
        start();
        // Setting the menu as current shows it even when a test left another screen open.
        display.setCurrent(game.menuScreen);
        waitFor("the main menu", () -> current() == game.menuScreen);
        sync();
        // The main menu's items run from 0 (New game) to 4 (Exit), so four UPs reach item 0 from
        // any of them, as long as the cursor stops at the top.
        press(UP, UP, UP, UP);
        for (int i = 0; i < item; i++) press(DOWN);
    }

    /** From the main menu: New game, yes, then past the main quest's opening text onto the map. */
    static void newGame() {
        start();
        game.gameCanvas.origin = 0;
        mainMenu(0);
        press(FIRE, SOFT1);
        waitFor("the opening text", () -> current() == game.gameCanvas && mapState() == 19);
        press(FIRE);
    }

    /** Opens the game menu on the map and chooses the given item (0 = overview map). */
    static void gameMenu(int item) {
        // The game menu's items run from 0 to 5, so five UPs reach the top from any of them.
        press(SOFT1, UP, UP, UP, UP, UP);
        for (int i = 0; i < item; i++) press(DOWN);
        press(FIRE);
    }

    /** Walks from the hero's tile by the given keys, one tile each. */
    static void walkPath(int... keys) {
        for (int key : keys) walk(key);
    }

    /** Paints the current screen into an image and returns the colour at (x, y). */
    static int pixel(GameCanvas2 canvas, int x, int y) {
        // An image the size of the phone's 176 by 208 screen.
        Image image = Image.createImage(176, 208);
        canvas.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is dropped so that colours compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    /** From a new game, with the given army, walks up to the wolves guarding the gold and attacks them. */
    static void battleWithWolves(NumberSprite... army) {
        newGame();
        attackTheWolves(army);
    }

    /** From the hero's start, with the given army, walks up to the wolves guarding the gold and attacks them. */
    static void attackTheWolves(NumberSprite... army) {
        // An empty army keeps the hero's starting army.
        if (army.length > 0) {
            game.hero.army.clear();
            for (NumberSprite stack : army) game.hero.army.add(stack);
        }
        // This path leads from the start to the wolves. DOWN scouts them and SOFT1 attacks.
        walkPath(UP, RIGHT, RIGHT, RIGHT, RIGHT);
        press(DOWN, SOFT1);
    }

    static NumberSprite[] units() {
        return (NumberSprite[]) get(game.battleCanvas, "units");
    }

    static NumberSprite selected() {
        return units()[((Integer) get(game.battleCanvas, "selectedIndex")).intValue()];
    }

    /** Waits for the hero's turn; false when the battle has ended instead. */
    static boolean heroTurn() {
        waitFor("the hero's turn", () -> {
            synchronized (game.battleCanvas) {
                int state = game.battleCanvas.state;
                // This reads under the canvas's lock so that the state and the selection are seen
                // together. State 8 is the result screen. State 0, with keys accepted and a hero's
                // stack selected, is the hero's turn.
                return state == 8 || state == 0 && ((Boolean) get(game.battleCanvas, "acceptsKeys")) && !selected().enemy;
            }
        });
        // False when the wait ended on the result screen.
        return game.battleCanvas.state == 0;
    }

    static NumberSprite enemy() {
        NumberSprite best = null;
        for (int i = 0; i < game.battleCanvas.unitCount; i++) {
            NumberSprite unit = units()[i];
            // This finds the nearest living enemy stack by row plus column distance from the
            // selected stack. On a tie the first in unit order wins, and it returns null when no
            // enemy is left.
            if (unit.enemy && unit.value > 0 && (best == null || distance(unit) < distance(best))) best = unit;
        }
        return best;
    }

    private static int distance(NumberSprite unit) {
        return Math.abs(unit.row - selected().row) + Math.abs(unit.column - selected().column);
    }

    /** Moves the battle cursor to a cell with the arrow keys. */
    static void cursorTo(int row, int column) {
        while (game.battleCanvas.cursorRow < row) press(DOWN);
        while (game.battleCanvas.cursorRow > row) press(UP);
        while (game.battleCanvas.cursorCol < column) press(RIGHT);
        while (game.battleCanvas.cursorCol > column) press(LEFT);
    }

    /** Opens the battle menu and chooses an item (0 info, 1 surrender, 2 spell book, 3 the stack's spell). */
    static void battleMenu(int item) {
        press(SOFT1, UP, UP, UP);
        for (int i = 0; i < item; i++) press(DOWN);
        press(FIRE);
    }

    /** Sends each of the hero's stacks at the nearest enemy until the result screen. */
    static void fight() {
        // The turn cap stops a battle that never ends from hanging the test.
        for (int turn = 0; heroTurn(); turn++) {
            assertTrue("the battle goes on too long", turn < 100);
            NumberSprite target = enemy();
            cursorTo(target.row, target.column);
            press(FIRE);
        }
    }

    /** Paints the canvas and returns the strings it drew, one a line. */
    static String screen(GameCanvas2 canvas) {
        Texts texts = new Texts();
        canvas.paint(texts);
        return texts.lines.toString();
    }

    static String screen(BattleCanvas canvas) {
        Texts texts = new Texts();
        canvas.paint(texts);
        return texts.lines.toString();
    }

    static class Texts extends J2SEDisplayGraphics {
        final StringBuffer lines = new StringBuffer();

        Texts() {
            this(new J2SEMutableImage(176, 208));
        }

        private Texts(J2SEMutableImage image) {
            super(clipped(image), image);
        }

        private static Graphics2D clipped(J2SEMutableImage image) {
            Graphics2D g = (Graphics2D) image.getImage().getGraphics();
            g.setClip(0, 0, 176, 208);
            return g;
        }

        public void drawString(String text, int x, int y, int anchor) {
            // Each drawn string becomes one line. Everything else is drawn into the 176 by 208
            // image.
            lines.append(text).append('\n');
        }
    }

    static String text(Object panel) {
        return (String) get(panel, "text");
    }

    static int mapState() {
        return ((Integer) get(game.gameCanvas, "state")).intValue();
    }

    /** Walks one tile and waits until the step's animation has ended. */
    static void walk(int key) {
        press(key);
        // The idle flag can turn true before the step is committed. The empty lock below waits for
        // that.
        waitFor("the step to end", () -> ((Boolean) get(game.gameCanvas, "idle")).booleanValue());
        synchronized (game.gameCanvas) {
            // the animation loop commits the step inside this lock
        }
        sync();
    }

    static Object get(Object owner, String name) {
        try {
            // The search walks up the superclasses so that private fields declared in a parent are
            // found. A field in the subclass shadows one of the same name further up.
            for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(owner);
                } catch (NoSuchFieldException e) {
                }
            }
            throw new IllegalArgumentException(name);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
