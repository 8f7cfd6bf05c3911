package framework;

import java.util.List;

public interface Input {
    /**
     * type is 0 for down, 1 for up and 2 for a drag; x and y are in render pixels.
     */
    public static class TouchEvent {
        public int type;
        public int pointer;
        public int x;
        public int y;
    }

    public List<TouchEvent> getTouchEvents();
}
