/*
 * Stand-in for the MDS list of customization classes, written for this project's callers: the
 * layers of one mapping, in order. The host builds it from an array or a list.
 */
package oracle.mds.cust;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustClassList {
    private final List<CustomizationClass> classes;

    public CustClassList(CustomizationClass[] classes) {
        this(classes == null ? null : Arrays.asList(classes));
    }

    public CustClassList(List<? extends CustomizationClass> classes) {
        this.classes = new ArrayList<CustomizationClass>();
        if (classes != null) {
            for (CustomizationClass cc : classes) {
                if (cc == null) {
                    throw new IllegalArgumentException("A customization class list cannot hold null");
                }
                this.classes.add(cc);
            }
        }
    }

    public int size() {
        return classes.size();
    }

    /** The layer at that position; throws IndexOutOfBoundsException outside the list. */
    public CustomizationClass item(int index) {
        return classes.get(index);
    }
}
