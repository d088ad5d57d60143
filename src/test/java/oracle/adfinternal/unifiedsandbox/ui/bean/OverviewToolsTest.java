/*
 * Checks the overview's tools bean: the tools of the table row in the request, the tool list of
 * the sandbox chosen in page-flow scope, tool selection and search, the last-change text and how
 * many sandboxes can still be created. Sandboxes are made through the host or through
 * CreateSandboxBean, with only the composer tool selected. The maximum-count system property is
 * cleared after each test, so a limit set by one test does not reach the others.
 */
package oracle.adfinternal.unifiedsandbox.ui.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import oracle.adf.model.bean.DCDataRow;
import oracle.adf.model.binding.DCIteratorBinding;
import oracle.adf.share.ADFContext;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.share.sandbox.SandboxedFeature;
import oracle.adf.share.sandbox.SandboxedFeatures;
import oracle.adfinternal.unifiedsandbox.TestHost;
import oracle.adfinternal.unifiedsandbox.ui.model.SandboxInfo;
import oracle.adfinternal.unifiedsandbox.ui.model.UnifiedSandboxUIController;
import oracle.adfinternal.unifiedsandbox.ui.util.SandboxUIUtil;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;

import org.junit.After;
import org.junit.Test;

/**
 * The overview's tools column, tools list, tool search, last change and sandboxes left (J28).
 */
public class OverviewToolsTest {
    private static final String MAXIMUM = "oracle.adf.share.sandbox.maximumsandboxcount";

    @After
    public void clearMaximum() {
        // The property is global to the JVM, so it must be cleared here to keep other tests
        // unaffected.
        System.clearProperty(MAXIMUM);
    }

    private static List<String> ids(List<SandboxedFeatureInfo> tools) {
        List<String> ids = new ArrayList<String>();
        for (SandboxedFeatureInfo tool : tools) {
            ids.add(tool.getId());
        }
        return ids;
    }

    private static Sandbox createWithComposerOnly(String name) throws Exception {
        CreateSandboxBean create = new CreateSandboxBean();
        create.setSandboxName(name);
        for (SandboxedFeatureInfo tool : create.getAvailableTools()) {
            // Selects the composer tool and clears every other one, so the new sandbox gets
            // composer alone.
            tool.setSelected(TestHost.COMPOSER.equals(tool.getId()));
        }
        create.createSandboxAction();
        // Looks up the new sandbox by name and waits until its background creation finishes before
        // returning it.
        Sandbox sandbox = SandboxSupport.getInstance().getSandbox(
            SandboxSupport.getInstance().listSandboxes(name, false).get(0));
        TestHost.awaitIdle(sandbox);
        return sandbox;
    }

    @Test
    public void toolsFollowTheRowTheChosenSandboxAndTheSearch() throws Exception {
        TestHost host = TestHost.start("alice");
        Sandbox both = host.createSandbox("OtBoth");
        Sandbox composer = createWithComposerOnly("OtComposer");
        SandboxToolsBean tools = new SandboxToolsBean();

        // No "row" is in the request yet, so the active tools are null.
        assertNull(tools.getActiveTools());
        SandboxInfo row = new UnifiedSandboxUIController().listEditableSandboxes("N", "OtComposer", null).get(0);
        // The row is wrapped as a hierarchy node binding, the way the page's table row puts it in
        // the request map.
        host.faces.getExternalContext().getRequestMap().put("row", new JUCtrlHierNodeBinding(new DCDataRow(row)));
        assertEquals(Arrays.asList(TestHost.COMPOSER), ids(tools.getActiveTools()));

        // The tools list stays null until page-flow scope names a sandbox in "toolSandboxId".
        assertNull(tools.getToolsList());
        ADFContext.getCurrent().getPageFlowScope().put("toolSandboxId", both.getId());
        assertEquals(Arrays.asList(TestHost.COMPOSER, TestHost.STRUCTURE), ids(tools.getToolsList()));
        ADFContext.getCurrent().getPageFlowScope().put("toolSandboxId", composer.getId());
        assertEquals(Arrays.asList(TestHost.COMPOSER), ids(tools.getToolsList()));

        assertEquals(Arrays.asList(TestHost.COMPOSER, TestHost.STRUCTURE), ids(tools.getAvailableTools()));
        assertFalse(tools.getAvailableTools().get(0).isDisabled());
        tools.getAvailableTools().get(1).setSelected(true);
        // The selected tools are returned as ids, in this case only the one just checked.
        assertEquals(Arrays.asList(TestHost.STRUCTURE), tools.getSelectedTools());
        SandboxedFeatures.register(new SandboxedFeature("test.Reports", "Reports", null, null));
        SandboxedFeatures.register(new SandboxedFeature("test.Internal", "Internal", null, null).setHidden(true));

        // The search clears the selection and rebuilds the available tools from the registry. The
        // hidden feature is left out, so only the new reports tool is added.
        tools.searchActionListener(null);
        assertTrue(tools.getSelectedTools().isEmpty());
        assertEquals(Arrays.asList(TestHost.COMPOSER, TestHost.STRUCTURE, "test.Reports"),
                     ids(tools.getAvailableTools()));
        DCIteratorBinding sandboxes = host.bindings.findIteratorBinding("listEditableSandboxesIterator");
        // The search also runs the sandbox list iterator exactly once.
        assertEquals(1, sandboxes.getExecuteCount());
        assertEquals(2, sandboxes.getRows().size());
    }

    @Test
    public void lastChangeAndSandboxesLeftAreComputed() throws Exception {
        TestHost host = TestHost.start("alice");
        SandboxToolsBean tools = new SandboxToolsBean();
        Sandbox sandbox = host.createSandbox("OtStatus");
        assertNull(tools.getLastModified());
        SandboxUIUtil.enterSandbox(sandbox.getId());
        // A last update 3 hours and 1 minute ago (10,860,000 ms) is shown as "3 hours ago", so the
        // partial hour is dropped.
        SandboxSupport.getInstance().setLastUpdate(sandbox, "bob", new Date(System.currentTimeMillis() - 3 * 3600000L - 60000L));
        assertEquals("3 hours ago", tools.getLastModified());

        int open = SandboxSupport.getInstance().allSandboxes().size();
        System.setProperty(MAXIMUM, "10");
        // The host is started again after the property is set, before the count is read.
        TestHost.start("alice");
        // The count left is the maximum minus the open sandboxes: with a maximum of 10 and 4 open,
        // 6 are left.
        assertEquals(10 - open, tools.getSandboxLeftCount());
    }
}
