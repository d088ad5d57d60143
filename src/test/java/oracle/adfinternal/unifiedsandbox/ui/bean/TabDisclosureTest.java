/*
 * Checks that once a refresh stops on a conflict, newly bound tabs open the merge log tab instead
 * of the changes tab. It also checks that each tab carries one change filter that refuses to
 * record its disclosed state. The test puts the sandbox id and a details bean in page flow scope
 * and binds the tabs once to see the default. It then writes clashing sandbox and mainline
 * versions of one page, runs the refresh, waits for it to finish, and binds fresh tabs.
 */
package oracle.adfinternal.unifiedsandbox.ui.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import oracle.adf.share.ADFContext;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.view.rich.component.rich.layout.RichShowDetailItem;
import oracle.adfinternal.unifiedsandbox.TestHost;

import org.apache.myfaces.trinidad.change.AttributeComponentChange;
import org.apache.myfaces.trinidad.change.ComponentChangeFilter;
import org.junit.Test;

/** J30: the details page's tabs after a refresh that stopped, and their disclosure not persisted. */
public class TabDisclosureTest {

    /** Binds both tabs as the details page does: the changes tab first, then the merge log tab. */
    private static RichShowDetailItem[] bindTabs(TestHost host) {
        RichShowDetailItem changes = new RichShowDetailItem();
        RichShowDetailItem mergeLog = new RichShowDetailItem();
        // The changes tab starts disclosed and the merge log tab does not, so the first check sees
        // the normal default.
        changes.setDisclosed(true);
        host.backingBean.setSandboxChangesTabBind(changes);
        host.backingBean.setMergeLogTabBind(mergeLog);
        // Index 0 is always the changes tab and index 1 the merge log tab, which the assertions
        // depend on.
        return new RichShowDetailItem[] { changes, mergeLog };
    }

    @Test
    public void mergeLogTabOpensAfterAStoppedRefreshAndTabChangesAreNotKept() throws Exception {
        TestHost host = TestHost.start("alice");
        Sandbox sandbox = host.createSandbox("Clash");
        // Both entries go into page flow scope before any tab is bound, so the bindings happen
        // with this sandbox and bean in scope.
        ADFContext.getCurrent().getPageFlowScope().put("sandboxId", sandbox.getId());
        SandboxDetailsBean details = new SandboxDetailsBean();
        ADFContext.getCurrent().getPageFlowScope().put("SandboxDetailsBean", details);
        RichShowDetailItem[] tabs = bindTabs(host);
        assertTrue(tabs[0].isDisclosed());
        assertFalse(tabs[1].isDisclosed());

        // Alice's sandbox and Bob's mainline give the same page different titles, so the refresh
        // meets a conflict, as the hasConflict check shows.
        host.mds.write(sandbox, "/pages/home.jsff", "page", "<page title='Sandbox'/>", "alice");
        host.mds.writeMainline("/pages/home.jsff", "page", "<page title='Mainline'/>", "bob");
        details.refreshDialogListener();
        // The refresh runs in the background; without this wait, the conflict and resumable checks
        // could run before it ends.
        TestHost.awaitIdle(sandbox);
        assertTrue(SandboxSupport.getInstance().getSandbox(sandbox.getId()).hasConflict());
        assertTrue(details.isRefreshResumable());

        // New components are bound here, so any disclosure they show is set at binding time rather
        // than carried over from the first pair.
        tabs = bindTabs(host);
        assertFalse(tabs[0].isDisclosed());
        assertTrue(tabs[1].isDisclosed());
        for (RichShowDetailItem tab : tabs) {
            ComponentChangeFilter[] filters = tab.getComponentChangeFilters();
            assertEquals(1, filters.length);
            // Offering a disclosed=true change to the filter must give REJECT, so a user opening a
            // tab is not stored as a change.
            assertEquals(ComponentChangeFilter.Result.REJECT,
                         filters[0].accept(new AttributeComponentChange("disclosed", Boolean.TRUE), tab));
        }
    }
}
