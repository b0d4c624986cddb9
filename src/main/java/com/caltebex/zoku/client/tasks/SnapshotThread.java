package com.caltebex.zoku.client.tasks;

import com.caltebex.zoku.client.zxing.LCDUIImageLuminanceSource;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import javax.microedition.lcdui.Image;

/**
 * This {@link Runnable} takes a snapshot each time it is asked to, and hands
 * the text of the QR code found in it to the {@link PhotoTask}. <b>It uses
 * ZXing to process image datas.</b>
 */
final class SnapshotThread implements Runnable {
  
  /**
   * The {@link PhotoTask} parent.
   */
  private final PhotoTask photoTask;
  
  /**
   * True while snapshots may be taken.
   */
  private boolean running;
  
  /**
   * True when a snapshot has been asked for.
   */
  private boolean snapshotAsked;
  
  
  /**
   * Constructs the {@link Runnable} using values.
   * 
   * @param photoTask The {@link PhotoTask} parent.
   */
  SnapshotThread (final PhotoTask photoTask) {
    this.photoTask = photoTask;
    this.running = true;
    this.snapshotAsked = false;
  }
  
  /*
   * (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  public void run () {
    // One snapshot per request. A picture with no code leaves the loop waiting for the next
    // request, with the camera still on.
    while (this.waitForSnapshot()) {
      try {
        byte[] data = this.photoTask.getVideoControl().getSnapshot(null);
        Image image = Image.createImage(data, 0, data.length);
        BinaryBitmap bitmap = new BinaryBitmap(
                new HybridBinarizer(new LCDUIImageLuminanceSource(image)));
        
        Result result = new QRCodeReader().decode(bitmap);
        
        // Stopped before the text is handed over, so no further snapshot is taken while the task
        // closes the camera.
        this.stop();
        this.photoTask.setResult(result.getText());
      } catch (ReaderException e) {
        // No QR code in this picture: the camera stays on for another try
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Blocks until a snapshot is asked for or the thread is stopped.
   * 
   * @return True if a snapshot has to be taken, false if stopped.
   */
  private synchronized boolean waitForSnapshot () {
    // A loop rather than a single check, since wait may return with neither flag changed.
    while (this.running && !this.snapshotAsked) {
      try {
        this.wait();
      } catch (InterruptedException e) {
        // An interrupt ends the loop the same way a stop does.
        return false;
      }
    }
    // The request is consumed: several continueRun calls before this point give only one snapshot.
    this.snapshotAsked = false;
    // Returning running lets a stop win over a pending request.
    return this.running;
  }
  
  /**
   * Asks for a snapshot to be taken now.
   */
  synchronized void continueRun () {
    this.snapshotAsked = true;
    this.notify();
  }
  
  /**
   * Stops taking snapshots.
   */
  synchronized void stop () {
    this.running = false;
    this.notify();
  }
  
}
