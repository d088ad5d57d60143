/*
 * Drives SandboxTaskBean through a background create. Each test builds a parameter map, starts the
 * task, polls its status until it ends, and then checks the result against the sandbox listing,
 * the tip-layer helpers and the MDS branch properties. The refusal test shows that startTask
 * throws IllegalArgumentException on the calling thread before any sandbox exists, and that a
 * refused bean can be started again once its map is corrected. A duplicate name instead fails
 * inside the engine, and the exception becomes the task result.
 */
package oracle.adfinternal.unifiedsandbox.ui.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxNameTakenException;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.unifiedsandbox.util.SandboxUtil;
import oracle.adfinternal.unifiedsandbox.TestHost;
import oracle.adfinternal.unifiedsandbox.ui.model.SandboxInfo;
import oracle.adfinternal.unifiedsandbox.ui.model.UnifiedSandboxUIController;

import org.junit.Test;

/** J31: SandboxTaskBean type 1 creates a sandbox in the background; the task's status and result. */
public class BackgroundCreateTest {
    /**
     * Initialized as a field, so JUnit, which builds a new instance for every test method, starts
     * a host for the user alice before each test body runs; the first test reads its mds store.
     */
    private final TestHost host = TestHost.start("alice");

    /** Waits until the task ends (3 error, 4 complete) and gives its status. */
    static int await(SandboxTaskBean task) throws InterruptedException {
        // Polls at most 400 times, 25 ms apart, so the wait is bounded at about 10 seconds; a task
        // still running then returns its current status, and the caller's assertEquals fails
        // instead of the test hanging.
        for (int i = 0; i < 400 && task.getTaskStatus() != 3 && task.getTaskStatus() != 4; i++) {
            Thread.sleep(25);
        }
        return task.getTaskStatus();
    }

    /**
     * Builds the map SandboxTaskBean reads for a create, with tip layer class site; the metadata
     * is a one-entry map whose value is the lowercased name, so params("Autumn", "SITE") yields
     * campaign=autumn, which the first test reads back from the MDS branch.
     */
    private static HashMap<String, Object> params(String name, String tipValue) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sandboxName", name);
        params.put("sandboxDescription", "Pages for " + name);
        params.put("sandboxTipLayerClassName", "site");
        params.put("sandboxTipLayerValue", tipValue);
        params.put("sandboxMetadata", Collections.singletonMap("campaign", name.toLowerCase()));
        return params;
    }

    @Test
    public void createsTheSandboxWithDescriptionTipLayerAndMetadata() throws Exception {
        // The task runs off the calling thread, so its status must be awaited before its result is
        // read.
        SandboxTaskBean task = new SandboxTaskBean(1, params("Autumn", "SITE"));
        task.startTask();
        assertEquals(4, await(task));

        Sandbox sandbox = (Sandbox)task.getTaskResult();
        assertNull(task.getTaskExceptionTrace());
        // Exactly one listed match for the name proves a single sandbox was created, and its id
        // ties the listing to the task result.
        List<SandboxInfo> listed = new UnifiedSandboxUIController().listEditableSandboxes("N", "Autumn", null);
        assertEquals(1, listed.size());
        assertEquals(sandbox.getId(), listed.get(0).getId());
        assertEquals("Pages for Autumn", listed.get(0).getDescription());
        assertEquals("site", SandboxUtil.getSandboxTipLayerClassName(sandbox));
        assertEquals("SITE", SandboxUtil.getSandboxTipLayerValue(sandbox));
        // The metadata map ends up as properties of the sandbox's MDS branch, looked up through
        // the sandbox's repository branch id.
        assertEquals("autumn", host.mds.getBranchProperties(sandbox.getRepositoryBranchId(TestHost.MDS))
                                      .get("campaign"));
    }

    @Test
    public void refusesMissingParametersAndReportsAFailedCreate() throws Exception {
        // The tip layer value here is a single space, and the expected message shows that a blank
        // value counts as missing.
        HashMap<String, Object> params = params("Winter", " ");
        SandboxTaskBean refused = new SandboxTaskBean(1, params);
        try {
            // Validation happens in startTask itself, so the exception reaches the caller instead
            // of becoming a task result.
            refused.startTask();
            fail("blank tip layer value accepted");
        } catch (IllegalArgumentException e) {
            assertEquals("Required parameter 'sandboxTipLayerValue' is missing or invalid type for sandbox creation.",
                         e.getMessage());
        }
        // The map still holds the blank tip value, so both the name and the tip value are now
        // invalid, and the one reported is sandboxName.
        params.remove("sandboxName");
        try {
            new SandboxTaskBean(1, params).startTask();
            fail("missing name accepted");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("'sandboxName'"));
        }
        // Neither refusal created a sandbox.
        assertTrue(SandboxSupport.getInstance().listSandboxes("Winter", false).isEmpty());
        // The refused task starts once its parameters are right.
        params.putAll(params("Winter", "SITE"));
        refused.startTask();
        assertEquals(4, await(refused));

        // A taken name fails in the engine: status 3, the exception as result and its trace.
        assertEquals(4, await(startCreate("Spring")));
        // The first Spring create has already completed, so this second create of the same name
        // meets a taken name.
        SandboxTaskBean again = startCreate("Spring");
        assertEquals(3, await(again));
        assertTrue(again.getTaskResult() instanceof SandboxNameTakenException);
        // String.valueOf turns a null trace into "null", so the assertion fails cleanly instead of
        // throwing; a real trace begins with the exception's class name.
        assertTrue(String.valueOf(again.getTaskExceptionTrace()).startsWith(SandboxNameTakenException.class.getName()));
        // The failed create leaves the first Spring sandbox as the only one.
        assertEquals(1, SandboxSupport.getInstance().listSandboxes("Spring", false).size());
    }

    /**
     * Returns without waiting, so each caller decides when to await the task.
     */
    private static SandboxTaskBean startCreate(String name) {
        SandboxTaskBean task = new SandboxTaskBean(1, params(name, "SITE"));
        task.startTask();
        return task;
    }
}
