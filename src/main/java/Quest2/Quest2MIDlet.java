/*
 * MIDlet entry point that builds the Game once in its constructor and shows a splash screen on
 * each startApp call. On destroyApp it saves a loaded game and closes the game's store before
 * dropping the reference.
 */
package Quest2;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Quest2MIDlet extends MIDlet {

    private Display display;
    private Game game;

    public Quest2MIDlet() {
        display = Display.getDisplay(this);
        game = new Game(this, display);
    }

    public void pauseApp() {
        notifyPaused();
    }

    public void destroyApp(boolean unconditional) {
        if (game != null) {
            game.renderer = null;
            if (game.gameLoaded)
                game.saveGame();
            game.closeStore();
        }
        game = null;
    }

    public void startApp() {
        SplashCanvas splash = new SplashCanvas(display, game);
        splash.show();
    }
}
