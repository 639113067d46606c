/*
 * A mutable integer x, y pair; PathGrid reuses instances through setPosition instead of allocating
 * new ones.
 */
package Quest2;

class Point
{
  public int x, y;

  public Point(int x, int y){ setPosition(x, y); }

  public void setPosition(int x, int y)
  {
    this.x = x;
    this.y = y;
  }
}
