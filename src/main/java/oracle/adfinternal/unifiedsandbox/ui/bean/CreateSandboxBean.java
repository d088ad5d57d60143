package oracle.adfinternal.unifiedsandbox.ui.bean;

import java.io.Serializable;
import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;
import javax.faces.validator.ValidatorException;

import oracle.adf.model.bean.DCDataRow;
import oracle.adf.share.ADFContext;
import oracle.adf.share.logging.ADFLogger;
import oracle.adf.share.sandbox.IllegalCharSequenceException;
import oracle.adf.share.sandbox.IllegalSandboxNameException;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxConstraints;
import oracle.adf.share.sandbox.SandboxException;
import oracle.adf.share.sandbox.SandboxNameTakenException;
import oracle.adf.share.sandbox.SandboxNameTooLongException;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.share.sandbox.SandboxedFeature;
import oracle.adf.share.sandbox.SandboxedFeatures;
import oracle.adf.share.sandbox.config.AdfSandboxConfig;
import oracle.adf.share.sandbox.config.MdsCustomizationCategory;
import oracle.adf.share.sandbox.config.MdsCustomizationClass;
import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.component.rich.data.RichTable;
import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.adf.view.rich.event.DialogEvent;
import oracle.adf.view.rich.event.PopupCanceledEvent;
import oracle.adf.view.rich.event.PopupFetchEvent;
import oracle.adfinternal.unifiedsandbox.ui.model.UserInfo;
import oracle.adfinternal.unifiedsandbox.ui.util.SandboxUIConstants;
import oracle.adfinternal.unifiedsandbox.ui.util.SandboxUIUtil;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;
import oracle.mds.config.CustClassListMapping;
import oracle.mds.config.CustConfig;
import oracle.mds.config.MDSConfig;
import oracle.mds.core.MDSInstance;
import oracle.mds.cust.CustClassList;
import oracle.mds.cust.CustomizationClass;

/**
 * Back-end for Create Sandbox Page.
 */
@SuppressWarnings("oracle.jdeveloper.java.serialver-missing")
public class CreateSandboxBean implements Serializable{
    
    /**
     * The bean is Serializable, so every non-transient field is written out with it.
     * sandboxedFeatures is the only transient field, and getSandboxedFeature rebuilds it when it
     * is null.
     */
    private static final long serialVersionUID = -2768883211926939639L;
    
    private final static ADFLogger _logger = ADFLogger.createADFLogger(CreateSandboxBean.class);
    
    /**
     * Sandbox Name
     */
    private String sandboxName = null;
    
    /**
     * Sandbox Name Description
     */
    private String sandboxDescription = null;
    
    /**
     * "1" -> Publishable
     */
    private String sandboxType = "1"; // default is "Publishable"

    /**
     * true -> User Specific
     */
    private boolean specific = SandboxUIUtil.isSandboxSecurityEnabled();
    
    //User Search Parameters
    private String firstNameCriteria = "";
    private String lastNameCriteria = "";
    private String userNameCriteria = "";
    private String emailCriteria = "";
    /**
     * This list is replaced as a whole, never merged, by searchDialogListener and
     * addUsersToWriteAccess. When the sandbox is user specific, createSandbox makes every entry
     * except the current user an administrator.
     */
    private List<UserInfo> writeAccessList = new ArrayList<UserInfo>();
    
    /**
     * Stays null until userSearchPopupFetchListener builds it. setSelectedAllUsers and
     * selectUserChangeListener call methods on it, so they depend on that fetch having run first.
     * An OK in searchDialogListener resets it to null, so the next fetch rebuilds it from
     * writeAccessList.
     */
    private List<UserInfo> selectedUsers = null;

    //List of Categories
    private List<SelectItem> categoryList;
    
    //Selected Category value
    private String selectedCategory;
    
    //Map of Categories and list of layers that correspond with that category
    private Map<String, List<CustomizationLayerInfo>> categoryLayerMap;

    //Map of Category and selected context(workspace)
    private Map<String, CustomizationLayerInfo> selectedCatLayer;    

    /**
     * Set only when the sandbox config yields at least one category with accepted layers. It
     * decides whether the MDS cust config fallback runs, and whether validateParams requires a
     * category.
     */
    private boolean foundCategories;
    
    //Copies of the above three objects to use for popup's.
    
    private String selectedCategoryForPopup;
    
        //Map of Categories and list of layers that correspond with that category
    private Map<String, List<CustomizationLayerInfo>> categoryLayerMapForPopup;
    
        //Map of Category and selected context(workspace)
    private Map<String, CustomizationLayerInfo> selectedCatLayerForPopup;    
    
    /**
     * Built once, in the constructor. refreshToolList and the selection methods change the
     * disabled and selected flags of these same objects in place.
     */
    private List<SandboxedFeatureInfo> availableTools;

    /**
     * Layer proposed by toolSelectionValidator as compatible with the tool just checked.
     * incompatibleToolDialogListener applies it on OK and then clears it.
     */
    private CustomizationLayerInfo selectedToolLayerInfo;
    
    /**
     * Tool whose checkbox opened the incompatible tool popup. It is deselected when that popup is
     * cancelled or not accepted.
     */
    private SandboxedFeatureInfo selectedToolInfo;

    private transient SandboxedFeatures sandboxedFeatures;
    
    /**
     * Filled by toolSelectionValidator. While it is empty, a tool whose support context equals the
     * localized SITE label skips the compatibility check.
     */
    private Set<SandboxedFeatureInfo> selectedTools;
    
    /**
     * Set when a layer matches defaultContext, in the config category branch or in the cust config
     * fallback, else to the selected category's initial tip layer. getConstraints() passes it, in
     * its own category, as the override layer for sandboxes that are not publishable.
     */
    private CustomizationLayerInfo defaultLayerInfo;

    /**
    * CreateSandboxBean Class Constructor
    */
    public CreateSandboxBean() {
        super();
        categoryList = new ArrayList<SelectItem>();
        selectedCategory = null;
        defaultLayerInfo = null;
        categoryLayerMap = new HashMap<String, List<CustomizationLayerInfo>>();
        selectedCatLayer = new HashMap<String, CustomizationLayerInfo>();
        foundCategories = false;
        selectedCategoryForPopup = null;
        // A null popup map tells contextPopupFetchListener to build fresh popup copies on the next
        // fetch.
        categoryLayerMapForPopup = null;
        selectedCatLayerForPopup = null;
        // Only visible tools
        availableTools = SandboxUIUtil.getRegisteredTools(false, false, null);
        selectedToolLayerInfo = null;
        selectedToolInfo = null;
        selectedTools = new HashSet<SandboxedFeatureInfo>();
        // Must run after availableTools and both maps are assigned. It fills the maps and, when
        // any layer was found, calls refreshToolList, which iterates availableTools.
        initCustClassList();
        setCreateSandboxPageWindowTitle();
    }

    private SandboxedFeature getSandboxedFeature(String id) {
        // Created lazily, both because the field is transient and to avoid the lookup when no tool
        // is ever checked.
        if ( sandboxedFeatures == null ) {
            sandboxedFeatures = SandboxedFeatures.getInstance(getClass());
        }
        return sandboxedFeatures.getSandboxedFeature(id);
    }
    
    /**
     * Builds the List(categoryList) of Categories and List of layers that correspond with the category.
     * Sets the first layer in each category as selected one.
     */
    public void initCustClassList() {
        boolean defaultContextFound = false;
        // Page flow parameters. defaultContext is a layer class name. A non-empty contextList
        // keeps only the listed class names, and contextExcludeList drops the listed ones.
        Map pageFlowScope = AdfFacesContext.getCurrentInstance().getPageFlowScope();
        String defaultContext = (String)pageFlowScope.get("defaultContext");
        List contextListParam = (List)pageFlowScope.get("contextList");
        List contextExcludeListParam = (List)pageFlowScope.get("contextExcludeList");
        // Collects the one-letter authoring context codes of accepted layers ("A", "S", "V", "P"),
        // each code at most once.
        List<String> avlWorkspaces = new ArrayList<String>();
        CustConfig custConfig = getMDSCustConfig();
        CustomizationLayerInfo info = null;
        //get the AdfSandboxConfig instance.
        AdfSandboxConfig sandboxConfig = AdfSandboxConfig.getInstance();
        // Categories from the sandbox config take precedence. The MDS cust config is read only
        // when no category here ends up with an accepted layer.
        if (sandboxConfig != null){
            //If Adf Sandbox config file is present and found AdfSandboxConfig object then get the categories map. 
            Map<String, MdsCustomizationCategory> categoryMap = sandboxConfig.getCategories();
            if (categoryMap != null && !categoryMap.isEmpty()){
                Set<String> keys = categoryMap.keySet();
                if (keys != null){
                    Iterator keyitr= keys.iterator();
                    while (keyitr.hasNext()){
                        String categoryId = (String)keyitr.next();
                        MdsCustomizationCategory categoryObj = categoryMap.get(categoryId);
                        if (categoryObj != null){
                            String id = categoryObj.getId();
                            String label = null;
                            try{
                                // The label falls back to the category id when the EL throws or
                                // evaluates to null.
                                label = (String)SandboxUIUtil.evaluateEL(categoryObj.getLabel());
                            }catch (Exception e){
                                if (_logger.isWarning()){
                                    _logger.warning(CreateSandboxBean.class.getName(),
                                                    "initCustClassList",
                                                    "Exception "+e.getMessage()+" while evaluating EL Expression to get Label of the category "+id);
                                }
                            }
                            if (label == null){
                                label = id;
                            }
                            
                            SelectItem item = new SelectItem();
                            item.setValue(id);
                            item.setLabel(label);
                            List<MdsCustomizationClass> custClassList = categoryObj.getCustClassList();
                            // seqno counts only accepted layers, so sequence numbers run 0, 1, 2
                            // in list order with no gaps. For example, if three classes are
                            // configured and the first has an empty value, the other two get 0 and
                            // 1. getConstraints and validateParams treat layers with a lower
                            // number than the tip layer as dependent levels.
                            int seqno = 0;
                            // Reset for each category, so every category may get its own default
                            // context tip layer. defaultLayerInfo keeps the match from the last
                            // category that had one.
                            defaultContextFound = false;
                            List<CustomizationLayerInfo> layerList = new ArrayList<CustomizationLayerInfo>();
                            for (MdsCustomizationClass cc:custClassList){
                                info = new CustomizationLayerInfo(); 
                                Map<String, String> valMap = SandboxUIUtil.getLayerValuesMap(cc);
                                if (valMap != null && !valMap.isEmpty()){
                                    info.setLayerValues(valMap);
                                    info.setLayerClassName(cc.getClass().getName());
                                    info.setLayerName(cc.getName());
                                    info.setLayerDisplayName(cc.getLayerDisplayName());
                                    info.setContentLevelType(cc.getWorkspace());
                                    info.setCategory(categoryObj.getId());
                                    info.setSeqNoInCategory(seqno);
                                    // Duplicates are judged by CustomizationLayerInfo.equals.
                                    if (!layerList.contains(info)){ // make sure we don't add duplicate entries 
                                        // A layer passes when contextList is empty or names its
                                        // class, and contextExcludeList is empty or does not name
                                        // it.
                                        if (((contextListParam == null || contextListParam.isEmpty()) || contextListParam.contains(info.getLayerClassName())) &&
                                            (contextExcludeListParam == null || contextExcludeListParam.isEmpty() || !contextExcludeListParam.contains(info.getLayerClassName()))){
                                            if (!SandboxUIUtil.isStringNullOrEmpty(info.getValue())){
                                                // only values that are not empty need to be added to the list of layers to pick.
                                                layerList.add(info);
                                                // Record the authoring context of the layer in the list of available workspaces.
                                                SandboxConstraints c = cc.getWorkspace();
                                                // "A" also stands when the layer has no constraints
                                                // or no workspace level type.
                                                String ctx = "A"; // All Sites
                                                if (c != null && c.getWorkspaceLevel() != null && c.getWorkspaceLevel().getType() != null ) {
                                                    if (SandboxConstraints.ContentLevel.SITES.getType().equals(c.getWorkspaceLevel().getType())){
                                                        ctx = "S"; // One Site selected
                                                    }else if (SandboxConstraints.ContentLevel.VERTICALS.getType().equals(c.getWorkspaceLevel().getType())){
                                                        ctx = "V"; //  Vertical Selected
                                                    }else if (SandboxConstraints.isWorkspaceProgrammatic(c)) {
                                                        ctx = "P"; //Programmatic Layer Selected
                                                    }else if (c.getWorkspaceLevel().getType() == null) {
                                                        ctx = "A"; //Another Authoring Context Selected
                                                    }
                                                }
                                                if (!avlWorkspaces.contains(ctx)){
                                                    avlWorkspaces.add(ctx);
                                                }
                                                // Only the first layer in a category whose class
                                                // matches defaultContext becomes the tip layer.
                                                if (!defaultContextFound && cc.getClass().getName().equals(defaultContext)){
                                                    // the layer named as default context is marked as tip layer / default selected.
                                                    info.setIsTipLayer(true);
                                                    selectedCatLayer.put(info.getCategory(), info);
                                                    defaultContextFound = true;
                                                    defaultLayerInfo = info;
                                                }
                                                // Incremented only for layers actually added, which
                                                // keeps the numbering free of gaps.
                                                seqno++; 
                                            }
                                        }                                   
                                    }
                                }else{
                                    if (_logger.isWarning()){
                                        _logger.warning(CreateSandboxBean.class.getName(), 
                                                        "initCustClassList", 
                                                        "Ignoring layer "+cc.getClass().getName()+" as there are no values available for the layer");
                                    }
                                }
                            }
                            // A category with no accepted layer is left out of both the dropdown
                            // and categoryLayerMap.
                            if (seqno > 0){
                            // if seq no is more than zero. add the category to list and add the Layers.
                                categoryList.add(item);
                                categoryLayerMap.put(item.getValue().toString(),layerList);
                                if (!defaultContextFound){
                                // no default context found in this category, use the first entry as default/tip layer.       
                                    info = layerList.get(0);
                                    info.setIsTipLayer(true);
                                    selectedCatLayer.put(info.getCategory(), info);
                                }
                            }
                        }
                    }
                }
                if (categoryList != null && !categoryList.isEmpty()){
                    // we have categories in the adf config file, but they may be  zero layers in the category.
                    foundCategories = true;
                    // The initial category is the first added. That follows the iteration order of
                    // the map returned by getCategories, and it may differ from the category that
                    // holds defaultLayerInfo.
                    selectedCategory = (String) categoryList.get(0).getValue();
                }
            }           
        }
        // Runs only when no config category produced a layer.
        if (custConfig != null && !foundCategories){
            // No categories found, so use all the layers from the cust config.
            CustClassListMapping[] mapping = custConfig.getMappings();
            List<CustomizationLayerInfo> layerList = new ArrayList<CustomizationLayerInfo>();
            if (mapping != null && mapping.length > 0) {
                for (CustClassListMapping map:mapping){
                    // Only mappings whose name pattern is exactly "/" are read.
                    if (map != null && "/".equals(map.getNamePattern())){
                            // only use the default entries thus pattern type is ""/"
                            CustClassList list = map.getCustClassList();
                            if (list != null && list.size() > 0 ){
                                for (int i=0;i<list.size();i++){
                                    CustomizationClass cc = list.item(i);
                                    info = new CustomizationLayerInfo(); 
                                    Map<String, String> valMap = SandboxUIUtil.getLayerValuesMap(cc);
                                    if (valMap != null && !valMap.isEmpty()){
                                        info.setLayerValues(valMap);
                                        info.setLayerClassName(cc.getClass().getName());
                                        info.setLayerName(cc.getName());
                                        info.setLayerDisplayName(cc.getName()); // this is the same as getName from MDS APIS
                                        // Every fallback layer shares the category "NA", so
                                        // categoryLayerMap gets a single entry with that key.
                                        info.setCategory("NA"); // this value does not have any particular significance
                                        // Every fallback layer has sequence number 0.
                                        // getConstraints therefore never adds dependent levels for
                                        // them, because none is lower than the tip.
                                        info.setSeqNoInCategory(0); // this value does not have any particular significance
                                        // Only MdsCustomizationClass instances carry a workspace.
                                        // Other classes leave the content level type unset, which
                                        // getConstraints turns into a null level type.
                                        if (cc instanceof MdsCustomizationClass){
                                            MdsCustomizationClass mdscc = null;
                                            try{
                                                mdscc = (MdsCustomizationClass)cc;
                                                info.setContentLevelType(mdscc.getWorkspace());
                                            }catch(Exception e){
                                                _logger.warning(CreateSandboxBean.class.getName(), "initCustClassList", "Layer "+info.getLayerClassName()+" is not associatead with a authoring context so using null");
                                            }
                                        }
                                        if (!layerList.contains(info)){ // make sure we don't add duplicate entries.
                                            if (((contextListParam == null || contextListParam.isEmpty()) || contextListParam.contains(info.getLayerClassName())) &&
                                                (contextExcludeListParam == null || contextExcludeListParam.isEmpty() || !contextExcludeListParam.contains(info.getLayerClassName()))){
                                                if (!SandboxUIUtil.isStringNullOrEmpty(info.getValue())){
                                                    // only values that are not empty need to be added to the list of layers to pick.
                                                    layerList.add(info);
                                                    if (!defaultContextFound && cc.getClass().getName().equals(defaultContext)){
                                                        // the layer named as default context is marked as default selected.
                                                        info.setIsTipLayer(true);
                                                        selectedCatLayer.put(info.getCategory(), info);
                                                        defaultContextFound = true;
                                                        defaultLayerInfo = info;
                                                        // selectedCategory becomes "NA" here, or below
                                                        // with the first layer when nothing matches.
                                                        selectedCategory = info.getCategory();
                                                    }
                                                }
                                            }
                                        }
                                    }else{
                                        if (_logger.isWarning()){
                                            _logger.warning(CreateSandboxBean.class.getName(), "initCustClassList", "Ignoring layer "+cc.getClass().getName()+" as there are no values available for the layer");
                                        }
                                    }
                                }
                            }
                    }
                }
            }
            if (layerList != null && !layerList.isEmpty()){
                // With no default context match, the first fallback layer becomes the selection.
                info = layerList.get(0);
                categoryLayerMap.put(info.getCategory(),layerList);
                if (!defaultContextFound){
                    selectedCatLayer.put(info.getCategory(), info);
                    selectedCategory = info.getCategory();
                }
            }
        }
        // With no layer matching defaultContext, the selected category's initial tip layer is
        // the default one.
        if (defaultLayerInfo == null && selectedCategory != null){
            defaultLayerInfo = selectedCatLayer.get(selectedCategory);
        }
        
        if (categoryLayerMap != null && !categoryLayerMap.isEmpty()){
            if (avlWorkspaces != null && !avlWorkspaces.isEmpty()) {
                for (SandboxedFeatureInfo tool:this.availableTools){
                    Map<String, Boolean> context = new HashMap<String, Boolean>();
                    Iterator<String> itr = tool.getContext().keySet().iterator();
                    while (itr.hasNext()){
                        String s = itr.next();
                        if (avlWorkspaces.contains(s)){
                            // If the available authoring contexts contain the tool authoring context
                            // it must be enabled.
                            context.put(s, Boolean.TRUE);
                        } else {
                            // must be disabled
                            context.put(s, Boolean.FALSE);
                        }
                    }
                    tool.setContext(context);
                }
            }
            // get the default list of sandboxed features
            refreshToolList();
        }
    }
    
    /**
     * Get the ADF Customiation Info from MdsInstance
     * @return custConfig
     */
    public static CustConfig getMDSCustConfig() {       
        // Returns null when there is no MDS instance or no MDS config, which sends
        // initCustClassList straight past the fallback.
        ADFContext adfContext = ADFContext.getCurrent();
        MDSInstance mdsInstance = 
            (MDSInstance)adfContext.getMDSInstanceAsObject();
        if(mdsInstance == null){
            return null;
        }
        MDSConfig mdsConfig = mdsInstance.getMDSConfig();
        if(mdsConfig == null){
            return null;
        }
            
        return mdsConfig.getCustConfig();
    }
    
    /**
     * @param sandboxName as String
     */
    public void setSandboxName(String sandboxName) {
        this.sandboxName = sandboxName;
    }

    /**
     * @return sandboxName as String
     */
    public String getSandboxName() {
        return sandboxName;
    }

    /**
     * @param sbType as String
     * Also updates the Sandboxed Feature List availableTools as per the Sandbox Type.
     */
    public void setSandboxType(String sbType) {
        this.sandboxType = sbType;
        refreshToolList();
    }
    
    /**
     * @return sandboxType as String
     */
    public String getSandboxType() {
        return sandboxType;
    }
    
    /**
     * @param description as String
     */
    public void setSandboxDescription(String description){
        this.sandboxDescription=description;
    }
    
    /**
     * @return sandboxDescription as String
     */
    public String getSandboxDescription() {
        return sandboxDescription;
    }
    
    /**
     * @return specific as boolean
     */
    public boolean isSpecific() {
        return specific;
    }
    
    /**
     * @param firstNameCriteria as String
     */
    public void setFirstNameCriteria(String firstNameCriteria) {
        this.firstNameCriteria = firstNameCriteria;
    }
    
    /**
     * @return firstNameCriteria as String
     */
    public String getFirstNameCriteria() {
        return firstNameCriteria;
    }
    
    /**
     * @param lastNameCriteria as String
     */
    public void setLastNameCriteria(String lastNameCriteria) {
        this.lastNameCriteria = lastNameCriteria;
    }
    
    /**
     * @return lastNameCriteria as String
     */
    public String getLastNameCriteria() {
        return lastNameCriteria;
    }
    
    /**
     * @param userNameCriteria as String
     */
    public void setUserNameCriteria(String userNameCriteria) {
        this.userNameCriteria = userNameCriteria;
    }
    
    /**
     * @return userNameCriteria as String
     */
    public String getUserNameCriteria() {
        return userNameCriteria;
    }
    
    /**
     * @param emailCriteria as String
     */
    public void setEmailCriteria(String emailCriteria) {
        this.emailCriteria = emailCriteria;
    }
    
    /**
     * @return emailCriteria as String
     */
    public String getEmailCriteria() {
        return emailCriteria;
    }
    
    /**
     * @return foundCategories as boolean
     */
    public boolean isCategoriesFound() {
        return foundCategories;
    }

    /**
     * @return categoryList as List
     */
    public List<SelectItem> getCategories() {
        return categoryList;
    }
    
    /**
     * @return writeAccessList as List
     */
    public List<UserInfo> getWriteAccessList() {
        return writeAccessList;
    }
    
    /**
     * @return buf as String
     * BuildsNameValue of the Custom Layer that is selected for a particular category.
     */
    public String getSelectedLayerNameValue() { 
        // The result is the layer name alone when defaultContext is empty or names the selected
        // layer's class. Otherwise it is "<layer name> - <value label>".
        StringBuffer buf = new StringBuffer();
        CustomizationLayerInfo selectedLayer = selectedCatLayer.get(selectedCategory);
        if (selectedLayer != null){
            buf.append(selectedLayer.getLayerName());
            // For the default context only put the name of the context.
            // In case of other than the default context, put Name and value.
           
            Map pageFlowScope = AdfFacesContext.getCurrentInstance().getPageFlowScope();
            String defaultLayer = (String)pageFlowScope.get("defaultContext");
           
            if (!SandboxUIUtil.isStringNullOrEmpty(defaultLayer) &&
                !selectedLayer.getLayerClassName().equals(defaultLayer)){
                buf.append(" - ");
                buf.append(SandboxUIUtil.getLayerValueLabel(selectedLayer.getLayerClassName(), selectedLayer.getValue()));
            }
            
        }
        return buf.toString();
    }

    /**
     * @return selectedLayer as String
     */
    public String getSelectedLayerName() {
        CustomizationLayerInfo selectedLayer = selectedCatLayer.get(selectedCategory);
        if (selectedLayer != null){
            return selectedLayer.getLayerName();
        }
        return "";
    }

    /**
     * @return newSelectedLayer as String
     */
    public String getNewSelectedLayerName() {
        // Reads the popup copies, so contextPopupFetchListener must have built them first.
        CustomizationLayerInfo selectedLayer = selectedCatLayerForPopup.get(selectedCategoryForPopup);
        if (selectedLayer != null){
            return selectedLayer.getLayerName();
        }
        return "";
    }

    /**
     * @return toolContext as String
     */
    public String getSelectedToolContext() {
        if (selectedToolLayerInfo != null){
            return selectedToolLayerInfo.getLayerName();
        }
        return "";
    }

    /**
    *  Sets the category selected in the popup.
    */
    public void setSelectedCategoryForPopup(String val) {
        this.selectedCategoryForPopup = val;
    }
    
    /**
     * @return Selected Category for Pop up
     */
    public String getSelectedCategoryForPopup(){
        return selectedCategoryForPopup;
    }

    /**
     * @return categoryLayerMapForPop Map
     */
    public Map<String, List<CustomizationLayerInfo>> getCategoryLayerMapForPopup(){
        return categoryLayerMapForPopup;
    }

    /**
     * @return layerList as a List 
     */
    public List<CustomizationLayerInfo> getLayerList(){
        // Popup copies win while they exist. After an accepted context change they are nulled, so
        // the base list is returned again.
        if (categoryLayerMapForPopup != null){
            return categoryLayerMapForPopup.get(selectedCategoryForPopup);
        }else{
            return categoryLayerMap.get(selectedCategory);
        }
    }

    /**
     * @return maxListSize as int
     * Gets the number of Layers in each category and returns the largest as int.
     */
    public int getLayerListSize(){

        // Largest layer count over the categories in categoryList. For example, categories with 3
        // and 5 layers give 5. An empty categoryList, as in the cust config fallback, gives 0. The
        // counts come from the popup copies.
        int maxListSize = 0;
        int size = 0;
        Iterator<SelectItem> itr = categoryList.iterator();
        while (itr.hasNext()){
            SelectItem item = itr.next();
                size = categoryLayerMapForPopup.get(item.getValue()).size();
            if (size > maxListSize){
                maxListSize = size;
            }
        }
        return maxListSize;
    }      

    /**
     * @return Sequence Number as int
     * Get TipLayer Sequenece for each category.
     */
    public int getTipLayerSequence(){
        // Sequence number of the layer currently chosen in the popup for the popup's category.
        return selectedCatLayerForPopup.get(selectedCategoryForPopup).getSeqNoInCategory();
    }

    /**
     * @return Available Tools
     */
    public List<SandboxedFeatureInfo> getAvailableTools(){
        return availableTools;
    }

    /**
     * @return Availabe tools Size
     */
    public int getToolListSize(){
        return availableTools.size();
    }
    
    /**
     * @return Map of Category and the layer selected for it in the popup.
     * When the popup is cancelled the previously selected layer for each category stays,
     * when OK is pressed the one chosen in the popup is reflected in the base page.
     */
    public Map<String, CustomizationLayerInfo> getSelectedCatLayerForPopup(){
        return selectedCatLayerForPopup;
    }
 
    /**
     * @param val
     * Used to set the Checkbox selection of all the tool list.
     */
    public void setSelectedAllTools(boolean val) {
        if (availableTools != null && !availableTools.isEmpty())
        {
            Iterator<SandboxedFeatureInfo> itr = availableTools.iterator();
            while (itr.hasNext()){
                SandboxedFeatureInfo tool = itr.next();
                // Disabled tools keep their flag. refreshToolList has already deselected them.
                if (!tool.isDisabled()){
                // Select if the Tool is not disabled.
                    tool.setSelected(val);
                }
            }
        }
    }
    
    /**
     * @return boolean
     * Returns true if all the tools in the tool list are selected.
     */
    public boolean isSelectedAllTools() {
        // Disabled tools count too, so one disabled and therefore unselected tool makes this
        // false. An empty list also gives false.
        if (availableTools != null && !availableTools.isEmpty())
        {
            Iterator<SandboxedFeatureInfo> itr = availableTools.iterator();
            while (itr.hasNext()){
                SandboxedFeatureInfo tool = itr.next();
                if (!tool.isSelected()){
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    
    /**
     * @param val(UserSelectionPopup)
     */
    public void setSelectedAllUsers(boolean val) {
            RichTable table = 
                SandboxUIBackingBean.getInstance().getUserResultsTable();
            if (table != null){
                int total = table.getRowCount();
                if (total > 0 ){
                    for (int i=0; i < total; i++){
                        Object rowData = table.getRowData(i);
                        // Rows not backed by a JUCtrlHierNodeBinding are skipped. The matching
                        // UserInfo is added to or removed from selectedUsers, with duplicates
                        // judged by equals.
                        if (rowData != null &&  
                            rowData instanceof JUCtrlHierNodeBinding) {
                            UserInfo info =
                                (UserInfo)((DCDataRow)((JUCtrlHierNodeBinding)rowData).getRow()).getDataProvider();
                            info.setSelected(val);
                            if (val){
                                if(!selectedUsers.contains(info)) {
                                    selectedUsers.add(info);
                                }
                            }else{
                                if (selectedUsers.contains(info)){
                                    selectedUsers.remove(info);
                                }
                            }
                        }
                    }
                }
           }
        }
        
        /**
         * @return boolean
         * Returns true if all the users in the user results table are selected.
         */
        public boolean isSelectedAllUsers() {
            RichTable table = 
                    SandboxUIBackingBean.getInstance().getUserResultsTable();
                // A missing or empty results table counts as not all selected. Rows of other types
                // are ignored.
                if (table != null){
                    int total = table.getRowCount();
                    if (total > 0 ){
                        for (int i=0; i < total; i++){
                            Object rowData = table.getRowData(i);
                            if (rowData != null &&  
                                rowData instanceof JUCtrlHierNodeBinding) {
                                UserInfo info =
                                    (UserInfo)((DCDataRow)((JUCtrlHierNodeBinding)rowData).getRow()).getDataProvider();
                                    if (!info.isSelected()){
                                        return false;
                                    }
                            }
                        }
                        return true;
                    }
               }
            return false;
        }
    
    /**
     * @param context
     * @param component
     * @param object
     * Validates if the user trying create the SB with the same name, then throw an error about duplicate names.
     */
    public void validateSandboxName(FacesContext context, UIComponent component, Object object) {
        if (_logger.isFine()){
            _logger.fine(CreateSandboxBean.class.getName(), "validateSandboxName", "Enter");
        }
        String sandboxName = (String) object;
        SandboxSupport sandboxSupport = SandboxSupport.getInstance();
        // Any sandbox returned by this lookup for the entered name counts as a duplicate and
        // rejects the input.
        List<String> sandboxes = sandboxSupport.listSandboxes(sandboxName, true);
        if(sandboxes != null && !sandboxes.isEmpty()) {
            throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR,
                SandboxUIUtil.getMLSString("unifiedsandbox.createsandbox.duplicatesbname"),
                SandboxUIUtil.getMLSString("unifiedsandbox.createsandbox.duplicatesbnameerr")));
        }
        if (_logger.isFine()){
            _logger.fine(CreateSandboxBean.class.getName(), "validateSandboxName", "Exit");
        }
    }
    
    /**
     * @param dialogEvent
     * Triggered from (contextsPopup)
     */
    public void contextDialogListener(DialogEvent dialogEvent) {
        if (_logger.isFine()){
            _logger.fine(CreateSandboxBean.class.getName(), "contextDialogListener", "Enter");
        }
        // Only OK proceeds. On any other outcome the popup copies stay as they are. Because
        // contextPopupFetchListener rebuilds them only when categoryLayerMapForPopup is null,
        // reopening the popup shows them unchanged.
        if (dialogEvent.getOutcome().equals(DialogEvent.Outcome.ok)){
            // forCreate false skips the sandbox count and name checks. The remaining checks read
            // the base selection, not the popup copies.
            boolean showError = validateParams(false);
            if (showError == true){
                // Capture errors in the FacesContext object.
                throw new AbortProcessingException();
            }
            //The real validation happens here, this will be called from the Popup after the selection is done. 
            //Initialize a Flag to say we are compatible.
            boolean compatible = true;
            //Find all the selected tools...
            SandboxConstraints cons = getConstraints(this.selectedCategoryForPopup, 
                                                     this.categoryLayerMapForPopup, 
                                                     this.selectedCatLayerForPopup,null);
            if (cons != null) {
                // Only selected tools are checked. The first incompatible one opens the
                // incompatible context popup and ends the loop. The swap then waits for
                // incompatibleDialogListener.
                for (SandboxedFeatureInfo info:availableTools){
                   String toolClassName = info.getId();
                   SandboxedFeature feature = getSandboxedFeature(toolClassName);
                   if (info.isSelected()){
                       if (!feature.isCompatible(cons)){
                           // selected tool is not compatible with the new context
                           compatible = false;
                           // Show incompatible popup
                           SandboxUIBackingBean.getInstance().getIncompatibleContextInfoPopup().show(new RichPopup.PopupHints());
                           break;
                       }
                   }
                }
            }
            // After the swap the base fields refer to the popup objects. Nulling
            // categoryLayerMapForPopup forces new copies on the next fetch, so later popup edits
            // cannot change the base selection. selectedCatLayerForPopup still points at the same
            // map until then.
            if (compatible){
                this.selectedCategory = this.selectedCategoryForPopup;
                this.categoryLayerMap = this.categoryLayerMapForPopup;
                this.selectedCatLayer = this.selectedCatLayerForPopup;
                this.categoryLayerMapForPopup = null; // we don't need to retain the previous popup data, we need to trigger popup fetch event every time Change button is clicked.
                refreshToolList();
                // refresh
                if (SandboxUIBackingBean.getInstance().getAvailableToolsTable() != null){
                    AdfFacesContext.getCurrentInstance().addPartialTarget(
                        SandboxUIBackingBean.getInstance().getAvailableToolsTable());
                }
            }
        }
        if (_logger.isFine()){
            _logger.fine(CreateSandboxBean.class.getName(), "contextDialogListener", "Exit");
        }
    }
    
    /**
     * @param dialogEvent
     * Triggered from the incompatible context popup.
     */
    public void incompatibleDialogListener(DialogEvent dialogEvent) {
        if (_logger.isFine()){
            _logger.fine(CreateSandboxBean.class.getName(), "incompatibleDialogListener", "Enter");
        }
        // OK accepts the new context despite the incompatibility. The swap must come before
        // refreshToolList, because getConstraints reads the base fields, and it then disables and
        // deselects the incompatible tools.
        if (dialogEvent.getOutcome().equals(DialogEvent.Outcome.ok)){
            this.selectedCategory = this.selectedCategoryForPopup;
            this.categoryLayerMap = this.categoryLayerMapForPopup;
            this.selectedCatLayer = this.selectedCatLayerForPopup;
            this.categoryLayerMapForPopup = null; // we don't need to retain the previous popup data, we need to trigger popup fetch event every time Change button is clicked.
            //Refresh the Tool List
            refreshToolList();
            //This is needed as the INFO icon would be needed to changed based on tool selection.
            if (SandboxUIBackingBean.getInstance().getAvailableToolsTable() != null){
                AdfFacesContext.getCurrentInstance().addPartialTarget(
                    SandboxUIBackingBean.getInstance().getAvailableToolsTable());
            }
            //This is neeeded as the selected Customization layer would need to refersh its Info icon.
            if (SandboxUIBackingBean.getInstance().getSandboxContextComponent() != null){
                AdfFacesContext.getCurrentInstance().addPartialTarget(
                    SandboxUIBackingBean.getInstance().getSandboxContextComponent());
            }
        }
        if (_logger.isFine()){
            _logger.fine(CreateSandboxBean.class.getName(), "incompatibleDialogListener", "Exit");
        }
    }

    /**
     * @param facesContext
     * @param uIComponent
     * @param object
     * This validator method is invoked by the Tool Selection checkboxes for each of the element in the tool list.
     */
    public void toolSelectionValidator(FacesContext facesContext, UIComponent uIComponent, Object object) {
        if (_logger.isFine()){
            _logger.fine(CreateSandboxBean.class.getName(), "toolSelectionValidator", "Enter");
        }
        // A null value is ignored. This validator never throws, so the checkbox value is always
        // accepted and incompatibility is reported through a popup instead.
        if (object != null){
            SandboxedFeatureInfo info = (SandboxedFeatureInfo)uIComponent.getAttributes().get("row");
            if (((Boolean)object).booleanValue()){
                //When then support Context is SITE and this is invoked for first time, skip the validation as the tool could have anything below SITE.
                String supportCtxt = (String)uIComponent.getAttributes().get("supportCtxt");
                //Find the MSL edquivalent of SITE and check if the passed value is SITE.
                String siteMlsString = SandboxUIUtil.getMLSString("unifiedsandbox.generic.site");
                // The row's supportCtxt attribute is compared with the localized SITE label using
                // the collator of the default locale.
                Collator collator = Collator.getInstance(); // get default locale collator object
                // The skip applies only while selectedTools is empty. The tool is not recorded in
                // this branch, so the set stays empty.
                if (collator.compare(siteMlsString,supportCtxt) == 0 && this.selectedTools.isEmpty()){
                    //Found SITE and Selected Tools is empty...
                    if (_logger.isFiner()){
                        _logger.finer("Selected a tool which is at SITE level, hence ignoring validation of the tool...");
                    }
                }else{
                    //Add the tool to tool list.
                    Map<String, Boolean> toolContext = info.getContext();
                    if (toolContext != null){
                        // Only tools whose context map has an entry for "A" are recorded.
                        if (toolContext.get("A") != null){
                            this.selectedTools.add(info);
                        }
                    }
                    _logger.finer("Need to perform the validation of the selected tool as we already have a tool with Support Contect other than 'SITE'...");
                    if (info != null) {
                    //get the sandboxed feature
                    SandboxedFeature feature = getSandboxedFeature(info.getId());
                    //check if it is Compatible with the SB Context
                        if (!feature.isCompatible(getConstraints())){
                            //Tool is not compatible with the Currently selected SB context.
                            // Show the popup saying that we can change the context.
                            this.selectedToolInfo = info;
                            this.selectedToolLayerInfo = null;
                            
                            //Tool is Not compatible, find layer that is compatible with SFT.
                            // get the list of layers for the selected layer.
                            List<CustomizationLayerInfo> selLayerList = this.categoryLayerMap.get(this.selectedCategory);
                            Iterator<CustomizationLayerInfo> layerItr = selLayerList.iterator();
                            while (layerItr.hasNext()){
                                CustomizationLayerInfo inf = layerItr.next();
                                SandboxConstraints c = inf.getWorkspace();
                                if (c == null || c.getWorkspaceLevel() == null || c.getWorkspaceLevel().getType() == null) {
                                    // skip layers that have no sandbox boundary constraints.
                                    continue; 
                                }
                                
                                if (feature.isCompatible(c)){
                                    this.selectedToolLayerInfo = inf;
                                    break;
                                }
                            }
                            // Let us show the popup now for the Incompatible Tool.
                            SandboxUIBackingBean.getInstance().getIncompatibleToolPopup().show(new RichPopup.PopupHints());
                        }
                    }
                }
            }else{
                // checkbox removal operation.
                // remove the item from the list
                this.selectedTools.remove(info);
            }
        }
        if (_logger.isFine()){
            _logger.fine(CreateSandboxBean.class.getName(), "toolSelectionValidator", "Exit");
        }
    }

    /**
     * @param event
     * Cancel listener of the incompatible tool popup; deselects the tool that was being validated.
     */
    public void incompatibleToolPopupCancelListener(PopupCanceledEvent event){
        if (_logger.isFine()){
            _logger.fine(CreateSandboxBean.class.getName(), "incompatibleToolPopupCancelListener", "Enter");
        }
        // Acts only while the tool is still checked. Clearing it drops the pending reference.
        if (this.selectedToolInfo != null && this.selectedToolInfo.isSelected()) {
            this.selectedToolInfo.setSelected(false);
            this.selectedToolInfo = null;
            if (SandboxUIBackingBean.getInstance().getAvailableToolsTable() != null){
                AdfFacesContext.getCurrentInstance().addPartialTarget(
                    SandboxUIBackingBean.getInstance().getAvailableToolsTable());
            }
            //This is neeeded as the selected Customization layer would need to refersh its Info icon.
            if (SandboxUIBackingBean.getInstance().getSandboxContextComponent() != null){
                AdfFacesContext.getCurrentInstance().addPartialTarget(
                    SandboxUIBackingBean.getInstance().getSandboxContextComponent());
            }
        }
        if (_logger.isFine()){
            _logger.fine(CreateSandboxBean.class.getName(), "incompatibleToolPopupCancelListener", "Exit");
        }
    }

    /**
     * @param dialogEvent
     * Triggered from the incompatible tool popup.
     */
    public void incompatibleToolDialogListener(DialogEvent dialogEvent) {
        if (_logger.isFine()){
            _logger.fine(CreateSandboxBean.class.getName(), "incompatibleToolDialogListener", "Enter");
        }
        // OK with a proposed layer switches the tip of the selected category to that layer, in the
        // map and in the layers' tip flags that the context popup reads.
        if (dialogEvent.getOutcome().equals(DialogEvent.Outcome.ok) && this.selectedToolLayerInfo != null){
            this.selectedCatLayer.put(selectedCategory, this.selectedToolLayerInfo).setIsTipLayer(false);
            this.selectedToolLayerInfo.setIsTipLayer(true);
            this.selectedToolLayerInfo = null;
            refreshToolList();
            
            //This is needed as the INFO icon would be needed to changed based on tool selection.
            if (SandboxUIBackingBean.getInstance().getAvailableToolsTable() != null){
                AdfFacesContext.getCurrentInstance().addPartialTarget(
                    SandboxUIBackingBean.getInstance().getAvailableToolsTable());
            }
            //This is neeeded as the selected Customization layer would need to refersh its Info icon.
            if (SandboxUIBackingBean.getInstance().getSandboxContextComponent() != null){
                AdfFacesContext.getCurrentInstance().addPartialTarget(
                    SandboxUIBackingBean.getInstance().getSandboxContextComponent());
            }
        }else if (this.selectedToolInfo != null && this.selectedToolInfo.isSelected()) {
            this.selectedToolInfo.setSelected(false);
            this.selectedToolInfo = null;
            if (SandboxUIBackingBean.getInstance().getAvailableToolsTable() != null){
                AdfFacesContext.getCurrentInstance().addPartialTarget(
                    SandboxUIBackingBean.getInstance().getAvailableToolsTable());
            }
            //This is neeeded as the selected Customization layer would need to refersh its Info icon.
            if (SandboxUIBackingBean.getInstance().getSandboxContextComponent() != null){
                AdfFacesContext.getCurrentInstance().addPartialTarget(
                    SandboxUIBackingBean.getInstance().getSandboxContextComponent());
            }
        }

        if (_logger.isFine()){
            _logger.fine(CreateSandboxBean.class.getName(), "incompatibleToolDialogListener", "Exit");
        }
    }
    
    /**
     * Enables or disables each available tool based on the current Sandbox Constraints.
     */
    private void refreshToolList(){
       // Constraints are computed once and applied to every tool.
       SandboxConstraints constraints = getConstraints();
       Iterator<SandboxedFeatureInfo> infitr =  availableTools.iterator();
       while (infitr.hasNext()){
           SandboxedFeatureInfo info = infitr.next();
           String toolClassName = info.getId();
           SandboxedFeature feature = getSandboxedFeature(toolClassName);
           // Features that isVisualBuilder reports are always disabled, whatever the constraints.
           if (SandboxSupport.getInstance().isVisualBuilder(feature.getId())) {
               info.setDisabled(true);
           } else {
               info.setDisabled(!feature.isCompatible(constraints));
           }
           // A disabled tool loses its selection, so createSandbox can never activate it.
           if (info.isDisabled() && info.isSelected()){
               info.setSelected(false);
           }           
       }
    }
    
    /**
     * @return Actual Sandbox Constraints of the Sandbox. (If Sandbox Type is PE then the selected Layers constraints, otherwise the default constraint)
     */

    private SandboxConstraints getConstraints(){
        SandboxConstraints cons = null;
        // "1" is publishable and uses the tip layer chosen for the category. Other types pass no
        // selection map but defaultLayerInfo, in its own category, so that path relies on it
        // being set.
        if ("1".equals(sandboxType)){
            // We need to use the layer that has been selected for the category as the boundary for the SB
            cons = getConstraints(this.selectedCategory, this.categoryLayerMap,this.selectedCatLayer, null);
        } else {
            // we need to create a SG with default sandbox contraint
            cons = getConstraints(defaultLayerInfo.getCategory(), this.categoryLayerMap,null,defaultLayerInfo );
        }
        return cons;
    }
    
    /**
     * @param category
     * @param catLayMap
     * @param catLay
     * @param overrideLayer
     * This methos returned the constraint for the given Category and its Layer and sub layers
     */
    private static SandboxConstraints getConstraints(String category,
                                          Map<String, List<CustomizationLayerInfo>> catLayMap, 
                                          Map<String, CustomizationLayerInfo> catLay,
                                                     CustomizationLayerInfo overrideLayer){
        // Requires a layer list for the category, and a tip layer from either the override or the
        // selection map.
        List<CustomizationLayerInfo> layerList = catLayMap.get(category);
        CustomizationLayerInfo selectedLayer = overrideLayer != null?overrideLayer:catLay.get(category);
        Map<String, String> workSpaceAttrs = new HashMap<String, String>();
        workSpaceAttrs.put("oracle.mds.cust.CustomizationClass#Name", selectedLayer.getLayerClassName());
        workSpaceAttrs.put("oracle.mds.cust.CustomizationClass#CategoryCode", category);
        workSpaceAttrs.put("sandboxTipLayerLabel", selectedLayer.getLayerDisplayName());
        workSpaceAttrs.put("sandboxTipLayerValueLabel", selectedLayer.getLayerValueLabel(selectedLayer.getValue()));
        // A layer without a workspace or workspace level yields a null content level type.
        SandboxConstraints.ContentLevelType contentLevelType = null;
        if(selectedLayer.getWorkspace() != null &&
        selectedLayer.getWorkspace().getWorkspaceLevel() != null){
            contentLevelType = selectedLayer.getWorkspace().getWorkspaceLevel().getType(); 
        }else{
            contentLevelType = null;
        }   
        SandboxConstraints.ContentLevel workspaceLevel = 
            new SandboxConstraints.ContentLevel(contentLevelType,
                               selectedLayer.getLayerName(),selectedLayer.getValue(),
                               "oracle.mds.cust.CustomizationClass#Name",
                               selectedLayer.getLayerClassName());
        List<SandboxConstraints.ContentLevel> dependentLevels = new ArrayList<SandboxConstraints.ContentLevel>();
        Iterator<CustomizationLayerInfo> layernItr = layerList.iterator();
        while (layernItr.hasNext()){
            CustomizationLayerInfo layer = layernItr.next();
            // Layers numbered below the tip become dependent levels. For example, with layers 0, 1
            // and 2 and the tip at 2, layers 0 and 1 are added. With the tip at 0, none are added.
            if (layer.getSeqNoInCategory() < selectedLayer.getSeqNoInCategory()){
                if (layer.getWorkspace() != null &&
                        layer.getWorkspace().getWorkspaceLevel() != null){
                    contentLevelType = layer.getWorkspace().getWorkspaceLevel().getType(); 
                }else{
                    contentLevelType = null;
                }   
                Map<String, String> attrs = new HashMap<String, String>();
                attrs.put("oracle.mds.cust.CustomizationClass#Name", layer.getLayerClassName());
                attrs.put("oracle.mds.cust.CustomizationClass#CategoryCode", category);
                attrs.put("sandboxTipLayerLabel", layer.getLayerDisplayName());
                attrs.put("sandboxTipLayerValueLabel", layer.getLayerValueLabel(layer.getValue()));
                SandboxConstraints.ContentLevel dependentLevel = 
                    new SandboxConstraints.ContentLevel(contentLevelType, layer.getLayerName(), 
                                     layer.getValue(), attrs);
                dependentLevels.add(dependentLevel);
            }   
        }   
        return new SandboxConstraints(workspaceLevel,dependentLevels,workSpaceAttrs);
    }       
    
    /**
     * @return Return if Security Enabled
     */
    public boolean isSecurityEnabled(){
        return SandboxUIUtil.isSandboxSecurityEnabled();
    }
    
    /**
     * @return boolean
     * Whether demo sandbox is enabled.
     */
    public boolean isDemoSandboxEnabled(){
        return SandboxUIUtil.isDemoSandboxEnabled();
    }

    /**
     * @return boolean
     * Get the flag that is checked if SBT auth is configured.
     */    
    public boolean isAuthorizationEnabled() {
        return SandboxUIUtil.isAuthorizationEnabled();
    }

    /**
     * @param forCreate
     * Used to see if the Sandbox can be created without any issue.
     * Some operations like changing Support Context from Change Support Context pop up require
     * that we have all values filled. So invoking this mehod from contextDialogListener with param value
     * of forCreate as false, which skips the sandbox count and sandbox name validation.
     * All other errors are raised normally.
     * @return boolean
     * Validate the Create Sandbox params, we should validate if all the needed fields are set.
     */
    public boolean validateParams(boolean forCreate){
        // Returns true when an error was found. Callers proceed only on false.
        FacesContext context = FacesContext.getCurrentInstance();
        if (forCreate){
            // With no sandboxes left, this returns at once without running any other check.
            if ( SandboxUIUtil.getSandboxLeftCount() <= 0 ){
                context.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR,
                    SandboxUIUtil.getMLSString("unifiedsandbox.generic.error"),
                    SandboxUIUtil.getMLSString("unifiedsandbox.generic.nomoresberr")));
                return true;
            }

        }
        boolean showError = false;
        // Read before the checks so the dependent value loop below uses the base selection.
        List<CustomizationLayerInfo> layerList = this.categoryLayerMap.get(this.selectedCategory);
        if (forCreate){
            if (SandboxUIUtil.isStringNullOrEmpty(sandboxName)){
                showError =true;
                 context.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR,
                    SandboxUIUtil.getMLSString("unifiedsandbox.createsandbox.namerequired"),
                    SandboxUIUtil.getMLSString("unifiedsandbox.createsandbox.namerequirederr")));
            }
            else {
                try {
                    SandboxSupport.getInstance().checkNewSandboxName(sandboxName);
                } catch (SandboxNameTakenException e) {
                    showError =true;
                    context.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR,
                        SandboxUIUtil.getMLSString("unifiedsandbox.createsandbox.duplicatesbname"),
                        SandboxUIUtil.getMLSString("unifiedsandbox.createsandbox.duplicatesbnameerr")));
                } catch (SandboxNameTooLongException e) {
                    showError =true;
                    context.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR,
                        SandboxUIUtil.getMLSString("unifiedsandbox.createsandbox.invalidsbname"),
                        MessageFormat.format(
                            SandboxUIUtil.getMLSString("unifiedsandbox.createsandbox.invalidsbnamelength"),
                            String.valueOf(e.getMaximumNumberOfBytes()))));
                } catch (IllegalCharSequenceException e) {
                    showError =true;
                    context.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR,
                        SandboxUIUtil.getMLSString("unifiedsandbox.createsandbox.invalidsbname"),
                        MessageFormat.format(
                            SandboxUIUtil.getMLSString("unifiedsandbox.createsandbox.invalidsbnamechars"),
                            String.valueOf(e.getCharSequences()))));
                } catch (IllegalSandboxNameException e) {
                    showError =true;
                    context.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR,
                        SandboxUIUtil.getMLSString("unifiedsandbox.createsandbox.invalidsbname"),
                        e.getMessage()));
                }
            }
        }

        // A category is required only when config categories were found.
        if (foundCategories && 
            (selectedCategory == null || selectedCategory.isEmpty())){
            showError = true;
            context.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR,
                SandboxUIUtil.getMLSString("unifiedsandbox.createsandbox.categoryrequired"),
                SandboxUIUtil.getMLSString("unifiedsandbox.createsandbox.categoryrequirederr")));
        }
        
        CustomizationLayerInfo selectedLayer = selectedCatLayer.get(selectedCategory);

        if (selectedLayer == null){
            showError = true;
            context.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR,
                SandboxUIUtil.getMLSString("unifiedsandbox.createsandbox.contextrequired"),
                SandboxUIUtil.getMLSString("unifiedsandbox.createsandbox.contextrequirederr")));            
        }
        if (selectedLayer != null && 
            SandboxUIUtil.isStringNullOrEmpty(selectedLayer.getValue())){
            showError = true;
            context.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR,
                SandboxUIUtil.getMLSString("unifiedsandbox.createsandbox.contextvaluerequired"),
                SandboxUIUtil.getMLSString("unifiedsandbox.createsandbox.contextvaluerequirederr")));            
        }
        // Checks the layers below the tip and stops after the first missing value, so at most one
        // such message is queued.
        if (layerList != null){
            Iterator<CustomizationLayerInfo> itr = layerList.iterator();
            while (itr.hasNext()){
                CustomizationLayerInfo layer = itr.next();
                if (layer.getSeqNoInCategory() < selectedLayer.getSeqNoInCategory()){
                    // each of the layer must have a value.
                    String layerValue = layer.getValue();
                    if (SandboxUIUtil.isStringNullOrEmpty(layerValue)){
                        showError = true;
                        context.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR,
                            SandboxUIUtil.getMLSString("unifiedsandbox.createsandbox.dynamiccontextvaluerequired"),
                            SandboxUIUtil.getMLSString("unifiedsandbox.createsandbox.dynamiccontextvaluerequirederr")));            
                        return showError;
                    }
                }
            }
        }
        return showError;
     }
    
    /**
     * @param popupFetchEvent(contextsPopup is the control that triggered it)
     * Triggered from the Change Support Context PopUp
     * Builds the popup copies of the layer objects from the base fields, unless they already exist.
     */
    public void contextPopupFetchListener(PopupFetchEvent popupFetchEvent) {
        if (_logger.isFine()){
            _logger.fine(CreateSandboxBean.class.getName(), "contextPopupFetchListener", "Enter");
        }
        // Copies are built only when none exist. Each layer is copied with the
        // CustomizationLayerInfo copy constructor, so edits in the popup do not touch the base
        // layers until OK swaps them in.
        if (categoryLayerMapForPopup == null){
            categoryLayerMapForPopup = new HashMap<String, List<CustomizationLayerInfo>>();
            selectedCatLayerForPopup = new HashMap<String, CustomizationLayerInfo>();
            // The popup starts on the category currently chosen on the page.
            selectedCategoryForPopup = this.selectedCategory;
            if (categoryLayerMap != null && !categoryLayerMap.isEmpty()) {
                Set<String> keys = categoryLayerMap.keySet();
                Iterator<String> iterator = keys.iterator();
                while (iterator.hasNext()){
                    String key = iterator.next();
                    List<CustomizationLayerInfo> list = categoryLayerMap.get(key);
                    if (list != null && !list.isEmpty()){
                        List<CustomizationLayerInfo> layerList = new ArrayList<CustomizationLayerInfo>();
                        Iterator<CustomizationLayerInfo> itr =  list.iterator();
                        while (itr.hasNext()){
                            CustomizationLayerInfo info = itr.next();
                            CustomizationLayerInfo newInfo = new CustomizationLayerInfo(info);
                            layerList.add(newInfo);
                            // Only a layer flagged as tip goes into the popup selection. A
                            // category with no flagged layer gets no entry there.
                            if (newInfo.getIsTipLayer()) {
                                selectedCatLayerForPopup.put(key, newInfo);
                            }
                        }
                        categoryLayerMapForPopup.put(key, layerList);
                    }
                }
            }
        }
        if (_logger.isFine()){
            _logger.fine(CreateSandboxBean.class.getName(), "contextPopupFetchListener", "Exit");
        }
    }
    
    /**
     * @param valueChangeEvent(Manaage Layer Poput)
     * Triggered from the Manage Layers Pop up.
     */
    public void tipLayerChangeListener(ValueChangeEvent valueChangeEvent) {
        if (_logger.isFine()){
            _logger.fine(CreateSandboxBean.class.getName(), "tipLayerChangeListener", "Enter");
        }
        // Only a true value acts. Unchecking alone changes nothing, so the category keeps exactly
        // one tip layer.
        if (valueChangeEvent.getNewValue() != null && (Boolean)valueChangeEvent.getNewValue()){
            String layerClassName = (String)((UIComponent)valueChangeEvent.getSource()).getAttributes().get("layerClassName");
            //Find the Layer that is changed and rest all need to set to false.
            Iterator<CustomizationLayerInfo> itr = categoryLayerMapForPopup.get(selectedCategoryForPopup).iterator();
            while (itr.hasNext()){
                CustomizationLayerInfo info = itr.next();
                // Matches by class name within the popup's category and clears the flag on every
                // other layer.
                info.setIsTipLayer(info.getLayerClassName().equals(layerClassName));
                if (info.getIsTipLayer()){
                    selectedCatLayerForPopup.put(info.getCategory(), info);
                }
            }
        }
        if (_logger.isFine()){
            _logger.fine(CreateSandboxBean.class.getName(), "tipLayerChangeListener", "Exit");
        }
     }
    

    /**
     * @return actionOutcome(cancel)
     * @throws SandboxException
     * Action Listener for createSandbox Button
     */
    public String createSandboxAction() throws SandboxException {
        if (_logger.isFine()){
            _logger.fine(CreateSandboxBean.class.getName(), "createSandboxActionListener", "Enter");
        }
        // A null result means validation failed and its messages are queued. Returning null keeps
        // the user on the page.
        boolean failed = createSandbox() == null;
        
        if (_logger.isFine()){
            _logger.fine(CreateSandboxBean.class.getName(), "createSandboxActionListener", "Exit");
        }
        if (failed) {
            return null;
        }
        //flag the sandbox tables for refresh
        if (ADFContext.hasCurrent()) {
            ADFContext.getCurrent().getRequestScope().put("refreshEditTable", "Y");
            ADFContext.getCurrent().getRequestScope().put("refreshPreviewable", "Y");
            ADFContext.getCurrent().getRequestScope().put("refreshPublishedTable", "Y");
        }
        return "cancel";
    }

    /**
     * @return Sandbox Object
     * @throws SandboxException
     * Do the actual work of creating the sandbox.
     */
    private Sandbox createSandbox() throws SandboxException {
        if (_logger.isFine()){
            _logger.fine(CreateSandboxBean.class.getName(), "createSandbox", "Enter");
        }
        Sandbox sandboxObj = null;
        // validateParams returns true on error, so creation proceeds only on false.
        if (!validateParams(true)){
            SandboxSupport sandboxSupport = SandboxSupport.getInstance();   
            try {
                sandboxObj = sandboxSupport.newSandbox(sandboxName);
                if (sandboxObj == null){
                    // A RuntimeException is not caught by the SandboxException handler below, so
                    // it propagates unlogged.
                    throw new RuntimeException(SandboxUIUtil.getMLSString("unifiedsandbox.createsandbox.createfailed"));
                }
                sandboxSupport.setDescription(sandboxObj, sandboxDescription);
                // Publishable only for type "1".
                sandboxSupport.setPublishable(sandboxObj, "1".equals(sandboxType));
                sandboxSupport.setPrivate(sandboxObj, specific);
                if (specific) {
                    String currentUser = 
                        ADFContext.getCurrent().getSecurityContext().getUserName();
                    Iterator<UserInfo> itr = writeAccessList.iterator();
                    while (itr.hasNext()){
                        UserInfo info = itr.next();
                        // The current user is never added as an administrator from this list.
                        if (!currentUser.equals(info.getUserName())) {
                            sandboxSupport.addAdministrator(sandboxObj, info.getUserName());
                        }
                    }
                }
                sandboxSupport.setSandboxConstraints(sandboxObj, getConstraints());
                // Must follow setSandboxConstraints, because the summary is derived from the
                // sandbox object.
                sandboxSupport.setSandboxConstraintsSummary(sandboxObj,SandboxUIUtil.getSandboxContext(sandboxObj));
                List<String> toolIdList = new ArrayList<String>();
                if(availableTools != null && !availableTools.isEmpty()){
                 for (int i=0; i< availableTools.size();i++){
                     SandboxedFeatureInfo toolDetail = availableTools.get(i);
                     // Skips disabled or unselected tools and tools with a null or empty id.
                     if (toolDetail != null && !toolDetail.isDisabled() && toolDetail.isSelected()) {
                         //All the Enabed and the selected tools are added to the list.
                         String toolId = toolDetail.getId();
                         if (!SandboxUIUtil.isStringNullOrEmpty(toolId)){
                             toolIdList.add(toolId);
                         }
                     }
                 }
                }
                
                // The activation task starts only when at least one tool id was collected.
                if (!toolIdList.isEmpty()){
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("sandboxId", sandboxObj.getId());
                    params.put("toolsToActivate", toolIdList);
    
                    SandboxTaskBean task = new SandboxTaskBean(SandboxUIConstants.SANDBOX_ACTIVATE_TOOL, params);
                    task.startTask();
                }
                Map sessionScope = ADFContext.getCurrent().getSessionScope();
                if (sessionScope != null) {
                    // Removes the session entry under this key after a successful creation. The
                    // exception path never reaches this line.
                    sessionScope.remove("UNIFIED_SANDBOX_LEFT_COUNT");
                }
            } catch (SandboxException e) {
                if (_logger.isSevere()){
                    _logger.severe("Create Sandbxo failed");
                    _logger.severe(e);
                }
                // A failure after newSandbox leaves the sandbox in place; nothing here removes it.
                throw e;
            }
        }
        if (_logger.isFine()){
            _logger.fine(CreateSandboxBean.class.getName(), "createSandbox sandboxObj = "+sandboxObj, "Exit");
        }
        return sandboxObj;
    }
    
    /**
     * @return actionOutcome(cancel)
     * @throws SandboxException
     * Action Listener for createAndEnterSandboxButton
     */
    public String createAndEnterSandboxAction() throws SandboxException {
        if (_logger.isFine()){
            _logger.fine(CreateSandboxBean.class.getName(), "createAndEnterSandboxAction", "Enter");
        }
        Sandbox sandboxObj = createSandbox();
        if (sandboxObj != null) {
            // A failed enter is only logged. The method still sets the refresh flags and returns
            // "cancel".
            if (SandboxUIUtil.enterSandbox(sandboxObj.getId())){
                //Reload the page as we have now entered the Sandbox
                SandboxUIUtil.reloadPage();
            } else {
                if (_logger.isWarning()) {
                    _logger.warning(CreateSandboxBean.class.getName(),
                                    "createAndEnterSandboxAction",
                                    "Enter sandbox '" + sandboxObj +  "' failed.");
                }
            }
            if (_logger.isFine()) {
                _logger.fine(CreateSandboxBean.class.getName(),
                             "createAndEnterSandboxAction",
                             "Exit");
            }
        } else {
            if (_logger.isFine()) {
                _logger.fine(CreateSandboxBean.class.getName(),
                             "createAndEnterSandboxAction",
                             "Exit");
            }
            return null;
        }
        //flag the sandbox tables for refresh
        if (ADFContext.hasCurrent()) {
            ADFContext.getCurrent().getRequestScope().put("refreshEditTable", "Y");
            ADFContext.getCurrent().getRequestScope().put("refreshPreviewable", "Y");
            ADFContext.getCurrent().getRequestScope().put("refreshPublishedTable", "Y");
        }
        return "cancel";
    }
    
    /**
     * @param dialogEvent(searchPopup)
     * Triggered from the User Selection popup in Create Sandbox.
     */
    public void searchDialogListener(DialogEvent dialogEvent){
        if (_logger.isFine()){
            _logger.fine(CreateSandboxBean.class.getName(), "searchDialogListener", "Exit");
        }
        if (dialogEvent.getOutcome().equals(DialogEvent.Outcome.ok)){
            // OK replaces writeAccessList with the popup selection, whose entries are copies.
            // Resetting selectedUsers makes the next fetch rebuild it. Other outcomes leave
            // selectedUsers as it is, so the popup reopens with the earlier choices.
            if (this.selectedUsers != null){
                this.writeAccessList = this.selectedUsers;
                this.selectedUsers = null;
            }
        }
        if (_logger.isFine()){
            _logger.fine(CreateSandboxBean.class.getName(), "searchDialogListener", "Exit");
        }
    }

    /**
     * @param actionEvent(searchContentPopup)
     */
    public void resetSearchActionListener(ActionEvent actionEvent) {
        if (_logger.isFine()){
            _logger.fine(CreateSandboxBean.class.getName(), "resetSearchActionListener", "Exit");
        }        
        if (_logger.isFine()){
            _logger.fine(CreateSandboxBean.class.getName(), "resetSearchActionListener", "Exit");
        }
    }

    /**
     * @param valueChangeEvent
     * Changelistener for the check box in the search results table
     */
    public void selectUserChangeListener(ValueChangeEvent valueChangeEvent) {
        if (_logger.isFine()){
            _logger.fine(CreateSandboxBean.class.getName(), "selectUserChangeListener", "Enter");
        }
        Object row = ((UIComponent)valueChangeEvent.getSource()).getAttributes().get("row");
        UserInfo info = null;
        if (row != null && row instanceof JUCtrlHierNodeBinding) {
            info = (UserInfo)((DCDataRow)((JUCtrlHierNodeBinding)row).getRow()).getDataProvider();
        }
        if (info != null && valueChangeEvent.getNewValue() != null) {
            boolean select = (Boolean)valueChangeEvent.getNewValue();
            if (select) {
                if (!this.selectedUsers.contains(info)){
                    this.selectedUsers.add(info);
                }
            }else{
                if (this.selectedUsers.contains(info)){
                    this.selectedUsers.remove(info);
                }
            }
        }
        
        if (_logger.isFine()){
            _logger.fine(CreateSandboxBean.class.getName(), "selectUserChangeListener", "Exit");
        }
    }

    /**
     * @param actionEvent(searchContentPopup)
     * Adding the selected users to the Write access users of the sandbox.
     */
    public void addUsersToWriteAccess(ActionEvent actionEvent) {
        if (_logger.isFine()){
            _logger.fine(CreateSandboxBean.class.getName(), "addUserToWriteAccess", "Exit");
        }
        // Both fields then refer to the same list, so later selection changes alter
        // writeAccessList until selectedUsers is reset.
        this.writeAccessList = this.selectedUsers;
        if (_logger.isFine()){
            _logger.fine(CreateSandboxBean.class.getName(), "addUserToWriteAccess", "Exit");
        }
    }

    /**
     * @param popupFetchEvent
     * Fetch Listener of the search Popup(UserSelectionPopup); copies the write access users into the selection.
     */
    public void userSearchPopupFetchListener(PopupFetchEvent popupFetchEvent) {
        if (_logger.isFine()){
            _logger.fine(CreateSandboxBean.class.getName(), "addUserToWriteAccess", "Exit");
        }

        // Built only when null. The UserInfo copies let popup checkboxes change without touching
        // the write access entries before OK. Duplicates are judged by equals.
        if (this.selectedUsers == null) {
            this.selectedUsers = new ArrayList<UserInfo>();
            Iterator<UserInfo> itr = writeAccessList.iterator();
            while (itr.hasNext()){
                UserInfo info = itr.next();
                if (!this.selectedUsers.contains(info)){
                    this.selectedUsers.add(new UserInfo(info));
                }
            }
        }

        if (_logger.isFine()){
            _logger.fine(CreateSandboxBean.class.getName(), "addUserToWriteAccess", "Exit");
        }
    }

    /**
     * Toggles between user specific and shared access.
     */
    public void changeAccessActionListener(ActionEvent actionEvent) {
       // Toggles the flag, which starts from whether sandbox security is enabled.
       this.specific = !this.specific;
    }

    /**
     * @param actionEvent
     * ActionListener that is associated with the Remove User from the list of Write access users.
     */
    public void removeUserActionListener(ActionEvent actionEvent) {
        Object row = ((UIComponent)actionEvent.getSource()).getAttributes().get("row");
        // Only UserInfo rows are removed, and the match is by equals.
        if(row instanceof UserInfo) {
            this.writeAccessList.remove(row);
        }
    }

    /**
     * Sets the Create Sandbox Page Window Title
     */
    private void setCreateSandboxPageWindowTitle() {
        if (_logger.isFiner()){
            _logger.finer("Entered setSandboxDetailsWindowTitle() method");
        }
        String windowTitle = SandboxUIUtil.getWindowTitle(SandboxUIUtil.getMLSString("unifiedsandbox.generic.createsandbox"),SandboxUIUtil.getMLSString("unifiedsandbox.sandboxtools.header"));
        SandboxUIUtil.setWindowTitle(windowTitle);   
        if (_logger.isFiner()){
            _logger.finer("Exiting setSandboxDetailsWindowTitle() method");
        }
    }
}
