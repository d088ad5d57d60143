/*
 * Stand-in for the model layer's iterator binding, written for this project's callers: an
 * iterator over the rows a data control method returns. The host gives it that method (see
 * DCBindingContainer.addIteratorBinding); executeQuery runs it again and keeps the rows, which
 * the host reads back with getRows.
 */
package oracle.adf.model.binding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class DCIteratorBinding {
    private final String name;
    private final Callable<? extends Collection<?>> dataControlMethod;
    private volatile List<Object> rows = Collections.emptyList();
    private volatile int rangeSize = -1;
    private volatile int executeCount;

    public DCIteratorBinding(String name, Callable<? extends Collection<?>> dataControlMethod) {
        if (dataControlMethod == null) {
            throw new IllegalArgumentException("Iterator " + name + " needs a data control method");
        }
        this.name = name;
        this.dataControlMethod = dataControlMethod;
    }

    /** Runs the data control method again and keeps the rows it returns. */
    public void executeQuery() {
        Collection<?> result;
        try {
            result = dataControlMethod.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Query of iterator " + name + " failed", e);
        }
        List<Object> fetched = new ArrayList<Object>();
        if (result != null) {
            fetched.addAll(result);
        }
        rows = Collections.unmodifiableList(fetched);
        executeCount++;
    }

    /** How many rows a range holds; -1 means all rows. */
    public void setRangeSize(int rangeSize) {
        this.rangeSize = rangeSize < 0 ? -1 : rangeSize;
    }

    /** Host side: the range size, -1 for all rows. */
    public int getRangeSize() {
        return rangeSize;
    }

    /** Host side: the rows of the last executeQuery (empty before the first). */
    public List<Object> getRows() {
        return rows;
    }

    /** Host side: how many times executeQuery has run. */
    public int getExecuteCount() {
        return executeCount;
    }

    @Override
    public String toString() {
        return "DCIteratorBinding[" + name + ", " + rows.size() + " rows]";
    }
}
