package com.torretix.crossword;

import android.graphics.Path;

/**
 * A drawing path along with the time it was last updated and whether or
 * not to render it.
 */
public class DrawnPath {
	public Path path;
	public long timestamp;
	public boolean visible = true;

	public DrawnPath(Path path) {
		this.path = path;
		// nanoTime only orders updates within this process. It is not a wall-clock time.
		timestamp = System.nanoTime();
	}

	public Path getPath() {
		return this.path;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean isVisible) {
		this.visible = isVisible;
		// A visibility change counts as an update and refreshes the timestamp.
		this.timestamp = System.nanoTime();
	}

	public void setPath(Path path) {
		this.path = path;
		this.timestamp = System.nanoTime();
	}
}
