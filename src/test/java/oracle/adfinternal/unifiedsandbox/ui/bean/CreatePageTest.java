/*
 * Exercises CreateSandboxBean against a sandbox config with two categories (global, with the site
 * layer; industry, with IndustryLayer and TeamLayer) and three registered sandboxed features
 * constrained to sites, to verticals and to any workspace. The tests check what the page lists and
 * which tools it disables for the selected context. They also cover how the context popup and the
 * incompatible-tool popup change that context, and the constraints and enabled features of the
 * sandboxes the page creates. The default context is read from the page-flow key defaultContext,
 * which is set before the bean is built. The last test drops the config, so the layers come from
 * the MDS customization configuration.
 */
package oracle.adfinternal.unifiedsandbox.ui.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import oracle.adf.share.ADFContext;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxConstraints;
import oracle.adf.share.sandbox.SandboxConstraints.ContentLevel;
import oracle.adf.share.sandbox.SandboxConstraints.ContentLevelType;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.share.sandbox.SandboxedFeature;
import oracle.adf.share.sandbox.SandboxedFeatures;
import oracle.adf.share.sandbox.config.AdfSandboxConfig;
import oracle.adf.share.sandbox.config.MdsCustomizationCategory;
import oracle.adf.share.sandbox.config.MdsCustomizationClass;
import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.event.DialogEvent;
import oracle.adf.view.rich.event.PopupCanceledEvent;
import oracle.adf.view.rich.event.PopupFetchEvent;
import oracle.adfinternal.unifiedsandbox.TestHost;
import oracle.adfinternal.unifiedsandbox.example.SandboxExample;
import oracle.mds.config.CustClassListMapping;
import oracle.mds.config.CustConfig;
import oracle.mds.config.MDSConfig;
import oracle.mds.core.MDSInstance;
import oracle.mds.cust.CustClassList;
import oracle.mds.cust.CustomizationClass;

import org.junit.Before;
import org.junit.Test;

/** J8 and J11: the create page's categories, layers, values and tools, and the context choice. */
public class CreatePageTest {
    /**
     * setUp registers the three features under these ids, and tool() finds them by these ids in
     * the page's list.
     */
    static final String SITE_TOOL = "test.SiteTool";
    static final String VERTICAL_TOOL = "test.VerticalTool";
    static final String ANY_TOOL = "test.AnyContextTool";

    /** A vertical layer: the industry. */
    public static class IndustryLayer extends MdsCustomizationClass {
        /**
         * Code industry at the verticals content level, with values kept in order; RETAIL is
         * listed first and is the value that team-context sandboxes carry as their dependent
         * industry level.
         */
        public IndustryLayer() {
            super("industry", "Industry", new SandboxConstraints(ContentLevel.VERTICALS, null, null),
                  values("RETAIL", "Retail", "BANKING", "Banking"), ValuesStability.APPLICATION);
        }
    }

    /** A programmatic layer above the industry: the team. */
    public static class TeamLayer extends MdsCustomizationClass {
        /**
         * A programmatic content level named team whose single value T1 becomes the workspace
         * level value of sandboxes created in this context; its values are session-stable, while
         * the industry's are application-stable.
         */
        public TeamLayer() {
            super("team", "Team", new SandboxConstraints(new ContentLevel(ContentLevelType.PROGRAMMATIC, "team", null,
                                                                          null), null, null),
                  values("T1", "Team one"), ValuesStability.SESSION);
        }
    }

    /**
     * Pairs alternate arguments as key and value in a LinkedHashMap, keeping insertion order, so
     * values("T1", "Team one") gives {T1=Team one}; an odd argument count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    static Map<String, String> values(String... pairs) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Set by setUp, which JUnit runs before each test.
     */
    private TestHost host;
    /**
     * Both popups belong to the test instance and get their ids in setUp; the tests read their
     * showing state and show counts.
     */
    private final RichPopup contextPopup = new RichPopup();
    private final RichPopup toolPopup = new RichPopup();

    @Before
    public void setUp() {
        // The request-scope labels map resolves the category label expression #{labels.industry}
        // to Industry, which the first test's category list expects.
        host = TestHost.start("alice");
        host.faces.getExternalContext().getRequestMap().put("labels", values("industry", "Industry"));
        // Replaces the global sandbox config before every test; the last test sets it to null.
        AdfSandboxConfig.setInstance(new AdfSandboxConfig()
            .addCategory(new MdsCustomizationCategory("global", "Global",
                                                      Arrays.<MdsCustomizationClass>asList(new SandboxExample.SiteLayer())))
            .addCategory(new MdsCustomizationCategory("industry", "#{labels.industry}",
                                                      Arrays.<MdsCustomizationClass>asList(new IndustryLayer(), new TeamLayer()))));
        // The first test counts five tools, which include the host's composer and structure
        // features besides these three.
        SandboxedFeatures.register(new SandboxedFeature(SITE_TOOL, "Site tool", Arrays.asList(
            new SandboxConstraints(ContentLevel.SITES, null, null)), Arrays.asList(TestHost.MDS)));
        SandboxedFeatures.register(new SandboxedFeature(VERTICAL_TOOL, "Vertical tool", Arrays.asList(
            new SandboxConstraints(ContentLevel.VERTICALS, null, null)), Arrays.asList(TestHost.MDS)));
        // ANY_WORKSPACE lets this tool stay enabled in both the site and the team context.
        SandboxedFeatures.register(new SandboxedFeature(ANY_TOOL, "Any context tool", Arrays.asList(
            SandboxConstraints.ANY_WORKSPACE), Arrays.asList(TestHost.MDS)));
        // The page binds its popups, which sit in the view with ids.
        contextPopup.setId("incompatibleContext");
        toolPopup.setId("incompatibleTool");
        host.faces.getViewRoot().getChildren().add(contextPopup);
        host.faces.getViewRoot().getChildren().add(toolPopup);
        // The backing bean holds these same popup instances, so the showing state and show counts
        // the page produces can be read from the fields.
        host.backingBean.setIncompatibleContextInfoPopup(contextPopup);
        host.backingBean.setIncompatibleToolPopup(toolPopup);
    }

    /**
     * Linear search by id over getAvailableTools; an unknown id fails the test with an
     * AssertionError rather than returning null.
     */
    private static SandboxedFeatureInfo tool(CreateSandboxBean page, String id) {
        for (SandboxedFeatureInfo info : page.getAvailableTools()) {
            if (info.getId().equals(id)) {
                return info;
            }
        }
        throw new AssertionError("no tool " + id);
    }

    /**
     * Renders each item as value=label, e.g. SITE=All sites, so a whole list compares in one
     * assertEquals.
     */
    private static List<String> labels(List<SelectItem> items) {
        List<String> labels = new ArrayList<String>();
        for (SelectItem item : items) {
            labels.add(item.getValue() + "=" + item.getLabel());
        }
        return labels;
    }

    /**
     * Builds a UIInput carrying one attribute, the shape the page's listeners read from an event's
     * component: layerClassName for the tip-layer listener and row for the tool validator.
     */
    private static UIComponent row(String name, Object value) {
        UIComponent component = new UIInput();
        component.getAttributes().put(name, value);
        return component;
    }

    @Test
    public void createPageOffersCategoriesLayersValuesAndTools() throws Exception {
        // Set before the bean is created, so the new page sees the team layer as its default
        // context.
        ADFContext.getCurrent().getPageFlowScope().put("defaultContext", TeamLayer.class.getName());
        CreateSandboxBean page = new CreateSandboxBean();

        assertEquals(Arrays.asList("global=Global", "industry=Industry"), labels(page.getCategories()));
        List<CustomizationLayerInfo> layers = page.getLayerList();
        assertEquals(1, layers.size());
        assertEquals("site", layers.get(0).getLayerName());
        assertEquals(Arrays.asList("SITE=All sites"), labels(layers.get(0).getLayerValues()));
        // The page shows the global site layer; the default context is another layer, so its value is named.
        assertEquals("site - All sites", page.getSelectedLayerNameValue());

        assertEquals(5, page.getToolListSize());
        // In the site context the composer and the site tool are enabled, while the vertical tool,
        // constrained to verticals, is disabled and has V=true in its context map.
        assertFalse(tool(page, TestHost.COMPOSER).isDisabled());
        assertFalse(tool(page, SITE_TOOL).isDisabled());
        assertTrue(tool(page, VERTICAL_TOOL).isDisabled());
        assertEquals(Collections.singletonMap("V", Boolean.TRUE), tool(page, VERTICAL_TOOL).getContext());
        // No configured layer is without a workspace type, so the any-context flag is off.
        assertFalse(tool(page, ANY_TOOL).isDisabled());
        assertEquals(Collections.singletonMap("A", Boolean.FALSE), tool(page, ANY_TOOL).getContext());

        // A sandbox that is not publishable takes the default context in that context's own category.
        page.setSandboxType("0");
        page.setSandboxName("TeamDefault");
        // The action returns the outcome cancel; the sandbox is then found by name and awaited
        // with TestHost.awaitIdle before its constraints are read.
        assertEquals("cancel", page.createSandboxAction());
        Sandbox sandbox = SandboxSupport.getInstance().getSandbox(SandboxSupport.getInstance().listSandboxes("TeamDefault", false).get(0));
        TestHost.awaitIdle(sandbox);
        SandboxConstraints constraints = sandbox.getConstraints();
        // Team context: workspace value T1, category attribute industry, and one dependent level
        // holding the industry value RETAIL.
        assertEquals("T1", constraints.getWorkspaceLevel().getValue());
        assertEquals("industry", constraints.getAttributes().get("oracle.mds.cust.CustomizationClass#CategoryCode"));
        assertEquals(1, constraints.getDependentLevels().size());
        assertEquals("RETAIL", constraints.getDependentLevels().get(0).getValue());
    }

    @Test
    public void aNewContextDisablesTheToolsItDoesNotSuit() throws Exception {
        // With no default context the page opens in the site context, where the site tool can be
        // selected.
        CreateSandboxBean page = new CreateSandboxBean();
        tool(page, SITE_TOOL).setSelected(true);
        // Fetch the context popup, choose the industry category, then send a value change whose
        // component names TeamLayer; this makes team the pending new layer, not yet applied.
        page.contextPopupFetchListener(new PopupFetchEvent(contextPopup));
        page.setSelectedCategoryForPopup("industry");
        page.tipLayerChangeListener(new ValueChangeEvent(row("layerClassName", TeamLayer.class.getName()),
                                                         Boolean.FALSE, Boolean.TRUE));
        assertEquals("team", page.getNewSelectedLayerName());

        // The selected site tool does not suit the team context: the page asks first.
        page.contextDialogListener(new DialogEvent(contextPopup, DialogEvent.Outcome.ok));
        // contextPopup is the popup bound as the incompatible-context popup, and the selected
        // layer is still site; team is applied only on OK in that dialog.
        assertTrue(contextPopup.isShowing());
        assertEquals("site", page.getSelectedLayerName());
        page.incompatibleDialogListener(new DialogEvent(contextPopup, DialogEvent.Outcome.ok));
        assertEquals("team", page.getSelectedLayerName());
        // Applying team disables the site tool and clears its selection, while the composer stays
        // enabled.
        assertTrue(tool(page, SITE_TOOL).isDisabled());
        assertFalse(tool(page, SITE_TOOL).isSelected());
        assertFalse(tool(page, TestHost.COMPOSER).isDisabled());

        page.setSandboxName("TeamBox");
        // Select-all takes only the enabled tools, as the enabled feature list below shows:
        // composer, structure and the any-context tool, without the site and vertical tools.
        page.setSelectedAllTools(true);
        assertEquals("cancel", page.createSandboxAction());
        Sandbox sandbox = SandboxSupport.getInstance().getSandbox(SandboxSupport.getInstance().listSandboxes("TeamBox", false).get(0));
        TestHost.awaitIdle(sandbox);
        SandboxConstraints constraints = sandbox.getConstraints();
        // The workspace level is programmatic with value T1, and the single dependent level is the
        // industry layer at RETAIL, identified by its customization class name attribute.
        assertEquals(ContentLevelType.PROGRAMMATIC, constraints.getWorkspaceLevel().getType());
        assertEquals("T1", constraints.getWorkspaceLevel().getValue());
        assertEquals(1, constraints.getDependentLevels().size());
        assertEquals("RETAIL", constraints.getDependentLevels().get(0).getValue());
        assertEquals(IndustryLayer.class.getName(),
                     constraints.getDependentLevels().get(0).getAttribute("oracle.mds.cust.CustomizationClass#Name"));
        assertEquals(Arrays.asList(TestHost.COMPOSER, TestHost.STRUCTURE, ANY_TOOL),
                     SandboxSupport.getInstance().getEnabledFeatureIdList(sandbox));
    }

    @Test
    public void checkingAToolOfAnotherContextProposesALayerThatSuitsIt() {
        ADFContext.getCurrent().getPageFlowScope().put("defaultContext", TeamLayer.class.getName());
        CreateSandboxBean page = new CreateSandboxBean();
        // With team as the default context, OK on the context popup without a layer change keeps
        // team selected.
        page.contextPopupFetchListener(new PopupFetchEvent(contextPopup));
        page.setSelectedCategoryForPopup("industry");
        page.contextDialogListener(new DialogEvent(contextPopup, DialogEvent.Outcome.ok));
        assertEquals("team", page.getSelectedLayerName());
        SandboxedFeatureInfo vertical = tool(page, VERTICAL_TOOL);
        assertTrue(vertical.isDisabled());
        assertTrue("the site tool does not suit the team context", tool(page, SITE_TOOL).isDisabled());

        // Checked, then cancelled: the tool is unchecked again.
        UIComponent checkbox = row("row", vertical);
        checkbox.getAttributes().put("supportCtxt", "Vertical");
        // The vertical tool does not suit team, so the validator shows the tool popup and records
        // industry as the proposed context; setSelected then applies the checkbox value as the
        // page would after validation.
        page.toolSelectionValidator(host.faces, checkbox, Boolean.TRUE);
        vertical.setSelected(true);
        assertEquals(1, toolPopup.getShowCount());
        assertEquals("industry", page.getSelectedToolContext());
        // Cancelling the tool popup unchecks the tool.
        page.incompatibleToolPopupCancelListener(new PopupCanceledEvent(toolPopup));
        assertFalse(vertical.isSelected());

        // Checked, then accepted: the proposed industry layer becomes the context and the tool suits it.
        page.toolSelectionValidator(host.faces, checkbox, Boolean.TRUE);
        vertical.setSelected(true);
        assertEquals(2, toolPopup.getShowCount());
        // OK switches the layer to industry, enables the vertical tool and keeps it checked.
        page.incompatibleToolDialogListener(new DialogEvent(toolPopup, DialogEvent.Outcome.ok));
        assertEquals("industry", page.getSelectedLayerName());
        assertFalse(vertical.isDisabled());
        assertTrue(vertical.isSelected());
        // Reopened, the context popup shows the industry layer in use, and OK on it changes nothing.
        page.contextPopupFetchListener(new PopupFetchEvent(contextPopup));
        assertEquals("industry", page.getNewSelectedLayerName());
        page.contextDialogListener(new DialogEvent(contextPopup, DialogEvent.Outcome.ok));
        // A show count of zero means no incompatible-context prompt was raised.
        assertEquals(0, contextPopup.getShowCount());
        assertEquals("industry", page.getSelectedLayerName());
        // A site-level tool checked first is not validated.
        SandboxedFeatureInfo site = tool(page, SITE_TOOL);
        UIComponent siteBox = row("row", site);
        siteBox.getAttributes().put("supportCtxt", "Site");
        page.toolSelectionValidator(host.faces, siteBox, Boolean.TRUE);
        // The tool popup's count stays at 2, so checking the site tool raised no prompt.
        assertEquals(2, toolPopup.getShowCount());
    }

    @Test
    public void withoutConfiguredCategoriesTheLayersComeFromTheMdsCustomizationConfig() {
        // With no sandbox config the page has no categories and takes its layers from the MDS
        // instance placed on the ADF context.
        AdfSandboxConfig.setInstance(null);
        ADFContext.getCurrent().setMDSInstanceAsObject(new MDSInstance(new MDSConfig(new CustConfig(new CustClassListMapping[] {
            new CustClassListMapping("/oracle/**", new CustClassList(new CustomizationClass[] { new TeamLayer() })),
            new CustClassListMapping("/", new CustClassList(new CustomizationClass[] {
                new SandboxExample.SiteLayer(), new IndustryLayer() })) }))));
        CreateSandboxBean page = new CreateSandboxBean();
        assertTrue(page.getCategories().isEmpty());
        // The first layer, site, is selected, and the vertical tool is disabled in it.
        assertEquals("site", page.getSelectedLayerName());
        assertEquals(2, page.getLayerList().size());
        assertTrue(tool(page, VERTICAL_TOOL).isDisabled());
        // Not publishable, with no default context: the first layer is the sandbox's context.
        page.setSandboxType("0");
        assertFalse(tool(page, SITE_TOOL).isDisabled());

        // A default context naming IndustryLayer, set before a new bean is built, selects
        // industry; with no categories the name-value string is the layer name alone, not the
        // "site - All sites" form of the first test.
        ADFContext.getCurrent().getPageFlowScope().put("defaultContext", IndustryLayer.class.getName());
        page = new CreateSandboxBean();
        assertEquals("industry", page.getSelectedLayerName());
        assertEquals("industry", page.getSelectedLayerNameValue());
        // In the industry context the vertical tool is enabled and the site tool disabled.
        assertFalse(tool(page, VERTICAL_TOOL).isDisabled());
        assertTrue(tool(page, SITE_TOOL).isDisabled());
        // Not publishable: the matched default context is the sandbox's context.
        page.setSandboxType("0");
        assertFalse(tool(page, VERTICAL_TOOL).isDisabled());
    }
}
