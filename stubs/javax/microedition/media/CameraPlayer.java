/*
 * Moves between Player states by plain assignment, without the IllegalStateException that a
 * JSR-135 Player throws after close, and drops listeners, so it sends no player events.
 */
package javax.microedition.media;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.media.control.VideoControl;

/**
 * Stand-in for the phone's camera: a Player whose VideoControl's snapshot is the picture file
 * named by the system property camera.picture, read anew at each snapshot.
 */
class CameraPlayer implements Player, VideoControl {

	private int state = UNREALIZED;

	public void realize() {
		state = REALIZED;
	}

	public void prefetch() {
		state = PREFETCHED;
	}

	public void start() {
		state = STARTED;
	}

	public void stop() {
		state = PREFETCHED;
	}

	public void deallocate() {
		state = REALIZED;
	}

	public void close() {
		state = CLOSED;
	}

	public long setMediaTime(long now) {
		return 0;
	}

	public long getMediaTime() {
		return TIME_UNKNOWN;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return "video/x-camera";
	}

	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener listener) {
	}

	public void removePlayerListener(PlayerListener listener) {
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	public Control getControl(String type) {
		return type.endsWith("VideoControl") ? this : null;
	}

	public Object initDisplayMode(int mode, Object arg) {
		return null;
	}

	public void setVisible(boolean visible) {
	}

	public byte[] getSnapshot(String imageType) throws MediaException {
		String picture = System.getProperty("camera.picture");
		if (state == CLOSED || picture == null) {
			throw new MediaException("No picture: set camera.picture to a picture file");
		}
		try {
			return Files.readAllBytes(Paths.get(picture));
		} catch (IOException e) {
			throw new MediaException(e.toString());
		}
	}
}
