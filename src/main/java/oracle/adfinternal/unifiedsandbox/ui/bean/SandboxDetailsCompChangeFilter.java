/*
 * Component change filter that turns down every change it is offered and logs a warning each time,
 * so no change is accepted for components that use it.
 */
package oracle.adfinternal.unifiedsandbox.ui.bean;

import javax.faces.component.UIComponent;

import oracle.adf.share.logging.ADFLogger;

import org.apache.myfaces.trinidad.change.ComponentChange;
import org.apache.myfaces.trinidad.change.ComponentChangeFilter;

public class SandboxDetailsCompChangeFilter extends ComponentChangeFilter {
    private static final long serialVersionUID = 1L;
    private static final ADFLogger _logger = ADFLogger.createADFLogger(SandboxDetailsCompChangeFilter.class);

    /**
     * Only the warning call can throw inside the try; if it does, the change is accepted instead.
     */
    public Result accept(ComponentChange componentChange, UIComponent changeTargetComponent) {
        try {
            _logger.warning("Rejecting the persistance of 'disclosed' attribute changes of the Sandbox Details/Merge Log tab in USB Edit/Preview mode...");
            return ComponentChangeFilter.Result.REJECT;
        } catch (Exception e) {
            _logger.warning("Accepting the persistance of 'disclosed' attribute changes of the Sandbox Details/Merge Log tab in USB Edit/Preview mode",
                            e);
            return ComponentChangeFilter.Result.ACCEPT;
        }
    }
}
