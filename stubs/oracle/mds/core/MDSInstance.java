/*
 * Stand-in for the MDS instance, written for this project's callers. The host makes one with
 * new MDSInstance(mdsConfig) and sets it on the ADFContext with setMDSInstanceAsObject.
 */
package oracle.mds.core;

import oracle.mds.config.MDSConfig;

public class MDSInstance {
    private final MDSConfig mdsConfig;

    public MDSInstance(MDSConfig mdsConfig) {
        this.mdsConfig = mdsConfig;
    }

    public MDSConfig getMDSConfig() {
        return mdsConfig;
    }
}
