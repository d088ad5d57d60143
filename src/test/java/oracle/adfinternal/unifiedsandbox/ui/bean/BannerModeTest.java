/*
 * Checks that SandboxBannerBean switches the session between edit and preview mode, redirecting to
 * the overview page and moving the selected flag between the two banner menu items. Each switch is
 * made as a dialog listener call followed by a reset call on the same event, and a request for the
 * mode already active gives no redirect. nextRequest begins a following request, so each
 * redirectedTo check reads only what the latest switch did.
 */
package oracle.adfinternal.unifiedsandbox.ui.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import javax.faces.event.ActionEvent;

import oracle.adf.share.ADFContext;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.session.SandboxSessionSupport;
import oracle.adf.view.rich.component.rich.nav.RichCommandMenuItem;
import oracle.adfinternal.unifiedsandbox.TestHost;
import oracle.adfinternal.unifiedsandbox.ui.util.SandboxUIUtil;

import org.junit.Test;

/** J26: switching between edit and preview mode from the banner. */
public class BannerModeTest {

    /** The next request of the same session. */
    static TestHost nextRequest() {
        // The session scope is saved before TestHost.start and put back after it, so the entered
        // sandbox and its mode carry over to the new host under the same user name.
        Map<String, Object> session = ADFContext.getCurrent().getSessionScope();
        TestHost host = TestHost.start(ADFContext.getCurrent().getSecurityContext().getUserName());
        ADFContext.getCurrent().setSessionScope(session);
        return host;
    }

    @Test
    public void bannerSwitchesModeAndReloadsThePage() throws Exception {
        TestHost host = TestHost.start("alice");
        Sandbox sandbox = host.createSandbox("Modes");
        // Entering the sandbox makes edit the active mode, as the next assertion shows.
        assertTrue(SandboxUIUtil.enterSandbox(sandbox.getId()));
        RichCommandMenuItem edit = new RichCommandMenuItem();
        RichCommandMenuItem preview = new RichCommandMenuItem();
        SandboxBannerBean banner = new SandboxBannerBean();
        // The banner gets the two menu items whose selected flags it toggles.
        banner.setEditMode(edit);
        banner.setPreviewMode(preview);
        assertEquals("edit", banner.getActiveSandboxMode());

        // Already in edit mode: nothing happens.
        banner.switchToEditModeDialogListener(new ActionEvent(edit));
        assertNull(host.redirectedTo());
        banner.switchToPreviewModeDialogListener(new ActionEvent(preview));
        // The test makes both the dialog listener call and the reset call before it checks the
        // mode, the redirect and the flags.
        banner.resetToPreviewMode(new ActionEvent(preview));
        assertEquals("preview", SandboxSessionSupport.getInstance().getMode());
        assertEquals("/sandbox/faces/overview", host.redirectedTo());
        assertTrue(preview.isSelected());
        assertFalse(edit.isSelected());

        // A fresh request, so the redirect checked below comes from this switch and not from the
        // earlier one.
        host = nextRequest();
        banner.switchToEditModeDialogListener(new ActionEvent(edit));
        banner.resetToEditMode(new ActionEvent(edit));
        assertEquals("edit", banner.getActiveSandboxMode());
        assertEquals("/sandbox/faces/overview", host.redirectedTo());
        assertTrue(edit.isSelected());
        assertFalse(preview.isSelected());
    }
}
