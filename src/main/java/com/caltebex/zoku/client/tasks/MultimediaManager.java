package com.caltebex.zoku.client.tasks;

import javax.microedition.media.Controllable;

/**
 * This interace gives methods to manage multimedia {@link Controllable}.
 * 
 */
interface MultimediaManager {
  
  /**
   * Tries to auto focus the {@link Controllable}.
   * 
   * @param controllable The {@link Controllable} to try to auto focus.
   */
  void setFocus (Controllable controllable);
  
  /**
   * Tries to set the zoom of the {@link Controllable}.
   * 
   * @param controllable The {@link Controllable} to try to set zoom.
   */
  void setZoom (Controllable controllable);
  
  /**
   * Tries to set the exposure of the {@link Controllable}.
   * 
   * @param controllable The {@link Controllable} to try to set the exposure.
   */
  void setExposure (Controllable controllable);
  
  /**
   * Tries to set the flash of the {@link Controllable}.
   * 
   * @param controllable The {@link Controllable} to try to set the flash.
   */
  void setFlash (Controllable controllable);
  
}
