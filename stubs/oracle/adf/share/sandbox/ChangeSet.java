/*
 * Stand-in for the sandbox engine's change set, written for this project's callers.
 */
package oracle.adf.share.sandbox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The changed artifacts of one repository.
 */
public class ChangeSet implements Iterable<ObjectDiffs> {
    private final List<ObjectDiffs> diffs;

    public ChangeSet(List<ObjectDiffs> diffs) {
        this.diffs = Collections.unmodifiableList(new ArrayList<ObjectDiffs>(diffs));
    }

    @Override
    public Iterator<ObjectDiffs> iterator() {
        return diffs.iterator();
    }

    public int size() {
        return diffs.size();
    }
}
