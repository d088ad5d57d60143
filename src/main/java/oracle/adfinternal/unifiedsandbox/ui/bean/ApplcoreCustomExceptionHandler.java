package oracle.adfinternal.unifiedsandbox.ui.bean;

import java.net.URL;
import java.util.Map;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseId;
import javax.servlet.http.HttpServletRequest;

import oracle.adf.share.ADFContext;
import oracle.adf.share.logging.ADFLogger;
import oracle.adf.view.rich.context.ExceptionHandler;

/**
 * This class handles the Exception that comes up when either Closing the Sandbox or modifying status of the sandbox.
 */

public class ApplcoreCustomExceptionHandler extends ExceptionHandler {

    private static final ADFLogger _logger = ADFLogger.createADFLogger(ApplcoreCustomExceptionHandler.class );

    /**
     * The framework creates this handler through the public no-argument constructor.
     */
    public ApplcoreCustomExceptionHandler() {
        super();
    }

    /**
     * Handles only failures raised while the sandbox banner is running an EXIT or MODESWITCH
     * action, by redirecting to the welcome page. Every other exception is rethrown unchanged so
     * the default ADF handling still runs.
     */
    @Override
    public void handleException(FacesContext context, Throwable t,
                                PhaseId id) throws Throwable {

        boolean exceptionHandled = false;
        String errorMsg = t.getMessage();
        _logger.fine("ApplcoreCustomExceptionHandler Class", "handleException() method", errorMsg);

        Map sessionScope = ADFContext.getCurrent().getSessionScope();
        // Starts as "" so that a missing session scope never matches EXIT or MODESWITCH and the
        // exception is rethrown.
        String currentAction = "";
        if(sessionScope != null) {
            currentAction = (String)sessionScope.get("SANDBOX_BANNER_ACTION");
        }
        if(currentAction != null) {
            _logger.fine("ApplcoreCustomExceptionHandler Class", "handleException() method", "\n\n\n ==========> Current Action is: " + currentAction);
            // Only the sandbox banner's exit and mode switch actions are handled here
            if("EXIT".equals(currentAction) || "MODESWITCH".equals(currentAction)){
                // Cleaning up the current Action
                sessionScope.remove("SANDBOX_BANNER_ACTION");

                // Deciding whether to redirect to FuseWelcome page or Throw the Exception..
                if ((errorMsg != null && errorMsg.indexOf("ADFC") > -1) && // This is the error that we are looking for
                    errorMsg.contains("sandboxbannerflow1")) {
                    // Current Exception comes from the sandbox banner flow
                    ExternalContext ectx = context.getExternalContext();

                    // A redirect needs a servlet request. For any other request type
                    // exceptionHandled stays false and the exception is rethrown.
                    _logger.fine("ApplcoreCustomExceptionHandler Class", "handleException() method", "Redirecting to FuseWelcome Page...\n\n\n");
                    Object reqObject = ectx.getRequest();
                    String redirectUrl = "";
                    if (reqObject instanceof HttpServletRequest) {
                        HttpServletRequest request = (HttpServletRequest)reqObject;
                        redirectUrl = getUrlToRedirect(request);
                        ectx.redirect(redirectUrl);
                        // Marks the response complete so JSF does no further rendering after the
                        // redirect has been sent.
                        context.responseComplete();
                        exceptionHandled = true;
                    }
                }
            }
        }
        if(!exceptionHandled) {
            _logger.fine("ApplcoreCustomExceptionHandler Class", "handleException() method", "Failed to handle the exception and hence rethrowing the exception, so that ADF Framework handles it accordingly...\n\n\n");
            throw t;
        }
    }

    private String getUrlToRedirect(HttpServletRequest request) {
        StringBuffer sb = new StringBuffer();
        // Use URL class to extract the Host, Port and Protocol
        String uri = request.getRequestURL().toString();
        try {
            URL url = new URL(uri);
            sb.append(url.getProtocol()).append("://").append(url.getHost());
            // getPort() is -1 when the request URL carries no explicit port
            if (url.getPort() != -1) {
                sb.append(":").append(url.getPort());
            }
            sb.append(request.getContextPath()).append("/").append("faces/FuseWelcome");
            _logger.fine("ApplcoreCustomExceptionHandler Class", "getUrlToRedirect() method", "Redirection URL is: " + sb.toString());
        }catch(Throwable t) {
            _logger.fine("ApplcoreCustomExceptionHandler Class", "getUrlToRedirect() method", "Exception occured while preparing the Redirection URL and hence returning the current URI: " + uri);
            return uri;
        }
        return sb.toString();
    }
}
