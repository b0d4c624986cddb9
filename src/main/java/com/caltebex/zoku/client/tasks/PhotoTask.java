package com.caltebex.zoku.client.tasks;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * This class opens the camera to get data contained in a QR code. The
 * {@link SnapshotThread} of its {@link VideoCanvas} takes the pictures and
 * hands the text back. It does not extend {@link Thread}, whose stop() is
 * final.
 */
public class PhotoTask {
  
  /**
   * The {@link Display} into which we will show the camera.
   */
  private Display display;
  
  /**
   * The camera {@link Player}.
   */
  private Player player;
  
  /**
   * The {@link VideoControl} of the camera.
   */
  private VideoControl videoControl;
  
  /**
   * The {@link String} result.
   */
  private String result;
  
  /**
   * Used to know if task is done.
   */
  private volatile boolean isDone;
  
  
  /**
   * Constructs the task using values.
   * 
   * @param display The {@link Display} used to show the camera.
   */
  public PhotoTask (final Display display) {
    this.display = display;
    this.result = null;
    
    this.isDone = false;
  }
  
  /**
   * Opens the camera and shows it on a {@link VideoCanvas}.
   */
  public void start () {
    // Reset here so the task can be started again after a stop.
    this.isDone = false;
    // Any failure while opening or showing the camera closes the player and marks the task done,
    // so waitUntilFinished returns with a null result.
    try {
      this.player = Manager.createPlayer("capture://video");
      this.player.realize();
      this.videoControl =
              (VideoControl) this.player.getControl("VideoControl");
      
      // The canvas is built first because initDisplayMode needs it as the target for direct video.
      VideoCanvas canvas = new VideoCanvas(this);
      this.videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,
              canvas);
      this.videoControl.setVisible(true);
      this.player.start();
      this.display.setCurrent(canvas);
    } catch (Exception e) {
      e.printStackTrace();
      this.stop();
    }
  }
  
  /**
   * Gets the {@link VideoControl} of the camera.
   * 
   * @return The {@link VideoControl} of the camera.
   */
  VideoControl getVideoControl () {
    return this.videoControl;
  }
  
  /**
   * Sets the text read in a picture, and ends the task.
   * 
   * @param result The text of the QR code.
   */
  void setResult (final String result) {
    // result is written before stop sets the volatile isDone, so a thread that sees isDone also
    // sees the result.
    this.result = result;
    this.stop();
  }
  
  /**
   * Closes the camera and ends the task.
   */
  public void stop () {
    // player stays null when createPlayer threw in start.
    if (this.player != null) {
      this.player.close();
    }
    this.isDone = true;
  }
  
  /**
   * Gets the results of the task if exists
   * 
   * @return The text of the QR code, or null if the user went back.
   */
  public String getResult () {
    return this.result;
  }
  
  /**
   * Blocks until the task has ended all its operations.
   */
  public void waitUntilFinished () {
    // Spins, yielding, until stop runs for any reason; isDone being volatile makes the change
    // visible here.
    while (!this.isDone) {
      Thread.yield();
    }
  }
  
}
