package oracle.adfinternal.unifiedsandbox.ui.util;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Permission;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.application.FacesMessage;
import javax.faces.application.ViewHandler;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import oracle.adf.model.BindingContext;
import oracle.adf.model.binding.DCBindingContainer;
import oracle.adf.model.binding.DCIteratorBinding;
import oracle.adf.share.ADFContext;
import oracle.adf.share.common.ClassUtils;
import oracle.adf.share.logging.ADFLogger;
import oracle.adf.share.props.ConfigPropertyManager;
import oracle.adf.share.sandbox.RepositoryErrorLog;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxConstraints;
import oracle.adf.share.sandbox.SandboxEnvironment;
import oracle.adf.share.sandbox.SandboxRuntimeSupport;
import oracle.adf.share.sandbox.SandboxState;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.share.sandbox.SandboxedFeature;
import oracle.adf.share.sandbox.SandboxedFeatures;
import oracle.adf.share.sandbox.SandboxedRepository;
import oracle.adf.share.sandbox.config.MdsCustomizationClass;
import oracle.adf.share.sandbox.session.SandboxSessionSupport;
import oracle.adf.share.sandbox.util.UserNameFormat;
import oracle.adf.share.security.SecurityContext;
import oracle.adfinternal.share.sandbox.SandboxUtil;
import oracle.adfinternal.unifiedsandbox.ui.bean.SandboxedFeatureInfo;
import oracle.adfinternal.unifiedsandbox.ui.model.UnifiedSandboxUIController;
import oracle.binding.AttributeBinding;
import oracle.javatools.resourcebundle.BundleFactory;
import oracle.mds.config.CustClassListMapping;
import oracle.mds.config.CustConfig;
import oracle.mds.config.MDSConfig;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.RestrictedSession;
import oracle.mds.cust.CustClassList;
import oracle.mds.cust.CustomizationClass;
import oracle.mds.naming.ReferenceException;

import org.apache.myfaces.trinidad.render.ExtendedRenderKitService;
import org.apache.myfaces.trinidad.util.Service;

/**
 * Utility class for use by sandbox screens.
 */
public class SandboxUIUtil {

    private static final ADFLogger _logger = ADFLogger.createADFLogger(SandboxUIUtil.class);

    // below constants for obtaining the profile option value which has info about
    // 'development mode'
    public static final String FND_PROFILE_OPTION_DEV_MODE = "ORA_FND_APP_DEV_MODE";
    /**
     * Returned by getDevelopmentMode when the profile lookup yields null. getFeatureInfo treats
     * this value as horizontal mode.
     */
    public static final String FND_PROFILE_OPTION_DEV_MODE_DEFAULT = "HORIZONTAL";

    /**
     * Filled lazily by getDevelopmentMode and shared by all callers. Null means the value has not
     * been looked up yet.
     */
    protected static String developmentMode;


    public SandboxUIUtil() {
        super();
    }


    /*
     * Method to evaluate the el expressions.
     * 
     * @param el
     *            EL expression
     * 
     * @return Object The return type may be numeric,textual etc based on the EL
     */
    public static Object evaluateEL(String el) {
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "evaluateEL", "Enter (" + el + ")");
        }
        Object toReturn = null;
        if (el != null) {
            FacesContext facesContext = FacesContext.getCurrentInstance();
            ELContext elContext = facesContext.getELContext();
            ExpressionFactory expressionFactory = facesContext.getApplication().getExpressionFactory();
            try {
                // A null expression returns null without touching FacesContext. An evaluation
                // error is logged and also gives null, so null cannot distinguish "no value" from
                // "failed".
                ValueExpression exp = expressionFactory.createValueExpression(elContext, el, Object.class);
                toReturn = exp.getValue(elContext);
            } catch (ELException ele) {
                if (_logger.isWarning()) {
                    _logger.warning(SandboxUIUtil.class.getName(), "evaluateEL", "Exception" + ele.getMessage()
                                                                                 + " while evaluating EL Expression - " +
                                                                                 el);
                }
            }
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "evaluateEL", "Exit - toReturn = " + toReturn);
        }
        return toReturn;
    }

    /**
     * Method checks to see if sandbox allows switching it by validating the sandbox's selected layer and its value.
     * 
     * @param sandbox
     * @return boolean
     */
    public static boolean isSandboxJoinAllowed(Sandbox sandbox) {
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "isSandboxJoinAllowed", "Enter - sandbox = " + sandbox);
        }
        boolean result = false;
        SandboxState sandboxState = sandbox != null ? sandbox.getState() : null;
        // Joining needs a non-null sandbox that does not require a refresh and whose state is
        // ACTIVE, PENDING_BRANCH or one of the refreshing states. Any other state returns false
        // before the constraints are looked at.
        if (sandbox == null || sandbox.isRefreshRequired() ||
            (!((SandboxState.ACTIVE.equals(sandboxState)) || (SandboxState.PENDING_BRANCH.equals(sandboxState)) ||
               ((sandboxState != null) && (SandboxState.isRefreshing(sandboxState))) || (SandboxState.ACTIVE.equals(sandboxState))))) {
            if (_logger.isFine()) {
                _logger.fine(SandboxUIUtil.class.getName(), "isSandboxJoinAllowed", "Exit - false");
            }
            return result;
        }

        /** Get the sandbox constraints. */
        SandboxConstraints constraints = sandbox.getConstraints();

        /**
         * Get all the dynamic and pinned layers from the constraints. Create a List to hold all these layers.
         */
        List<SandboxConstraints.ContentLevel> pinnedLayers = new LinkedList<SandboxConstraints.ContentLevel>();

        /** If the constraints are not null then perform the following checks. */
        if (constraints != null) {

            /** Get the dynamic layers before tip layer. */
            List<SandboxConstraints.ContentLevel> dynamicLayersBeforeTip = constraints.getDependentLevels();
            // The dependent levels and the workspace level are checked together. Because the
            // workspace level is always appended, the list is never empty when constraints exist,
            // even if that level itself is null.
            if (dynamicLayersBeforeTip != null)
                pinnedLayers.addAll(dynamicLayersBeforeTip);

            /** Get the tip layer. */
            pinnedLayers.add(constraints.getWorkspaceLevel());
        } else {
            /** if the constraints are null then we don't need to any more checks for the sandbox. */
            result = true;
        }
        /** perform the following checks */
        if (!pinnedLayers.isEmpty()) {

            // Starts as true and is cleared by the first layer whose selected value is not
            // offered. With no constraints at all, the result stays true from the else branch
            // above.
            result = true;

            /**
             * The selected value of every layer must be available.
             */
            for (SandboxConstraints.ContentLevel layer : pinnedLayers) {

                String layerClassName = null;
                String selectedLayerValue = null;

                if (layer != null) {
                    // A null layer leaves both the class name and the value null. The availability
                    // check then finds no class, so a null layer always blocks the join.
                    layerClassName = layer.getAttribute("oracle.mds.cust.CustomizationClass#Name");
                    selectedLayerValue = layer.getValue();
                }
                boolean valueAvailabilityCheckResult =
                    isLayerValueAvailable(layerClassName, selectedLayerValue);
                if (!valueAvailabilityCheckResult) {
                    result = false;
                    break;
                }
            }
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "isSandboxJoinAllowed",
                         "Exit - result : " + result);
        }
        return result;
    }

    /**
     * Method checks if the layer value specified in the resource is available
     *
     * @param layerClassName
     * @param layerValue
     *
     * @return boolean
     */
    public static boolean isLayerValueAvailable(String layerClassName,
                                                String layerValue) {
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "isLayerValueAvailable",
                         "Enter (" + layerClassName + "," + layerValue + ")");
        }
        boolean result = false;

        // Get the map of values for the layer
        Map<String, String> valuesMap = getLayerValuesMap(layerClassName);

        // Determine if the layer value is available
        if (valuesMap != null && !valuesMap.isEmpty()) {
            // The lookup is by key. A value is available only if the layer currently offers it,
            // and a null or empty map means nothing is available.
            result = valuesMap.containsKey(layerValue);
        }

        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "isLayerValueAvailable", "Exit - result " + result);
        }
        return result;
    }

    /**
     * Method returns the valuesMap for the CustomizationClass specified
     *
     * @param custObj
     * @return Map
     */
    public static Map<String, String> getLayerValuesMap(CustomizationClass custObj) {
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getLayerValuesMap", "Enter (" + custObj + ")");
        }
        Map<String, String> valuesMap = null;

        if (custObj != null) {
            MdsCustomizationClass mdscc = null;
            // The cast is inside the try so that a layer of another type is only logged. mdscc
            // then stays null, and the values are read through getValue instead.
            try {
                // Check if the Customization Class object is an instance of MdsCustomizationClass.
                // If yes, we can use the implementation class getLayerValueMap method to get the value map.
                mdscc = (MdsCustomizationClass)custObj;
            } catch (Exception e) {
                if (_logger.isWarning()) {
                    _logger.warning(SandboxUIUtil.class.getName(), "getLayerValuesMap",
                                    "Customization Layer '" + custObj +
                                    "' is not an instance of MdsCustomizationClass");
                }
            }

            if (mdscc != null) {
                valuesMap = mdscc.getLayerValueMap();
            }

            // getValue is also used when the MdsCustomizationClass map is null or empty, so an
            // empty map there is not taken as final.
            if (valuesMap == null || valuesMap.isEmpty()) {
                //If not an instance of MdsCustomizationClass or if the value map is empty using the value map,
                //go the usual route of using getValue method
                MDSSession mdsSession = null;
                MetadataObject metadataObject = null;
                RestrictedSession resMdsSession = null;
                // Without a current MDS session, both the restricted session and the metadata
                // object stay null and are passed to getValue as null. A failed lookup of the page
                // only leaves the metadata object null.
                if (ADFContext.hasCurrent() && ADFContext.getCurrent().hasMDSSession()) {
                    mdsSession = (MDSSession)ADFContext.getCurrent().getMDSSessionAsObject();
                    resMdsSession = mdsSession.getRestrictedSession();
                    try {
                        String CreateSandboxPage_LocationURL =
                            "/oracle/adf/unifiedsandbox/view/pages/CreateSandbox.jsff";
                        metadataObject = mdsSession.getMetadataObject(CreateSandboxPage_LocationURL);
                    } catch (ReferenceException e) {
                        if (_logger.isWarning()) {
                            _logger.warning(SandboxUIUtil.class.getName(), "getLayerValuesMap",
                                            "Failed to retrieve metadataObject to fetch layer values.");
                            _logger.warning(e);
                        }
                    } catch (MetadataNotFoundException e) {
                        if (_logger.isWarning()) {
                            _logger.warning(SandboxUIUtil.class.getName(), "getLayerValuesMap",
                                            "Failed to retrieve metadataObject to fetch layer values.");
                            _logger.warning(e);
                        }
                    }
                }

                try {
                    // Get the values array by calling the getValue method of the custom layer object
                    String[] values = custObj.getValue(resMdsSession, metadataObject);

                    if (values != null && values.length > 0) {
                        // Initialize the valueMap
                        valuesMap = new LinkedHashMap<String, String>();

                        // Load the map with the elements from the values array
                        List<String> list = Arrays.asList(values);
                        for (String layerVal : list) {
                            // Each value is its own label on this path, and a repeated value
                            // collapses into one entry. The LinkedHashMap keeps the order the
                            // layer returned.
                            valuesMap.put(layerVal, layerVal);
                        }
                    }
                } catch (Exception e) {
                    if (_logger.isWarning()) {
                        _logger.warning(SandboxUIUtil.class.getName(), "getLayerValuesMap",
                                        "Customization Layer '" + custObj + "' getValue method failed.");
                        _logger.warning(e);
                    }
                }
            }
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getLayerValuesMap", "Exit valuesMap - " + valuesMap);
        }
        return valuesMap;
    }

    /**
     * Method returns the valuesMap for the CustomizationClass
     *
     * @param layerClassName
     * @return Map
     */
    public static Map<String, String> getLayerValuesMap(String layerClassName) {
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getLayerValuesMap", "Enter (" + layerClassName + ")");
        }
        CustomizationClass custObj = getLayerObject(layerClassName);
        Map<String, String> valuesMap = getLayerValuesMap(custObj);
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getLayerValuesMap", "Exit - return = " + valuesMap);
        }
        return valuesMap;
    }

    /**
     * Method returns the label for the value of the CustomizationClass specified
     *
     * @param layerClassName
     * @param layerValue
     *
     * @return String
     */
    public static String getLayerValueLabel(String layerClassName,
                                            String layerValue) {
        String label = null;
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getLayerValueLabel",
                         "Enter (" + layerClassName + "," + layerValue + ")");
        }
        // Get the map of values for the layer
        Map<String, String> valuesMap = getLayerValuesMap(layerClassName);

        if (valuesMap != null && !valuesMap.isEmpty()) {
            // Get the label for the layer value
            label = valuesMap.get(layerValue);
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getLayerValueLabel", "Exit - label " + label);
        }
        return label;
    }

    /**
     * Method returns the name of the tip layer for the sandbox
     *
     * @param sandboxObj
     *
     * @return String
     */
    public static String getSandboxContextClassName(Sandbox sandboxObj) {
        String className = null;
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getSandboxContextClassName", "Enter (" + sandboxObj + ")");
        }
        if (sandboxObj != null) {
            SandboxConstraints constraints = sandboxObj.getConstraints();
            if (constraints != null) {
                SandboxConstraints.ContentLevel tipLayerDetails = constraints.getWorkspaceLevel();
                if (tipLayerDetails != null) {
                    className = tipLayerDetails.getAttribute("oracle.mds.cust.CustomizationClass#Name");
                }
            }
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getSandboxContextClassName", "Exit - className " + className);
        }
        return className;
    }

    /**
     * Method returns the tip layer's value for the sandbox
     *
     * @param sandboxObj
     *
     * @return String
     */
    public static String getSandboxContextValue(Sandbox sandboxObj) {
        String layerValue = null;
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getSandboxContextValue", "Enter (" + sandboxObj + ")");
        }
        if (sandboxObj != null) {
            SandboxConstraints constraints = sandboxObj.getConstraints();
            if (constraints != null) {
                SandboxConstraints.ContentLevel tipLayerDetails = constraints.getWorkspaceLevel();
                if (tipLayerDetails != null) {
                    layerValue = tipLayerDetails.getValue();
                }
            }
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getSandboxContextValue", "Exit - layerValue " + layerValue);
        }
        return layerValue;
    }

    /**
     * Method returns the tip layer's value for the sandbox constraints
     *
     * @param constraints
     *
     * @return String
     */
    public static String getSandboxContextValue(SandboxConstraints constraints) {
        String layerValue = null;
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getSandboxContextValue", "Enter");
        }
        if (constraints != null) {
            SandboxConstraints.ContentLevel tipLayerDetails = constraints.getWorkspaceLevel();
            if (tipLayerDetails != null) {
                layerValue = tipLayerDetails.getValue();
            }
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getSandboxContextValue", "Exit - layerValue " + layerValue);
        }
        return layerValue;
    }

    /**
     * Method returns the display name for the specified layer
     *
     * @param layerClassName
     *
     * @return String
     */
    public static String getLayerDisplayName(String layerClassName) {
        String label = null;
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getLayerDisplayName", "Enter (" + layerClassName + ")");
        }
        CustomizationClass custObj = getLayerObject(layerClassName);
        if (custObj != null) {
            if ((custObj) instanceof MdsCustomizationClass) {
                label = ((MdsCustomizationClass)custObj).getLayerDisplayName();
            } else {
                label = custObj.getName();
            }
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getLayerDisplayName", "Exit - label " + label);
        }
        return label;
    }

    /**
     * Method returns the display name for the tip layer of the sandbox
     *
     * @param sandboxObj
     *
     * @return String
     */
    public static String getSandboxContextDisplayName(Sandbox sandboxObj) {
        String label = null;
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getSandboxContextDisplayName", "Enter (" + sandboxObj + ")");
        }
        CustomizationClass custObj = getLayerObject(getSandboxContextClassName(sandboxObj));
        if (custObj != null) {
            if ((custObj) instanceof MdsCustomizationClass) {
                label = ((MdsCustomizationClass)custObj).getLayerDisplayName();
            } else {
                label = custObj.getName();
            }
        } else {
            // When the tip layer class cannot be instantiated, the label stored in the constraints
            // under sandboxTipLayerLabel is used instead.
            SandboxConstraints cn = sandboxObj.getConstraints();
            if (cn != null) {
                label = cn.getAttributes().get("sandboxTipLayerLabel");
            }
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getSandboxContextDisplayName", "Exit - label " + label);
        }
        return label;
    }

    public static String getSandboxContextDisplayName(CustomizationClass custObj, SandboxConstraints cn) {
        String label = null;
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getSandboxContextDisplayName", "Enter - label");
        }
        if (custObj != null) {
            if ((custObj) instanceof MdsCustomizationClass) {
                label = ((MdsCustomizationClass)custObj).getLayerDisplayName();
            } else {
                label = custObj.getName();
            }
        }
        else {
            if (cn != null) {
                label = cn.getAttributes().get("sandboxTipLayerLabel");
            }
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getSandboxContextDisplayName", "Exit - label " + label);
        }
        return label;
    }

    public static boolean isSiteSandbox(Sandbox sandboxObj) {
        String label = null;
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "isSiteSandbox", "Enter (" + sandboxObj + ")");
        }
        boolean pinnedToSite = false;
        CustomizationClass custObj = getLayerObject(getSandboxContextClassName(sandboxObj));
        if (custObj != null) {
            if ((custObj) instanceof MdsCustomizationClass) {
                // Only an MdsCustomizationClass can mark a sandbox as site-pinned. The check uses
                // the customization class's own workspace, not the sandbox's constraints.
                SandboxConstraints workspace = ((MdsCustomizationClass)custObj).getWorkspace();
                if (workspace != null && workspace.getWorkspaceLevel() != null &&
                    workspace.getWorkspaceLevel().getType() != null) {
                    pinnedToSite =
                            workspace.getWorkspaceLevel().getType().equals(SandboxConstraints.ContentLevelType.SITE);
                }
            }
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "isSiteSandbox", "Exit - label " + label);
        }
        return pinnedToSite;
    }
    

    /**
     * Method returns the display name for the tip layer's value of the sandbox
     *
     * @param sandboxObj
     *
     * @return String
     */
    public static String getSandboxContextValueDisplayName(Sandbox sandboxObj) {
        String label = null;
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getSandboxContextValueDisplayName",
                         "Enter (" + sandboxObj + ")");
        }
        String contextClassName = getSandboxContextClassName(sandboxObj);
        CustomizationClass custObj = getLayerObject(contextClassName);
        if (custObj != null) {
            label = getLayerValueLabel(contextClassName, getSandboxContextValue(sandboxObj));
        } else {
            // When the tip layer class cannot be instantiated, the label stored in the constraints
            // under sandboxTipLayerValueLabel is used instead.
            SandboxConstraints cn = sandboxObj.getConstraints();
            if (cn != null) {
                label = cn.getAttributes().get("sandboxTipLayerValueLabel");
            }
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getSandboxContextValueDisplayName", "Exit - label " + label);
        }
        return label;
    }
    
    
    public static String getSandboxContextValueDisplayName(String contextClassName, SandboxConstraints cn) {
        String label = null;
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getSandboxContextValueDisplayName",
                         "Enter - label");
        }
        // This branches on the class name being present, not on whether the class loads. A name
        // that cannot be instantiated gives a null label here rather than the stored value label.
        if (contextClassName != null) {
            label = getLayerValueLabel(contextClassName, getSandboxContextValue(cn));
        } else {
            if (cn != null) {
                label = cn.getAttributes().get("sandboxTipLayerValueLabel");
            }
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getSandboxContextValueDisplayName", "Exit - label " + label);
        }
        return label;
    }
    

    /**
     * Method returns the context value of the sandbox like - Owner:user1
     *
     * @param sandboxObj
     *
     * @return String
     */
    public static String getSandboxContext(Sandbox sandboxObj) {
        return getSandboxContext(sandboxObj, ": ");
    }

    /**
     * Method returns the context value of the sandbox like private: me or Owner:user1
     *
     * @param sandboxObj
     * @param separator
     *
     * @return String
     */
    public static String getSandboxContext(Sandbox sandboxObj, String separator) {
        // Returns an empty string, never null, when the sandbox is null or the layer has no
        // display name.
        StringBuffer buf = new StringBuffer();
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getSandboxContext", "Enter (" + sandboxObj + ")");
        }
        if (sandboxObj != null) {
            String sbContextClassName = getSandboxContextClassName(sandboxObj);
            CustomizationClass custObj = getLayerObject(sbContextClassName);
            SandboxConstraints cn = sandboxObj.getConstraints();
            String label = getSandboxContextDisplayName(custObj, cn);
            if (!isStringNullOrEmpty(label)) {
                buf.append(label);
                //if site sandbox, we're done
                if (!isSiteSandbox(sandboxObj)) {
                    label = getSandboxContextValueDisplayName(sbContextClassName, cn);
                    if (!isStringNullOrEmpty(label)) {
                        // A null or blank separator falls back to ": ". Worked example: a layer
                        // labelled Owner, a value labelled user1 and the separator " - " give
                        // "Owner - user1".
                        buf.append(isStringNullOrEmpty(separator) ? ": " : separator);
                        buf.append(label);
                    }
                }
            }
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getSandboxContext", "Exit - context " + buf);
        }
        return buf.toString();
    }

    /**
     * It collects information from SandboxedFeature for each tool to be displayed in the dashboard page.
     * 
     * @param includeHidden
     * @param includeAll
     * @param constraints
     * @return List<SandboxedFeatureInfo>
     */
    public static List<SandboxedFeatureInfo> getRegisteredTools(boolean includeHidden,
                                                                boolean includeAll, SandboxConstraints constraints) {

        List<SandboxedFeatureInfo> activeToolDetails = new LinkedList<SandboxedFeatureInfo>();
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getRegisteredTools", "Enter");
        }

        /** Get the list of sandbox features that have been registered. */
        SandboxedFeatures sfList = SandboxedFeatures.getInstance(SandboxUIUtil.class);
        String devMode = getDevelopmentMode();
        for (String toolClassName : sfList) {
            try {
                /**
                 * includeAll is true for All Sandbox Feature section (Sandbox Dashboard Tools). Verify if the current
                 * user and not restricted to launch by the app developer (restricted indicates that tool is not
                 * permitted to be invoked for this user).
                 */
                if (!includeAll && !sfList.isPermitted(toolClassName)) {
                    // The permission check is skipped when includeAll is true, and the hidden
                    // check is skipped when includeHidden is true.
                    continue;
                } else if (!includeHidden && sfList.isHidden(toolClassName)) {
                    continue;
                } else {
                    SandboxedFeatureInfo featureInfo = getFeatureInfo(null, sfList, toolClassName, devMode);
                    if (featureInfo != null) {
                        SandboxedFeature sandboxedFeature = sfList.getSandboxedFeature(toolClassName);
                        // Features incompatible with the constraints and 'Visual Builder' features are disabled.
                        if (constraints != null && !sandboxedFeature.isCompatible(constraints)) {
                            featureInfo.setDisabled(true);
                        } else if (SandboxSupport.getInstance().isVisualBuilder(sandboxedFeature.getId())) {
                            featureInfo.setDisabled(true);
                        } else {
                            featureInfo.setDisabled(false);
                        }
                        activeToolDetails.add(featureInfo);
                    }
                }
            } catch (Exception e) {
                // A failure on one feature is logged and drops only that feature. The remaining
                // features are still collected.
                if (_logger.isSevere()) {
                    _logger.severe(SandboxUIUtil.class.getName(), "getRegisteredTools",
                                   "Sandbox Feature" + toolClassName + "' is not found.");
                    _logger.severe(e);
                }
            }
        }

        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getRegisteredTools",
                         "Exit - toolDetails " + activeToolDetails);
        }
        return activeToolDetails;
    }

    /**
     * It collects Sandbox details for each sandbox feature
     * 
     * @param sandboxObj
     * @return List<SandboxedFeatureInfo>
     * @deprecated Kept for backward compatibility only. Use {@link #getActiveTools(Sandbox, SandboxedFeatures)}
     *             instead.
     */
    @Deprecated
    public static List<SandboxedFeatureInfo> getActiveTools(Sandbox sandboxObj) {
        return getActiveTools(sandboxObj, SandboxedFeatures.getInstance(SandboxUIUtil.class));
    }

    /**
     * It collects Sandbox details for each sandbox feature
     * 
     * @param sandboxObj
     * @param sfList list of all the registered SandboxedFeatures for the app.
     * @return List<SandboxedFeatureInfo>
     */
    public static List<SandboxedFeatureInfo> getActiveTools(Sandbox sandboxObj, SandboxedFeatures sfList) {

        List<SandboxedFeatureInfo> activeToolDetails = new LinkedList<SandboxedFeatureInfo>();
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getActiveTools", "Enter - sandboxObj " + sandboxObj);
        }

        if (sandboxObj != null) {

            /** Get the list of sandbox features for this sandbox. */
            List<String> featureIdList = SandboxSupport.getInstance().getEnabledFeatureIdList(sandboxObj);

            String devMode = getDevelopmentMode();
            // Feature ids and registered tool class names are the same strings here, so membership
            // in featureIdList decides which tools are active. Hidden tools are always left out,
            // and the result follows the registry's iteration order.
            for (String toolClassName : sfList) {
                try {
                    /** Only visible features enabled for this sandbox are collected. */
                    if (!sfList.isHidden(toolClassName) && featureIdList.contains(toolClassName)) {
                        SandboxedFeatureInfo featureInfo = getFeatureInfo(sandboxObj.getId(), sfList, toolClassName, devMode);
                        if (featureInfo != null) {
                            activeToolDetails.add(featureInfo);
                            }
                    }
                } catch (Exception e) {
                    if (_logger.isSevere()) {
                        _logger.severe(SandboxUIUtil.class.getName(), "getActiveTools",
                                       "Sandbox Feature" + toolClassName + "' is not found.");
                        _logger.severe(e);
                    }
                }
            }
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getActiveTools",
                         "Exit - toolDetails " + activeToolDetails);
        }
        return activeToolDetails;
    }

    private static SandboxedFeatureInfo getFeatureInfo(String sandboxId, SandboxedFeatures sfList,
                                                       String featureId,
                                                       String devMode) {
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getFeatureInfo", "Entry - getFeatureInfo");
        }
        SandboxedFeatureInfo featureInfo = new SandboxedFeatureInfo();
        featureInfo.setId(featureId);
        featureInfo.setName(sfList.getName(featureId));
        featureInfo.setShortDescription(sfList.getShortDescription(featureId));
        featureInfo.setAdditionalInfo(sfList.getAdditionalInformation(featureId));
        String url = sfList.getPreferredApplication(featureId);
        featureInfo.setUrl(isStringNullOrEmpty(url) ? null : url);
        featureInfo.setIcon(sfList.getIcon(featureId));
        featureInfo.setHidden(sfList.isHidden(featureId));
        featureInfo.setPermitted(sfList.isPermitted(featureId));
        featureInfo.setSandboxId(sandboxId);
        SandboxedFeature feature = sfList.getSandboxedFeature(featureId);

        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getFeatureInfo", "Development Mode is: " + devMode);
            _logger.fine(SandboxUIUtil.class.getName(), "getFeatureInfo", "Feature Id to be processed is: " + featureId);
            _logger.fine(SandboxUIUtil.class.getName(), "getFeatureInfo", "Sandbox Id to be processed is: " + sandboxId);
        }
        Map<String, Boolean> context = new HashMap<String, Boolean>();
        /*
         * Build the map of sandbox contexts (S, V, P, A) the feature is shown for, based on its constraints and the
         * development mode. A null return means the feature is not to be displayed.
         */
        List<SandboxConstraints> scList = feature.getSandboxConstraints();
        // A feature with no constraint list still gets an info object, with an empty context map.
        if (scList != null) {
            String verticalType =
                SandboxConstraints.ContentLevel.VERTICALS.getType().toString();
            String siteType =
                SandboxConstraints.ContentLevel.SITES.getType().toString();

            // Constraints are examined in list order, and the vertical branch can stop early. A
            // programmatic constraint reached before any vertical or untyped one hides the feature
            // (null return). Once a vertical or untyped constraint has been seen, the loop has
            // already stopped, so a later programmatic one has no effect.
            for (SandboxConstraints c : scList) {

                if (c != null) {
                    // Every non-null constraint must have a workspace level, because its type is
                    // read without a check.
                    SandboxConstraints.ContentLevelType constraintType = c.getWorkspaceLevel().getType();
                    String wsConstraintType = null;
                    if (constraintType != null) {
                        wsConstraintType = constraintType.toString();
                    }
                    if (_logger.isFine()) {
                        _logger.fine(SandboxUIUtil.class.getName(), "getFeatureInfo",
                                     "Sandbox Constraints value for the Feature: " + featureId + " is:" +
                                     wsConstraintType);
                    }
                    // devMode is compared with the string form of the VERTICALS level type. Any
                    // other profile value, including the HORIZONTAL default, takes the horizontal
                    // branch below.
                    if (verticalType.equals(devMode)) { // vertical development mode
                        // when there is one constraints, we want to ignore IF site sandboxes ONLY...other types, we want
                        // to continue

                        // pinned to sites only
                        if (scList.size() == 1 && siteType.equals(wsConstraintType)) {
                            // In vertical mode, a feature whose only constraint is site-pinned is
                            // not listed at all. With two or more constraints a site constraint
                            // does not hide it.
                            return null;
                        }

                        // site and group
                        // for vertical
                        else if (verticalType.equals(wsConstraintType) ||
                                 (siteType.equals(wsConstraintType) &&
                                 verticalType.equals(wsConstraintType))) {
                            context.put("V", Boolean.TRUE);
                            break; // break out of the SandboxConstraints loop since this is enough
                        }

                        // for All
                        else if (wsConstraintType == null) {
                            // A constraint whose workspace level has no type applies to every
                            // context. In vertical mode that is enough to show the feature under
                            // "V", so later constraints are not examined.
                            context.put("V", Boolean.TRUE);
                            break; // break out of the SandboxConstraints loop since this is enough
                        } else if (SandboxConstraints.isWorkspaceProgrammatic(c)) {
                            // programmatic pinning is not displayed in vertical mode
                            return null;
                        }
                    } else { // For the horizontal mode, register : S, V, P, A; other contexts are ignored
                        // Horizontal mode never returns null. Each constraint adds at most one
                        // key: S for site, V for vertical, P for programmatic, A for untyped.
                        // Several constraints can together set several keys.
                        if (siteType.equals(wsConstraintType)) {
                            // For Site
                            context.put("S", Boolean.TRUE);
                        } else if (verticalType.equals(wsConstraintType)) {
                            // For Vertical
                            context.put("V", Boolean.TRUE);
                        } else if (SandboxConstraints.isWorkspaceProgrammatic(c)) {
                            // For Programmatic
                            context.put("P", Boolean.TRUE);
                        } else if (c.getWorkspaceLevel().getType() == null) {
                            // For All
                            context.put("A", Boolean.TRUE);
                        }
                    }
                }
            }
        }

        featureInfo.setContext(context);
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getFeatureInfo", "Exit - getFeatureInfo");
        }
        return featureInfo;
    }

    /**
     * Method returns an instance of the CustomizationLayer class specified
     *
     * @param layerClassName
     * @return CustomizationClass
     */
    public static CustomizationClass getLayerObject(String layerClassName) {
        CustomizationClass layerObject = null;
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getLayerObject", "Enter (" + layerClassName + ")");
        }
        if (!isStringNullOrEmpty(layerClassName)) {

            try {
                // Get the Customization Layer's Class
                Class custClass = ClassUtils.forName(layerClassName, SandboxUIUtil.class);
                // A new instance is created through the no-arg constructor on every call; nothing
                // is cached. A missing class, an inaccessible constructor or a failed
                // instantiation yields null. Other exceptions thrown by the constructor reach the
                // caller.
                if (custClass != null) {
                    // Get the instance of the Customization Layer's Class
                    Object custObj = custClass.newInstance();
                    // If the instance is a type of CustomizationClass
                    if (custObj != null && custObj instanceof CustomizationClass) {
                        // Set the layer object
                        layerObject = (CustomizationClass)custObj;
                    } else {
                        if (_logger.isWarning()) {
                            _logger.warning(SandboxUIUtil.class.getName(), "getLayerObject",
                                            "Customization Layer '" + layerClassName + "' , object '" + custObj +
                                            "' is not an instance of CustomizationClass");
                        }
                    }
                } else {
                    if (_logger.isWarning()) {
                        _logger.warning(SandboxUIUtil.class.getName(), "getLayerObject",
                                        "Could not load class of Customization Layer '" + layerClassName + "' , class '" +
                                        custClass + "'");
                    }
                }
            } catch (ClassNotFoundException e) {
                if (_logger.isSevere()) {
                    _logger.severe(SandboxUIUtil.class.getName(), "getLayerObject",
                                   "Customization Layer " + layerClassName + "' is not found.");
                    _logger.severe(e);
                }
            } catch (IllegalAccessException e) {
                if (_logger.isSevere()) {
                    _logger.severe(SandboxUIUtil.class.getName(), "getLayerObject",
                                   "Unable to create instance of Customization Layer " + layerClassName);
                    _logger.severe(e);
                }
            } catch (InstantiationException e) {
                if (_logger.isSevere()) {
                    _logger.severe(SandboxUIUtil.class.getName(), "getLayerObject",
                                   "Unable to create instance of Customization Layer " + layerClassName);
                    _logger.severe(e);
                }
            }

        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getLayerObject", "Exit - layerObject " + layerObject);
        }
        return layerObject;
    }

    /**
     * Method to enter the specified sandbox
     *
     * @param sandboxId
     * @return boolean
     */
    public static boolean enterSandbox(String sandboxId) {
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "enterSandbox", "Enter (" + sandboxId + ")");
        }
        boolean result = false;

        //Get the sandbox object
        Sandbox sandboxObj = SandboxSupport.getInstance().getSandbox(sandboxId);
        if (sandboxObj != null) {
            SecurityContext secContext = ADFContext.getCurrent().getSecurityContext();
            String userName = secContext.getUserName();
            if (isSandboxJoinAllowed(sandboxObj)) {
                // enter the sandbox using Sandbox API
                result = SandboxRuntimeSupport.getInstance().enterUserSandbox(sandboxObj);
                // Edit mode is switched on after entering only for a non-archive sandbox that
                // meets both rules. First, sandbox security is off, or the sandbox is not private,
                // or the user administers it. Second, authorization is off, or the user may invoke
                // ADF_SANDBOX_EDIT_MODE.
                if (!sandboxObj.isArchive() && (!isSandboxSecurityEnabled() || !sandboxObj.isPrivate() ||
                                                sandboxObj.isAdministrator(userName)) &&
                                                (!secContext.isAuthorizationEnabled() ||
                    isMethodResourceActionPermitted("ADF_SANDBOX_EDIT_MODE", "invoke"))) {
                    SandboxSessionSupport sessionSuport = SandboxSessionSupport.getInstance();
                    sessionSuport.setMode("edit");
                }
            } else {
                // the layer value is not available for the sandbox
                // cannot join the sandbox.
                return result;
            }

        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "enterSandbox", "Exit - result  = " + result);
        }
        return result;
    }
    
    /**
     * Method to enter the specified sandbox
     *
     * @param sandboxId
     * @param duringRefreshInProgress - a flag to pass in - that distinguishes between a general enter sandbox through
     *                                  the UI and enter sandbox initiated from refresh
     * @return int (0 = succeeded, 1 = failed due to sandbox constraints, 2 = failed since the refresh is to be
     *         resumed, 3 = failed)
     * 
     */
    public static int enterSandbox(String sandboxId, boolean duringRefreshInProgress) {
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "enterSandbox", "Enter (" + sandboxId + ")");
        }
        boolean result = false;

        Sandbox sandboxObj = SandboxSupport.getInstance().getSandbox(sandboxId);
        if (sandboxObj != null) {
            SecurityContext secContext = ADFContext.getCurrent().getSecurityContext();
            String userName = secContext.getUserName();

            //before joining the sandbox, we need to determine that we can join the sandbox - this is both by the sandbox constraints and the current dynamic layers
            if (isSandboxJoinAllowed(sandboxObj)) {
                //check if the refresh is to be resumed, in which case we can't join either
                if (isRefreshResumable(sandboxObj)) {
                    // A refresh that can be resumed takes priority over joining. Code 2 is
                    // returned before any attempt to enter.
                    return 2;
                }

                // enter the sandbox using Sandbox API
                result = SandboxRuntimeSupport.getInstance().enterUserSandbox(sandboxObj);

                if (!sandboxObj.isArchive() &&
                    (!isSandboxSecurityEnabled() || !sandboxObj.isPrivate() || sandboxObj.isAdministrator(userName)) &&
                    (!secContext.isAuthorizationEnabled() || isMethodResourceActionPermitted("ADF_SANDBOX_EDIT_MODE",
                                                                                             "invoke"))) {
                    SandboxSessionSupport sessionSuport = SandboxSessionSupport.getInstance();
                    sessionSuport.setMode("edit");
                }
            } else {
                // the layer value is not available for the sandbox
                // cannot join the sandbox.
                return 1;
            }
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "enterSandbox", "Exit - result  = " + result);
        }
        // An unknown sandbox id never reaches the checks above, so it maps to 3, the same as a
        // failed enter.
        return result ? 0 : 3;
    }
    

    /**
     * Method to exit the sandbox
     *
     * @return boolean
     */
    public static boolean exitSandbox() {
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "enterSandbox", "Enter");
        }
        Sandbox curSandbox = null;
        SandboxEnvironment curSandboxEnv = SandboxEnvironment.getCurrent();
        if (curSandboxEnv != null) {
            curSandbox = SandboxSupport.getInstance().getSandbox(curSandboxEnv.getSandboxId());
        }
        // Exits only when the current environment names a sandbox that still resolves. The method
        // returns true whether or not anything was exited.
        if (curSandbox != null) {
            // exit the sandbox using Sandbox API
            SandboxRuntimeSupport.getInstance().exitUserSandbox();
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "enterSandbox", "Exit");
        }
        return true;
    }

    /**
     * This method reloads (redirects) the current page. Current page URL is obtained using getCurrentPageURL() method.
     */
    public static void reloadPage() {
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "reloadPage", "reloadPage");
        }
        String currentPageURL = null;
        SandboxSessionSupport sessionSupport = SandboxSessionSupport.getInstance();
        // When home page redirection is on, the session's home page replaces the current page as
        // the target.
        if (sessionSupport.isHomePageRedirectionEnabled()) {
            currentPageURL = sessionSupport.getHomePageURL();
        } else {
            currentPageURL = getCurrentPageURL();
        }
        if (!isStringNullOrEmpty(currentPageURL)) {

            try {
                FacesContext facesContext = FacesContext.getCurrentInstance();
                facesContext.getExternalContext().redirect(currentPageURL);
                // Marking the response complete after the redirect stops JSF from running the
                // remaining lifecycle phases for this request. A failed redirect is only logged,
                // and the current page is rendered as usual.
                facesContext.responseComplete();
            } catch (IOException e) {
                if (_logger.isSevere()) {
                    _logger.severe(SandboxUIUtil.class.getName(), "reloadPage",
                                   "Reloading current page " + currentPageURL + " failed with Exception " + e);
                    _logger.severe(e);
                }
            }
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "reloadPage", "Exit");
        }
    }
    
    /**
     * This method will treat the page as regular and reload.  As part of this processing the fnd param is removed
     * and the request_for_refresh=true param is added.
     */
    public static void reloadPageDuringRefresh() {
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "reloadPageDuringRefresh", "Enter");
        }
        String currentPageURL = getCurrentPageURLForRefresh();
        if (!isStringNullOrEmpty(currentPageURL)) {

            try {
                FacesContext facesContext = FacesContext.getCurrentInstance();
                facesContext.getExternalContext().redirect(currentPageURL);
                facesContext.responseComplete();
            } catch (IOException e) {
                if (_logger.isSevere()) {
                    _logger.severe(SandboxUIUtil.class.getName(), "reloadPage",
                                   "Reloading current page " + currentPageURL + " failed with Exception " + e);
                    _logger.severe(e);
                }
            }
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "reloadPageDuringRefresh", "Exit");
        }
    }

    public static void reloadOverViewPage() {
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "reloadOverViewPage", "reloadOverViewPage");
        }
        String currentPageURL = null;
        SandboxSessionSupport sessionSupport = SandboxSessionSupport.getInstance();
        if (sessionSupport.isHomePageRedirectionEnabled()) {
            currentPageURL = sessionSupport.getHomePageURL();
        } else {
            // The same choice as reloadPage, except that the fnd parameter is also dropped from
            // the current page URL.
            currentPageURL = getCurrentPageURLRemovingFnd();
        }
        if (!isStringNullOrEmpty(currentPageURL)) {

            try {
                FacesContext facesContext = FacesContext.getCurrentInstance();
                facesContext.getExternalContext().redirect(currentPageURL);
                facesContext.responseComplete();
            } catch (IOException e) {
                if (_logger.isSevere()) {
                    _logger.severe(SandboxUIUtil.class.getName(), "reloadOverViewPage",
                                   "Reloading overview page " + currentPageURL + " failed with Exception " + e);
                    _logger.severe(e);
                }
            }

        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "reloadOverViewPage", "Exit");
        }
    }

    public static Map<String, String> getQueryMap(String query) {
        // Parameters are split on '&' and then on the first '='. A name without '=' maps to an empty string,
        // and a repeated name keeps only its last value. Values are kept as they appear, without
        // decoding. The query must be non-null.
        String[] params = query.split("&");
        Map<String, String> map = new HashMap<String, String>();
        for (String param : params) {
            String[] pair = param.split("=", 2);
            String name = pair[0];
            String value = pair.length > 1 ? pair[1] : "";
            map.put(name, value);
        }
        return map;
    }

    /**
     * This method computes the URL for the current page from the request URI and its query string, leaving out the
     * _afrLoop and _adf.ctrl-state parameters.
     *
     * @return String
     */
    public static String getCurrentPageURL() {
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getCurrentPageURL", "Enter");
        }
        String currentPageURL = null;
        FacesContext facesContext = FacesContext.getCurrentInstance();
        Object reqObject = facesContext.getExternalContext().getRequest();
        if (reqObject instanceof HttpServletRequest) {
            HttpServletRequest httpReqObject = (HttpServletRequest)reqObject;
            String url = httpReqObject.getRequestURI();
            StringBuilder queryString = new StringBuilder();
            if (httpReqObject.getQueryString() != null) {
                Map<String, String> queryParams =
                    getQueryMap(httpReqObject.getQueryString());
                // The parameters come from a HashMap, so the rebuilt query keeps the surviving
                // name/value pairs but not necessarily their original order.
                for (String key : queryParams.keySet()) {
                    if (!"_afrLoop".equals(key) && !"_adf.ctrl-state".equals(key)) { // NOI18N
                        String value = queryParams.get(key);
                        queryString.append(key);
                        queryString.append("=");
                        queryString.append(value);
                        queryString.append("&");
                    }
                }
            }

            if (queryString.length() > 0) {
                // Removes the trailing '&'. Worked example: a=1&_afrLoop=9&b=2 becomes a=1&b=2 (in
                // either order), giving /uri?a=1&b=2. If every parameter was dropped, the bare URI
                // is used.
                queryString.setLength(queryString.length() - 1);
                url = url + "?" + queryString.toString();
            }
            // Every '<' in the rebuilt URL is replaced with the text "&lt;" before it is used as a
            // redirect target.
            currentPageURL = url.replaceAll("<", "&lt;"); // NOI18N
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getCurrentPageURL", "Exit");
        }
        return currentPageURL;
    }
    
    public static String getCurrentPageURLForRefresh() {
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getCurrentPageURLForRefresh", "Enter");
        }
        String currentPageURL = null;
        FacesContext facesContext = FacesContext.getCurrentInstance();
        Object reqObject = facesContext.getExternalContext().getRequest();
        if (reqObject instanceof HttpServletRequest) {
            HttpServletRequest httpReqObject = (HttpServletRequest)reqObject;
            String url = httpReqObject.getRequestURI();
            StringBuilder queryString = new StringBuilder();
            if (httpReqObject.getQueryString() != null) {
                Map<String, String> queryParams =
                    getQueryMap(httpReqObject.getQueryString());
                for (String key : queryParams.keySet()) {
                    if (!"_afrLoop".equals(key) && !"_adf.ctrl-state".equals(key) && !"fnd".equals(key)) { // NOI18N
                        String value = queryParams.get(key);
                        queryString.append(key);
                        queryString.append("=");
                        queryString.append(value);
                        queryString.append("&");
                    }
                }
                if (!queryString.toString().endsWith("&")) {
                    queryString.append("&");
                }
                // request_for_refresh=true is added only when the request carried a query string.
                // A request without one is redirected to its bare URI.
                queryString.append("request_for_refresh");
                queryString.append("=");
                queryString.append("true");
            }

            if (queryString.length() > 0) {
                url = url + "?" + queryString.toString();
            }
            currentPageURL = url.replaceAll("<", "&lt;"); // NOI18N
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getCurrentPageURLForRefresh", "Exit");
        }
        return currentPageURL;
    }

    /**
     * This method computes the URL for the current page from the request URI and its query string, leaving out the
     * _afrLoop, _adf.ctrl-state and fnd parameters.
     *
     * @return String
     */
    public static String getCurrentPageURLRemovingFnd() {
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getCurrentPageURLRemovingFnd", "Enter");
        }
        String currentPageURL = null;
        FacesContext facesContext = FacesContext.getCurrentInstance();
        Object reqObject = facesContext.getExternalContext().getRequest();
        if (reqObject instanceof HttpServletRequest) {
            HttpServletRequest httpReqObject = (HttpServletRequest)reqObject;
            String url = httpReqObject.getRequestURI();
            StringBuilder queryString = new StringBuilder();
            if (httpReqObject.getQueryString() != null) {
                Map<String, String> queryParams =
                    getQueryMap(httpReqObject.getQueryString());
                for (String key : queryParams.keySet()) {
                    if (!"_afrLoop".equals(key) && !"_adf.ctrl-state".equals(key) && !"fnd".equals(key)) { // NOI18N
                        String value = queryParams.get(key);
                        queryString.append(key);
                        queryString.append("=");
                        queryString.append(value);
                        queryString.append("&");
                    }
                }
            }

            if (queryString.length() > 0) {
                // drop the trailing '&'
                queryString.setLength(queryString.length() - 1);
                url = url + "?" + queryString.toString();
            }
            currentPageURL = url.replaceAll("<", "&lt;"); // NOI18N
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getCurrentPageURLRemovingFnd", "Exit");
        }
        return currentPageURL;
    }

    /**
     * This method checks if current page is home page by comparing current page URL with home page URL associated with
     * current session.
     *
     * @return boolean - true if current page is home page, false otherwise.
     */
    public static boolean isHomePage() {
        boolean inHomePage = false;
        SandboxSessionSupport sessionSuport = SandboxSessionSupport.getInstance();
        String homePageUrl = sessionSuport.getHomePageURL();
        if (!isStringNullOrEmpty(homePageUrl)) {
            String currentPageUrl = null;
            FacesContext facesContext = FacesContext.getCurrentInstance();
            Object requestObj = facesContext.getExternalContext().getRequest();
            if (requestObj instanceof HttpServletRequest) {
                HttpServletRequest httpReqObject = (HttpServletRequest)requestObj;
                String uri = httpReqObject.getRequestURL().toString();

                if (uri != null) {
                    try {
                        URL url = new URL(uri);
                        StringBuffer buf = new StringBuffer();
                        buf.append(url.getProtocol());
                        buf.append("://");
                        buf.append(url.getHost());
                        buf.append(":");
                        buf.append(url.getPort());
                        buf.append(httpReqObject.getRequestURI());
                        currentPageUrl = buf.toString();
                    } catch (MalformedURLException e) {
                        if (_logger.isSevere()) {
                            _logger.severe(SandboxUIUtil.class.getName(), "isHomePage",
                                           "Retrieving current page URL failed with Exception " + e);
                            _logger.severe(e);
                        }
                    }
                }
            }
            if (!isStringNullOrEmpty(currentPageUrl)) {
                return (homePageUrl.equals(currentPageUrl));
            }
        }
        return inHomePage;
    }

    public static void redirectToHomePage() {
        SandboxSessionSupport sessionSupport = SandboxSessionSupport.getInstance();
        String homePageURL = sessionSupport.getHomePageURL();
        // Without a home page URL this falls back to reloadPage, which builds the current page URL
        // itself.
        if (isStringNullOrEmpty(homePageURL)) {
            reloadPage();
        } else {
            redirect(homePageURL);
        }
    }

    /**
     * This method redirects to the provided Url.
     * @param url Url to which redirection is to be done
     */
    public static void redirect(String url) {
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "redirect", "Enter");
        }
        // A null or blank URL does nothing. A failed redirect is logged and not rethrown.
        if (!isStringNullOrEmpty(url)) {
            FacesContext facesContext = FacesContext.getCurrentInstance();
            try {
                facesContext.getExternalContext().redirect(url);
                facesContext.responseComplete();
            } catch (IOException e) {
                if (_logger.isSevere()) {
                    _logger.severe(SandboxUIUtil.class.getName(), "redirect",
                                   "Redirecting Url " + url + " failed with Exception " + e);
                    _logger.severe(e);
                }
            }
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "redirect", "Exit");
        }
    }

    public static DCIteratorBinding getIteratorBinding(String bindingId, boolean execute) {

        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getIteratorBinding", "Enter (" + bindingId + ")");
        }
        BindingContext bindingCtx = BindingContext.getCurrent();
        DCBindingContainer bindings = (DCBindingContainer)bindingCtx.getCurrentBindingsEntry();
        DCIteratorBinding binding = bindings.findIteratorBinding(bindingId);
        if (binding != null) {
            if (execute) {
                binding.executeQuery();
            }
            // A range size of -1 makes the iterator's range cover all rows instead of one page.
            // When execute is true, the query runs before the range is changed.
            binding.setRangeSize(-1);
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getIteratorBinding", "Exit binding - " + binding);
        }
        return binding;
    }

    public static Object getAttributeBindingValue(String attrName) {
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getAttributeBindingValue", "Enter (" + attrName + ")");
        }
        Object attrValue = null;
        BindingContext bindingCtx = BindingContext.getCurrent();
        DCBindingContainer bindings = (DCBindingContainer)bindingCtx.getCurrentBindingsEntry();
        // The named control binding must be an attribute binding, or the cast fails. A name with
        // no binding yields null.
        AttributeBinding binding = (AttributeBinding)bindings.getControlBinding(attrName);
        if (binding != null) {
            attrValue = binding.getInputValue();
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getAttributeBindingValue", "Exit attrValue - " + attrValue);
        }
        return attrValue;
    }

    public static String getMLSString(String messageKey) {
        /* Get the default resource bundle to lookup the key  */
        return BundleFactory.getBundle("oracle.adf.unifiedsandbox.view.UnifiedSandboxBundle").getString(messageKey);
    }

    public static void showMessage(String message, FacesMessage.Severity severity) {
        FacesMessage facesMessage = new FacesMessage(message);
        facesMessage.setSeverity(severity);
        // A null client id makes this a global message not tied to any component.
        FacesContext.getCurrentInstance().addMessage(null, facesMessage);
    }

    /**
     * @return The MDS custom config.
     */
    public static CustConfig getMDSCustConfig() {
        ADFContext adfContext = ADFContext.getCurrent();

        CustConfig custConfig = null;
        MDSInstance mdsInstance = (MDSInstance)adfContext.getMDSInstanceAsObject();
        // Returns null rather than failing when there is no MDS instance or configuration. A
        // current ADF context is still required.
        if (mdsInstance == null) {
            return null;
        }

        MDSConfig mdsConfig = mdsInstance.getMDSConfig();
        if (mdsConfig == null) {
            return null;
        }

        custConfig = mdsConfig.getCustConfig();
        return custConfig;
    }

    /**
     * Method returns if a mode switch, i.e. switching from a Sandbox to a customized or stable context, requires a
     * reload of a page because the values are stable.
     *
     * @return boolean
     * @param sandboxObj
     */
    public static boolean isModeChangeRequiresReload(Sandbox sandboxObj) {
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "isModeChangeRequiresReload",
                         "Enter - sandbox = " + sandboxObj);
        }
        boolean reloadRequired = false;
        if (sandboxObj != null) {
            String sandboxTipLayerClassName = null;
            SandboxConstraints constraints = sandboxObj.getConstraints();
            // The constraints are read without a null check, so the sandbox must carry
            // constraints. This reads the class-name attribute from the constraints themselves,
            // not from their workspace level as getSandboxContextClassName does.
            Map<String, String> attributes = constraints.getAttributes();
            if (attributes != null) {
                sandboxTipLayerClassName = attributes.get("oracle.mds.cust.CustomizationClass#Name");
            }
            if (_logger.isFine()) {
                _logger.fine(SandboxUIUtil.class.getName(), "isModeChangeRequiresReload",
                             "sandboxTipLayerClassName from sandbox object is " + sandboxTipLayerClassName);
            }
            if (!isStringNullOrEmpty(sandboxTipLayerClassName)) {
                CustConfig custConfig = SandboxUIUtil.getMDSCustConfig();
                if (custConfig != null) {
                    CustClassListMapping[] mapping = custConfig.getMappings();
                    if (mapping != null && mapping.length > 0) {
                        for (CustClassListMapping map : mapping) {
                            // Stops scanning further mappings once one mapping has required a
                            // reload.
                            if (reloadRequired) {
                                break;
                            }
                            if (map != null) {
                                String namespace = map.getNamePattern();
                                CustClassList list = map.getCustClassList();
                                // Only the mapping whose name pattern is exactly "/" is examined.
                                // Within it, layers listed before the sandbox's tip layer are
                                // ignored.
                                if ("/".equals(namespace) && list != null && list.size() > 0) {
                                    boolean found = false;
                                    for (int i = 0; i < list.size(); i++) {
                                        CustomizationClass cc = list.item(i);
                                        // After the tip layer is found, any later layer with
                                        // GLOBAL or APPLICATION value stability requires a reload.
                                        // Worked example: for a list [A, T, B] where T is the tip,
                                        // only B is tested.
                                        if (found) {
                                            //Found the tip layer, now check if the next layers are stable
                                            if (cc.getValuesStability().equals(CustomizationClass.ValuesStability.GLOBAL) ||
                                                cc.getValuesStability().equals(CustomizationClass.ValuesStability.APPLICATION)) {
                                                reloadRequired = true;
                                            }
                                        } else {
                                            // The tip layer is matched by the runtime class name
                                            // of each listed customization class. It must equal
                                            // the name stored in the constraints' attributes.
                                            if (sandboxTipLayerClassName.equals(cc.getClass().getName())) {
                                                found = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "isModeChangeRequiresReload",
                         "Exit - reloadRequired= " + reloadRequired);
        }
        return reloadRequired;
    }


    /**
     * Method returns if a mode switch, i.e. switching from a Sandbox to a customized or stable context, requires a
     * reload of a page because the values are stable.
     *
     * @return boolean
     * @param sandboxId
     */
    public static boolean isModeChangeRequiresReload(String sandboxId) {
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "isModeChangeRequiresReload", "Enter - sandbox = " + sandboxId);
        }
        boolean reloadRequired = false;
        if (!isStringNullOrEmpty(sandboxId)) {
            Sandbox sandboxObj = SandboxSupport.getInstance().getSandbox(sandboxId);
            reloadRequired = isModeChangeRequiresReload(sandboxObj);
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "isModeChangeRequiresReload",
                         "Exit -  reloadRequired = " + reloadRequired);
        }
        return reloadRequired;
    }


    /**
     * Compute the absolute time diff of two dates in different units.
     *
     * @param date1 Date
     * @param date2 Date
     * @return a Map of time unit and corresponding count, ordered from the largest unit to the smallest
     */
    public static Map<TimeUnit, Long> computeDiff(Date date1, Date date2) {
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "computeDiff",
                         "Enter (" + date1 + "," + date2 + ")");
        }
        // Neither date is null-checked here, so callers must pass two non-null dates. The sign is
        // dropped, so the order of the arguments does not change the result.
        long diffInMillies = date2.getTime() - date1.getTime();
        if (diffInMillies < 0){
             diffInMillies = Math.abs(diffInMillies);
        }
        List<TimeUnit> units =
            new ArrayList<TimeUnit>(EnumSet.allOf(TimeUnit.class));
        // EnumSet.allOf lists TimeUnit from NANOSECONDS up to DAYS. Reversing it makes the loop
        // peel off whole days first, so the LinkedHashMap iterates from the largest unit to the
        // smallest.
        Collections.reverse(units);
        Map<TimeUnit, Long> result = new LinkedHashMap<TimeUnit, Long>();
        long milliesRest = diffInMillies;
        // Worked example: a difference of 90,061,000 ms gives DAYS=1 (86,400,000 ms), then HOURS=1
        // (3,600,000 ms), MINUTES=1 (60,000 ms) and SECONDS=1 (1,000 ms). MILLISECONDS,
        // MICROSECONDS and NANOSECONDS are all 0. Each unit takes only what is left after the
        // larger units, so the entries add back up to the whole difference.
        for (TimeUnit unit : units) {
            long diff = unit.convert(milliesRest, TimeUnit.MILLISECONDS);
            long diffInMilliesForUnit = unit.toMillis(diff);
            milliesRest = milliesRest - diffInMilliesForUnit;
            result.put(unit, diff);
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "computeDiff",
                         "Exit result - " + result);
        }
        return result;
    }

    /**
     * Compute the time difference between two dates and return the appropriate difference copy
     *
     * @param date1 - A lower number date , Normally a created date of sandbox
     * @param date2 -- A higher date. Date > date1
     * @return the localized text for the difference, or null if it is below a minute or date1 is null
     */
    public static String getTimeDifferenceText(Date date1, Date date2) {
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getTimeDifferenceText", "Enter");
        }
        String timeText = null;
        if (date1 != null) {
            // date2 is passed straight to computeDiff, so it must be non-null whenever date1 is.
            Map<TimeUnit, Long> diff = computeDiff(date1, date2);
            Long days = diff.get(TimeUnit.DAYS);
            Long hours = diff.get(TimeUnit.HOURS);
            Long minutes = diff.get(TimeUnit.MINUTES);
            // Only the largest non-zero unit is reported. Two or more days uses the "days ago"
            // text, exactly one day uses "yesterday", and otherwise hours, then minutes. A
            // difference under one minute matches no branch and returns null.
            if (days != null && days > 0) {
                if (days > 1) {
                    timeText =
                            MessageFormat.format(getMLSString("unifiedsandbox.managesandboxes.daysago"),
                                                 days);
                } else {
                    timeText =
                            getMLSString("unifiedsandbox.managesandboxes.yesterday");
                }
            } else if (hours != null && hours > 0) {
                timeText =
                        MessageFormat.format(getMLSString("unifiedsandbox.managesandboxes.hoursago"),
                                             hours);
            } else if (minutes != null && minutes > 0) {
                timeText =
                        MessageFormat.format(getMLSString("unifiedsandbox.managesandboxes.minsago"),
                                             minutes);
            }
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "getTimeDifferenceText",
                         "Exit timeText - " + timeText);
        }
        return timeText;
    }


    /**
     * Get the current error logs.
     */
    public static List<RepositoryErrorLog> getRepositoryErrors(Sandbox sandboxObj) {
        List<RepositoryErrorLog> errors = null;
        SandboxSupport sandboxSupport = SandboxSupport.getInstance();
        errors = sandboxSupport.getRepositoryErrorLogs(sandboxObj);
        
        // Callers always get a list, empty when no error logs are returned.
        if (errors == null) {
            errors = new ArrayList<RepositoryErrorLog>();
        }
        return errors;
    }


    /**
     * Check if operation actions are allowed for the given sandbox.
     * @param actionCode - the operation code to check
     * @param sandboxObj - could be null if app instance locks are present
     * @return true if the operation is allowed
     */
    public static boolean isOperationAllowed(int actionCode, Sandbox sandboxObj) {
        //If sandbox is locked and not active do not allow
        SandboxSupport sandboxSupport = SandboxSupport.getInstance();
        boolean locked = sandboxSupport.isLockedBySandboxArchive();
        // SANDBOX_CREATE depends only on the archive lock, not on the sandbox or its state. Every
        // other code needs a non-null sandbox, and only SANDBOX_DELETE is still allowed while the
        // archive lock is held.
        if (actionCode == SandboxUIConstants.SANDBOX_CREATE) {
            //Filter is independent of state
            if (locked)
                return false;
            return true;
        } else if (sandboxObj != null && (!locked ||
                                          actionCode == SandboxUIConstants.SANDBOX_DELETE)) {
            if (sandboxObj != null) {
                SecurityContext secContext =
                    ADFContext.getCurrent().getSecurityContext();
                String userName = secContext.getUserName();
                // The checks from here to the publishable check below apply to every code except
                // 1. A committed, committed-not-certified or archived sandbox, or a private one
                // the current user does not administer, allows nothing. A code that passes every
                // check returns true.
                SandboxState state = sandboxObj.getState();

                //  For committed sandboxes we don't want to allow any action whatsoever
                if (SandboxState.COMMITTED.equals(state) ||
                    SandboxState.COMMITTED_NOT_CERTIFIED.equals(state)) {
                    return false;
                }

                //return false if sandbox is an archive
                boolean archive = sandboxObj.isArchive();
                if (archive) {
                    return false;
                }

                //return false if sandbox is private and user is not its administrator
                boolean writable =
                    sandboxObj.isPrivate() ? sandboxObj.isAdministrator(userName) :
                    true;
                if (!writable) {
                    return false;
                }

                boolean refreshNeeded = sandboxObj.isRefreshNeeded();
                boolean refreshReq = sandboxObj.isRefreshRequired();
                boolean publishable = sandboxObj.isPublishable();

                // SANDBOX_PUBLISH needs all four together: publishable, ACTIVE, and neither
                // refresh-needed nor refresh-required.
                if (actionCode == SandboxUIConstants.SANDBOX_PUBLISH) {
                    if (!((publishable) && (SandboxState.ACTIVE.equals(state)) &&
                          !refreshNeeded && !refreshReq)) {
                        return false;
                    }
                }

                // SANDBOX_DELETE is limited to ACTIVE, INACTIVE or terminated states. These are the
                // only states that are checked while an archive lock is in place.
                if (!((SandboxState.ACTIVE.equals(state)) ||
                      (SandboxState.INACTIVE.equals(state)) ||
                      (SandboxState.Condition.TERMINATED.eval(state))) &&
                    actionCode == SandboxUIConstants.SANDBOX_DELETE) {
                    return false;
                }

                // SANDBOX_ACTIVATE_TOOL is refused for a publishable sandbox that is not ACTIVE or that
                // needs a refresh. A non-publishable sandbox skips this check.
                if ((!SandboxState.ACTIVE.equals(state) || refreshNeeded || refreshReq) && publishable) {
                    if (actionCode == SandboxUIConstants.SANDBOX_ACTIVATE_TOOL) {
                        return false;
                    }
                }

                // SANDBOX_REFRESH is refused for a publishable sandbox while it is branching, publishing
                // or being destroyed, or while a sandbox operation process runs for it.
                // isRefreshResumable relies on this code.
                if (actionCode == SandboxUIConstants.SANDBOX_REFRESH &&
                    publishable) {
                    boolean branching =
                        SandboxState.PENDING_BRANCH.equals(state);
                    boolean deleting =
                        SandboxState.PENDING_DESTROY.equals(state);
                    boolean publishing = SandboxState.isPublishing(state);
                    boolean processRunning =
                        sandboxSupport.isSandboxOperationProcessRunning(sandboxObj);

                    if (_logger.isFine()) {
                        _logger.fine("isOperationAllowed: branching=" +
                                     branching + " deleting=" + deleting +
                                     " publishing=" + publishing +
                                     " processRunning=" + processRunning);
                    }

                    if (branching || publishing || deleting || processRunning) {
                        return false;
                    }
                }

            }

            return true;
        }

        return false;

    }


    /**
     * Get the states for each repository.
     */
    public static Map<String, SandboxState> getRepositoryStates(Sandbox sandboxObj) {
        Map<String, SandboxState> repositoryStates =
            new HashMap<String, SandboxState>();
        if (sandboxObj != null) {
            SandboxSupport sandboxSupport = SandboxSupport.getInstance();
            List<SandboxedRepository> repos =
                sandboxSupport.getRepositories(sandboxObj);
            if (repos != null && !repos.isEmpty()) {
                for (SandboxedRepository repo : repos) {
                    // Entries are keyed by repository id, so a repeated id keeps the state read
                    // last.
                    repositoryStates.put(repo.getId(),
                                         sandboxObj.getRepositoryState(repo.getId()));
                }
            }
        }
        return repositoryStates;
    }

    /**
     * Check if sandbox security is enabled.
     */
    public static boolean isSandboxSecurityEnabled() {
        boolean securityEnabled = false;
        ConfigPropertyManager configPropMgr =
            ConfigPropertyManager.getConfigPropertyManager();
        if (configPropMgr != null) {
            String propVal =
                configPropMgr.getProperty("oracle.adf.share.sandbox.enablesecurity");
            // Only "Y", in either case, turns security on. An absent property or any other value
            // leaves it off.
            securityEnabled =
                    (propVal != null && "Y".equalsIgnoreCase(propVal));
        }
        return securityEnabled;
    }


    /**
     * Get the maximum number of allowed sandboxes.
     */
    public static int getMaximumSandboxCount() {
        int maxSandboxLimit = -1;
        ConfigPropertyManager configPropMgr =
            ConfigPropertyManager.getConfigPropertyManager();
        if (configPropMgr != null) {
            String propVal =
                configPropMgr.getProperty("oracle.adf.share.sandbox.maximumsandboxcount");
            try {
                if (propVal != null) {
                    // -1 means no limit. It is returned when the property is missing or not a
                    // valid integer.
                    maxSandboxLimit = Integer.parseInt(propVal);
                }
            } catch (NumberFormatException nfe) {
                maxSandboxLimit = -1;
                _logger.warning(SandboxUIUtil.class.getName(), "getMaximumSandboxCount",
                                "Maximum sandbox limit supplied is not a valid number " +
                                propVal + ". Exception " +
                                nfe.getMessage() +
                                " occurred while processing the max limit value.");
            }
        }
        return maxSandboxLimit;
    }

    /**
     * Get the number of existing unified sandboxes.
     */
    public static int getAvailableSandboxCount() {
        List<String> openSbs = SandboxUtil.listUnifiedSandboxIds();
        // A null id list counts as zero sandboxes.
        return (openSbs != null) ? openSbs.size() : 0;
    }

    /**
     * Get the number of sandboxes left, cached in the session scope.
     */
    public static int getSandboxLeftCount() {
        Integer count = null;
        Map sessionScope = ADFContext.getCurrent().getSessionScope();
        if (sessionScope != null) {
            count =
                    (Integer)sessionScope.get("UNIFIED_SANDBOX_LEFT_COUNT");
            if (count == null) {
                int maxCount = getMaximumSandboxCount();
                if (maxCount > 0) {
                    // Worked example: a maximum of 10 with 4 existing unified sandboxes stores 6.
                    // The result can be zero or negative when more sandboxes exist than the limit.
                    count = (maxCount - getAvailableSandboxCount());
                } else {
                    // An unset, non-numeric or non-positive maximum means no limit was configured,
                    // and 100 is stored in its place.
                    count = 100;
                }
                // Stored once per session. Later calls return the cached count without recounting,
                // so sandboxes created or removed during the session are not reflected here.
                sessionScope.put("UNIFIED_SANDBOX_LEFT_COUNT",
                                 count);
            }
        }
        _logger.warning(SandboxUIUtil.class.getName(), "getSandboxLeftCount",
                        "CURRENT SANDBOX LEFT COUNT IS: " + count);
        return count;
    }

    /**
     * Check if demo sandbox mode is enabled.
     */
    public static boolean isDemoSandboxEnabled() {
        boolean demoSandboxEnabled = false;
        ConfigPropertyManager configPropMgr =
            ConfigPropertyManager.getConfigPropertyManager();
        if (configPropMgr != null) {
            String propVal =
                configPropMgr.getProperty("oracle.adf.share.sandbox.enabledemosandbox");
            demoSandboxEnabled =
                    (propVal != null && "Y".equalsIgnoreCase(propVal));
        }
        return demoSandboxEnabled;
    }

    public static boolean isAuthorizationEnabled() {
        if (ADFContext.hasCurrent() && ADFContext.getCurrent() != null &&
            ADFContext.getCurrent().getSecurityContext() != null) {
            // Returns false when there is no current ADF context or it has no security context.
            return ADFContext.getCurrent().getSecurityContext().isAuthorizationEnabled();
        }
        return false;
    }

    public static boolean isMethodResourceActionPermitted(String resourceName,
                                                          String action) {
        SecurityContext secContext =
            ADFContext.getCurrent().getSecurityContext();
        ArrayList paramsList = new ArrayList();
        paramsList.add(resourceName);
        paramsList.add(action);
        Hashtable params = new Hashtable();
        params.put("permissionClass",
                   "oracle.adf.share.security.authorization.MethodPermission");
        params.put("PermissionParams", paramsList);
        // The permission is built from a parameter table. It names the MethodPermission class, and
        // its PermissionParams are the resource name followed by the action, in that order.
        Permission p = secContext.createPermissionInstance(params);
        return secContext.hasPermission(p);
    }

    public static boolean isStringNullOrEmpty(String str) {
        // Whitespace-only strings count as empty.
        return (str == null || str.trim().isEmpty());
    }


    public static boolean isPublishButtonEnabled(String sandboxId) {
        SandboxSupport sandboxSupport = SandboxSupport.getInstance();
        Sandbox sandboxObj = sandboxSupport.getSandbox(sandboxId);
        
        if (sandboxObj == null) {
          return false;
        }       

        try {
            // Any Throwable from the check is logged and treated as "no uncommitted changes", so
            // the button is disabled.
            return sandboxSupport.hasUncommittedChanges(sandboxObj);
        } catch (Throwable t) {
            if (_logger.isSevere()) {
                _logger.severe(UnifiedSandboxUIController.class.getName(), "isPublishButtonActive",
                               t.getMessage());
                _logger.severe(t);
            }
        }
        return false;
    }

    public static String getWindowTitle(String taskLabel, String pageLabel) { 
       
        // The EL value must be a String or the cast fails. A null or empty result falls back to
        // the sandbox bundle's string, and the title is built as "task - page - that string".
        String oracleApps = (String) evaluateEL("#{applcoreBundle.ORACLE_APPLICATIONS}");
        
        if (oracleApps != null && !oracleApps.isEmpty()) {
            if (_logger.isFiner()) {
                _logger.finer("The \"Oracle Applications\" NLS String from ATGPF Bundle is: " +
                              oracleApps);
            }
        } else {
            if (_logger.isFiner()) {
                _logger.finer("Fetching the \"Oracle Applications\" NLS String from JDEVADF Bundle...");
            }
            oracleApps = SandboxUIUtil.getMLSString("unifiedsandbox.generic.oracleapps");
            if (_logger.isFiner()) {
                _logger.finer("The \"Oracle Applications\" NLS String from JDEVADF Bundle is: " +
                              oracleApps);
            }
        }

        StringBuffer sb = new StringBuffer();
        sb.append(taskLabel);
        sb.append(" - ");
        sb.append(pageLabel);
        sb.append(" - ");
        sb.append(oracleApps);
        return sb.toString();
    }


    public static void setWindowTitle(String windowTitle) {
      if (_logger.isFiner()) {
        _logger.finer("Entered SandboxUIUtil.setWindowTitle() method");
      }
        ExtendedRenderKitService service =
            Service.getRenderKitService(FacesContext.getCurrentInstance(),
                                        ExtendedRenderKitService.class);
        String windowTitleStr = escapeChars(windowTitle);
        // The title is placed between single quotes in a script run on the client. That is why it
        // goes through escapeChars first.
        String changeWindowTitle = "document.title = '" + windowTitleStr + "';";
        service.addScript(FacesContext.getCurrentInstance(),
                          changeWindowTitle);
      if (_logger.isFiner()) {
        _logger.finer("Exited SandboxUIUtil.setWindowTitle() method");
      }
    }

    /**
     * Makes the text fit inside a single-quoted script literal. Worked example: a'b\c becomes
     * a\'b\\c. The input must be non-null.
     */
    public static String escapeChars(String inputStr) {
        // escape backslashes first so that an escaped quote cannot be undone
        String outputStr = inputStr.replace("\\", "\\\\").replace("'", "\\'");
        return outputStr;
    }

    /**
     * This method invokes FND User API to get the display name of the user
     * Returns the formatted user display name as a String
     */
    public static String getUserDisplayName(String userName) {
        UserNameFormat nameFormat = UserNameFormat.getInstance();
        String formattedUserName = nameFormat.format(userName);

        String formattedUserDisplayName =
            invokeMethodsUsingReflection("oracle.apps.fnd.applcore.sandbox.utils.SandboxUtils",
                                         "getUserDisplayName",  formattedUserName);

        // If the reflective lookup gives nothing, the formatted user name itself is returned.
        return (formattedUserDisplayName != null) ? nameFormat.format(formattedUserDisplayName) : formattedUserName;
    }


    /**
     * This method invokes the respective method using reflection on the respective class from
     * relevant product team's API and returns the value returned by the method as a String.
     *
     * @param className - The fully qualified class name from which the method needs to be invoked
     * @param methodName - The name of the method to be invoked
     * @param args - The arguments to be passed to the method called
     *
     * @return String - The return value of the method invoked
     */
    public static String invokeMethodsUsingReflection(String className, String methodName,
                                                                       String args){
        boolean finerLogging = _logger.isFiner();
        if(finerLogging) {
            _logger.finer("Entering invokeMethodsUsingReflection");
        }
        String userDisplayName = null;
        try{
          Class clazz = Class.forName(className);
          if(finerLogging) {
              _logger.finer("Loaded the class '" + className + "'");
          }

          if(clazz != null){
            Method method =
                clazz.getMethod(methodName, new Class[] {String.class});
            if(finerLogging) {
                _logger.finer("Got handle to the method '" + methodName + "'");
            }

            if(method != null){
              // The method is invoked with a null target, so it must be a public static method
              // taking one String. Any of the four failures caught below is logged and gives null.
              userDisplayName = (String) method.invoke(null, new Object[] {args});
              if(finerLogging) {
                _logger.finer("Invoked the method '" + methodName + "'");
                _logger.finer("Arguments passed to the method are: '" + args + "'");
                _logger.finer("User display name is '" + userDisplayName + "'!!!");
              }
            }
          }
        }
        catch(ClassNotFoundException cnfe){
          _logger.warning("Failed to load '" + className + "' class!!!");
        }
        catch(NoSuchMethodException nsme){
          _logger.warning("Failed to get handle of the method '" + methodName + "'!!!");
        }
        catch(InvocationTargetException ite){
          _logger.warning("Failed to invoke the method '" + methodName + "'!!!");
        }
        catch(IllegalAccessException iae){
          _logger.warning("Failed to get access to the method '" + methodName + "'!!!");
        }
        if(finerLogging) {
            _logger.finer("Exiting invokeMethodsUsingReflection");
        }
        return userDisplayName;
    }

    public static Object invokeMethodsUsingReflection(String className,
                                                      String methodName,
                                                      Object[] args,
                                                      Class... methodArgs) {
        boolean finerLogging = _logger.isFiner();
        if (finerLogging) {
             _logger.finer("Entering invokeMethodsUsingReflection");
         }
         
         Object returnValue = null;
         try {
             Class clazz = Class.forName(className);
             if (finerLogging) {
                 _logger.finer("Loaded the class '" + className + "'");
             }
             
             if (clazz != null) {
                 // getMethod finds only public methods, and methodArgs must match the declared
                 // parameter types exactly. The call has a null target, so the method must be
                 // static.
                 Method method = clazz.getMethod(methodName, methodArgs);
                 if (finerLogging) {
                     _logger.finer("Got handle to the method '" + methodName + "'");
                 }
                 
                 if (method != null) {
                     returnValue =
                             method.invoke(null, args );
                     if (finerLogging) {
                         _logger.finer("Invoked the method '" + methodName + "'");
                         _logger.finer("Arguments passed to the method are: '" + args + "'");
                         _logger.finer("User display name is '" + returnValue + "'!!!");
                     }
                 }
             }
         } catch (ClassNotFoundException cnfe) {
            _logger.warning("Failed to load '" + className + "' class!!!");
         } catch (NoSuchMethodException nsme) {
           _logger.warning("Failed to get handle of the method '" + methodName + "'!!!");
         } catch (InvocationTargetException ite) {
           _logger.warning("Failed to invoke the method '" + methodName + "'!!!");
         } catch (IllegalAccessException iae) {
           _logger.warning("Failed to get access to the method '" + methodName + "'!!!");
         }
         if (finerLogging) {
            _logger.finer("Exiting invokeMethodsUsingReflection");
         }
         return returnValue;
    }
    
    /**
     * Get the development mode associated with the current environment.
     * 
     * Utilize the appl session util API defined to find the development mode. If not found, use the default of
     * HORIZONTAL. The value is cached after the first lookup.
     * 
     * @return development mode
     */
    public static String getDevelopmentMode() {
        boolean finerLogging = _logger.isFiner();
        if (finerLogging) {
            _logger.finer("Entering getDevelopmentMode method");
        }
        
        // The mode is looked up once and kept in a static field. Every later caller in the same
        // class loader gets that first value, even if the profile option changes afterwards.
        if (developmentMode == null) {

            // The third argument is a String, so this call binds to the String overload of
            // invokeMethodsUsingReflection. That overload returns null whenever the class or
            // method cannot be reached, and the line below then falls back to the default.
            developmentMode =
                    invokeMethodsUsingReflection("oracle.apps.fnd.applcore.common.ApplSessionUtil",
                                                 "getProfileValue",
                                                 FND_PROFILE_OPTION_DEV_MODE);

            developmentMode =
                    developmentMode == null ? FND_PROFILE_OPTION_DEV_MODE_DEFAULT :
                    developmentMode;
        }
        
        if (finerLogging) {
            _logger.finer("Development Mode is: '" + developmentMode + "'");
        }
        if (finerLogging) {
            _logger.finer("Exiting getDevelopmentMode method");
        }
        return developmentMode;
    }
    
  /**
   * @param sandbox sandbox object whose refresh operation we want to resume
   * @return boolean indicating whether refresh opertion can be resumed or not. return
   * true if refresh is resumable, false otherwise 
   */
  public static boolean isRefreshResumable(Sandbox sandbox) {
      SandboxState  state = sandbox.getState();
      // Resuming needs a refreshing state and the same conditions that isOperationAllowed applies
      // to SANDBOX_REFRESH. The sandbox must be non-null because its state is read first.
      if (state != null && SandboxState.isRefreshing(state) && isOperationAllowed(SandboxUIConstants.SANDBOX_REFRESH, sandbox)) {
          return true;
      }
        return false;
  }
    
    /**
     * Refresh the page.
     */
    public static void refreshCurrentPage() {
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "refreshCurrentPage", "Enter");
        }
        String refreshpage = "";
        try {
            FacesContext context = FacesContext.getCurrentInstance();
            refreshpage = context.getViewRoot().getViewId();
            ViewHandler viewHandler = context.getApplication().getViewHandler();
            // The component tree is replaced by a newly created one for the same view id, so state
            // held by components of the old tree is not carried over. Any failure is logged and
            // leaves the current view in place.
            UIViewRoot uiViewRoot = viewHandler.createView(context, refreshpage);
            uiViewRoot.setViewId(refreshpage);
            context.setViewRoot(uiViewRoot);
        } catch (Exception e) {
            _logger.severe(SandboxUIUtil.class.getName(), "reloadOverViewPage",
                           "Reloading overview page '" + refreshpage + "' failed with Exception " + e);
            _logger.severe(e);
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxUIUtil.class.getName(), "refreshCurrentPage", "Exit");
        }
    }

}
