/*
 * Stand-in for the MDS mapping of a document name pattern to its customization classes,
 * written for this project's callers. The host makes one with
 * new CustClassListMapping(namePattern, custClassList).
 */
package oracle.mds.config;

import oracle.mds.cust.CustClassList;

public class CustClassListMapping {
    private final String namePattern;
    private final CustClassList custClassList;

    public CustClassListMapping(String namePattern, CustClassList custClassList) {
        this.namePattern = namePattern;
        this.custClassList = custClassList;
    }

    /** The document names this mapping applies to; "/" is the default for all documents. */
    public String getNamePattern() {
        return namePattern;
    }

    public CustClassList getCustClassList() {
        return custClassList;
    }
}
