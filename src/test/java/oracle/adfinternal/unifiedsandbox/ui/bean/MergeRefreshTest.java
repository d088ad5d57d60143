/*
 * Exercises refresh from the details page: a refresh that stops on conflicts, rejecting or
 * accepting all of them, a refresh asked for through request scope, and the patched and
 * refresh-needed flags that guard publishing. The static details helper, which the other test
 * classes use too, puts the sandbox id into page-flow scope and then builds the bean. Because
 * refresh work runs in the background, each listener call is followed by TestHost.awaitIdle before
 * any state is checked.
 */
package oracle.adfinternal.unifiedsandbox.ui.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;

import oracle.adf.share.ADFContext;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxEnvironment;
import oracle.adf.share.sandbox.SandboxState;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.event.DialogEvent;
import oracle.adfinternal.unifiedsandbox.TestHost;
import oracle.adfinternal.unifiedsandbox.ui.model.SandboxInfo;
import oracle.adfinternal.unifiedsandbox.ui.model.UnifiedSandboxUIController;
import oracle.adfinternal.unifiedsandbox.ui.util.SandboxUIUtil;

import org.junit.Test;

/** J16: refresh from the details page; the merge outcomes and the refresh flags it rests on. */
public class MergeRefreshTest {
    /**
     * One "yes" dialog event is shared by every confirmation listener in this class and in the
     * tests that call into it.
     */
    static final DialogEvent YES = new DialogEvent(new RichPopup(), DialogEvent.Outcome.yes);

    private final TestHost host = TestHost.start("alice");

    static SandboxDetailsBean details(Sandbox sandbox) {
        // The id goes into page-flow scope before the bean is built, which is the order this
        // helper always keeps.
        ADFContext.getCurrent().getPageFlowScope().put("sandboxId", sandbox.getId());
        return new SandboxDetailsBean();
    }

    private String read(Sandbox sandbox, String file) {
        // Paths are stored under the sandbox name. The read returns null for a file the sandbox
        // does not have, which the tests rely on.
        return host.mds.read(sandbox, sandbox.getName() + "/" + file);
    }

    @Test
    public void refreshStopsOnConflictsAndRejectAllKeepsTheSandboxValues() throws Exception {
        Sandbox sandbox = host.conflictedSandbox("Rejecting");
        SandboxUIUtil.enterSandbox(sandbox.getId());
        SandboxDetailsBean details = details(sandbox);
        assertTrue(details.isRefreshable());

        // Refreshing while inside the sandbox takes the user out of it. The refresh then stops on
        // the conflicts before it merges anything, so e is still missing.
        details.refreshDialogListener(YES);
        TestHost.awaitIdle(sandbox);
        assertNull("left the sandbox", SandboxEnvironment.getCurrent());
        assertTrue(details.hasConflicts());
        assertTrue(details.isRefreshResumable());
        assertNull("nothing merged yet", read(sandbox, "e"));
        assertEquals(1, details.getMergeLogHistory().size());

        // Rejecting all conflicts keeps the sandbox's own values: b stays as changed in the
        // sandbox and c stays removed. Entries without a conflict are still merged, so d and e
        // take their merged values.
        details.rejectRefreshDialogListener(YES);
        TestHost.awaitIdle(sandbox);
        assertEquals(SandboxState.ACTIVE, sandbox.getState());
        assertFalse(details.hasConflicts());
        assertFalse(details.isRefreshRequired());
        assertEquals("b-sandbox", read(sandbox, "b"));
        assertNull(read(sandbox, "c"));
        assertEquals("d-same", read(sandbox, "d"));
        assertEquals("e-mainline", read(sandbox, "e"));
        assertEquals("alice", sandbox.getRefreshedBy());
        // After the reject, request scope holds a flag telling the banner to refresh.
        assertEquals(Boolean.TRUE, ADFContext.getCurrent().getRequestScope().get("request_param_usb_banner_refresh"));
        // Still the sandbox's own changes: b and the removal of c, against the new base.
        assertEquals(2, SandboxSupport.getInstance().getRepositories(sandbox).get(0).getChanges(sandbox).size());
    }

    @Test
    public void refreshAskedByTheRequestThenAcceptAllTakesMainline() throws Exception {
        Sandbox sandbox = host.conflictedSandbox("Accepting");
        SandboxDetailsBean details = details(sandbox);
        // init() starts a refresh only when the request asks for one. Without that request no
        // history entry appears.
        details.init();
        assertTrue("no refresh asked", details.getMergeLogHistory().isEmpty());

        // The request asks for a refresh with the string "true", and init() then starts it.
        ADFContext.getCurrent().getRequestScope().put("request_for_refresh", "true");
        details.init();
        TestHost.awaitIdle(sandbox);
        assertEquals(SandboxState.PENDING_REFRESH, sandbox.getState());
        assertEquals(1, details.getMergeLogHistory().size());
        assertTrue(details.isRefreshResumable());

        // Accepting all conflicts takes the mainline value for every conflicting file and leaves
        // no uncommitted changes.
        details.acceptRefreshDialogListener(YES);
        TestHost.awaitIdle(sandbox);
        assertEquals(SandboxState.ACTIVE, sandbox.getState());
        assertEquals("b-mainline", read(sandbox, "b"));
        assertEquals("c-mainline", read(sandbox, "c"));
        assertEquals("e-mainline", read(sandbox, "e"));
        assertFalse(SandboxSupport.getInstance().hasUncommittedChanges(sandbox));
    }

    @Test
    public void patchedMainlineRequiresARefreshAndAPublishMakesOthersNeedOne() throws Exception {
        Sandbox patched = host.createSandbox("Patched");
        Sandbox other = host.createSandbox("Other");
        // A change in the other sandbox gives it something to publish.
        host.mds.write(other, "flags/page", "page", "other", "alice");
        host.mds.writeMainline("flags/patch", "page", "patch", "carol");
        SandboxDetailsBean details = details(patched);
        // After a mainline write the sandbox counts as patched rather than as needing a refresh,
        // but the list's status text still reads "Refresh needed".
        assertTrue(details.isSandboxPatched());
        assertFalse(details.isRefreshNeeded());
        assertEquals("Refresh needed", status("Patched"));

        // A refresh needed or required refuses the publish task.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sandboxId", other.getId());
        try {
            // The task bean refuses this publish at start with an IllegalStateException, because
            // the sandbox needs a refresh.
            new SandboxTaskBean(3, params).startTask();
            fail("publish of a sandbox that needs a refresh started");
        } catch (IllegalStateException e) {
            assertEquals("Operation is not allowed", e.getMessage());
        }

        details.refreshDialogListener(YES);
        TestHost.awaitIdle(patched);
        // The patched sandbox is refreshed while the user is outside it, so no exit-failure
        // message is queued.
        assertTrue("refreshed from outside: no exit error", host.messages().isEmpty());
        assertFalse(details.isRefreshRequired());
        assertEquals("patch", host.mds.read(patched, "flags/patch"));
        details(other).refreshDialogListener(YES);
        TestHost.awaitIdle(other);
        details(other).publishSandboxDialogListener(YES);
        TestHost.awaitIdle(other);
        assertEquals(SandboxState.COMMITTED, other.getState());
        // After another sandbox publishes, the same bean reports a needed refresh instead of a
        // patch, so these flags are read again on each call.
        assertTrue(details.isRefreshNeeded());
        assertFalse(details.isSandboxPatched());
        assertEquals("Refresh needed", status("Patched"));
    }

    private static String status(String name) {
        // Takes the status text of the first editable sandbox the controller lists for the given
        // name.
        SandboxInfo info = new UnifiedSandboxUIController().listEditableSandboxes("N", name, null).get(0);
        return info.getStatusText();
    }
}
