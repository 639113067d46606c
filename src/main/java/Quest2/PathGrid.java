/*
 * Finds a shortest four-way path on a grid sized by the BattleCanvas rows and columns, using a
 * wave expansion. findPath gives the start cell distance 1. expandWave then scans the whole grid
 * once per wave, giving each open, unreached neighbour the next distance, until it reaches the
 * goal or a wave is empty. tracePath then walks back from the goal through decreasing distances to
 * fill path. Distance 0 marks an unreached cell, so resetGrid must run before each new search, and
 * setBlocked sets which cells the wave may enter.
 */
package Quest2;

class PathGrid
{
  private Cell[][] cells;
  private int goalX, goalY;
  public Point[] path;
  public boolean found;
  //expandWave depth, number of steps from start to goal (size of found path)
  int depth;
  /**
   * A cell can appear at most once in a path, so path holds one Point per cell and is reused
   * across searches.
   */
  private final int SLOT_COUNT;
  
  PathGrid()
  {
    SLOT_COUNT = BattleCanvas.GRID_ROWS * BattleCanvas.GRID_COLUMNS;
    cells = new Cell[BattleCanvas.GRID_ROWS][BattleCanvas.GRID_COLUMNS];
    for(int i = 0; i < BattleCanvas.GRID_ROWS; i++)
      for(int j = 0; j < BattleCanvas.GRID_COLUMNS; j++)
        cells[i][j] = new Cell();
    path = new Point[SLOT_COUNT];
    for(int i = 0; i < SLOT_COUNT; i++)path[i] = new Point(0, 0);
  }
  
  /**
   * The first index is the row and the second the column. Coordinates off the grid read as -1,
   * which never equals a wave distance during tracing.
   */
  public int cellValue(int x, int y)
  { return x >= 0 && x < BattleCanvas.GRID_ROWS && y >= 0 && y < BattleCanvas.GRID_COLUMNS ? cells[x][y].distance : -1; }
  
  public void setCellValue(int x, int y, int value)
  {
    if(x < 0 || x >= BattleCanvas.GRID_ROWS || y < 0 || y >= BattleCanvas.GRID_COLUMNS)return;
    // A cell takes the value only if it is open and either unreached (0) or holding a larger
    // distance, so the first wave to reach it wins and the start's 1 is never overwritten.
    if(cells[x][y].open && (cells[x][y].distance == 0 ||
      cells[x][y].distance > value))
      cells[x][y].distance = value;
  }

  /**
   * path[i] receives the cell at distance i + 1. Example: start (2,2) and goal (2,4) in a clear
   * row get distances 1, 2 and 3, so depth is 3. path[2] = (2,4), then the neighbour holding 2
   * fills path[1] = (2,3), then the one holding 1 fills path[0] = (2,2).
   */
  private void tracePath()
  {
    //put goal cell to path[depth - 1]
    path[depth - 1].setPosition(goalX, goalY);
    //beginning from path[depth - 1] to path[0]
    //fill path with cell coordinates with the next found value
    for(int i = depth - 1; i > 0; i--)
    {
      int x = path[i].x, y = path[i].y;
      // Ties between neighbours at the same distance go to the first match in the order row-1,
      // row+1, column-1, column+1.
      if(cellValue(x - 1, y) == i)path[i - 1].setPosition(x - 1, y);
      else if(cellValue(x + 1, y) == i)path[i - 1].setPosition(x + 1, y);
      else if(cellValue(x, y - 1) == i)path[i - 1].setPosition(x, y - 1);
      else if(cellValue(x, y + 1) == i)path[i - 1].setPosition(x, y + 1);
    }
  }

  public boolean expandWave(int depth)
  {
    boolean found = false;
    for(int i = 0; i < BattleCanvas.GRID_ROWS; i++)
    {
      for(int j = 0; j < BattleCanvas.GRID_COLUMNS; j++)
      {
        //for each cell = depth, set next wave front to neighbour cells
        if(cells[i][j].distance == depth)
        {
          // This local only records that the wave contained any cell; it shadows the field, which
          // findPath sets.
          found = true;
          //goal found
          if(i == goalX && j == goalY)
          {
            this.depth = depth;
            return true;
          }
          //sets depth + 1 on each neighbour cell
          setCellValue(i + 1, j, depth + 1);
          setCellValue(i - 1, j, depth + 1);
          setCellValue(i, j + 1, depth + 1);
          setCellValue(i, j - 1, depth + 1);
        }
      }
    }
    // Recursion goes one level per wave, so its depth grows with path length; a wave with no cells
    // ends the search with false, meaning the goal is unreachable.
    if(found)return expandWave(depth + 1);
    return false;
  }

  //breadth-first search
  public boolean findPath(int startX, int startY, int goalX, int goalY)
  {
    this.goalY = goalY;
    this.goalX = goalX;
    //init wave from start cell index 1
    cells[startX][startY].distance = 1;
    found = expandWave(1);
    if(found)
    {
      tracePath();
      // This also covers a start equal to the goal, where depth is 1 and tracePath places the goal
      // in path[0].
      path[0].setPosition(startX, startY);
    }
    return found;
  }

  public void resetGrid()
  {
    depth = 0;
    found = false;
    for(int i = 0; i < BattleCanvas.GRID_ROWS; i++)
      for(int j = 0; j < BattleCanvas.GRID_COLUMNS; j++)cells[i][j].reset();
  }

  public void setBlocked(int row, int column, boolean open)
  { cells[row][column].open = open; }

  /**
   * Only ever lowers depth, so callers can cut a found path to fewer steps but never extend it.
   */
  public void limitDepth(int depth){ if(depth < this.depth)this.depth = depth; }
  
  class Cell
  {
    boolean open;
    int distance;

    Cell(){ reset(); }
    public void reset(){ open = true; distance = 0; }

  }
}
