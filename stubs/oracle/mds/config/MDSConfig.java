/*
 * Stand-in for the MDS configuration, written for this project's callers. The host makes one
 * with new MDSConfig(custConfig); a null customization configuration means none is configured.
 */
package oracle.mds.config;

public class MDSConfig {
    private final CustConfig custConfig;

    public MDSConfig(CustConfig custConfig) {
        this.custConfig = custConfig;
    }

    public CustConfig getCustConfig() {
        return custConfig;
    }
}
