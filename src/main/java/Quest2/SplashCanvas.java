/*
 * Shows a logo while Game.init builds the game, then switches to the main menu through a one-shot
 * timer task.
 */
package Quest2;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SplashCanvas extends FullCanvas 
{
  private Display splashDisplay;
  private Game splashGame;
  
  private Image logo = null;
  

  private Timer timer = new Timer();

  public SplashCanvas (Display dis, Game game) {
    splashDisplay = dis;
    splashGame = game;
    try {
        logo = Image.createImage("/Quest2/images/logo.png");
    }
    catch (IOException e) {}
  }


  /**
   * Runs on the timer thread. It cancels the timer and drops the logo before handing the display
   * to the menu.
   */
  private void finishSplash()
  {
    timer.cancel();
    logo = null;
    splashDisplay.setCurrent(splashGame.menuScreen);
  }
  
  protected void paint( Graphics g ) {
    g.drawImage(logo, 0, 0, Graphics.LEFT | Graphics.TOP);
  }
  
  /**
   * The logo is shown before init so it stays visible while init runs. The timer is scheduled
   * after init returns, so menuScreen already exists when finishSplash switches to it 100 ms
   * later.
   */
  public void show()
  {
    splashDisplay.setCurrent(this);
    splashGame.init();
    timer.schedule(new SplashTask(this), 100);
  }



  private static class SplashTask extends TimerTask
  {
    private final SplashCanvas canvas;

    private SplashTask(SplashCanvas canvas)
    {
      this.canvas = canvas;
    }

    public void run()
    {
      canvas.finishSplash();
    }
  }
}
