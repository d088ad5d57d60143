/*
 * Stand-in for the rich faces context, written for this project's callers. There is one per
 * current ADFContext: its page flow scope is that ADFContext's page flow scope map, and the
 * partial targets added during that context are recorded; the host reads them with
 * getPartialTargets().
 */
package oracle.adf.view.rich.context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

import oracle.adf.share.ADFContext;

public class AdfFacesContext {
    private static final ThreadLocal<AdfFacesContext> CURRENT = new ThreadLocal<AdfFacesContext>();

    private final ADFContext adfContext;
    private final List<UIComponent> partialTargets = new ArrayList<UIComponent>();

    private AdfFacesContext(ADFContext adfContext) {
        this.adfContext = adfContext;
    }

    /**
     * The context that goes with this thread's current ADFContext, or null when the thread has
     * none.
     */
    public static AdfFacesContext getCurrentInstance() {
        ADFContext adfContext = ADFContext.getCurrent();
        if (adfContext == null) {
            CURRENT.remove();
            return null;
        }
        AdfFacesContext context = CURRENT.get();
        if (context == null || context.adfContext != adfContext) {
            context = new AdfFacesContext(adfContext);
            CURRENT.set(context);
        }
        return context;
    }

    /** The same map as the ADFContext's page flow scope. */
    public Map<String, Object> getPageFlowScope() {
        return adfContext.getPageFlowScope();
    }

    /**
     * Asks for the component to be rendered again in the partial response. A null component (one
     * not bound on the page) adds nothing.
     */
    public void addPartialTarget(UIComponent component) {
        if (component != null && !partialTargets.contains(component)) {
            partialTargets.add(component);
        }
    }

    /** Host side: the partial targets added so far, in order. */
    public List<UIComponent> getPartialTargets() {
        return Collections.unmodifiableList(partialTargets);
    }
}
