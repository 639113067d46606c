/*
 * Main menu canvas driven by a five-value screenState: menu, credits, help, new-game confirmation
 * and loading. keyPressed is the only place that changes the state or the menu cursor, and paint
 * draws whichever screen the state selects. Confirming a new game starts a worker thread running
 * run(). That thread resets the game, switches the display to the map canvas and starts the main
 * quest, while this canvas shows the loading screen. Continue loads the saved game once per
 * session and then shows the map canvas.
 */
package Quest2;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

class GameCanvas extends FullCanvas implements Runnable
{
  /**
   * The selection marker is drawn at TEXT_Y + index * ROW_HEIGHT, so index 2 lands at y = 94 + 36
   * = 130.
   */
  private static final int ROW_HEIGHT = 18;
  private static final int MENU_ITEMS = 5;
  
  private final byte
    SCREEN_MENU = 0,
    SCREEN_CREDITS = 1,
    SCREEN_HELP = 2,
    SCREEN_CONFIRM = 3,
    SCREEN_LOADING = 4,
    ITEM_NEW_GAME = 0,
    ITEM_CONTINUE = 1,
    ITEM_HELP = 2,
    ITEM_CREDITS = 3,
    ITEM_EXIT = 4;

  private static final int TEXT_Y = 94;
  private Game game;
  private MenuCursor menuCursor;
  // 0 main menu, 1 credits, 2 help text, 3 new game confirmation, 4 loading
  private byte screenState = SCREEN_MENU;
  private ScrollPanel helpPanel;
  /**
   * The worker is set when a new game is confirmed and cleared by run() when it finishes.
   */
  private volatile Thread worker = null;
  
  GameCanvas(Game game)
  {
    menuCursor = new MenuCursor();
    // Five menu items, with the cursor starting on New Game.
    menuCursor.setRange( MENU_ITEMS, ITEM_NEW_GAME );

    this.game = game;
    helpPanel = new ScrollPanel(game.renderer);
    helpPanel.setText
    (
    "Цель игры - победить Властелинов Тьмы и освободить Королевство (описано в задании 'Властелины Тьмы').\n\n"
    +"РЕЖИМ КАРТЫ):\n\n"
    +"Up, 2 - Идти Вверх\n"
    +"Down, 8 - Идти Вниз\n"
    +"Left, 4 - Идти Налево\n"
    +"Right, 6 - Идти Направо\n"
    +"Fire, 5 - Карта\n"
    +"Softkey1 - Меню\n"
    +"Softkey2 - Выход в Главное Меню\n"
    +"* - Вкл/Выкл звук\n\n"
    +"РЕЖИМ БИТВЫ\n\n"
    +"Up, 2 - Курсор Вверх\n"
    +"Down, 8 - Курсор Вниз\n"
    +"Left, 4 - Курсор Влево\n"
    +"Right, 6 - Курсор Вправо\n"
    +"Fire, 5 - Атаковать\n"
    +"* - Вкл/Выкл звук\n\n"
    +"Дополнительную информацию и документацию к игре можно найти на http://game.example "
    );
  }

  private void drawCredits( Graphics g )
  {
    game.renderer.drawHeader( g, 0 );
    g.drawString("Властелины Тьмы", 88, 25, Graphics.TOP|Graphics.HCENTER );
    g.drawString("(c) Иван Петров, Example Games", 10, 50, Graphics.TOP|Graphics.LEFT );
    g.drawString("(c) publisher.example", 10, 65, Graphics.TOP|Graphics.LEFT );
    g.drawString("Программирование: ", 20, 90, Graphics.TOP|Graphics.LEFT );
    g.drawString("Иван Петров", 50, 105, Graphics.TOP|Graphics.LEFT );
    g.drawString("Графика: ", 20, 125, Graphics.TOP|Graphics.LEFT );
    g.drawString("Сергей Смирнов", 50, 140, Graphics.TOP|Graphics.LEFT );
    g.drawString("Олег Волков", 50, 155, Graphics.TOP|Graphics.LEFT );
  }

  private void drawLoading( Graphics g )
  {
    game.renderer.drawBackground( g );
    g.drawString("Загрузка...", 88, 50, Graphics.TOP|Graphics.HCENTER );
    g.drawString("Подождите пожалуйста...", 88, 70, Graphics.TOP|Graphics.HCENTER );
  }

  private void drawNewGameConfirm( Graphics g )
  {
    game.renderer.drawHeader( g, 1 );
    g.drawString("Ваша текущая игра", 88, 50, Graphics.TOP|Graphics.HCENTER );
    g.drawString("бужет потеряна и новая игра", 88, 65, Graphics.TOP|Graphics.HCENTER );
    g.drawString("начнется с начала.", 88, 80, Graphics.TOP|Graphics.HCENTER );
    g.drawString("Вы уверены, что", 88, 140, Graphics.TOP|Graphics.HCENTER );
    g.drawString("хотите начать новую игру?", 88, 155, Graphics.TOP|Graphics.HCENTER );
  }

  
  protected void keyPressed( int keyCode )
  {

    // The star key toggles sound on every screen.
    if( keyCode == KEY_STAR ) 
        game.soundOn = !game.soundOn; 
    else if( keyCode == FullCanvas.KEY_NUM2 || keyCode == FullCanvas.KEY_UP_ARROW )
    {
      // Up scrolls the help text when help is showing. On the menu it moves the cursor, with click
      // sound 0. On other screens it does nothing.
      if( screenState == SCREEN_HELP )
      {
        helpPanel.scrollOffset--;
        repaint();
      }
      else if( screenState == SCREEN_MENU ) {
          game.playSound(0);
          menuCursor.previous();
      }
    }
    else if( keyCode == FullCanvas.KEY_NUM8 || keyCode == FullCanvas.KEY_DOWN_ARROW )
    {
      if( screenState == SCREEN_HELP )
      {
        helpPanel.scrollOffset ++;
        repaint();
      }
      else if( screenState == SCREEN_MENU ) {
          game.playSound(0);
          menuCursor.next();
      }
    }
    else if( keyCode == FullCanvas.KEY_SOFTKEY2 || keyCode == FullCanvas.KEY_NUM3 )
    {
      // Softkey 2 or key 3 only has an effect on the confirmation screen, where it cancels back to
      // the menu.
      if( screenState == SCREEN_CONFIRM )
        screenState = SCREEN_MENU;
    }
    else if( keyCode == FullCanvas.KEY_SOFTKEY1 || keyCode == FullCanvas.KEY_NUM1)
    {
      // The reset runs on its own thread, so keyPressed returns and the loading screen can be
      // painted while the new game is built.
      if( screenState == SCREEN_CONFIRM )
      {
        worker = new Thread(this);
        worker.start();
        screenState = SCREEN_LOADING;
      }
    }
    else if( keyCode == KEY_NUM5 || keyCode == FullCanvas.KEY_SOFTKEY3 )
    {
      if( screenState == SCREEN_MENU )
        switch( menuCursor.getIndex() )
        {
          case ITEM_NEW_GAME:
            screenState = SCREEN_CONFIRM;
            break;
          case ITEM_CONTINUE:
          // gameLoaded prevents a second load from overwriting progress already made in this
          // session.
          if( !game.gameLoaded )
            game.loadGame();
          game.display.setCurrent(game.gameCanvas);
          break;
        case ITEM_HELP:
          screenState = SCREEN_HELP;
          break;
        case ITEM_CREDITS:
          screenState = SCREEN_CREDITS;
          break;
        case ITEM_EXIT:
          // Exit tears down the MIDlet and then tells the platform it has been destroyed.
          game.midlet.destroyApp(false);
          game.midlet.notifyDestroyed();
          break;
        }

      else if( screenState == SCREEN_CREDITS || screenState == SCREEN_HELP)
      {
        // Fire returns from the credits or help screen to the menu. On the confirmation and
        // loading screens it does nothing.
        screenState = SCREEN_MENU;
        repaint();
      }
    }

    // Every key press ends in a repaint, so state changes above appear even where no repaint was
    // called.
    repaint();
  }

  public void paint( Graphics g )
  {
    // Paint requests that arrive before init has created the renderer draw nothing.
    if( game.renderer == null )
      return;

    switch( screenState )
    {
      case SCREEN_MENU:
      {
        g.drawImage( game.renderer.mainMenuImage, 0, 0, Graphics.LEFT|Graphics.TOP );
        game.renderer.drawMenuSelection( g, 28, TEXT_Y + menuCursor.getIndex()*ROW_HEIGHT );
        break;
      }
      case SCREEN_CREDITS:
      {
        drawCredits(g);
        break;
      }
      case SCREEN_HELP:
      {
        helpPanel.paint(g);
        break;
      }
      case SCREEN_CONFIRM:
      {
        drawNewGameConfirm(g);
        break;
      }
      case SCREEN_LOADING:{
          drawLoading(g);
          break;
      }
    }
  }

  /**
   * Once the game is running, screenState is set back to the menu, so returning to this canvas
   * later shows the menu rather than the loading screen.
   */
  public void run() {
      game.resetGame();
      game.display.setCurrent(game.gameCanvas);
      game.gameCanvas.startQuest(game.map.mainQuestId);
      screenState = SCREEN_MENU;
      worker = null;
  }
}
