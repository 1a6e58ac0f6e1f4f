/*
 * Compares two File objects by last-modified time so that a sort puts the more recently changed
 * file first; non-File arguments fail the cast.
 */
package so;

import java.io.File;
import java.util.Comparator;

// Orders files by modification time, newest first.
class NewestFirstComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        long n1 = ((File) o1).lastModified();
        long n2 = ((File) o2).lastModified();
        long diff = n1 - n2;
        return (diff > 0) ? -1
                : (diff == 0) ? 0
                : 1;
    }
}
