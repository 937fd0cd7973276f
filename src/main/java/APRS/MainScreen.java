/*
 * Full-screen canvas that shows five text lines drawn through GlyphFont, a status line and a
 * detail line below them, and a Back label in the bottom-right corner. Each setter stores its
 * string and requests a repaint, so other code can update the display from any thread; paint reads
 * the fields as they are at that moment. Pressing keycode -7 pauses the APRS task and returns to
 * the main menu, which requires setMidlet to have been called first.
 */
package APRS;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MainScreen extends Canvas
	{
	  /**
	   * Taken from the canvas at construction and replaced by sizeChanged, so paint clears the
	   * area reported by the last size notification.
	   */
	  private int width;
	  private int height;
	  private String line2 = "";
	  private String line1 = "";
	  private String line3 = "";
	  private String line4 = "";
	  private String line5 = "";
	  private String status = "Please wait";
	  private String statusDetail = "";
	  /**
	   * Status and detail share this one colour, so whichever Ok or Error setter ran last colours
	   * both lines.
	   */
	  private int statusColor;
	  private AprsMidlet midlet;
	  private GlyphFont glyphFont;

	  public MainScreen()
	  {
	    this.width = getWidth();
	    this.height = getHeight();
	    this.glyphFont = new GlyphFont();
	  }

	  public final void paint(Graphics g)
	  {
	    g.setColor(255, 255, 255);
	    g.fillRect(0, 0, this.width, this.height);
	    
	    // The lines sit at fixed offsets 35 pixels apart, from y=30 to y=170, whatever the screen
	    // height.
	    this.glyphFont.drawText(g, this.line1, 20, 30);
	    this.glyphFont.drawText(g, this.line2, 20, 65);
	    this.glyphFont.drawText(g, this.line3, 20, 100);
	    this.glyphFont.drawText(g, this.line4, 20, 135);
	    this.glyphFont.drawText(g, this.line5, 20, 170);

	    Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	    g.setFont(font);
	    g.setColor(this.statusColor);
	    g.drawString(this.status, 22, 230, Graphics.LEFT | Graphics.TOP);

	    g.drawString(this.statusDetail, 22, 250, Graphics.LEFT | Graphics.TOP);

	    g.setColor(0, 0, 0);
	    font = Font.getDefaultFont();
	    g.setFont(font);
	    g.drawString("Back ", this.width, this.height, Graphics.BOTTOM | Graphics.RIGHT);
	  }

	  protected final void keyPressed(int keycode)
	  {
	    System.out.println("Keycode pressed " + keycode);

	    repaint();
	    if (keycode == -7)
	    {
	      this.midlet.aprsTask.pause();
	      this.midlet.switchDisplayable(null, this.midlet.getMainMenuList());
	    }
        }

	  protected final void sizeChanged(int w, int h)
	  {
	    this.width = w;
	    this.height = h;
	  }

	  public final void setMidlet(AprsMidlet midlet)
	  {
	    this.midlet = midlet;
	  }

	  public final void setLine2(String text)
	  {
	    this.line2 = text;
	    repaint();
	  }

	  public final void setLine1(String text)
	  {
	    this.line1 = text;
	    repaint();
	  }

	  public final void setLine3(String text)
	  {
	    this.line3 = text;
	    repaint();
	  }

	  public final void setLine4(String text)
	  {
	    this.line4 = text;
	    repaint();
	  }

	  public final void setLine5(String text)
	  {
	    this.line5 = text;
	    repaint();
	  }

	  public final void setStatusOk(String s)
	  {
	    this.statusColor = 0x008000;
	    this.status = s;
	    repaint();
	  }

	  public final void setStatusDetailOk(String s)
	  {
	    this.statusColor = 0x008000;
	    this.statusDetail = s;
	    repaint();
	  }

	  public final void setStatusError(String s)
	  {
	    this.statusColor = 0xF1113B;
	    this.status = s;
	    repaint();
	  }

	  public final void setStatusDetailError(String s)
	  {
	    this.statusColor = 0xF1113B;
	    this.statusDetail = s;
	    repaint();
	  }
	}
