/*
 * Compares only each file's last path element, so "b/Alpha" sorts before "a/beta"; one stateless
 * instance is shared.
 */
package app.gallery;

import java.io.File;
import java.util.Comparator;

/** Folders by name, ignoring case. */
class DirectoryComparator implements Comparator<File> {

    static final DirectoryComparator INSTANCE = new DirectoryComparator();

    @Override
    public int compare(File a, File b) {
        return a.getName().compareToIgnoreCase(b.getName());
    }
}
