/*
 * Stand-in for a configured customization category, written for this project's callers.
 */
package oracle.adf.share.sandbox.config;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of customization layers, lowest first; its label may be an EL expression.
 */
public class MdsCustomizationCategory {
    private final String id;
    private final String label;
    private final List<MdsCustomizationClass> custClassList;

    public MdsCustomizationCategory(String id, String label, List<MdsCustomizationClass> custClassList) {
        this.id = id;
        this.label = label;
        this.custClassList = new ArrayList<MdsCustomizationClass>(custClassList);
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public List<MdsCustomizationClass> getCustClassList() {
        return custClassList;
    }
}
