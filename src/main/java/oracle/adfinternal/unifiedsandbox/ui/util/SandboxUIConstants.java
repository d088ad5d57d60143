/*
 * Gathers shared string and int constants for the sandbox UI, grouped into bundle and mode values,
 * task states, task types, request parameter names, configuration property keys and banner action
 * values. The class holds only static final fields and no state or behaviour.
 */
package oracle.adfinternal.unifiedsandbox.ui.util;

public final class SandboxUIConstants {

  public static final String SANDBOX_BUNDLE_ID                                 =
    "oracle.adf.unifiedsandbox.view.UnifiedSandboxBundle";

  /**
   * Mode values compared as plain strings, so case and spelling must match exactly.
   */
  public static final String SANDBOX_PREVIEW_MODE                              = "preview";

  public static final String SANDBOX_EDIT_MODE                                 = "edit";

  public static final String SANDBOX_CUST_CATEGORY                             =
      "oracle.mds.cust.CustomizationClass#CategoryCode";
  
  public static final String SANDBOX_CONTEXT_LABEL                             = 
    "sandboxTipLayerLabel";

  public static final String SANDBOX_CONTEXT_VALUE_LABEL                     = 
    "sandboxTipLayerValueLabel";
  
  // task state constants
  public static final int SANDBOX_TASK_NEW                                     = 1;

  public static final int SANDBOX_TASK_RUNNING                                 = 2;

  public static final int SANDBOX_TASK_FAILED                                  = 3;

  public static final int SANDBOX_TASK_SUCCESS                                 = 4;

  // task type constants
  public static final int SANDBOX_CREATE                                       = 1;

  public static final int SANDBOX_REFRESH                                      = 2;

  public static final int SANDBOX_PUBLISH                                      = 3;

  public static final int SANDBOX_DELETE                                      = 4;
  
  public static final int SANDBOX_ACTIVATE_TOOL                              = 5;

  // sandbox action parameter constants
  public static final String PARAM_SANDBOX_ID                                  =
    "sandboxId";

  public static final String PARAM_SANDBOX_NAME                                =
    "sandboxName";

  public static final String PARAM_SANDBOX_DESCRIPTION                         =
    "sandboxDescription";

  /**
   * The parameter name actually used for custom properties is "sandboxMetadata", so code reading
   * the request must look up that key.
   */
  public static final String PARAM_SANDBOX_CUSTOM_PROPERTIES                   =
    "sandboxMetadata";

  public static final String PARAM_SANDBOX_TOOLS                               =
    "toolsToActivate";

  public static final String PARAM_SANDBOX_CHANGE_HINT                         =
    "refreshChangeHint";

  // application configuration property constants
  public static final String PROP_ENABLE_SANDBOX_SECURITY                      =
    "oracle.adf.share.sandbox.enablesecurity";

  public static final String PROP_ENABLE_DEMO_SANDBOX                          =
    "oracle.adf.share.sandbox.enabledemosandbox";

  public static final String PROP_MAX_SANDBOX_COUNT                            =
    "oracle.adf.share.sandbox.maximumsandboxcount";

  /**
   * Key under which a banner action is passed, with EXIT and MODESWITCH as the values it can carry
   * here.
   */
  public static final String SANDBOX_BANNER_ACTION = "SANDBOX_BANNER_ACTION";
  public static final String EXIT = "EXIT";
  public static final String MODESWITCH = "MODESWITCH";

  /**
   * Relative path with no leading slash, so it resolves against whatever base the caller applies.
   */
  public static final String FUSEWELCOME_PATH = "faces/FuseWelcome";
}
