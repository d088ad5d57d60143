/*
 * Stand-in for the MDS customization class (a customization layer), written for this project's
 * callers. A layer is a subclass with a public no-arg constructor (the project creates layers by
 * class name) that says its name, the values it offers for a session and document, and how
 * stable those values are.
 */
package oracle.mds.cust;

import oracle.mds.core.MetadataObject;
import oracle.mds.core.RestrictedSession;

public abstract class CustomizationClass {
    /** How long the values of a layer stay the same. */
    public enum ValuesStability {
        /** The same for everybody, always. */
        GLOBAL,
        /** The same for the whole application while it runs. */
        APPLICATION,
        /** May differ from one user session to another. */
        SESSION,
        /** May differ from one request to another. */
        REQUEST
    }

    protected CustomizationClass() {
        super();
    }

    /** The name of the layer. */
    public abstract String getName();

    /**
     * The values of the layer for that session and document; either may be null when the caller
     * has none.
     */
    public abstract String[] getValue(RestrictedSession session, MetadataObject metadataObject);

    /**
     * How stable the values are. A layer that does not say otherwise may change per request.
     */
    public ValuesStability getValuesStability() {
        return ValuesStability.REQUEST;
    }
}
