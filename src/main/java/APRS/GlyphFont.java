/*
 * Draws text with a bitmap font by slicing one strip image into fixed-size glyphs and painting
 * each character's glyph left to right, 22 pixels apart.
 */
package APRS;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GlyphFont {  
  private Image strip;
  private Image[] glyphs = new Image["0123456789.°\"'NSEW km/h-".length()];
  private int glyphHeight = 36;
  private int glyphWidth = 22;  
  public GlyphFont() {    
    try {
      strip = Image.createImage("/Courier10pBold36_GPS.png");
    } 
    catch (Exception e) {
      System.out.println("Image not found"+e);
    }
    //blow up into individual glyphs  
    for (int i=0;i<"0123456789.°\"'NSEW km/h-".length();i++) {
      // Glyph i is cut from x = i * 22, so the strip's glyph order must match the character
      // string's order.
      glyphs[i] = Image.createImage(strip, i * glyphWidth, 0, glyphWidth,glyphHeight, Sprite.TRANS_NONE);
    }
  }
  public final void drawText(Graphics g, String s, int xpos, int ypos) {
    for(int i=0;i<s.length();i++) {
      int index;
      if((index="0123456789.°\"'NSEW km/h-".indexOf(s.charAt(i)))==-1) {
        // A character not in the set draws the final '-' glyph instead.
        index="0123456789.°\"'NSEW km/h-".length()-1;
      }
      g.drawImage(glyphs[index],xpos+i*glyphWidth, ypos, Graphics.TOP|Graphics.LEFT);
    }
  }
}
