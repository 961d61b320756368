package frames;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A GIF's size and frames, with the file that gifsicle reads and the file it writes.
 */
public class GifFileSet {

    private boolean valid;
    private int width;
    private int height;
    private final List<FrameInfo> frames = new ArrayList<>();
    private File inputFile;
    private File outputFile;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public List<FrameInfo> getFrames() {
        return frames;
    }

    /** Sets the file that is read. */
    public void loadFromFile(File file) {
        inputFile = file;
    }

    public File getInputFile() {
        return inputFile;
    }

    public void setOutputFile(File file) {
        outputFile = file;
    }

    public File getOutputFile() {
        return outputFile;
    }
}
