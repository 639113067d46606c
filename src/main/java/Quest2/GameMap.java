package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class GameMap 
{
  public static final int MAP_SIZE = 41;
  public static final int MAP_HEIGHT = MAP_SIZE;
  public static final int STATE_COUNT = 3;

  private Game game;
  private Hero world;
  short mapVersion; 

  private UnitState[][] tiles;
  private ObjectStore actors;
  private int lastTarget;

  GameMap(Game game)
  {
    this.game = game;
    world = game.hero;
    tiles = new UnitState[MAP_SIZE][MAP_HEIGHT];
    for(int x=0; x<MAP_SIZE; x++)
      for(int y=0; y<MAP_HEIGHT; y++)
        tiles[x][y] = new UnitState();

    actors = new ObjectStore();
  }

  public void clearActors()
  {
    actors = null;
  }

  public UnitState tileAt(int x, int y) { 
    return tiles[x][y];
  }
  
  public GameObject actorAt( int index )
  {
    return actors.loadObject( game.recordStore, index + 2);
  }

  public void saveAll()
  {
    loadMap();
    world.quests.addId(mapVersion);
    saveRecord();
  }

  public void removeActor()
  {
    actors.saveDefaults( game.recordStore );
  }

  public void loadMap()
  {
    try
    {
      Class cls = this.getClass();
      DataInputStream input = new DataInputStream(cls.getResourceAsStream("/Quest2/map/map.dat"));

      world.readFrom(input);
      mapVersion = input.readShort();
      for( int x=0; x<MAP_SIZE; x++ )
        for( int y=0; y<MAP_HEIGHT; y++ )
          tiles[x][y].readFrom(input);

      input.close();
      input = null;  
    }
    catch(IOException e)
    {
      e.printStackTrace();
    }
  }
  
  public byte[] serialize() throws IOException 
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);

    dos.writeShort(mapVersion);
    for( int x=0; x<MAP_SIZE; x++ )
      for( int y=0; y<MAP_HEIGHT; y++ )
        dos.write( this.tileAt(x, y).toBytes() );

    dos.flush();
    byte[] data = baos.toByteArray();
    return data;
  }


  public void performAction(int index) {
    GameObject actor = actors.loadObject( game.recordStore, index + 2 );
    actor.applyTo(game.map);
    
    if (actor.questId == game.map.mapVersion) {
        game.gameCanvas.startQuest(game.map .mapVersion);   
    }
    else if (actor instanceof Charm) {
       
      tileAt( actor.column, actor.row ).addFlag( Game.DIR_UP );
      tileAt( actor.column, actor.row ).addFlag( Game.DIR_FIRE );
        
        world.gold += ((Charm)actor).getGold();
        game.gameCanvas.openCoins(index);
      }
    else if (actor instanceof FlaggedRecord)
    {
      if (!world.addSpell (((FlaggedRecord)actor).spellId)) {
          game.gameCanvas.showNoSpellSlot();
      }
      else {
        tileAt( actor.column, actor.row ).addFlag( Game.DIR_UP );
        tileAt( actor.column, actor.row ).addFlag( Game.DIR_FIRE );
        game.gameCanvas.openFoundView(index);
      }
    }
    else if (actor instanceof ItemSaveRecord) {
      ItemSaveRecord dlg = (ItemSaveRecord)actor;

      boolean victory = false;
      boolean member  = false;
      boolean level   = false;
      boolean dummy   = false;

      if (dlg.questId != 0) {
          game.hero.useArtifactFor( dlg.questId );
          ItemData actor2 = (ItemData)actorAt(dlg.questId);
          if (actor2.status == 2) member = true;
          if (actor2.status == 3) dummy = true;
      }
      else dummy = true;

      if(game.hero.level >= dlg.requiredLevel) level = true;

      if (member && !level)
      {
        game.gameCanvas.startQuest(dlg.questId);
      }
      else if (member && level)
      {
        if (game.hero.quests.containsId( dlg.questId ) ) {
          tileAt( actor.column, actor.row ).addFlag( Game.DIR_UP );
          tileAt( actor.column, actor.row ).addFlag( Game.DIR_FIRE );
        }
        game.gameCanvas.startQuest(dlg.questId);
      }
      else if (!dummy)
      {
        game.gameCanvas.startQuest(dlg.questId);
      }
      else if (dummy && !level)
      {
        game.gameCanvas.showLevelGate(dlg.requiredLevel);
      }
      else if (dummy && level)
      {
        tileAt( actor.column, actor.row ).addFlag( Game.DIR_UP );
        tileAt( actor.column, actor.row ).addFlag( Game.DIR_FIRE );
        game.gameCanvas.checkVictory();
      }
    }
    else if (actor instanceof ItemData) {
        ItemData dlg = (ItemData)actor;
        if(dlg.status != 3 && dlg.status != 0)
            game.hero.useArtifactFor(index);
        game.gameCanvas.startQuest(index);
    }
    else if (actor instanceof Item) game.gameCanvas.promptTake(index);
    else if (actor instanceof NamedRecord) game.gameCanvas.showNotice(index);
    else if (actor instanceof ExtendedRecord) game.gameCanvas.openChoice(index);
    else if (actor instanceof Bag) game.gameCanvas.openRecruit(index);
    else
      {
          tileAt( actor.column, actor.row ).addFlag( Game.DIR_UP );
          tileAt( actor.column, actor.row ).addFlag( Game.DIR_FIRE );
          game.gameCanvas.checkVictory();
      }
  }

  public void tryStep( int x, int y ) {
    if (tileAt( x, y ).index == 0) return;
    if( tileAt( x, y ).isKindSet() ) {
        GameObject actor = actors.loadObject( game.recordStore, tileAt( x, y ).index + 2 );
        if (actor instanceof NestedSaveRecord && ((NestedSaveRecord)actor).isGuarded()) {
            game.saveGame();
            lastTarget = tileAt( x, y ).index;
            game.gameCanvas.openScout((NestedSaveRecord)actor,lastTarget);
            return;
        }
    }
    performAction( tileAt( x, y ).index );
  }
  
  public void deserialize( byte [] data ) throws IOException {
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    DataInputStream dis = new DataInputStream(bais);

    mapVersion = dis.readShort();
    for(int i=0; i<MAP_SIZE; i++)
      for(int j=0; j<MAP_HEIGHT; j++)
      {
        byte[] bb = new byte[ 1 ];
        dis.readFully( bb );
        tileAt(i, j).fromBytes(bb);
      }
  }

  public boolean saveRecord()
  {
    try
    {
      byte [] ser = serialize();
      if( game.recordStore.getNumRecords() > 0 )
        game.recordStore.setRecord( 1, ser, 0, ser.length );
      else
        game.recordStore.addRecord( ser, 0, ser.length );
      return true;
    }
    catch( Exception e )
    {
    }
    return false;
  }

  public boolean addActor( GameObject npc, int location )
  {
    return actors.saveObject( game.recordStore, npc, location + 2 );
  }

}
