package app.util;

/**
 * Maps a seek bar that runs from 0 to max - min onto a fraction of max: progress p stands for
 * (min + p) / max.
 */
public class RangeProgress {

    private final int min;
    private final int max;
    private int progressOffset;

    public RangeProgress(int min, int max) {
        this.min = min;
        this.max = max;
    }

    /** The seek bar's maximum. */
    public int getRange() {
        return max - min;
    }

    public void setProgressOffset(int progress) {
        progressOffset = progress;
    }

    public int getProgress() {
        return progressOffset;
    }

    public float getProgressFraction() {
        return (min + progressOffset) / (float) max;
    }

    /** Sets the progress that stands for the fraction, kept within the seek bar's range. */
    public void setFraction(float fraction) {
        progressOffset = Math.max(0, Math.min(getRange(), Math.round(fraction * max) - min));
    }
}
