/*
 * Stand-in for the identity store's search response, written for this project's callers: the
 * users found, read one after the other.
 */
package oracle.security.idm;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class SearchResponse {
    private final List<User> users;
    private int next;

    SearchResponse(List<User> users) {
        this.users = new ArrayList<User>(users);
    }

    public boolean hasNext() {
        return next < users.size();
    }

    public User next() {
        if (!hasNext()) {
            throw new NoSuchElementException("No more users in this response");
        }
        return users.get(next++);
    }
}
