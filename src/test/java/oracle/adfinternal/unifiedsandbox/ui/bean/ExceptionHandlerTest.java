/*
 * Checks the ExceptionHandler registered through ServiceLoader. After the banner's exit, a
 * flow-not-found error on the next request of the session redirects to the welcome page and
 * completes the response, but only once. After a mode switch, an unrelated error is thrown back
 * unchanged. Each test acts on one request and raises the error on a later one built by
 * BannerModeTest.nextRequest.
 */
package oracle.adfinternal.unifiedsandbox.ui.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;
import java.util.ServiceLoader;

import javax.faces.event.PhaseId;

import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.context.ExceptionHandler;
import oracle.adf.view.rich.event.DialogEvent;
import oracle.adfinternal.unifiedsandbox.TestHost;
import oracle.adfinternal.unifiedsandbox.ui.util.SandboxUIUtil;

import org.junit.Test;

/** J29: the exception handler the host loads, after the banner's exit or mode switch. */
public class ExceptionHandlerTest {
    /**
     * One shared instance, so assertSame can prove that the handler rethrows this exact exception.
     */
    private static final Exception FLOW_GONE =
        new IllegalStateException("ADFC-10001: cannot find the task flow sandboxbannerflow1");

    /** The handlers the host finds registered. */
    private static ExceptionHandler loadHandler() {
        // Takes the first registered handler and requires it to be an
        // ApplcoreCustomExceptionHandler; if none is registered, next() throws
        // NoSuchElementException.
        Iterator<ExceptionHandler> handlers = ServiceLoader.load(ExceptionHandler.class).iterator();
        ExceptionHandler handler = handlers.next();
        assertTrue(handler instanceof ApplcoreCustomExceptionHandler);
        return handler;
    }

    /**
     * Returns what the handler throws, or null when it handles the error, so the tests can compare
     * identity with assertSame.
     */
    private static Throwable rethrown(ExceptionHandler handler, TestHost host, Exception error) {
        try {
            handler.handleException(host.faces, error, PhaseId.RENDER_RESPONSE);
        } catch (Throwable t) {
            return t;
        }
        return null;
    }

    @Test
    public void bannerFlowErrorAfterExitGoesToTheWelcomePage() throws Throwable {
        TestHost host = TestHost.start("alice");
        Sandbox sandbox = host.createSandbox("Leaving");
        assertTrue(SandboxUIUtil.enterSandbox(sandbox.getId()));
        // The exit is confirmed with OK on a bare popup, and the flow error is raised on the
        // following request.
        new SandboxBannerBean().exitSandboxDialogListener(new DialogEvent(new RichPopup(), DialogEvent.Outcome.ok));

        host = BannerModeTest.nextRequest();
        ExceptionHandler handler = loadHandler();
        handler.handleException(host.faces, FLOW_GONE, PhaseId.RENDER_RESPONSE);
        // The redirect is an absolute URL, and the response is marked complete, so JSF skips the
        // rest of the lifecycle.
        assertEquals("http://localhost:7101/sandbox/faces/FuseWelcome", host.redirectedTo());
        assertTrue(host.faces.getResponseComplete());
        // The banner action is used up: the same error again is left to the host.
        assertSame(FLOW_GONE, rethrown(handler, BannerModeTest.nextRequest(), FLOW_GONE));
    }

    @Test
    public void otherErrorsAreRethrown() throws Exception {
        TestHost host = TestHost.start("alice");
        Sandbox sandbox = host.createSandbox("Switching");
        assertTrue(SandboxUIUtil.enterSandbox(sandbox.getId()));
        // The mode switch runs with a null event; the handler later sees an error that is not
        // about the banner flow and rethrows it without a redirect.
        new SandboxBannerBean().switchToPreviewModeDialogListener(null);
        host = BannerModeTest.nextRequest();
        ExceptionHandler handler = loadHandler();
        Exception other = new IllegalStateException("ADFC-00002: another flow failed");
        assertSame(other, rethrown(handler, host, other));
        assertNull(host.redirectedTo());
    }
}
