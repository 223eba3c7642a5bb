import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text with the game's bitmap fonts: one row of the 95 printable ASCII characters, space to
 * '~', in cells of equal width. One instance is a dialog box holding a title and a word-wrapped
 * body; the static methods draw single lines.
 */
public final class TextRenderer {
  // added to every y that draw uses
  public int             offset;
  private int            width;
  private String         title;
  private Vector         lines             = new Vector();

  public TextRenderer( int boxWidth, int boxHeight ) {
    width = boxWidth;
  }

  // Wraps the text into lines of at most lineLength characters, breaking at spaces; a longer word
  // is cut at the limit.
  public final void setText( String newTitle, String text, int lineLength ) {
    title = newTitle;
    lines.removeAllElements();
    String line = "";
    int start = 0;
    while( start < text.length() ) {
      int end = text.indexOf( ' ', start );
      if( end < 0 ) {
        end = text.length();
      }
      String word = text.substring( start, end );
      start = end + 1;
      if( line.length() > 0 && line.length() + 1 + word.length() > lineLength ) {
        lines.addElement( line );
        line = "";
      }
      while( word.length() > lineLength ) {
        lines.addElement( word.substring( 0, lineLength ) );
        word = word.substring( lineLength );
      }
      line = line.length() == 0 ? word : line + " " + word;
    }
    if( line.length() > 0 ) {
      lines.addElement( line );
    }
  }

  public final void draw( Graphics g, int y, int x, int lineHeight, Image titleFont, Image textFont ) {
    drawText( g, title, width / 2, y + offset, titleFont );
    drawLines( g, y, x, lineHeight, textFont );
  }

  // The lines are drawn on a box filled in the colour, to stand clear of the picture behind.
  public final void draw( Graphics g, int y, int x, int lineHeight, int colour, Image textFont ) {
    g.setColor( colour );
    g.fillRect( x - 4, y + offset + lineHeight - 4, width - 2 * ( x - 4 ), lines.size() * lineHeight + 8 );
    drawLines( g, y, x, lineHeight, textFont );
  }

  private void drawLines( Graphics g, int y, int x, int lineHeight, Image font ) {
    for( int i = 0; i < lines.size(); i++ ) {
      drawChars( g, (String) lines.elementAt( i ), x, y + offset + ( i + 1 ) * lineHeight, font );
    }
  }

  // one line centred on x, its top at y
  public static void drawText( Graphics g, String text, int x, int y, Image font ) {
    drawChars( g, text, x - text.length() * ( font.getWidth() / 95 ) / 2, y, font );
  }

  // a soft-key label: the line on a box just around it, filled in the current colour
  public static void drawLabel( Graphics g, String text, int x, int y, Image font ) {
    int w = text.length() * ( font.getWidth() / 95 );
    g.fillRect( x - w / 2 - 3, y - 2, w + 6, font.getHeight() + 4 );
    drawText( g, text, x, y, font );
  }

  private static void drawChars( Graphics g, String text, int x, int y, Image font ) {
    int cell = font.getWidth() / 95;
    for( int i = 0; i < text.length(); i++ ) {
      int c = text.charAt( i );
      // a character outside the font is drawn as a space
      if( c < 32 || c > 126 ) {
        c = 32;
      }
      g.drawRegion( font, ( c - 32 ) * cell, 0, cell, font.getHeight(), 0, x + i * cell, y, Graphics.LEFT | Graphics.TOP );
    }
  }
}
