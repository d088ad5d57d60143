/*
 * Tests the controller's overview lists of editable and previewable sandboxes and mainline
 * activities, as seen by different signed-in users. createSandboxes runs once for the class. Alice
 * makes a public sandbox, then uses CreateSandboxBean as the create page would to make OvHidden,
 * shared with Carol and with the composer as its only tool. Bob then makes a public sandbox. Tests
 * share one static host and switch users with signIn, so each one signs alice back in before it
 * ends.
 */
package oracle.adfinternal.unifiedsandbox.ui.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.faces.component.UICommand;
import javax.faces.event.ValueChangeEvent;

import oracle.adf.model.bean.DCDataRow;
import oracle.adf.share.ADFContext;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adfinternal.unifiedsandbox.TestHost;
import oracle.adfinternal.unifiedsandbox.ui.bean.CreateSandboxBean;
import oracle.adfinternal.unifiedsandbox.ui.bean.MainlineActivitiesBackingBean;
import oracle.adfinternal.unifiedsandbox.ui.bean.SandboxDetailsBean;
import oracle.adfinternal.unifiedsandbox.ui.bean.SandboxedFeatureInfo;
import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.event.DialogEvent;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The overview lists: editable (J2) and previewable (J3) sandboxes, and the mainline activities
 * (J7). Alice has a public sandbox with both tools and a private one, shared with Carol, with the
 * page composer only; Bob has a public one.
 */
public class OverviewListTest {
    /**
     * Shared by every test, so a test that changes the signed-in user must restore alice.
     */
    private static TestHost host;

    @BeforeClass
    public static void createSandboxes() throws Exception {
        host = TestHost.start("alice");
        host.createSandbox("OvGarden");
        // The short sleeps keep creation times apart, so the activity order checked later is
        // stable.
        Thread.sleep(5);
        CreateSandboxBean create = new CreateSandboxBean();
        create.setSandboxName("OvHidden");
        // The access change and the user search popup fetch listeners are called with null events,
        // in the order the page fires them.
        create.changeAccessActionListener(null);
        create.userSearchPopupFetchListener(null);
        UICommand checkbox = new UICommand();
        // Searches users for "carol" and takes the first match as the user to share with.
        UserInfo carol = new UnifiedSandboxUIController().searchUsers(null, null, "carol", null, true).get(0);
        // The checkbox carries carol's row, wrapped as a table node binding, so the change from
        // false to true below selects her.
        checkbox.getAttributes().put("row", new JUCtrlHierNodeBinding(new DCDataRow(carol)));
        create.selectUserChangeListener(new ValueChangeEvent(checkbox, Boolean.FALSE, Boolean.TRUE));
        // Pressing OK on the search dialog confirms the selected user.
        create.searchDialogListener(new DialogEvent(checkbox, DialogEvent.Outcome.ok));
        for (SandboxedFeatureInfo tool : create.getAvailableTools()) {
            // Deselects every tool but the composer, so OvHidden has only that tool.
            tool.setSelected(TestHost.COMPOSER.equals(tool.getId()));
        }
        create.createSandboxAction();
        // Creation finishes in the background; the sandbox is found by name, and the test waits
        // before bob signs in.
        TestHost.awaitIdle(SandboxSupport.getInstance().getSandbox(
            SandboxSupport.getInstance().listSandboxes("OvHidden", false).get(0)));
        Thread.sleep(5);
        host.signIn("bob");
        host.createSandbox("OvOrchard");
        host.signIn("alice");
    }

    private static List<String> names(List<SandboxInfo> sandboxes) {
        List<String> names = new ArrayList<String>();
        for (SandboxInfo info : sandboxes) {
            names.add(info.getName());
        }
        // Sorting makes comparisons independent of the order the controller returns.
        Collections.sort(names);
        return names;
    }

    @Test
    public void editableSandboxesAreFilteredAndPrivateOnesShownToTheirAdministrators() throws Exception {
        UnifiedSandboxUIController controller = new UnifiedSandboxUIController();
        List<SandboxInfo> all = controller.listEditableSandboxes(null, null, null);
        assertEquals(Arrays.asList("OvGarden", "OvHidden", "OvOrchard"), names(all));
        SandboxInfo garden = all.get(names(all).indexOf("OvGarden"));
        assertEquals("alice", garden.getCreatedBy());
        // OvGarden was made with both tools, so its active tool count is 2.
        assertEquals(2, garden.getActiveToolCount());
        assertEquals("/resources/images/checkmark.png", garden.getStatus());

        // Name text "AR" matches OvGarden and OvOrchard but not OvHidden, so the case of the text
        // does not matter.
        assertEquals(Arrays.asList("OvGarden", "OvOrchard"), names(controller.listEditableSandboxes("N", "AR", null)));
        assertEquals(Arrays.asList("OvOrchard"), names(controller.listEditableSandboxes("C", "BOB", null)));
        // "ali%" lists alice's two sandboxes, the public one and the private one.
        assertEquals(Arrays.asList("OvGarden", "OvHidden"), names(controller.listEditableSandboxes("A", "ali%", null)));
        assertEquals(Collections.emptyList(), names(controller.listEditableSandboxes("P", "alice", null)));
        // Passing the structure tool leaves out OvHidden, which has only the composer.
        assertEquals(Arrays.asList("OvGarden", "OvOrchard"),
                     names(controller.listEditableSandboxes("A", null, Arrays.asList(TestHost.STRUCTURE))));

        host.signIn("bob");
        // Bob does not see alice's private sandbox among the editable ones, but carol, who shares
        // it, does.
        assertEquals(Arrays.asList("OvGarden", "OvOrchard"), names(controller.listEditableSandboxes(null, null, null)));
        host.signIn("carol");
        assertEquals(Arrays.asList("OvGarden", "OvHidden", "OvOrchard"),
                     names(controller.listEditableSandboxes(null, null, null)));
        host.signIn("alice");
    }

    @Test
    public void previewableSandboxesIncludeOthersPrivateOnes() {
        host.signIn("bob");
        UnifiedSandboxUIController controller = new UnifiedSandboxUIController();
        // Previewable lists include others' private sandboxes, so bob sees OvHidden here.
        assertEquals(Arrays.asList("OvGarden", "OvHidden", "OvOrchard"),
                     names(controller.listPreviewableSandboxes(null, null)));
        assertEquals(Arrays.asList("OvHidden"), names(controller.listPreviewableSandboxes("N", "hid")));
        assertEquals(Arrays.asList("OvOrchard"), names(controller.listPreviewableSandboxes("C", "bob")));
        host.signIn("alice");
    }

    @Test
    public void activitiesListCreationsAndTheUsersLatestWorkInTheChosenOrder() throws Exception {
        // Alice's latest work is her refresh of Bob's sandbox, though Bob changed it after that.
        Sandbox orchard = SandboxSupport.getInstance().getSandbox(
            SandboxSupport.getInstance().listSandboxes("OvOrchard", false).get(0));
        // The sleep puts alice's refresh after all three creations.
        Thread.sleep(5);
        ADFContext.getCurrent().getPageFlowScope().put("sandboxId", orchard.getId());
        new SandboxDetailsBean().refreshDialogListener(new DialogEvent(new RichPopup(), DialogEvent.Outcome.yes));
        TestHost.awaitIdle(orchard);
        host.mds.write(orchard, "OvOrchard/page", "page", "changed", "bob");
        MainlineActivitiesBackingBean bean = new MainlineActivitiesBackingBean();
        UnifiedSandboxUIController controller = new UnifiedSandboxUIController();
        // The bean's sort order defaults to "DSC" until it is set.
        assertEquals("DSC", bean.getSortOrder());
        List<String> descending = describe(controller.listMainlineActivities(bean.getSortOrder()));

        bean.setSortOrder("ASC");
        assertEquals("ASC", bean.getSortOrder());
        List<String> ascending = describe(controller.listMainlineActivities(bean.getSortOrder()));
        // Ascending gives the three creations in creation order, then alice's work on OvOrchard;
        // descending is exactly the reverse.
        assertEquals(Arrays.asList("CREATE OvGarden alice", "CREATE OvHidden alice", "CREATE OvOrchard bob",
                                   "USER OvOrchard alice"), ascending);
        Collections.reverse(ascending);
        assertEquals(ascending, descending);

        host.signIn("carol");
        // Carol has done no work here, so her list has three entries, one fewer than alice's.
        assertEquals(3, controller.listMainlineActivities("ASC").size());
        host.signIn("alice");
    }

    private static List<String> describe(Iterable<ActivityInfo> activities) {
        List<String> lines = new ArrayList<String>();
        for (ActivityInfo activity : activities) {
            // Gives lines such as "CREATE OvGarden alice": activity type, object name and
            // performer.
            lines.add(activity.getActivityType() + " " + activity.getObjName() + " " + activity.getPerformedBy());
        }
        return lines;
    }
}
