/*
 * Tests the controller's two per-sandbox lists, listSandboxChanges for a sandbox's changed objects
 * and listSandboxRefreshLog for what a refresh found. Each test writes mainline and sandbox
 * content through TestHost or a registered repository and drives publish or refresh with runTask.
 * It then compares compact strings built by changes and log. Searches pass a field and a text, and
 * passing null for both lists everything.
 */
package oracle.adfinternal.unifiedsandbox.ui.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxState;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.share.sandbox.SandboxedFeature;
import oracle.adf.share.sandbox.SandboxedFeatures;
import oracle.adf.share.sandbox.SandboxedRepository;
import oracle.adfinternal.unifiedsandbox.TestHost;
import oracle.adfinternal.unifiedsandbox.ui.bean.SandboxTaskBean;

import org.junit.Test;

/** J5 the changes of a sandbox and J6 its refresh (merge) log, as the details page lists them. */
public class MergeListsTest {
    /**
     * JUnit makes a new instance for each test method, so each test starts its own host signed in
     * as alice.
     */
    private final TestHost host = TestHost.start("alice");
    private final UnifiedSandboxUIController controller = new UnifiedSandboxUIController();

    /** Runs a refresh (2) or publish (3) task on the sandbox and gives its end status. */
    static int runTask(int type, Sandbox sandbox) throws InterruptedException {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sandboxId", sandbox.getId());
        SandboxTaskBean task = new SandboxTaskBean(type, params);
        task.startTask();
        // Polls every 25 ms, at most 400 times (about 10 seconds), until status 3 or 4; if neither
        // comes, the status at that moment is returned.
        for (int i = 0; i < 400 && task.getTaskStatus() != 3 && task.getTaskStatus() != 4; i++) {
            Thread.sleep(25);
        }
        return task.getTaskStatus();
    }

    private static List<String> changes(List<SandboxChangeInfo> infos) {
        List<String> result = new ArrayList<String>();
        for (SandboxChangeInfo info : infos) {
            // Gives strings such as "Customizations:ch/home.xml", the module then the object name.
            result.add(info.getModule() + ":" + info.getObjectName());
        }
        return result;
    }

    private static List<String> log(List<RefreshLogInfo> infos) {
        List<String> result = new ArrayList<String>();
        for (RefreshLogInfo info : infos) {
            // Joins conflict type, operation and name, giving strings such as "NM:b.xml".
            result.add(info.getConflictType() + info.getOperation() + ":" + info.getObjectName());
        }
        return result;
    }

    @Test
    public void listsOneChangePerObjectAndRepositoryFilteredAndAfterPublish() throws Exception {
        // Registering the repository and a feature that uses it puts reports written through it
        // under the module "Reports".
        SandboxedRepository reports = SandboxedRepository.register("test.Reports", "Reports");
        SandboxedFeatures.register(new SandboxedFeature("test.ReportEditor", "Reports", null,
                                                        Arrays.asList("test.Reports")));
        host.mds.writeMainline("ch/old.xml", "page", "<old/>", "carol");
        Sandbox sandbox = host.createSandbox("Changes");
        host.mds.write(sandbox, "ch/home.xml", "page", "<home/>", "alice");
        host.mds.write(sandbox, "ch/old.xml", "page", null, "bob");
        reports.write(sandbox, "ch/sales.rpt", "report", "sales", "alice");

        // With null field and text, there is one entry per object, in this order, across both
        // repositories.
        List<SandboxChangeInfo> all = controller.listSandboxChanges(sandbox.getId(), null, null);
        assertEquals(Arrays.asList("Customizations:ch/home.xml", "Customizations:ch/old.xml", "Reports:ch/sales.rpt"),
                     changes(all));
        // The old.xml entry names bob, who changed it in the sandbox, not carol, who wrote it in
        // mainline.
        assertEquals("bob", all.get(1).getUpdatedBy());
        assertEquals("page", all.get(1).getObjectType());
        // The text "HOME" matches ch/home.xml, so this field is matched without regard to case.
        assertEquals(Arrays.asList("Customizations:ch/home.xml"),
                     changes(controller.listSandboxChanges(sandbox.getId(), "Detail", "HOME")));
        // A '%' drops the text's last character; the module is matched by repository name.
        assertEquals(Arrays.asList("Reports:ch/sales.rpt"),
                     changes(controller.listSandboxChanges(sandbox.getId(), "module", "rep%")));
        // An unrecognised field does not filter, so all three changes come back.
        assertEquals(3, controller.listSandboxChanges(sandbox.getId(), "creator", "x").size());

        // Once published, the sandbox holds nothing uncommitted; its last published changes show.
        assertEquals(4, runTask(3, sandbox));
        assertFalse(SandboxSupport.getInstance().hasUncommittedChanges(sandbox));
        assertEquals(changes(all), changes(controller.listSandboxChanges(sandbox.getId(), null, null)));
    }

    @Test
    public void listsConflictsThenResolvableThenAutoMergedAndSearchesByStatus() throws Exception {
        // b, c and d exist in mainline before the sandbox is made, so the sandbox writes below
        // change objects both sides already have.
        for (String name : Arrays.asList("b", "c", "d")) {
            host.mds.writeMainline("log/" + name + ".xml", "page", name + "0", "carol");
        }
        Sandbox sandbox = host.createSandbox("MergeLog");
        host.mds.write(sandbox, "log/a.xml", "page", "a1", "alice");     // sandbox only: not logged
        host.mds.write(sandbox, "log/b.xml", "page", "b-sandbox", "alice");
        host.mds.write(sandbox, "log/c.xml", "page", null, "alice");
        host.mds.write(sandbox, "log/d.xml", "page", "d-same", "alice");
        host.mds.writeMainline("log/b.xml", "page", "b-mainline", "carol"); // modify/modify
        host.mds.writeMainline("log/c.xml", "page", "c-mainline", "carol"); // delete/modify
        host.mds.writeMainline("log/d.xml", "page", "d-same", "carol");     // same change
        host.mds.writeMainline("log/e.xml", "form", "e0", "carol");         // mainline only

        // The refresh (type 2) ends with status 3 and leaves the sandbox pending refresh, because
        // of the conflicts.
        assertEquals(3, runTask(2, sandbox));
        assertEquals(SandboxState.PENDING_REFRESH, sandbox.getState());
        List<RefreshLogInfo> all = controller.listSandboxRefreshLog(sandbox.getId(), null, null);
        // Unresolvable c comes first, then resolvable b, then auto-merged d and e; a.xml was
        // changed only in the sandbox and is absent.
        assertEquals(Arrays.asList("UM:c.xml", "NM:b.xml", "AM:d.xml", "AA:e.xml"), log(all));
        RefreshLogInfo resolvable = all.get(1);
        assertEquals("log/b.xml", resolvable.getFilePath());
        // The resolvable entry carries both sides' values, b-sandbox and b-mainline, along with
        // the file path.
        assertEquals("b-sandbox", resolvable.getSandboxValue());
        assertEquals("b-mainline", resolvable.getTipValue());

        // Status "A" matches all four entries, "c" both conflicts, "u" only c.xml, "r" only b.xml,
        // and an unknown letter none.
        assertEquals(log(all), log(controller.listSandboxRefreshLog(sandbox.getId(), "status", "A")));
        assertEquals(Arrays.asList("UM:c.xml", "NM:b.xml"),
                     log(controller.listSandboxRefreshLog(sandbox.getId(), "status", "c")));
        assertEquals(Arrays.asList("UM:c.xml"), log(controller.listSandboxRefreshLog(sandbox.getId(), "status", "u")));
        assertEquals(Arrays.asList("NM:b.xml"), log(controller.listSandboxRefreshLog(sandbox.getId(), "status", "r")));
        assertTrue(controller.listSandboxRefreshLog(sandbox.getId(), "status", "x").isEmpty());
        // e.xml was written with type "form", so "FORM" matching it shows case is ignored.
        assertEquals(Arrays.asList("AA:e.xml"), log(controller.listSandboxRefreshLog(sandbox.getId(), "objecttype", "FORM")));
        // "d." matches only d.xml by object name.
        assertEquals(Arrays.asList("AM:d.xml"), log(controller.listSandboxRefreshLog(sandbox.getId(), "objectname", "d.")));
    }
}
