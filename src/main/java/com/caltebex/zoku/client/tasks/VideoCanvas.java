package com.caltebex.zoku.client.tasks;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * This {@link Canvas} is used to show live camera and process QRCode in
 * it.
 */
final class VideoCanvas extends Canvas
    implements
    CommandListener {
  
  /**
   * exit {@link Command}.
   */
  private final static Command exit =
          new Command("Retour", Command.EXIT, 0);
  
  /**
   * The {@link PhotoTask} parent.
   */
  private final PhotoTask photoTask;
  
  /**
   * The {@link SnapshotThread} used to take snapshot from the control and send
   * them to the {@link PhotoTask}.
   */
  private final SnapshotThread snapshotThread;
  
  
  /**
   * Constructs the {@link Canvas} using values.
   * 
   * @param photoTask
   *          The {@link PhotoTask} parent.
   */
  VideoCanvas (final PhotoTask photoTask) {
    this.photoTask = photoTask;
    
    // Add the return Command
    this.addCommand(exit);
    this.setCommandListener(this);
    
    // Create the snapshot thread and run it
    this.snapshotThread = new SnapshotThread(photoTask);
    // The snapshot thread starts as soon as the canvas is built, before it is shown. Snapshots are
    // then sent to the photo task.
    new Thread(this.snapshotThread).start();
  }
  
  /*
   * (non-Javadoc)
   * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
   */
  protected void paint (final Graphics g) {
    // Do nothing
  }
  
  /*
   * (non-Javadoc)
   * @see javax.microedition.lcdui.Canvas#keyPressed(int)
   * @see javax.microedition.lcdui.Canvas#getGameAction(int)
   */
  protected void keyPressed (final int keyCode) {
    // This returns 0 for keys with no game action, which then fall through to the default
    // handling.
    int action = this.getGameAction(keyCode);
    // Any key mapped to a game action resumes the snapshot thread
    if (action != 0) {
      // Any key mapped to a game action resumes the snapshot thread.
      this.snapshotThread.continueRun();
    } else {
      super.keyPressed(keyCode);
    }
  }
  
  /*
   * (non-Javadoc)
   * @see
   * javax.microedition.lcdui.CommandListener#commandAction(javax.microedition
   * .lcdui.Command, javax.microedition.lcdui.Displayable)
   */
  public void commandAction (final Command c, final Displayable d) {
    final int type = c.getCommandType();
    // Exit is the only command this canvas adds. Any command of type EXIT, BACK, CANCEL or STOP is
    // also treated as leaving.
    if (c == exit
        || type == Command.EXIT
        || type == Command.BACK
        || type == Command.CANCEL
        || type == Command.STOP) {
      // Both are stopped together, so neither the snapshot loop nor the photo task keeps running
      // after the user leaves the canvas.
      this.snapshotThread.stop();
      this.photoTask.stop();
    }
  }
  
}
