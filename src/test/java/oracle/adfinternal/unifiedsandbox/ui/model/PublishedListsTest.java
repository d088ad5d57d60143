/*
 * Checks the controller's list of published sandboxes and its mainline activity log against a
 * TestHost signed in as "alice". The helper published creates a sandbox and writes one page into
 * it. It then switches the signed-in user to the publisher for the task run and switches back, so
 * the creator and the publisher of a sandbox can differ. names flattens SandboxInfo rows into
 * "name by publisher" strings and asserts that each row has a publish date. The activity test
 * combines a sandbox published this way with an archive published directly through SandboxSupport,
 * then filters the ascending activity list down to those two names.
 */
package oracle.adfinternal.unifiedsandbox.ui.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import oracle.adf.share.sandbox.ChangeSet;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.share.sandbox.SandboxedRepository;
import oracle.adf.share.sandbox.util.SandboxBackgroundTask;
import oracle.adfinternal.unifiedsandbox.TestHost;

import org.junit.Test;

/** J4 the published sandboxes and J7's PUBLISH and IMPORT records of the mainline activities. */
public class PublishedListsTest {
    /**
     * JUnit builds a new instance for each test method, so start runs once per test.
     */
    private final TestHost host = TestHost.start("alice");
    private final UnifiedSandboxUIController controller = new UnifiedSandboxUIController();

    /**
     * The task runs while the publisher is signed in, so the publish is recorded under the
     * publisher and not under "alice". The task run must return 4, or the helper fails the test.
     */
    private Sandbox published(String name, String publisher) throws Exception {
        Sandbox sandbox = host.createSandbox(name);
        host.mds.write(sandbox, "lists/" + name, "page", name, "alice");
        host.signIn(publisher);
        assertEquals(4, MergeListsTest.runTask(3, sandbox));
        host.signIn("alice");
        return sandbox;
    }

    private static List<String> names(List<SandboxInfo> infos) {
        List<String> names = new ArrayList<String>();
        for (SandboxInfo info : infos) {
            // A row without a publish date fails the test here, so every entry the controller
            // lists must carry one.
            assertNotNull(info.getPublishDate());
            names.add(info.getName() + " by " + info.getPublishedBy());
        }
        return names;
    }

    @Test
    public void listsThePublishedSandboxesWithPublisher() throws Exception {
        host.createSandbox("StillOpen");
        published("ByAlice", "alice");
        published("ByBob", "bob");
        // Null criteria list the published sandboxes; containsAll accepts any others already
        // present in the host.
        List<String> all = names(controller.listPublishedSandboxes(null, null));
        assertTrue(all.containsAll(Arrays.asList("ByAlice by alice", "ByBob by bob")));
        assertEquals(Arrays.asList("ByBob by bob"), names(controller.listPublishedSandboxes("P", "bo%")));
        assertEquals(Arrays.asList("ByAlice by alice"), names(controller.listPublishedSandboxes("N", "alice")));
        assertEquals("Published", controller.listPublishedSandboxes("N", "ByBob").get(0).getStatusText());
        // Only published sandboxes are candidates: StillOpen was created but never published, so
        // even its exact name finds nothing.
        assertTrue(controller.listPublishedSandboxes("N", "StillOpen").isEmpty());
    }

    @Test
    public void recordsPublishesAndImportsInTimeOrder() throws Exception {
        // Created while "alice" is signed in and published by "bob", which is why the expected log
        // shows CREATE by alice and PUBLISH by bob for "Pub".
        published("Pub", "bob");
        Sandbox archive = host.createSandbox("Imp");
        SandboxSupport support = SandboxSupport.getInstance();
        // The archive flag is set before the content write and the publish; for this sandbox the
        // expected activities show IMPORT rather than PUBLISH.
        support.setArchive(archive, true);
        host.mds.write(archive, "lists/Imp", "page", "imported", "alice");
        // An archive allows no operation through the pages: the host publishes it directly.
        assertTrue(support.synchronizedPublish(archive.getId(), new SandboxBackgroundTask.Proxy<Map<SandboxedRepository, ChangeSet>>() {
            // newTask only pairs the foreground and background jobs in a plain
            // SandboxBackgroundTask. join(5000) waits up to five seconds and must return true for
            // the test to go on.
            protected SandboxBackgroundTask<Map<SandboxedRepository, ChangeSet>> newTask(
                SandboxBackgroundTask.Job<Object> foreground,
                SandboxBackgroundTask.Job<Map<SandboxedRepository, ChangeSet>> background) {
                return new SandboxBackgroundTask<Map<SandboxedRepository, ChangeSet>>(foreground, background);
            }
        }).join(5000));

        // Keeping only "Pub" and "Imp" entries stops records of other sandboxes from affecting the
        // comparison. "ASC" gives them oldest first, which the expected order relies on.
        List<String> activities = new ArrayList<String>();
        for (ActivityInfo activity : controller.listMainlineActivities("ASC")) {
            if (Arrays.asList("Pub", "Imp").contains(activity.getObjName())) {
                activities.add(activity.getActivityType() + " " + activity.getObjName() + " " + activity.getPerformedBy());
            }
        }
        // No CREATE record for an archive; the user's own latest activity is the import.
        assertEquals(Arrays.asList("CREATE Pub alice", "PUBLISH Pub bob", "IMPORT Imp alice", "USER Imp alice"),
                     activities);
    }
}
