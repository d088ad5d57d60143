/*
 * Stand-in for the MDS customization configuration, written for this project's callers. The
 * host makes one from its mappings with new CustConfig(mappings).
 */
package oracle.mds.config;

public class CustConfig {
    private final CustClassListMapping[] mappings;

    public CustConfig(CustClassListMapping[] mappings) {
        this.mappings = mappings == null ? new CustClassListMapping[0] : mappings.clone();
    }

    /** The mappings in configuration order (a copy). */
    public CustClassListMapping[] getMappings() {
        return mappings.clone();
    }
}
