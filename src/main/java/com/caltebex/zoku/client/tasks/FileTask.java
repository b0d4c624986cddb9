package com.caltebex.zoku.client.tasks;

import com.caltebex.zoku.client.tools.OpenDialog;
import com.caltebex.zoku.client.zxing.LCDUIImageLuminanceSource;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * This class is a {@link Thread} used to select an image on the phone to
 * get data contained. <b>It uses ZXing to process image datas.</b>
 */
public class FileTask extends Thread {
  
  /**
   * The {@link Display} into which we will show data, and ask for user action.
   */
  private Display display;
  
  /**
   * The {@link String} result.
   */
  private String result;
  
  /**
   * Used to know if task is done.
   */
  private volatile boolean isDone;
  
  
  /**
   * Constructs the {@link Thread} using values.
   * 
   * @param display
   *          The {@link javax.microedition.lcdui.Display Display} used to get
   *          data from image.
   */
  public FileTask (final Display display) {
    this.display = display;
    // Stays null when no file is chosen, the file cannot be read, or no QR code is found in the
    // image.
    this.result = null;
    
    this.isDone = false;
  }
  
  @Override
  public void run () {
    // Reset here so that isDone only reports true once this run has finished.
    this.isDone = false;
    
    // Ask the user for an image file
    OpenDialog filechooser = new OpenDialog(this.display, null);
    // Blocks until the user closes the dialog. Nothing is read before then.
    filechooser.waitUntilFinished();
    
    if (filechooser.isFileSelected()) {
      try { // Then create the image
        Reader reader =
                new QRCodeReader();
        
        // The selected name is prefixed with the file scheme, so getFileName must give a path
        // without a scheme.
        FileConnection fc = (FileConnection) Connector.open(
                "file://" + filechooser.getFileName(),
                Connector.READ);
        InputStream in = fc.openInputStream();
        Image image = Image.createImage(in);
        in.close();
        fc.close();
        
        LuminanceSource source =
                new LCDUIImageLuminanceSource(image);
        BinaryBitmap bitmap =
                new BinaryBitmap(new HybridBinarizer(source));
        
        // This throws when the bitmap holds no readable QR code. The catch then leaves result
        // null.
        Result result = reader.decode(bitmap);
        
        this.result = result.getText();
      } catch (Exception e) {
        e.printStackTrace();
      }
      
    }
    
    // This is set on every path, including cancel and failure, so waitUntilFinished always returns
    // once run ends.
    this.isDone = true;
  }
  
  /**
   * Tells if task has been done.
   * 
   * @return True if task has been completed, false otherwise.
   */
  public boolean isDone () {
    return this.isDone;
  }
  
  /**
   * Gets the results of the task if exists
   * 
   * @return The results of the task if exists, null otherwise
   */
  public String getResult () {
    return this.result;
  }
  
  /**
   * Blocks until the {@link Thread} has ended all its operations.
   */
  public void waitUntilFinished () {
    // This spins with yield until run sets isDone, and never returns if the thread was not
    // started.
    while (!this.isDone) {
      Thread.yield();
    }
  }
}
