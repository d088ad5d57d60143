/*
 * Stand-in for the identity store's search parameters, written for this project's callers: a
 * filter and what to search for. The only search type known here is 2, users.
 */
package oracle.security.idm;

public class SearchParameters {
    private static final int SEARCH_USERS = 2;

    private final ComplexSearchFilter filter;

    public SearchParameters(ComplexSearchFilter filter, int searchType) {
        if (searchType != SEARCH_USERS) {
            throw new IllegalArgumentException("Unknown search type " + searchType
                                               + "; only users (" + SEARCH_USERS + ") are known");
        }
        if (filter == null) {
            throw new IllegalArgumentException("A search needs a filter");
        }
        this.filter = filter;
    }

    ComplexSearchFilter getFilter() {
        return filter;
    }
}
