/*
 * Keeps a selection index within zero to count minus one, without wrapping. next and previous
 * report whether they moved.
 */
package Quest2;

class MenuCursor 
{
  private int index = 0, count = 0;

  public MenuCursor(){}

  public int getCount(){ return count; }
  public int getIndex(){ return index; }

  /**
   * An invalid start index falls back to 0, so setRange(5, 7) leaves the index at 0.
   */
  public void setRange( int range, int ind )
  {
    count = range;
    if( !setIndex( ind ) )
      index = 0;
  }

  public boolean next()
  {
    // Stops at the last item, count − 1, and returns false there.
    if( index + 1 >= count )
      return false;
    index ++;
    return true;
  }

  public boolean previous()
  {
    if( index == 0 )
      return false;
    index --;
    return true;
  }

  public boolean setIndex( int newIndex )
  {
    if( newIndex >= 0 && newIndex < count )
    {
      index = newIndex; 
      return true;
    }
    return false;
  }
}
