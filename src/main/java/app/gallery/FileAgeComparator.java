/*
 * Sorts by modification time with the arguments swapped, newest first; a missing file reads 0 and
 * sorts last.
 */
package app.gallery;

import java.io.File;
import java.util.Comparator;

/** Files newest first. */
class FileAgeComparator implements Comparator<File> {

    static final FileAgeComparator INSTANCE = new FileAgeComparator();

    @Override
    public int compare(File a, File b) {
        return Long.compare(b.lastModified(), a.lastModified());
    }
}
