/*
 * Pins down the rules SandboxUIUtil applies around lifecycle operations: which of the operation
 * codes 1 to 5 a sandbox admits, which registered tools are offered with which context keys, and
 * how many sandboxes may still be created. Each test gets a new host signed in as "alice" from the
 * @Before method. The @After method clears the static developmentMode and the maximum-count system
 * property, which are process-wide and would otherwise carry into the next test. The operation
 * test uses HeldProxy to leave a sandbox halfway through creation, so that the effect of an
 * unfinished background job on other sandboxes can be observed and then released.
 */
package oracle.adfinternal.unifiedsandbox.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxConstraints;
import oracle.adf.share.sandbox.SandboxConstraints.ContentLevel;
import oracle.adf.share.sandbox.SandboxConstraints.ContentLevelType;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.share.sandbox.SandboxedFeature;
import oracle.adf.share.sandbox.SandboxedFeatures;
import oracle.adf.share.sandbox.SandboxedRepository;
import oracle.adf.share.sandbox.util.SandboxBackgroundTask;
import oracle.adfinternal.share.sandbox.SandboxUtil;
import oracle.adfinternal.unifiedsandbox.TestHost;
import oracle.adfinternal.unifiedsandbox.ui.bean.CreateSandboxBean;
import oracle.adfinternal.unifiedsandbox.ui.bean.SandboxTaskBean;
import oracle.adfinternal.unifiedsandbox.ui.bean.SandboxedFeatureInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules the lifecycle jobs rest on: which operations a sandbox allows, the tools' contexts in
 * both development modes, and the count of sandboxes left.
 */
public class SandboxLifecycleRulesTest {
    /**
     * System property holding the sandbox limit; the tests set it as text, including a non-numeric
     * value.
     */
    private static final String MAXIMUM = "oracle.adf.share.sandbox.maximumsandboxcount";

    private TestHost host;
    private final SandboxSupport support = SandboxSupport.getInstance();

    @Before
    public void start() {
        host = TestHost.start("alice");
    }

    @After
    public void reset() {
        SandboxUIUtil.developmentMode = null;
        System.clearProperty(MAXIMUM);
    }

    /** The codes 1 to 5 that isOperationAllowed allows for the sandbox, e.g. "12345". */
    private static String allowed(Sandbox sandbox) {
        StringBuilder codes = new StringBuilder();
        for (int code = 1; code <= 5; code++) {
            // Codes are tried in ascending order, so the string is always sorted and comparisons
            // such as "125" are exact.
            if (SandboxUIUtil.isOperationAllowed(code, sandbox)) {
                codes.append(code);
            }
        }
        return codes.toString();
    }

    /** A proxy whose worker has not yet run the background part of the operation. */
    private static class HeldProxy extends SandboxBackgroundTask.Proxy<Sandbox> {
        /**
         * Captured in newTask so the test can run the background job itself at a chosen moment.
         */
        SandboxBackgroundTask.Job<Sandbox> background;

        protected SandboxBackgroundTask<Sandbox> newTask(final SandboxBackgroundTask.Job<Object> foreground,
                                                         SandboxBackgroundTask.Job<Sandbox> background) {
            this.background = background;
            // start is overridden to run only the foreground job, synchronously, so the background
            // job runs only when the test calls it. A checked failure of the foreground job
            // reaches the caller as an IllegalStateException.
            return new SandboxBackgroundTask<Sandbox>(foreground, background) {
                public void start() {
                    try {
                        foreground.run();
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            };
        }
    }

    @Test
    public void operationCodesFollowStateAccessAndTheArchiveLock() throws Exception {
        Sandbox open = host.createSandbox("RuOpen");
        Sandbox local = host.createSandbox("RuLocal");
        // Each sandbox after "RuOpen" differs from it in one respect: publishable off, task run,
        // archived or private.
        support.setPublishable(local, false);
        Sandbox closed = host.createSandbox("RuClosed");
        Sandbox archived = host.createSandbox("RuArchived");
        support.setArchive(archived, true);
        Sandbox secret = host.createSandbox("RuSecret");
        support.setPrivate(secret, true);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sandboxId", closed.getId());
        // Task 3 is started through the bean, with the sandbox id in its parameter map. awaitIdle
        // waits for its work so the checks below see the resulting state.
        new SandboxTaskBean(3, params).startTask();
        TestHost.awaitIdle(closed);

        // An open sandbox, and a private one seen by its owner, admit all five codes; "RuClosed"
        // and the archive admit only code 1.
        assertEquals("12345", allowed(open));
        assertEquals("12345", allowed(secret));
        assertEquals("1", allowed(closed));
        assertEquals("1", allowed(archived));
        // Signed in as another user, the private sandbox drops to code 1, and a null sandbox also
        // yields code 1.
        host.signIn("bob");
        assertEquals("1", allowed(secret));
        host.signIn("alice");
        assertEquals("1", allowed(null));

        // With HeldProxy, newSandbox runs only the foreground job, yet the sandbox is already
        // listed and can be fetched by its name.
        HeldProxy held = new HeldProxy();
        support.newSandbox("RuBranching", held);
        Sandbox branching = support.getSandbox(support.listSandboxes("RuBranching", false).get(0));
        // While its creation is held the new sandbox admits only code 1; turning publishable off
        // widens this to "125".
        assertEquals("1", allowed(branching));
        support.setPublishable(branching, false);
        assertEquals("125", allowed(branching));
        // Marking the half-created sandbox an archive restricts other sandboxes: "RuOpen" falls to
        // code 4 until the held background job runs, then returns to all five.
        support.setArchive(branching, true);
        assertEquals("4", allowed(open));
        held.background.run();
        assertEquals("12345", allowed(open));

        // A mainline write by another user outside any sandbox removes codes 3 and 5 from the open
        // sandbox, while the non-publishable one keeps 1, 2, 4 and 5.
        SandboxedRepository.get(TestHost.MDS).writeMainline("/pages/ru.xml", "page", "<patched/>", "carol");
        assertEquals("124", allowed(open));
        assertEquals("1245", allowed(local));
    }

    /**
     * Tool ids named after the content levels their constraints pin; register gives each id one
     * constraint per type listed.
     */
    private static final String SITE_ONLY = "ru.SiteOnly";
    private static final String VERTICAL = "ru.Vertical";
    private static final String PROGRAM = "ru.Program";
    private static final String ANY = "ru.Any";
    private static final String SITE_OR_PROGRAM = "ru.SiteOrProgram";
    private static final String ANY_OR_PROGRAM = "ru.AnyOrProgram";

    /**
     * Builds a constraint whose only content level has the given type, with "layer" as its second
     * argument and null for the rest.
     */
    private static SandboxConstraints pinned(ContentLevelType type) {
        return new SandboxConstraints(new ContentLevel(type, "layer", null, null), null, null);
    }

    private static void register(String id, ContentLevelType... types) {
        List<SandboxConstraints> constraints = new ArrayList<SandboxConstraints>();
        for (ContentLevelType type : types) {
            constraints.add(pinned(type));
        }
        SandboxedFeatures.register(new SandboxedFeature(id, id, constraints, null));
    }

    /** Each tool's id with its sorted context keys and, for registered tools, a "-" when disabled. */
    private static Map<String, String> contexts(List<SandboxedFeatureInfo> tools) {
        Map<String, String> contexts = new HashMap<String, String>();
        for (SandboxedFeatureInfo tool : tools) {
            // The TreeSet sorts the context keys, so "[P, S]" compares the same whatever order the
            // tool's map uses.
            contexts.put(tool.getId(), new TreeSet<String>(tool.getContext().keySet()) + (tool.isDisabled() ? "-" : ""));
        }
        return contexts;
    }

    @Test
    public void toolsCarryTheirContextsInBothDevelopmentModes() throws Exception {
        register(SITE_ONLY, ContentLevelType.SITE);
        register(VERTICAL, ContentLevelType.VERTICAL);
        register(PROGRAM, ContentLevelType.PROGRAMMATIC);
        // The cast makes the lone null one element rather than a null varargs array, so ANY gets a
        // single constraint with a null type.
        register(ANY, (ContentLevelType)null);
        register(SITE_OR_PROGRAM, ContentLevelType.SITE, ContentLevelType.PROGRAMMATIC);
        register(ANY_OR_PROGRAM, null, ContentLevelType.PROGRAMMATIC);
        // Hidden and not-permitted tools are absent from every expected map below, while the
        // visual builder appears disabled as "[]-".
        SandboxedFeatures.register(new SandboxedFeature("ru.Hidden", "Hidden", null, null).setHidden(true));
        SandboxedFeatures.register(new SandboxedFeature("ru.Denied", "Denied", null, null).setPermitted(false));
        SandboxedFeatures.register(new SandboxedFeature("ru.Builder", "Builder", null, null).setVisualBuilder(true));
        Sandbox sandbox = host.createSandbox("RuTools");

        SandboxConstraints vertical = pinned(ContentLevelType.VERTICAL);
        // With the mode unset and a VERTICAL context, tools whose constraints include a VERTICAL
        // or null-typed level are enabled. Tools that have only SITE or PROGRAMMATIC levels are
        // marked "-".
        assertEquals(map(TestHost.COMPOSER, "[]", TestHost.STRUCTURE, "[]", SITE_ONLY, "[S]-", VERTICAL, "[V]",
                         PROGRAM, "[P]-", ANY, "[A]", SITE_OR_PROGRAM, "[P, S]-", ANY_OR_PROGRAM, "[A, P]",
                         "ru.Builder", "[]-"),
                     contexts(SandboxUIUtil.getRegisteredTools(false, false, vertical)));
        // Both flags true bring in the hidden and the not-permitted tools: the 9 listed above plus
        // those 2 make 11.
        assertEquals(11, SandboxUIUtil.getRegisteredTools(true, true, null).size());
        // the create page left out the tools its site context does not support
        List<SandboxedFeatureInfo> active = SandboxUIUtil.getActiveTools(sandbox, SandboxedFeatures.getInstance(getClass()));
        assertEquals(map(TestHost.COMPOSER, "[]", TestHost.STRUCTURE, "[]", SITE_ONLY, "[S]", ANY, "[A]",
                         SITE_OR_PROGRAM, "[P, S]", ANY_OR_PROGRAM, "[A, P]"),
                     contexts(active));
        // The active entries carry the sandbox's id, as checked here on the first entry.
        assertEquals(sandbox.getId(), active.get(0).getSandboxId());

        // In VERTICAL mode, tools with only SITE or PROGRAMMATIC levels drop out entirely instead
        // of being shown disabled. ANY and ANY_OR_PROGRAM take the same context key as VERTICAL.
        SandboxUIUtil.developmentMode = "VERTICAL";
        assertEquals(map(TestHost.COMPOSER, "[]", TestHost.STRUCTURE, "[]", VERTICAL, "[V]", ANY, "[V]",
                         ANY_OR_PROGRAM, "[V]", "ru.Builder", "[]-"),
                     contexts(SandboxUIUtil.getRegisteredTools(false, false, null)));
        // Active tools in this mode are the two host tools plus the two whose constraints allow a
        // null-typed level.
        assertEquals(map(TestHost.COMPOSER, "[]", TestHost.STRUCTURE, "[]", ANY, "[V]", ANY_OR_PROGRAM, "[V]"),
                     contexts(SandboxUIUtil.getActiveTools(sandbox, SandboxedFeatures.getInstance(getClass()))));
    }

    /**
     * Arguments are read two at a time, so an odd-length array throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void sandboxesLeftAreCountedOncePerSessionAndStopCreation() throws Exception {
        // With the property unset, the count is 100.
        assertEquals(100, SandboxUIUtil.getSandboxLeftCount());
        // A new host starts a new session before each property change, so the next count is
        // computed afresh rather than reused.
        host = TestHost.start("alice");
        System.setProperty(MAXIMUM, "many");
        // A non-numeric limit also gives 100.
        assertEquals(100, SandboxUIUtil.getSandboxLeftCount());

        host = TestHost.start("alice");
        int open = SandboxUtil.listUnifiedSandboxIds().size();
        System.setProperty(MAXIMUM, String.valueOf(open + 1));
        // A limit of open + 1 leaves exactly one. Raising it to open + 5 in the same session still
        // reports 1, because the count is not recomputed.
        assertEquals(1, SandboxUIUtil.getSandboxLeftCount());
        System.setProperty(MAXIMUM, String.valueOf(open + 5));
        assertEquals(1, SandboxUIUtil.getSandboxLeftCount());
        System.setProperty(MAXIMUM, String.valueOf(open + 1));
        // After one more sandbox, with the limit back at open + 1, the count reaches 0.
        host.createSandbox("RuLast");
        assertEquals(0, SandboxUIUtil.getSandboxLeftCount());

        CreateSandboxBean create = new CreateSandboxBean();
        create.setSandboxName("RuOneTooMany");
        // At zero, createSandboxAction returns null, posts the error message and creates no
        // sandbox.
        assertNull(create.createSandboxAction());
        assertEquals(Collections.singletonList("Error | " + SandboxUIUtil.getMLSString("unifiedsandbox.generic.nomoresberr")),
                     host.messages());
        assertTrue(support.listSandboxes("RuOneTooMany", false).isEmpty());
    }
}
