package frames;

/**
 * One frame of a GIF: its index and its delay in hundredths of a second.
 */
public class FrameInfo {

    private int index;
    private int delay;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
