/*
 * Checks that launching a tool from the sandbox details page and from the banner either redirects
 * to the tool's page or runs the tool's script. A feature whose preferred application starts with
 * "javascript:" is registered next to the host's composer tool. Each bean's launch listener then
 * gets an ActionEvent whose source carries the chosen tool as its "row" attribute, as the page's
 * menu item would.
 */
package oracle.adfinternal.unifiedsandbox.ui.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import oracle.adf.share.ADFContext;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxedFeature;
import oracle.adf.share.sandbox.SandboxedFeatures;
import oracle.adf.view.rich.component.rich.nav.RichCommandMenuItem;
import oracle.adfinternal.unifiedsandbox.TestHost;
import oracle.adfinternal.unifiedsandbox.ui.util.SandboxUIUtil;

import org.junit.Test;

/** J24: launching a tool from the details page and from the banner. */
public class LaunchToolTest {
    static final String SCRIPTED = "test.ScriptedTool";

    /**
     * Builds a menu item that carries the tool with the given id under "row". With no match the
     * item carries no row, and with duplicate ids the last match is kept because each put replaces
     * the previous value.
     */
    private static ActionEvent clicked(List<SandboxedFeatureInfo> tools, String id) {
        UIComponent link = new RichCommandMenuItem();
        for (SandboxedFeatureInfo tool : tools) {
            if (tool.getId().equals(id)) {
                link.getAttributes().put("row", tool);
            }
        }
        return new ActionEvent(link);
    }

    /**
     * Returns the newest script the host recorded; if none has run yet, the index is -1 and the
     * get throws.
     */
    private static String lastScript(TestHost host) {
        return host.scripts().get(host.scripts().size() - 1);
    }

    @Test
    public void toolsOpenByRedirectOrByScript() throws Exception {
        TestHost host = TestHost.start("alice");
        SandboxedFeatures.register(new SandboxedFeature(SCRIPTED, "Scripted", null, Arrays.asList(TestHost.MDS))
                                   .setPreferredApplication("javascript:openTool('reports')"));
        Sandbox sandbox = host.createSandbox("Launch");
        ADFContext.getCurrent().getPageFlowScope().put("sandboxId", sandbox.getId());
        SandboxDetailsBean details = new SandboxDetailsBean();
        details.launchToolActionListener(clicked(details.getActiveTools(), TestHost.COMPOSER));
        assertEquals("/composer", host.redirectedTo());
        details.launchToolActionListener(clicked(details.getActiveTools(), SCRIPTED));
        // The "javascript:" prefix is dropped before the script runs:
        // "javascript:openTool('reports')" is recorded as "openTool('reports')".
        assertEquals("openTool('reports')", lastScript(host));

        // A fresh host starts the banner half. The sandbox is entered first, because the banner
        // lists the tools of the active sandbox only.
        host = TestHost.start("alice");
        assertTrue(SandboxUIUtil.enterSandbox(sandbox.getId()));
        SandboxBannerBean banner = new SandboxBannerBean();
        banner.launchToolActionListener(clicked(banner.getSandboxTools(), SCRIPTED));
        assertEquals("openTool('reports')", lastScript(host));
        banner.launchToolActionListener(clicked(banner.getSandboxTools(), TestHost.COMPOSER));
        assertEquals("/composer", host.redirectedTo());
    }
}
