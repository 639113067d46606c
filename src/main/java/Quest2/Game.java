/*
 * Central hub that builds and holds the shared renderer, tables, hero, map, canvases and sounds.
 * It also owns the record store that they all persist into. In that store, record 1 holds the map
 * and record 2 the hero, and game objects sit at their index plus two. resetGame wipes and
 * rebuilds the store for a new game, loadGame restores a saved one, and init must run before
 * either because it creates the map and hero they use.
 */
package Quest2;

import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

class Game  
{
  private final String recordName = "quest2data";
  public static final byte DIR_NONE = 0x00;
  public static final byte DIR_LEFT = 0x01;
  public static final byte DIR_UP   = 0x02;
  public static final byte DIR_DOWN = 0x03;
  public static final byte DIR_FIRE = 0x04;

  Renderer renderer;
  TextPanel messageBox;
  CreatureTable creatures;
  private int currentSound = 0;
  

  Hero hero;
  GameMap map;
  GameCanvas2 gameCanvas;
  GameCanvas menuScreen;
  BattleCanvas battleCanvas;
  Quest2MIDlet midlet;
  boolean gameLoaded = false;
  SpellTable spells;

  RecordStore recordStore;

  Display display;
  boolean soundOn = true;

  private Sound[] sounds;
  
  Game(Quest2MIDlet midlet, Display dis){
      display = dis;
      this.midlet = midlet;
      try {
        // Passing true creates the store if it is absent. If opening fails, recordStore stays
        // null.
        recordStore = RecordStore.openRecordStore(recordName, true);
      } catch(RecordStoreException e) {
      }
  }


  /**
   * Converts raw UTF bytes into a String by adding the two-byte big-endian length header that
   * readUTF expects. For example, 300 bytes get the header 0x01, 0x2C. It returns null for null
   * input or for bytes that fail to decode.
   */
  public static String decodeUtf(byte bytesUtf[])
  {
    if(bytesUtf == null)
      return null;

    DataInputStream input;
    String s;
    try
    {
      int len = bytesUtf.length;
      byte [] bb = new byte[ len + 2 ];
      bb[0] = (byte) (len >>> 8);
      bb[1] = (byte) (len);
      System.arraycopy( bytesUtf, 0, bb, 2, bytesUtf.length );
      ByteArrayInputStream bais = new ByteArrayInputStream(bb);
      
      input = new DataInputStream(bais);
      s = input.readUTF();
      input = null;
      bais = null;
      bb = null;

      return s;
    }
    catch(Exception e)
    {
      System.out.println(e+" Bad UTF8 string");
    }
    return null;
  }

  public void closeStore() {
    try {
        if( recordStore != null )
            recordStore.closeRecordStore();
    } catch( RecordStoreException e ) {
    }
    map.clearActors();
  }
        
  /**
   * The order matters: TextPanel needs the renderer, and GameMap's constructor copies game.hero,
   * so hero must exist before map. The canvases come last because they take this fully built Game.
   */
  public void init() {
    renderer = new Renderer();
    messageBox = new TextPanel(renderer);
    
    creatures = new CreatureTable();
    
    spells = new SpellTable();

    hero = new Hero(this);
    
    map = new GameMap(this);

    battleCanvas = new BattleCanvas(this);
    
    gameCanvas = new GameCanvas2(this);

    menuScreen = new GameCanvas(this);

    sounds = new Sound[4];
    loadSounds();
  }

  /**
   * Each step swallows its own failure so that later steps still run. Once the store has been
   * recreated empty, startNewMap's save adds the map record, then hero.reset runs and the default
   * objects are written.
   */
  public void resetGame() {
    try { recordStore.closeRecordStore(); } catch (Exception e) {}
    try { RecordStore.deleteRecordStore(recordName); }   catch (Exception e) {}
    try { recordStore = RecordStore.openRecordStore(recordName, true); } catch (Exception e) {}
    map.startNewMap();
    hero.reset();
    map.addDefaultObjects();
    gameLoaded = true;
    System.gc();
  }
  
  public void loadSounds () {
    InputStream in;
    int i;
    // Each of the four sound resources is copied in 800-byte chunks. If one fails, only its slot
    // is left null.
    for (i = 0; i < 4; i++)
      try {
          in = getClass().getResourceAsStream("/Quest2/sound/snd_"+i+".amr");
          byte[] buf = new byte[800];
          ByteArrayOutputStream data = new ByteArrayOutputStream();
          for (int n; (n = in.read(buf,0,buf.length)) > 0; ) data.write(buf,0,n);
          in.close();
          sounds[i] = new Sound(data.toByteArray(),5);
      } catch (Exception e) {}
  }
  
   public boolean saveGame() {
     // Both saves run every time, because hero.saveRecord() is evaluated before the && test. The
     // result is true only if both succeed.
     boolean saved = map.saveRecord(); 
     return hero.saveRecord() && saved;
  }

   public void playSound(int sound) {
     if (!soundOn) return;      
     // Stops the previously selected sound when getState reports 0, before the new one becomes
     // current.
     if (sounds[currentSound].getState() == 0) sounds[currentSound].stop();
     currentSound = sound;
     try {
        sounds[currentSound].play(1);
     } catch (Exception e) {}
   }
  
  public void loadGame() {
    try {
      // A non-empty store means a saved game exists. loadMap first reloads the bundled base map,
      // and then the saved map and hero records are laid over it. An empty store starts a new game
      // instead. Any exception is ignored and leaves gameLoaded false.
      if( recordStore.getNumRecords() > 0 ){
        map.loadMap();
        map.deserialize( recordStore.getRecord( 1 ));
        hero.fromBytes(recordStore.getRecord( 2 ));
        gameLoaded = true;
      }
      else
        resetGame();
    } catch( Exception e ) {}
  }
}
