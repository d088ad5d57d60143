/*
 * Follows a sandbox through the pages: creating it with its input and tools, name validation,
 * creating and entering it, the details page, deleting it, entering and exiting from the overview
 * and the details page, adding tools, editing basic information, and the banner. Each test gets a
 * fresh host signed in by @Before. nextRequest starts another host but keeps the session scope, as
 * the user's next request would. The Held proxy runs only the first part of a feature operation,
 * so the banner can be seen while branching is still under way.
 */
package oracle.adfinternal.unifiedsandbox.ui.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.component.UICommand;
import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.validator.ValidatorException;

import oracle.adf.share.ADFContext;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxConstraints;
import oracle.adf.share.sandbox.SandboxRuntimeSupport;
import oracle.adf.share.sandbox.SandboxState;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.share.sandbox.SandboxedFeature;
import oracle.adf.share.sandbox.SandboxedFeatures;
import oracle.adf.share.sandbox.SandboxedRepository;
import oracle.adf.share.sandbox.session.SandboxSessionSupport;
import oracle.adf.share.sandbox.util.SandboxBackgroundTask;
import oracle.adf.view.rich.component.rich.nav.RichCommandButton;
import oracle.adf.view.rich.event.DialogEvent;
import oracle.adf.view.rich.event.PopupFetchEvent;
import oracle.adfinternal.unifiedsandbox.TestHost;
import oracle.adfinternal.unifiedsandbox.example.SandboxExample;
import oracle.adfinternal.unifiedsandbox.ui.model.SandboxInfo;
import oracle.adfinternal.unifiedsandbox.ui.model.UnifiedSandboxUIController;
import oracle.adfinternal.unifiedsandbox.ui.model.UserInfo;
import oracle.adfinternal.unifiedsandbox.ui.util.SandboxUIUtil;
import oracle.adf.model.bean.DCDataRow;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;

import org.junit.Before;
import org.junit.Test;

/**
 * A sandbox's life through the pages: create (J9), create and enter (J10), details (J13), delete
 * (J14), enter and exit (J17), add tools (J18), edit basic information (J19), banner (J25) and
 * exit from the banner (J27).
 */
public class SandboxLifecycleTest {
    private static final String OVERVIEW = "/sandbox/faces/overview";

    private TestHost host;
    /**
     * The shared support instance is used to look up sandboxes, administrators and enabled
     * features.
     */
    private final SandboxSupport support = SandboxSupport.getInstance();

    @Before
    public void start() {
        host = TestHost.start("alice");
    }

    /** The user's next request, in the same session. */
    private void nextRequest() {
        // The session map is carried over the restart, so state held in the session, such as the
        // entered sandbox, is still there in the next request.
        Map<String, Object> session = ADFContext.getCurrent().getSessionScope();
        host = TestHost.start("alice");
        ADFContext.getCurrent().setSessionScope(session);
    }

    private Sandbox named(String name) {
        List<String> ids = support.listSandboxes(name, false);
        // Returns the first sandbox listed for the name, or null when none is listed.
        return ids.isEmpty() ? null : support.getSandbox(ids.get(0));
    }

    private static ActionEvent action(String attribute, Object value) {
        UICommand button = new UICommand();
        // The attribute stands in for the value the page puts on its button, such as "sandboxId".
        button.getAttributes().put(attribute, value);
        return new ActionEvent(button);
    }

    private static DialogEvent dialog(DialogEvent.Outcome outcome) {
        return new DialogEvent(new UICommand(), outcome);
    }

    private SandboxDetailsBean details(Sandbox sandbox) {
        ADFContext.getCurrent().getPageFlowScope().put("sandboxId", sandbox.getId());
        return new SandboxDetailsBean();
    }

    private List<String> names(List<SandboxInfo> sandboxes) {
        List<String> names = new ArrayList<String>();
        for (SandboxInfo info : sandboxes) {
            names.add(info.getName());
        }
        return names;
    }

    private static List<String> toolIds(List<SandboxedFeatureInfo> tools) {
        List<String> ids = new ArrayList<String>();
        for (SandboxedFeatureInfo tool : tools) {
            ids.add(tool.getId());
        }
        return ids;
    }

    @Test
    public void createStoresThePageInputAndActivatesTheChosenTools() throws Exception {
        // The default context class in page-flow scope decides the workspace level checked below:
        // its class name, with the value SITE.
        ADFContext.getCurrent().getPageFlowScope().put("defaultContext", SandboxExample.SiteLayer.class.getName());
        CreateSandboxBean create = new CreateSandboxBean();
        create.setSandboxName("LcCreated");
        create.setSandboxDescription("Spring pages");
        create.setSandboxType("2");
        // The access change and the user-search popup fetch are called with null events, before a
        // user is picked.
        create.changeAccessActionListener(null);
        create.userSearchPopupFetchListener(null);
        UIComponent checkbox = new UICommand();
        UserInfo bob = new UnifiedSandboxUIController().searchUsers(null, null, "bob", null, true).get(0);
        checkbox.getAttributes().put("row", new JUCtrlHierNodeBinding(new DCDataRow(bob)));
        // Checking a user's row goes from false to true, and the OK outcome of the search dialog
        // adds that user as an administrator.
        create.selectUserChangeListener(new ValueChangeEvent(checkbox, Boolean.FALSE, Boolean.TRUE));
        create.searchDialogListener(dialog(DialogEvent.Outcome.ok));
        for (SandboxedFeatureInfo tool : create.getAvailableTools()) {
            tool.setSelected(TestHost.STRUCTURE.equals(tool.getId()));
        }

        // Creation returns "cancel", which leaves the page, and then runs in the background until
        // idle.
        assertEquals("cancel", create.createSandboxAction());
        Sandbox sandbox = named("LcCreated");
        TestHost.awaitIdle(sandbox);
        assertEquals(SandboxState.ACTIVE, sandbox.getState());
        assertEquals("Spring pages", sandbox.getDescription());
        assertFalse(sandbox.isPublishable());
        assertTrue(sandbox.isPrivate());
        // The creator and the user picked in the search are both administrators, in that order.
        assertEquals(Arrays.asList("alice", "bob"), support.listAdministrators(sandbox));
        SandboxConstraints.ContentLevel tip = sandbox.getConstraints().getWorkspaceLevel();
        assertEquals(SandboxExample.SiteLayer.class.getName(), tip.getAttribute("oracle.mds.cust.CustomizationClass#Name"));
        assertEquals("SITE", tip.getValue());
        assertEquals("Site", sandbox.getConstraintsSummary());
        // Only the selected structure tool is enabled, and the MDS repository it uses is branched.
        assertEquals(Arrays.asList(TestHost.STRUCTURE), support.getEnabledFeatureIdList(sandbox));
        assertTrue(sandbox.isRepositoryBranched(TestHost.MDS));
    }

    @Test
    public void eachBadNameGivesItsMessageAndCreatesNothing() throws Exception {
        host.createSandbox("LcTaken");
        String[][] cases = {
            { "", "Name required | Enter a name for the sandbox." },
            { "LcTaken", "Duplicate sandbox name | A sandbox with this name already exists. Enter another name." },
            { new String(new char[65]).replace('\0', 'x'),
              "Invalid sandbox name | The sandbox name is too long. It can have at most 64 bytes." },
            { "Lc/Bad:Name", "Invalid sandbox name | The sandbox name must not contain these characters: [/, :]" }
        };
        int before = support.allSandboxes().size();
        for (String[] c : cases) {
            // A fresh host for each case means messages() holds only that case's message, and null
            // as the outcome keeps the user on the page.
            host = TestHost.start("alice");
            CreateSandboxBean create = new CreateSandboxBean();
            create.setSandboxName(c[0]);
            assertNull(c[0], create.createSandboxAction());
            assertEquals(Arrays.asList(c[1]), host.messages());
        }
        // No refused name created a sandbox.
        assertEquals(before, support.allSandboxes().size());

        try {
            // The validator also refuses "lctaken", so the duplicate check ignores case.
            new CreateSandboxBean().validateSandboxName(host.faces, null, "lctaken");
            fail("a taken name must be refused");
        } catch (ValidatorException e) {
            assertEquals("Duplicate sandbox name", e.getFacesMessage().getSummary());
        }
        // A free name passes, and no exception is thrown.
        new CreateSandboxBean().validateSandboxName(host.faces, null, "LcFree");
    }

    @Test
    public void createAndEnterPutsTheUserInTheNewSandboxInEditMode() throws Exception {
        CreateSandboxBean create = new CreateSandboxBean();
        create.setSandboxName("LcEntered");
        // Selecting all tools branches every registered tool's repository at creation.
        create.setSelectedAllTools(true);

        assertEquals("cancel", create.createAndEnterSandboxAction());
        Sandbox sandbox = named("LcEntered");
        assertEquals(sandbox, SandboxRuntimeSupport.getInstance().getUserSandbox());
        assertEquals("edit", SandboxSessionSupport.getInstance().getMode());
        assertEquals(OVERVIEW, host.redirectedTo());
        // Waiting for idle lets the background creation finish before the next test.
        TestHost.awaitIdle(sandbox);
    }

    @Test
    public void detailsPageShowsTheSandboxState() throws Exception {
        Sandbox sandbox = host.createSandbox("LcDetails");
        // The access list shows only the added administrator, not the creator, so it has one
        // entry.
        support.addAdministrator(sandbox, "carol");

        SandboxDetailsBean details = details(sandbox);
        assertEquals("LcDetails", details.getName());
        assertEquals("About LcDetails", details.getDescription());
        assertEquals("alice", details.getCreatedBy());
        assertEquals(sandbox.getCreationDate(), details.getCreatedOn());
        assertEquals(sandbox.getUpdateDate(), details.getLastUpdatedOn());
        assertNull(details.getLastRefreshedOn());
        assertEquals("Site", details.getContext());
        assertEquals("Global", details.getContextCategory());
        assertEquals("All sites", details.getContextList().get(0).get("dynamicLayerValueLabel"));
        assertEquals("/resources/images/checkmark.png", details.getSandboxStatus());
        assertEquals(SandboxUIUtil.getMLSString("unifiedsandbox.generic.uptodate"), details.getSandboxStatusMessage());
        assertTrue(toolIds(details.getActiveTools()).containsAll(Arrays.asList(TestHost.COMPOSER, TestHost.STRUCTURE)));
        assertEquals(1, details.getAccessListCount());
        assertEquals("carol", details.getAccessList().get(0).getUserName());
        assertTrue(details.isPublishable());
        assertTrue(details.isRefreshable());
        assertTrue(details.isDeletable());
        assertTrue(details.isJoinAllowed());
        assertFalse(details.isRefreshRequired());

        // A mainline write marks the sandbox as patched. A new bean then shows the warning icon
        // and refuses publishing and joining until a refresh.
        SandboxedRepository.get(TestHost.MDS).writeMainline("/pages/lc-details.xml", "page", "<patched/>", "carol");
        details = details(sandbox);
        assertEquals("/resources/images/status_warn.png", details.getSandboxStatus());
        assertTrue(details.isSandboxPatched());
        assertFalse(details.isPublishable());
        assertFalse(details.isJoinAllowed());
    }

    @Test
    public void deleteRemovesTheSandboxFromTheLists() throws Exception {
        Sandbox sandbox = host.createSandbox("LcDeleted");
        UnifiedSandboxUIController controller = new UnifiedSandboxUIController();
        assertEquals(Arrays.asList("LcDeleted"), names(controller.listEditableSandboxes("N", "LcDeleted", null)));

        // A "no" outcome leaves the sandbox in place.
        details(sandbox).deleteSandboxDialogListener(dialog(DialogEvent.Outcome.no));
        assertEquals(sandbox, support.getSandbox(sandbox.getId()));

        details(sandbox).deleteSandboxDialogListener(dialog(DialogEvent.Outcome.yes));
        TestHost.awaitIdle(sandbox);
        assertNull(support.getSandbox(sandbox.getId()));
        assertFalse(names(controller.listEditableSandboxes("N", "LcDeleted", null)).contains("LcDeleted"));
        assertFalse(names(controller.listPreviewableSandboxes(null, null)).contains("LcDeleted"));
        assertEquals(OVERVIEW, host.redirectedTo());

        // the active sandbox is left first; the page's Done button then goes back to the overview
        Sandbox active = host.createSandbox("LcDeletedActive");
        host = TestHost.start("alice");
        SandboxUIUtil.enterSandbox(active.getId());
        RichCommandButton done = new RichCommandButton();
        done.setId("done");
        host.faces.getViewRoot().getChildren().add(done);
        host.backingBean.setDoneButton(done);
        details(active).deleteSandboxDialogListener(dialog(DialogEvent.Outcome.yes));
        TestHost.awaitIdle(active);
        assertNull(support.getSandbox(active.getId()));
        assertNull(SandboxRuntimeSupport.getInstance().getUserSandbox());
        assertEquals(OVERVIEW, host.redirectedTo());
    }

    @Test
    public void overviewEnterGivesEachResultItsMessage() throws Exception {
        SandboxToolsBean tools = new SandboxToolsBean();
        Sandbox joinable = host.createSandbox("LcJoin");
        // The button's "sandboxId" attribute names the sandbox to enter. On success the user is in
        // edit mode and redirected to the overview, with no message.
        tools.enterSandboxActionListener(action("sandboxId", joinable.getId()));
        assertEquals(joinable, SandboxRuntimeSupport.getInstance().getUserSandbox());
        assertEquals("edit", SandboxSessionSupport.getInstance().getMode());
        assertEquals(OVERVIEW, host.redirectedTo());
        assertTrue(host.messages().isEmpty());
        SandboxUIUtil.exitSandbox();

        // 1: mainline was patched, so the sandbox must be refreshed before anyone joins it
        Sandbox patched = host.createSandbox("LcPatched");
        // The sandbox is patched before the user tries to enter, so joining is refused with the
        // refresh-resumable message.
        SandboxedRepository.get(TestHost.MDS).writeMainline("/pages/lc-join.xml", "page", "<p/>", "carol");
        host = TestHost.start("alice");
        tools.enterSandboxActionListener(action("sandboxId", patched.getId()));
        assertNull(SandboxRuntimeSupport.getInstance().getUserSandbox());
        assertEquals(1, host.messages().size());
        assertTrue(host.messages().get(0).startsWith(
            SandboxUIUtil.getMLSString("usb.entersandbox.disallowed.join.refreshresumable.condition")));

        // 2: a refresh stopped on conflicts must be resumed first
        Sandbox stopped = host.createSandbox("LcStopped");
        Sandbox other = host.createSandbox("LcOther");
        SandboxedRepository mds = SandboxedRepository.get(TestHost.MDS);
        // Both sandboxes write the same path with different content. Running task 3 on the other
        // sandbox and then task 2 on this one leaves this one refreshing.
        mds.write(stopped, "/pages/lc-both.xml", "page", "<mine/>", "alice");
        mds.write(other, "/pages/lc-both.xml", "page", "<theirs/>", "bob");
        runTask(3, other);
        runTask(2, stopped);
        assertTrue(SandboxState.isRefreshing(stopped.getState()));
        host = TestHost.start("alice");
        tools.enterSandboxActionListener(action("sandboxId", stopped.getId()));
        assertNull(SandboxRuntimeSupport.getInstance().getUserSandbox());
        assertEquals(1, host.messages().size());
        assertTrue(host.messages().get(0).startsWith(
            SandboxUIUtil.getMLSString("usb.entersandbox.disallowed.join.refreshresumable.condition")));

        // 3: the sandbox is gone
        host = TestHost.start("alice");
        // An id no sandbox has gives the enter-failed message as both summary and detail.
        tools.enterSandboxActionListener(action("sandboxId", "no-such-sandbox"));
        assertNull(SandboxRuntimeSupport.getInstance().getUserSandbox());
        assertEquals(Arrays.asList(SandboxUIUtil.getMLSString("unifiedsandbox.generic.entersbfailed") + " | " +
                                   SandboxUIUtil.getMLSString("unifiedsandbox.generic.entersbfailed")),
                     host.messages());
    }

    private static void runTask(int type, Sandbox sandbox) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sandboxId", sandbox.getId());
        SandboxTaskBean task = new SandboxTaskBean(type, params);
        task.startTask();
        // Polls every 25 ms until the status reaches 3, for at most 200 tries (about 5 seconds).
        // If time runs out it returns without failing.
        for (int i = 0; i < 200 && task.getTaskStatus() < 3; i++) {
            Thread.sleep(25);
        }
    }

    @Test
    public void detailsPageEntersAndExits() throws Exception {
        Sandbox sandbox = host.createSandbox("LcDetailsEnter");
        SandboxDetailsBean details = details(sandbox);

        details.enterSandboxActionListener(new ActionEvent(new UICommand()));
        assertTrue(details.isActiveSandbox());
        assertEquals("edit", SandboxSessionSupport.getInstance().getMode());
        assertEquals(OVERVIEW, host.redirectedTo());
        // The exit dialog is answered in the user's next request, with the same session.
        nextRequest();
        details.exitSandboxDialogListener(dialog(DialogEvent.Outcome.no));
        assertTrue(details.isActiveSandbox());
        // "yes" leaves the sandbox and clears the session mode; "no" changed nothing.
        details.exitSandboxDialogListener(dialog(DialogEvent.Outcome.yes));
        assertNull(SandboxRuntimeSupport.getInstance().getUserSandbox());
        assertNull(SandboxSessionSupport.getInstance().getMode());

        assertEquals(OVERVIEW, host.redirectedTo());
        assertTrue(SandboxUIUtil.enterSandbox(sandbox.getId()));
        nextRequest();
        details.exitSandboxActionListener(null);
        assertFalse(details.isActiveSandbox());
        assertTrue(host.messages().isEmpty());
        // A second exit while outside any sandbox gives the exit-failed message as both summary
        // and detail.
        details.exitSandboxActionListener(null);
        assertEquals(Arrays.asList(SandboxUIUtil.getMLSString("unifiedsandbox.generic.exitsbfailed") + " | " +
                                   SandboxUIUtil.getMLSString("unifiedsandbox.generic.exitsbfailed")),
                     host.messages());
    }

    @Test
    public void addToolsBranchesTheirRepositoriesAndListsThemActive() throws Exception {
        CreateSandboxBean create = new CreateSandboxBean();
        create.setSandboxName("LcTools");
        for (SandboxedFeatureInfo tool : create.getAvailableTools()) {
            tool.setSelected(TestHost.COMPOSER.equals(tool.getId()));
        }
        create.createSandboxAction();
        Sandbox sandbox = named("LcTools");
        TestHost.awaitIdle(sandbox);
        // The new repository and feature are registered after creation, so the sandbox starts
        // without them and adding tools must branch the new repository.
        SandboxedRepository.register("test.AssetRepository", "Assets");
        SandboxedFeatures.register(new SandboxedFeature("test.AssetEditor", "Assets", null,
                                                        Arrays.asList("test.AssetRepository")));

        SandboxDetailsBean details = details(sandbox);
        details.addToolsPopupFetchListener(new PopupFetchEvent(new UICommand()));
        // Selecting all in the add-tools popup makes the active list match every registered tool.
        details.setSelectAllTools(true);
        details.addToolsDialogListener(dialog(DialogEvent.Outcome.ok));
        TestHost.awaitIdle(sandbox);

        assertTrue(sandbox.isRepositoryBranched("test.AssetRepository"));
        assertNotNull(sandbox.getRepositoryBranchId("test.AssetRepository"));
        List<String> active = toolIds(details(sandbox).getActiveTools());
        assertTrue(active.contains("test.AssetEditor"));
        assertEquals(toolIds(SandboxUIUtil.getRegisteredTools(false, false, null)), active);
        assertTrue(host.messages().isEmpty());
    }

    /** A worker that has run an operation's first part and holds back the background part. */
    private static class Held<T> extends SandboxBackgroundTask.Proxy<T> {
        /**
         * The background part is kept here so the test can run it later.
         */
        SandboxBackgroundTask.Job<T> rest;

        protected SandboxBackgroundTask<T> newTask(final SandboxBackgroundTask.Job<Object> first,
                                                   SandboxBackgroundTask.Job<T> rest) {
            this.rest = rest;
            return new SandboxBackgroundTask<T>(first, rest) {
                // start runs only the first part, on the calling thread, and turns a checked
                // failure into an IllegalStateException; the rest waits for the test.
                public void start() {
                    try {
                        first.run();
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            };
        }
    }

    @Test
    public void editBasicInfoChangesDescriptionAndAccess() throws Exception {
        Sandbox sandbox = host.createSandbox("LcEdit");
        SandboxDetailsBean details = details(sandbox);

        // The popup fetch copies the current description into the edit field.
        details.editBasicInfoPopupFetchListener(null);
        assertEquals("About LcEdit", details.getNewDescription());
        details.setNewDescription("Autumn pages");
        // Setting the new access to true makes the sandbox private.
        details.setNewAccess(true);
        details.editBasicInfoDialogListener(dialog(DialogEvent.Outcome.ok));

        assertEquals("Autumn pages", sandbox.getDescription());
        assertTrue(sandbox.isPrivate());
        assertTrue(details(sandbox).isPrivate());
    }

    @Test
    public void bannerShowsTheActiveSandbox() throws Exception {
        SandboxBannerBean banner = new SandboxBannerBean();
        // With no sandbox entered, the banner shows nothing: no sandbox, no tools, and neither
        // branching nor writable.
        assertNull(banner.getActiveSandbox());
        assertFalse(banner.isBranching());
        assertFalse(banner.isWritable());
        assertEquals(0, banner.getSandboxToolsCount());

        Sandbox sandbox = host.createSandbox("LcBanner");
        support.setPrivate(sandbox, true);
        SandboxUIUtil.enterSandbox(sandbox.getId());
        assertEquals(sandbox, banner.getActiveSandbox());
        assertEquals(sandbox.getId(), banner.getActiveSandboxId());
        assertEquals("LcBanner", banner.getActiveSandboxName());
        assertEquals("Site", banner.getActiveSandboxContext());
        assertEquals("edit", banner.getActiveSandboxMode());
        assertTrue(toolIds(banner.getSandboxTools()).containsAll(Arrays.asList(TestHost.COMPOSER, TestHost.STRUCTURE)));
        assertTrue(banner.isWritable());
        assertTrue(banner.isPublishable());
        assertFalse(banner.isRefreshNeeded());
        assertFalse(banner.isBranching());
        SandboxedRepository.register("test.LayoutRepository", "Layouts");
        SandboxedFeatures.register(new SandboxedFeature("test.Layouts", "Layouts", null,
                                                        Arrays.asList("test.LayoutRepository")));
        Held<Map<String, Throwable>> held = new Held<Map<String, Throwable>>();
        // Enabling the new tool through Held leaves its branching unfinished, so the banner
        // reports branching.
        support.enableFeatures(sandbox.getId(), Arrays.asList("test.Layouts"), held);
        SandboxedFeatureInfo layouts = new SandboxedFeatureInfo();
        layouts.setId("test.Layouts");
        // The "item" in the request map is the tool the banner is drawing. Only the tool being
        // enabled counts as branching; an existing tool does not.
        host.faces.getExternalContext().getRequestMap().put("item", layouts);
        assertTrue(banner.isBranching());
        assertTrue(banner.isBranchingTool());
        host.faces.getExternalContext().getRequestMap().put("item", banner.getSandboxTools().get(0));
        assertFalse(banner.isBranchingTool());
        // Running the held background part finishes the branching, and the new tool then appears
        // among the banner's tools.
        held.rest.run();
        assertFalse(banner.isBranching());
        assertTrue(toolIds(banner.getSandboxTools()).contains("test.Layouts"));

        // The sandbox was made private, and the second user is not one of its administrators, so
        // after entering it that user cannot write.
        host.signIn("bob");
        SandboxUIUtil.enterSandbox(sandbox.getId());
        assertEquals(sandbox, banner.getActiveSandbox());
        assertFalse(banner.isWritable());

        SandboxedRepository.get(TestHost.MDS).writeMainline("/pages/lc-banner.xml", "page", "<p/>", "carol");
        // A mainline write makes the banner report that a refresh is needed.
        assertTrue(banner.isRefreshNeeded());
    }

    @Test
    public void bannerExitLeavesTheSandboxAndReloads() throws Exception {
        Sandbox sandbox = host.createSandbox("LcBannerExit");
        SandboxBannerBean banner = new SandboxBannerBean();
        SandboxUIUtil.enterSandbox(sandbox.getId());

        // Cancel keeps the user in the sandbox. OK leaves it, records "EXIT" under the session's
        // banner action and redirects to the overview.
        banner.exitSandboxDialogListener(dialog(DialogEvent.Outcome.cancel));
        assertEquals(sandbox, banner.getActiveSandbox());
        banner.exitSandboxDialogListener(dialog(DialogEvent.Outcome.ok));
        assertNull(banner.getActiveSandbox());
        assertEquals("EXIT", ADFContext.getCurrent().getSessionScope().get("SANDBOX_BANNER_ACTION"));
        assertEquals(OVERVIEW, host.redirectedTo());

        host = TestHost.start("alice");
        SandboxSessionSupport.getInstance().setHomePageURL("http://localhost:7101/sandbox/faces/home");
        SandboxUIUtil.enterSandbox(sandbox.getId());
        // While still inside the sandbox, exitSandbox returns an empty string and does not
        // redirect.
        assertEquals("", banner.exitSandbox());
        assertNull(host.redirectedTo());
        SandboxUIUtil.exitSandbox();
        // Once the user is out of the sandbox, exitSandbox redirects to the home page URL set in
        // the session support.
        banner.exitSandbox();
        assertEquals("http://localhost:7101/sandbox/faces/home", host.redirectedTo());
    }
}
