/*
 * Drives the create page's and the details page's write-access flows through their bean listeners,
 * using hand-built faces events. It then checks the sandbox's privacy and administrator list
 * through SandboxSupport. Each test instance gets a fresh TestHost signed in as alice. showResults
 * plays the user search popup's results table: it binds one node per user found and attaches the
 * table to the view and the backing bean the first time. The calls follow the page's order: open
 * the popup, fetch, show results, tick, OK, remove, then create or save.
 */
package oracle.adfinternal.unifiedsandbox.ui.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;

import oracle.adf.model.bean.DCDataRow;
import oracle.adf.share.ADFContext;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.component.rich.data.RichTable;
import oracle.adf.view.rich.event.DialogEvent;
import oracle.adf.view.rich.event.PopupFetchEvent;
import oracle.adfinternal.unifiedsandbox.TestHost;
import oracle.adfinternal.unifiedsandbox.ui.model.UnifiedSandboxUIController;
import oracle.adfinternal.unifiedsandbox.ui.model.UserInfo;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;
import oracle.security.idm.IdentityStore;

import org.junit.Test;

/** J12: write access chosen on the create page and edited on the details page. */
public class AccessTest {
    /**
     * Field initializers run for each test instance, so the request and alice's sign-in exist
     * before any bean is made.
     */
    private final TestHost host = TestHost.start("alice");
    private final RichPopup popup = new RichPopup();
    private final RichTable results = new RichTable();

    /** The user search popup's results table, as the page binds it: one node binding per user found. */
    private List<JUCtrlHierNodeBinding> showResults(String lastName) {
        List<JUCtrlHierNodeBinding> rows = new ArrayList<JUCtrlHierNodeBinding>();
        // The pattern is passed as given; the asserts below show that B% finds bob first and that
        // Cooper finds carol.
        for (UserInfo user : new UnifiedSandboxUIController().listUsers(null, lastName, null, null)) {
            // Each user is wrapped in a DCDataRow inside a node binding, the row form the
            // listeners read from the component's row attribute.
            rows.add(new JUCtrlHierNodeBinding(new DCDataRow(user)));
        }
        results.setValue(rows);
        // The table is attached to the view and handed to the backing bean only once. Later calls
        // only replace its rows, so the bean always sees the latest search.
        if (results.getParent() == null) {
            results.setId("userResults");
            host.faces.getViewRoot().getChildren().add(results);
            host.backingBean.setUserResultsTable(results);
        }
        return rows;
    }

    /**
     * The listeners take the acted-on row from the event component's row attribute, so a bare
     * UIInput carrying it is enough to fire them.
     */
    private static UIComponent withRow(Object row) {
        UIComponent component = new UIInput();
        component.getAttributes().put("row", row);
        return component;
    }

    /**
     * Only the user name is set, which is all UserInfo.equals compares, so these objects match
     * full records in asserts and removals.
     */
    private static UserInfo user(String userName) {
        UserInfo user = new UserInfo();
        user.setUserName(userName);
        return user;
    }

    @Test
    public void createPageAndDetailsPageGrantAndRevokeWriteAccess() throws Exception {
        CreateSandboxBean create = new CreateSandboxBean();
        create.setSandboxName("Shared");
        // Switching to specific users is checked through isSpecific before the search popup opens.
        create.changeAccessActionListener(new ActionEvent(popup));
        assertTrue(create.isSpecific());
        create.userSearchPopupFetchListener(new PopupFetchEvent(popup));
        List<JUCtrlHierNodeBinding> rows = showResults("B%");
        // Ticks the first B% result, which the later checks show to be bob.
        create.selectUserChangeListener(new ValueChangeEvent(withRow(rows.get(0)), Boolean.FALSE, Boolean.TRUE));
        rows = showResults("er%");
        // Select-all on the second search's rows is taken up by OK, giving three users in the
        // write access list before carol is removed.
        create.setSelectedAllUsers(true);
        assertTrue(create.isSelectedAllUsers());
        create.searchDialogListener(new DialogEvent(popup, DialogEvent.Outcome.ok));
        assertEquals(3, create.getWriteAccessList().size());
        create.removeUserActionListener(new ActionEvent(withRow(user("carol"))));
        // The action's outcome here is cancel. The sandbox is then found by name, and its
        // background work is awaited before anything is checked.
        assertEquals("cancel", create.createSandboxAction());

        Sandbox sandbox = SandboxSupport.getInstance().getSandbox(
            SandboxSupport.getInstance().listSandboxes("Shared", false).get(0));
        TestHost.awaitIdle(sandbox);
        assertTrue(sandbox.isPrivate());
        // The creator is an administrator anyway and is not added; carol was removed.
        assertEquals(Arrays.asList("alice", "bob"), SandboxSupport.getInstance().listAdministrators(sandbox));
        assertFalse(sandbox.isAdministrator("carol"));

        // SandboxDetailsBean finds its sandbox through the pageFlowScope entry sandboxId, so that
        // entry is set before the bean is made.
        ADFContext.getCurrent().getPageFlowScope().put("sandboxId", sandbox.getId());
        SandboxDetailsBean details = new SandboxDetailsBean();
        // alice, the creator, is an administrator but does not appear in the details page's access
        // list.
        assertEquals(Arrays.asList(user("bob")), details.getAccessList());
        details.editBasicInfoPopupFetchListener(new PopupFetchEvent(popup));
        rows = showResults("Cooper");
        details.selectUserChangeListener(new ValueChangeEvent(withRow(rows.get(0)), Boolean.FALSE, Boolean.TRUE));
        details.searchUserDialogListener(new DialogEvent(popup, DialogEvent.Outcome.ok));
        details.removeUserActionListener(new ActionEvent(withRow(user("bob"))));
        // Nothing is applied until the edit dialog's OK: bob's revocation and carol's grant are
        // saved together here.
        details.editBasicInfoDialogListener(new DialogEvent(popup, DialogEvent.Outcome.ok));

        assertEquals(Arrays.asList("alice", "carol"), SandboxSupport.getInstance().listAdministrators(sandbox));
        assertEquals(Arrays.asList(user("carol")), details.getAccessList());
        assertEquals("Carol", details.getAccessList().get(0).getFirstName());

        // Each search popup starts with no one ticked, and JSF's checkbox setter before OK keeps
        // the removals: bob, added and removed, and carol, removed, stay out.
        IdentityStore.addUser("dave", "Dave", "Dunn", "dave@example.com", "555-0104", "Writer", "carol");
        details.editBasicInfoPopupFetchListener(new PopupFetchEvent(popup));
        details.userSearchPopupFetchListener(new PopupFetchEvent(popup));
        rows = showResults("B%");
        details.selectUserChangeListener(new ValueChangeEvent(withRow(rows.get(0)), Boolean.FALSE, Boolean.TRUE));
        details.searchUserDialogListener(new DialogEvent(popup, DialogEvent.Outcome.ok));
        // bob is added and then removed before the save, so the save must not grant him access
        // again.
        details.removeUserActionListener(new ActionEvent(withRow(user("bob"))));
        details.userSearchPopupFetchListener(new PopupFetchEvent(popup));
        rows = showResults("Dunn");
        details.selectUserChangeListener(new ValueChangeEvent(withRow(rows.get(0)), Boolean.FALSE, Boolean.TRUE));
        details.searchUserDialogListener(new DialogEvent(popup, DialogEvent.Outcome.ok));
        details.removeUserActionListener(new ActionEvent(withRow(user("carol"))));
        // With the access checkbox cleared before OK, the save makes the sandbox public while
        // still keeping the administrator list.
        details.setNewAccess(false);
        details.editBasicInfoDialogListener(new DialogEvent(popup, DialogEvent.Outcome.ok));

        // alice stays as creator and dave is added; bob and carol, both removed in this edit
        // session, are gone.
        assertEquals(Arrays.asList("alice", "dave"), SandboxSupport.getInstance().listAdministrators(sandbox));
        assertFalse(sandbox.isPrivate());
    }
}
