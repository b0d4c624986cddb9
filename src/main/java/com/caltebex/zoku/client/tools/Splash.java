/*
 * Shows an image centred on a full-screen, single-colour canvas for a set time, then switches the
 * display to a following screen. A call to show makes the canvas current and starts a timer
 * thread. When the timer ends, that thread clears the showing flag that isSplashing reads.
 */
package com.caltebex.zoku.client.tools;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash screen used by Zöku application
 *
 */
public class Splash extends Canvas {
  private Image image;
  private int color;
  private int centerX;
  private int centerY;
  private volatile boolean showing;
  private boolean isNextSplash;


  /**
   * The centring offsets are computed once here, after full-screen mode is set. If loading fails,
   * the IOException is swallowed and image stays null.
   */
  public Splash(String image, int background) {
    setFullScreenMode(true);

    color = background;
    showing = false;
    isNextSplash = false;
    
    try {
      this.image = Image.createImage(image);
      // For example, a 240-pixel-wide screen and a 100-pixel-wide image give centerX = (240 - 100)
      // / 2 = 70.
      centerX = (getWidth() - this.image.getWidth()) / 2;
      centerY = (getHeight() - this.image.getHeight()) / 2;
      
    }catch(IOException e) { }
  }

  
  public void show(final Display display, long millis) {
    show(display, null,  millis);
  }
  
  
  public void show(final Display display, final Displayable next, final long millis) {
    showing = true;
    display.setCurrent(this);
    
    // The wait runs on its own thread so that show returns at once. The finally block also runs
    // when the sleep is interrupted and the catch returns.
    Thread t = new Thread(new Runnable() {
      public void run() {
        try {
          Thread.sleep(millis);
        }
        catch(InterruptedException e) {e.printStackTrace(); return;}
        finally {
          showing = false;
          if (!isNextSplash)
            display.setCurrent(next);      
        }
      }
    });
    t.start();
  }
  
  
  protected void paint(Graphics g) {
    g.setColor(color);
    g.fillRect(0, 0, getWidth(), getHeight());
    
    // This check skips drawing when the image failed to load, so only the background is painted.
    if (image != null)
      g.drawImage(image, centerX, centerY, 0);
  }
  
  
  /**
   * Return true if the splash is currently showing
   */
  public boolean isSplashing() {
    return showing;
  }
}
