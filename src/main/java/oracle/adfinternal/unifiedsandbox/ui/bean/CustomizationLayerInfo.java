package oracle.adfinternal.unifiedsandbox.ui.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.model.SelectItem;

import oracle.adf.share.sandbox.SandboxConstraints;
import oracle.adfinternal.unifiedsandbox.ui.util.SandboxUIUtil;

/**
 * The CustomizationLayerInfo class is responsible for storing ID, value and display information for all
 * customization layers in the application.
 */

public class CustomizationLayerInfo implements Serializable {

    static final private long serialVersionUID = 5470793968370129588L;

    public CustomizationLayerInfo() {
    }

    /**
     * Initialises a CustomizationLayerInfo object
     * @param info the layer information to be set
     */
    public CustomizationLayerInfo(CustomizationLayerInfo info) {
        // Copies every field. The value list is a new list, but it holds the same SelectItem
        // objects. An empty source list leaves layerValues null here.
        layerName = info.getLayerName();
        layerDisplayName = info.getLayerDisplayName();
        layerClassName = info.getLayerClassName();
        if (info.getLayerValues() != null && info.getLayerValues().size() > 0) {
            layerValues = new ArrayList<SelectItem>();
            for (SelectItem item:info.getLayerValues())
                layerValues.add(item);
        }
        // getValue() may assign the source's layerValue from its first list entry, so copying can
        // change the source object.
        layerValue = info.getValue();
        // The same SandboxConstraints instance is shared with the source, not copied.
        workspace = info.getWorkspace();
        category = info.getCategory();
        sequenceNumber = info.getSeqNoInCategory();
        isTipLayer = info.getIsTipLayer();
    }

    /**
     * gets the Layer name
     * @return String layer name
     */
    public String getLayerName() {
        return layerName;
    }

    /**
     * set Layer Name
     * @param name Layer name
     */
    public void setLayerName(String name) {
        layerName = name;
    }

    /**
     * gets Layer Display name
     * @return String Layer display name
     */
    public String getLayerDisplayName() {
        return layerDisplayName;
    }

    /**
     * gets the display name for the specified value
     * @param value Layer value
     * @return String Layer value display name
     */
    public String getLayerValueLabel(final String value) {
        // Null or empty input returns null. A value with no matching item returns the value
        // itself. If several items match, the last one's label wins.
        if (SandboxUIUtil.isStringNullOrEmpty(value) ) {
            return null;
        }
        String valueLabel = value;
        if (layerValues != null && layerValues.size() > 0) {
            for (SelectItem item:layerValues)
            if (value.equals(item.getValue()))
                valueLabel = item.getLabel();
        }
        return valueLabel;
    }

    /**
     * sets the Layer display name
     * @param name diplay name of Layer
     */
    public void setLayerDisplayName(String name) {
        layerDisplayName = name;
    }

    /**
     * gets the Layer class name
     * @return Layer class name
     */
    public String getLayerClassName() {
        return layerClassName;
    }

    /**
     * sets the Layer class name
     * @param className class name of Layer
     */
    public void setLayerClassName(String className) {
        layerClassName = className;
    }

    /**
     * gets the Layer value list
     * @return Layer value list
     */
    public List<SelectItem> getLayerValues() {
        return layerValues;
    }

    /**
     * sets the Layer value list
     * @param values list of Layer values
     */
    public void setLayerValues(List<SelectItem> values) {
        layerValues = values;
    }

    /**
     * set the Layer values list from Map
     * @param values Map of values keyed by value name,
     *               where the value contains label for value
     */
    public void setLayerValues(Map<String, String> values) {
        // Null keys are skipped, and the list order follows the map's key iteration. A null or
        // empty map, or one with only null keys, leaves the existing list unchanged rather than
        // clearing it.
        if (values != null && values.size() > 0) {
            List<SelectItem> valList = new ArrayList<SelectItem>(values.size());
            Iterator valItr = values.keySet().iterator();
            while (valItr.hasNext()) {
                String value = (String) valItr.next();
                if (value != null)
                    valList.add(new SelectItem(value, values.get(value)));
            }
            if (valList.size() > 0)
                layerValues = valList;
        }
    }

    /**
     * set the Layer Values list from a String array of values
     * all SelectItem labels are set to that of values
     * @param values array of Layer Values
     */
    public void setLayerValues(String[] values) {
        // Each value is used as its own label, and null entries are skipped. If no usable value is
        // found, the existing list is kept.
        if (values != null && values.length > 0) {
            List<SelectItem> valList = new ArrayList<SelectItem>(values.length);
            for (String value:values) {
                if (value != null)
                    valList.add(new SelectItem(value,value));
            }
            if (valList.size() > 0)
                layerValues = valList;
        }
    }

    /**
     * check if Layer displays a String values list or an Input Text field
     * @return true if the Layer has more than one value
     */
    public boolean getHasValueList() {
        // Needs at least two entries. A single-entry list counts as no value list.
        return layerValues != null && layerValues.size() > 1;
    }

    /**
     * the Layer value of instance of CustomizationLayerInfo,
     * defaulting to the first entry of the value list when not set
     * @return Layer value of instance of CustomizationLayerInfo
     */
    public String getValue() {
        // This getter has a side effect: the first time it is read with no value set, the first
        // list entry's value is stored in layerValue. Later changes to the list do not change it.
        if (layerValue == null && layerValues != null && layerValues.size() > 0) {
            SelectItem item = layerValues.get(0);
            if (item != null)
                layerValue = (String) item.getValue();
        }
        return layerValue;
    }

    /**
     *
     * @param value the Layer Value to be set
     */
    public void setValue(String value) {
        layerValue = value;
    }

    /**
     * Get the contentLevelType.
     */
    public SandboxConstraints getWorkspace() {
        return workspace;
    }
    
    public void setContentLevelType(final SandboxConstraints type) {
        workspace = type;
    }

    /**
     * gets the Category
     * @return category
     */
    public String getCategory() {
        return category;
    }
    
    /**
     * sets the category
     * @param id
     */

    public void setCategory(String id) {
        category = id;
    }

    /**
     * gets the seqNoInCategory
     * @return seqNoInCategory
     */
    public int getSeqNoInCategory() {
        return sequenceNumber;
    }

    /**
     * sets whether the layer is tip layer or not
     * @param isTip
     */
    public void setIsTipLayer(final boolean isTip) {
        isTipLayer = isTip;
    }

    /**
     * gets whether the layer  is tip layer or not
     * @return isTipLayer
     */
    public boolean getIsTipLayer() {
        return isTipLayer;
    }
    
    public void setSeqNoInCategory(int seqno) {
        sequenceNumber = seqno;
    }
    
    /**
     * The equality method for the class checks for class type,
     * classname and category equality
     * @param obj the Object to test for equality
     */
    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj == this)
            return true;
        if (obj != null && obj.getClass() == this.getClass()){
            CustomizationLayerInfo other = (CustomizationLayerInfo)obj;
            if (other.getLayerClassName() != null && getLayerClassName() != null &&
                other.getLayerClassName().equals(getLayerClassName())) {
                    equal = true;
            } else if (other.getLayerClassName() == null && getLayerClassName() == null) {
                equal = true;
            }
            if (equal) {
                // the category must also be equal
                equal = (other.getCategory() == null ? getCategory() == null :
                         other.getCategory().equals(getCategory()));
            }
        }
        return equal;
    }

    /**
     * Combines the hashes of the layer class name and the category, the fields equals compares,
     * with XOR. A null field contributes 31.
     */
    public int hashCode() {
        return (getLayerClassName() == null ? 31 : getLayerClassName().hashCode()) ^
               (getCategory() == null ? 31 : getCategory().hashCode());
    }
    
   
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("[layerName=");
        buf.append(layerName);
        buf.append(", layerDisplayName=");
        buf.append(layerDisplayName);
        buf.append(", layerClassName=");
        buf.append(layerClassName);
        buf.append(", layerValues=");
        buf.append(layerValues);
        buf.append(", layerValue=");
        buf.append(layerValue);
        buf.append(", category=");
        buf.append(category);
        buf.append(", sequenceNumber=");
        buf.append(sequenceNumber);
        buf.append(", isTipLayer=");
        buf.append(isTipLayer);
        buf.append("]");
        
        return buf.toString();
    }
    
    private String layerName = null;
    private String layerDisplayName = null;
    private String layerClassName = null;
    private List<SelectItem> layerValues = null;
    private String layerValue = null;
    /**
     * Transient, so it is null after deserialization.
     */
    private transient SandboxConstraints workspace = null;
    private String category = null;
    /**
     * -1 means no sequence number has been set.
     */
    private int sequenceNumber = -1;
    private boolean isTipLayer = false;
}
