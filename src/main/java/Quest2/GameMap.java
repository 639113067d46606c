/*
 * Holds the 41 by 41 tile grid and routes the hero's steps onto objects to the right game screen.
 * The base layout is read from a bundled resource, and the hero's base data is read from that same
 * resource. The map's changes are saved to record 1 of the shared store. Objects live in the store
 * at their index plus two and are loaded through ObjectStore each time they are used. tryStep is
 * the entry point: empty tiles are ignored, and guarded objects open a scout view after an
 * autosave. Every other case goes to performAction, which picks a reaction from the object's type
 * and often removes the object by flagging its tile hidden and inactive.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class GameMap 
{
  /**
   * The grid has 41 × 41 = 1681 tiles, and every one is created up front in the constructor.
   */
  public static final int MAP_SIZE = 41;
  public static final int MAP_HEIGHT = MAP_SIZE;
  public static final int STATE_COUNT = 3;

  private Game game;
  private Hero hero;
  short mainQuestId; 

  /**
   * Indexed [x][y]. Loading, saving and tileAt all walk x in the outer loop and y in the inner
   * loop, so the stored order stays consistent.
   */
  private UnitState[][] tiles;
  private ObjectStore objects;
  private int lastTarget;

  GameMap(Game game)
  {
    this.game = game;
    hero = game.hero;
    tiles = new UnitState[MAP_SIZE][MAP_HEIGHT];
    for(int x=0; x<MAP_SIZE; x++)
      for(int y=0; y<MAP_HEIGHT; y++)
        tiles[x][y] = new UnitState();

    objects = new ObjectStore();
  }

  public void clearActors()
  {
    objects = null;
  }

  public UnitState tileAt(int row, int column) { 
    return tiles[row][column];
  }
  
  public GameObject actorAt( int index )
  {
    // The offset of two skips records 1 and 2, which hold the map and the hero.
    return objects.loadObject( game.recordStore, index + 2);
  }

  /**
   * Reloads the bundled base map, registers the main quest with the hero, and writes the map as
   * record 1.
   */
  public void startNewMap()
  {
    loadMap();
    hero.quests.addId(mainQuestId);
    saveRecord();
  }

  public void addDefaultObjects()
  {
    objects.saveDefaults( game.recordStore );
  }

  /**
   * The resource holds the hero's base data first, then the main quest id as a short, then every
   * tile in x-then-y order. An IOException is printed, and whatever was read before it is kept.
   */
  public void loadMap()
  {
    try
    {
      Class cls = this.getClass();
      DataInputStream input = new DataInputStream(cls.getResourceAsStream("/Quest2/map/map.dat"));

      hero.readFrom(input);
      mainQuestId = input.readShort();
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
  
  /**
   * The output is the two-byte quest id followed by each tile's bytes in the same x-then-y order.
   */
  public byte[] serialize() throws IOException 
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);

    dos.writeShort(mainQuestId);
    for( int x=0; x<MAP_SIZE; x++ )
      for( int y=0; y<MAP_HEIGHT; y++ )
        dos.write( this.tileAt(x, y).toBytes() );

    dos.flush();
    byte[] data = baos.toByteArray();
    return data;
  }


  /**
   * The branches are tested in order, so an object whose quest id equals the main quest always
   * starts that quest, whatever its type. A type matching an earlier instanceof never reaches a
   * later branch. Adding both the hidden and inactive flags is how an object is removed from the
   * map.
   */
  public void performAction(int index) {
    GameObject actor = objects.loadObject( game.recordStore, index + 2 );
    actor.applyTo(game.map);
    
    if (actor.questId == game.map.mainQuestId) {
        game.gameCanvas.startQuest(game.map .mainQuestId);   
    }
    else if (actor instanceof Charm) {
       
      tileAt( actor.row, actor.column ).addFlag( UnitState.FLAG_OBJECT_HIDDEN );
      tileAt( actor.row, actor.column ).addFlag( UnitState.FLAG_INACTIVE );
        
        hero.gold += ((Charm)actor).getGold();
        game.gameCanvas.openCoins(index);
      }
    else if (actor instanceof FlaggedRecord)
    {
      // A spell object is removed only when the hero accepts the spell. Otherwise it stays and a
      // no-slot message is shown.
      if (!hero.addSpell (((FlaggedRecord)actor).spellId)) {
          game.gameCanvas.showNoSpellSlot();
      }
      else {
        tileAt( actor.row, actor.column ).addFlag( UnitState.FLAG_OBJECT_HIDDEN );
        tileAt( actor.row, actor.column ).addFlag( UnitState.FLAG_INACTIVE );
        game.gameCanvas.openFoundView(index);
      }
    }
    else if (actor instanceof ItemSaveRecord) {
      ItemSaveRecord gate = (ItemSaveRecord)actor;

      boolean questDone = false;
      boolean levelReached = false;
      boolean questClosed = false;

      // A gate with questId 0 has no quest and is treated as closed. Example: status 3 with hero
      // level 5 and requiredLevel 4 is closed and reached, so the gate is removed and the map
      // shown. The same status at level 3 shows the level message instead.
      if (gate.questId != 0) {
          game.hero.useArtifactFor( gate.questId );
          ItemData quest = (ItemData)actorAt(gate.questId);
          if (quest.status == 2) questDone = true;
          if (quest.status == 3) questClosed = true;
      }
      else questClosed = true;

      if(game.hero.level >= gate.requiredLevel) levelReached = true;

      // Status 2 always restarts the quest. Once the level is also reached, the gate is removed as
      // well if the hero holds that quest.
      if (questDone && !levelReached)
      {
        game.gameCanvas.startQuest(gate.questId);
      }
      else if (questDone && levelReached)
      {
        if (game.hero.quests.containsId( gate.questId ) ) {
          tileAt( actor.row, actor.column ).addFlag( UnitState.FLAG_OBJECT_HIDDEN );
          tileAt( actor.row, actor.column ).addFlag( UnitState.FLAG_INACTIVE );
        }
        game.gameCanvas.startQuest(gate.questId);
      }
      else if (!questClosed)
      {
        game.gameCanvas.startQuest(gate.questId);
      }
      else if (questClosed && !levelReached)
      {
        game.gameCanvas.showLevelGate(gate.requiredLevel);
      }
      else if (questClosed && levelReached)
      {
        tileAt( actor.row, actor.column ).addFlag( UnitState.FLAG_OBJECT_HIDDEN );
        tileAt( actor.row, actor.column ).addFlag( UnitState.FLAG_INACTIVE );
        game.gameCanvas.showMap();
      }
    }
    else if (actor instanceof ItemData) {
        ItemData quest = (ItemData)actor;
        // Statuses 0 and 3 skip useArtifactFor. The quest screen is opened either way.
        if(quest.status != 3 && quest.status != 0)
            game.hero.useArtifactFor(index);
        game.gameCanvas.startQuest(index);
    }
    else if (actor instanceof Item) game.gameCanvas.promptTake(index);
    else if (actor instanceof NamedRecord) game.gameCanvas.showNotice(index);
    else if (actor instanceof ExtendedRecord) game.gameCanvas.openChoice(index);
    else if (actor instanceof Bag) game.gameCanvas.openRecruit(index);
    else
      {
          tileAt( actor.row, actor.column ).addFlag( UnitState.FLAG_OBJECT_HIDDEN );
          tileAt( actor.row, actor.column ).addFlag( UnitState.FLAG_INACTIVE );
          game.gameCanvas.showMap();
      }
  }

  public void tryStep( int row, int column ) {
    // An objectId of 0 marks a tile with no object.
    if (tileAt( row, column ).objectId == 0) return;
    // Only active tiles are checked for a guard. An inactive tile goes straight to performAction.
    if( tileAt( row, column ).isActive() ) {
        GameObject actor = objects.loadObject( game.recordStore, tileAt( row, column ).objectId + 2 );
        if (actor instanceof NestedSaveRecord && ((NestedSaveRecord)actor).isGuarded()) {
            // The game is saved before the guarded encounter opens, and lastTarget keeps the
            // object id for that view.
            game.saveGame();
            lastTarget = tileAt( row, column ).objectId;
            game.gameCanvas.openScout((NestedSaveRecord)actor,lastTarget);
            return;
        }
    }
    performAction( tileAt( row, column ).objectId );
  }
  
  public void deserialize( byte [] data ) throws IOException {
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    DataInputStream dis = new DataInputStream(bais);

    // Reads the quest id, then exactly one byte per tile in x-then-y order.
    mainQuestId = dis.readShort();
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
      // Any existing record means record 1 already holds the map and is overwritten. An empty
      // store gets the map as its first record. Returns false on any failure.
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

  /**
   * The location uses the same plus-two offset as actorAt.
   */
  public boolean addActor( GameObject npc, int location )
  {
    return objects.saveObject( game.recordStore, npc, location + 2 );
  }

}
