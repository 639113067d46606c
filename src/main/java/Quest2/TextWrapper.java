package Quest2;

import javax.microedition.lcdui.Font;

class TextWrapper
{
  int position, maxWidth;
  String text;
  Font font;

  public TextWrapper(Font font, String text, int maxWidth)
  {
    this.font = font;
    this.text = text;
    this.maxWidth = maxWidth;
  }

  /**
   * Returns the index where the next line starts, or -1 once the text is used up. The caller cuts
   * text from the previous position to this one. Any char at or below ' ' separates words.
   */
  public int nextLine()
  {
    int pos = position, prevPos = position, len = text.length();
    if(this.position >= len)return -1;
    
    while(true)
    {
      //while symbol is not separator, increment pos
      while(pos < len && text.charAt(pos) > ' ')pos++;
      int width = font.stringWidth(text.substring(prevPos, pos));
      //continuous line, too long for 1 line
      if(this.position == prevPos && width > maxWidth)
      {
        while(font.stringWidth(text.substring(prevPos, --pos)) > maxWidth);
        // A single word wider than maxWidth is cut to its longest prefix that fits.
        this.position = pos;
        break;
      }
      if(width <= maxWidth)this.position = pos;
      //line is full, text ended or a line break was reached
      if(width > maxWidth || pos >= len || text.charAt(pos) == '\n')break;
      pos++;
    }
    
    if(this.position >= len)return this.position;
    return ++this.position;
  }
  
  /**
   * Throws when end is less than start.
   */
  public String substring(String data, int start, int end)
  {
    char[] temp = new char[end - start];
    data.getChars(start, end, temp, 0);
    return new String(temp);
  }
}
