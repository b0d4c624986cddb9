package javax.microedition.media;

import java.io.IOException;

/**
 * Stand-in for the phone's media Manager, which MicroEmulator lacks a camera for: it stands before
 * the emulator's own Manager on the class path, and only opens the camera, "capture://video".
 */
public final class Manager {

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (!"capture://video".equals(locator)) {
			throw new MediaException("Unsupported locator: " + locator);
		}
		return new CameraPlayer();
	}
}
