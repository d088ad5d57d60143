/*
 * Exercises publishing from the details page, the lock that lets only one publish run at a time,
 * and the banner's list of publishes newer than the active sandbox's last refresh. Each sandbox
 * gets one page written under "pub/" so it has a change to publish. Publishing goes through the
 * details bean's dialog listener, followed by a wait for idle. Refusals are checked through the
 * host's messages, each of which shows a summary and a detail joined by " | ".
 */
package oracle.adfinternal.unifiedsandbox.ui.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import oracle.adf.share.sandbox.ChangeSet;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxEnvironment;
import oracle.adf.share.sandbox.SandboxState;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.share.sandbox.SandboxedRepository;
import oracle.adf.share.sandbox.util.SandboxBackgroundTask;
import oracle.adfinternal.unifiedsandbox.TestHost;
import oracle.adfinternal.unifiedsandbox.ui.model.SandboxInfo;
import oracle.adfinternal.unifiedsandbox.ui.util.SandboxUIUtil;

import org.junit.Test;

/** J15 publish from the details page, the publish lock, and J4's banner list of newer publishes. */
public class PublishSandboxTest {
    private static final String IN_PROGRESS = "Another sandbox is being published. Try again later.";

    private final TestHost host = TestHost.start("alice");

    private Sandbox sandboxWithPage(String name) throws Exception {
        Sandbox sandbox = host.createSandbox(name);
        // The page body is the name as an empty element: "First" writes "<First/>" to "pub/First".
        host.mds.write(sandbox, "pub/" + name, "page", "<" + name + "/>", "alice");
        return sandbox;
    }

    private static void publish(Sandbox sandbox) throws Exception {
        MergeRefreshTest.details(sandbox).publishSandboxDialogListener(MergeRefreshTest.YES);
        TestHost.awaitIdle(sandbox);
    }

    @Test
    public void publishPutsTheChangesIntoMainlineAndOthersThenNeedARefresh() throws Exception {
        Sandbox first = sandboxWithPage("First");
        Sandbox second = sandboxWithPage("Second");
        SandboxUIUtil.enterSandbox(first.getId());
        // Before anything is published, the publish code is 0.
        assertEquals(0, MergeRefreshTest.details(first).getSandboxPublishCode());

        publish(first);
        assertEquals(SandboxState.COMMITTED, first.getState());
        assertEquals("alice", first.getPublishedBy());
        // Reading with a null sandbox reads mainline, where the published page now lives.
        assertEquals("<First/>", host.mds.read(null, "pub/First"));
        assertNull("the publisher left the sandbox", SandboxEnvironment.getCurrent());
        assertNotNull(host.redirectedTo());
        assertTrue(second.isRefreshNeeded());

        // The second sandbox must be refreshed first: refused with the message, nothing started.
        publish(second);
        assertEquals(Arrays.asList(IN_PROGRESS + " | " + IN_PROGRESS), host.messages());
        assertEquals(SandboxState.ACTIVE, second.getState());
        assertNull(host.mds.read(null, "pub/Second"));
    }

    @Test
    public void publishIsRefusedWhileAnotherPublishHoldsTheLock() throws Exception {
        Sandbox holder = sandboxWithPage("Holder");
        Sandbox waiting = sandboxWithPage("Waiting");
        final CountDownLatch release = new CountDownLatch(1);
        // A proxy wraps the background job so that it waits on the latch. The holder then keeps
        // the publish lock and stays PENDING_PUBLISH until the latch is released.
        SandboxBackgroundTask<Map<SandboxedRepository, ChangeSet>> held = SandboxSupport.getInstance()
            .synchronizedPublish(holder.getId(), new SandboxBackgroundTask.Proxy<Map<SandboxedRepository, ChangeSet>>() {
                protected SandboxBackgroundTask<Map<SandboxedRepository, ChangeSet>> newTask(
                    SandboxBackgroundTask.Job<Object> foreground,
                    final SandboxBackgroundTask.Job<Map<SandboxedRepository, ChangeSet>> background) {
                    return new SandboxBackgroundTask<Map<SandboxedRepository, ChangeSet>>(foreground,
                        new SandboxBackgroundTask.Job<Map<SandboxedRepository, ChangeSet>>() {
                            public Map<SandboxedRepository, ChangeSet> run() throws Exception {
                                release.await();
                                return background.run();
                            }
                        });
                }
            });
        assertEquals(SandboxState.PENDING_PUBLISH, holder.getState());

        SandboxDetailsBean details = MergeRefreshTest.details(waiting);
        assertFalse(details.isLockAvailable());
        // While another sandbox holds the lock, the publish code is 7 and the lock is reported as
        // unavailable.
        assertEquals(7, details.getSandboxPublishCode());
        details.publishSandboxDialogListener(MergeRefreshTest.YES);
        assertEquals(Arrays.asList(IN_PROGRESS + " | " + IN_PROGRESS), host.messages());

        // The engine refuses too: the task fails at once with the exception and its trace.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sandboxId", waiting.getId());
        SandboxTaskBean task = new SandboxTaskBean(3, params);
        // The task bean is also refused: it fails at once with status 3, and its exception trace
        // carries the message. The waiting sandbox stays ACTIVE.
        task.startTask();
        assertEquals(3, task.getTaskStatus());
        assertTrue(String.valueOf(task.getTaskExceptionTrace()).contains("Another sandbox is being published."));
        assertEquals(SandboxState.ACTIVE, waiting.getState());

        // Releasing the latch lets the held publish finish. join then waits up to 5000 ms for it
        // to commit, after which the waiting sandbox may publish.
        release.countDown();
        assertTrue(held.join(5000));
        assertEquals(SandboxState.COMMITTED, holder.getState());
        assertTrue(SandboxSupport.getInstance().canSynchronizedPublish(waiting));
    }

    @Test
    public void bannerListsTheSandboxesPublishedSinceTheActiveOnesRefresh() throws Exception {
        Sandbox mine = host.createSandbox("Mine");
        publish(sandboxWithPage("Early"));
        // Refreshing after "Early" is published clears the refresh-needed flag, so only publishes
        // that come later are listed.
        MergeRefreshTest.details(mine).refreshDialogListener(MergeRefreshTest.YES);
        TestHost.awaitIdle(mine);
        assertFalse(mine.isRefreshNeeded());
        publish(sandboxWithPage("Late"));

        SandboxUIUtil.enterSandbox(mine.getId());
        List<String> names = new ArrayList<String>();
        // Each entry is written as name "by" publisher, so the expectation names only "Late".
        for (SandboxInfo info : new SandboxBannerBean().getPublishedSandboxList()) {
            names.add(info.getName() + " by " + info.getPublishedBy());
        }
        assertEquals(Arrays.asList("Late by alice"), names);
    }
}
