package com.caltebex.zoku.client.zxing;

import com.google.zxing.LuminanceSource;

import javax.microedition.lcdui.Image;

/**
 * This class is a ZXing {@link LuminanceSource} over a MIDP {@link Image}:
 * each pixel's grey level is computed from {@link Image#getRGB}.
 */
public final class LCDUIImageLuminanceSource extends LuminanceSource {
  
  /**
   * The grey levels, one byte a pixel, row after row.
   */
  private final byte[] luminances;
  
  
  /**
   * Constructs the source using values.
   * 
   * @param image The {@link Image} to read.
   */
  public LCDUIImageLuminanceSource (final Image image) {
    super(image.getWidth(), image.getHeight());
    final int width = image.getWidth();
    final int height = image.getHeight();
    // One int per pixel as 0xAARRGGBB. The scan length equals the width, so rows are packed with
    // no gap.
    final int[] rgb = new int[width * height];
    image.getRGB(rgb, 0, width, 0, 0, width, height);
    
    // Grey is (r + 2g + b) / 4. White gives 1020 >> 2 = 255, which fits a byte and is stored as -1
    // once signed.
    this.luminances = new byte[width * height];
    for (int i = 0; i < rgb.length; i++) {
      // The masks drop alpha, so transparency has no effect on the grey level.
      final int red = (rgb[i] >> 16) & 0xff;
      final int green = (rgb[i] >> 8) & 0xff;
      final int blue = rgb[i] & 0xff;
      // Green counts twice, as the eye sees it best
      this.luminances[i] = (byte) ((red + 2 * green + blue) >> 2);
    }
  }
  
  /*
   * (non-Javadoc)
   * @see com.google.zxing.LuminanceSource#getRow(int, byte[])
   */
  public byte[] getRow (final int y, final byte[] row) {
    if (y < 0 || y >= this.getHeight()) {
      throw new IllegalArgumentException("Requested row is outside the image: " + y);
    }
    final int width = this.getWidth();
    byte[] result = row;
    // A caller's buffer is reused when it is long enough; bytes past width are left as they were.
    if (result == null || result.length < width) {
      result = new byte[width];
    }
    // Row y starts at y * width: in a 200-wide image, row 3 starts at 600.
    System.arraycopy(this.luminances, y * width, result, 0, width);
    return result;
  }
  
  /*
   * (non-Javadoc)
   * @see com.google.zxing.LuminanceSource#getMatrix()
   */
  public byte[] getMatrix () {
    // The internal array is returned, not a copy, with rows packed at the image width.
    return this.luminances;
  }
  
}
