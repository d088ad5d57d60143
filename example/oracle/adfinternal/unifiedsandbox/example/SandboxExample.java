/*
 * Runs one sandbox create-and-list pass outside a server. main first builds a faces request and an
 * ADF context for a signed-in user with startRequest. It then registers users, the MDS repository,
 * two sandboxed features and a customization category in the framework's static registries. Only
 * after that does it drive CreateSandboxBean and UnifiedSandboxUIController the way the create and
 * overview pages would. ScriptRenderKit is installed under the HTML_BASIC render kit id so the
 * faces context has an ExtendedRenderKitService to collect scripts, and SiteLayer is the
 * category's single customization class.
 */
package oracle.adfinternal.unifiedsandbox.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.faces.FactoryFinder;
import javax.faces.application.ApplicationFactory;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.render.RenderKitFactory;

import oracle.adf.share.ADFContext;
import oracle.adf.share.sandbox.SandboxConstraints;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.share.sandbox.SandboxedFeature;
import oracle.adf.share.sandbox.SandboxedFeatures;
import oracle.adf.share.sandbox.SandboxedRepository;
import oracle.adf.share.sandbox.config.AdfSandboxConfig;
import oracle.adf.share.sandbox.config.MdsCustomizationCategory;
import oracle.adf.share.sandbox.config.MdsCustomizationClass;
import oracle.adf.share.security.SecurityContext;
import oracle.adfinternal.unifiedsandbox.ui.bean.CreateSandboxBean;
import oracle.adfinternal.unifiedsandbox.ui.bean.SandboxedFeatureInfo;
import oracle.adfinternal.unifiedsandbox.ui.model.SandboxInfo;
import oracle.adfinternal.unifiedsandbox.ui.model.UnifiedSandboxUIController;
import oracle.security.idm.IdentityStore;

import org.apache.myfaces.test.mock.MockExternalContext22;
import org.apache.myfaces.test.mock.MockFacesContext22;
import org.apache.myfaces.test.mock.MockHttpServletRequest;
import org.apache.myfaces.test.mock.MockHttpServletResponse;
import org.apache.myfaces.test.mock.MockHttpSession;
import org.apache.myfaces.test.mock.MockRenderKit;
import org.apache.myfaces.test.mock.MockServletContext;
import org.apache.myfaces.test.mock.lifecycle.MockLifecycle;
import org.apache.myfaces.trinidad.render.ExtendedRenderKitService;

/**
 * Plays the host's part for the sandbox pages: a faces request for a signed-in user, one
 * repository, two tools, a site layer and a few users. Then it creates a sandbox the way the
 * create page does and lists it the way the overview page does.
 */
public class SandboxExample {

    public static void main(String[] args) throws Exception {
        // The request comes first: the message loop after the create step reads from the
        // FacesContext this call makes current.
        startRequest("alice");
        // The arguments are user name, first name, last name, email, phone, title and manager, the
        // same fields UserInfo carries; both users name carol as manager, though carol herself is
        // not added here.
        IdentityStore.addUser("alice", "Alice", "Archer", "alice@example.com", "555-0101", "Designer", "carol");
        IdentityStore.addUser("bob", "Bob", "Baker", "bob@example.com", "555-0102", "Developer", "carol");
        // Both features below list this repository id, so it is registered before them.
        SandboxedRepository.register(SandboxSupport.MDS_REPOSITORY, "Customizations");
        SandboxedFeatures.register(new SandboxedFeature("example.PageComposer", "Page Composer", null,
                                                        Arrays.asList(SandboxSupport.MDS_REPOSITORY))
                                   .setShortDescription("Edit pages"));
        SandboxedFeatures.register(new SandboxedFeature("example.StructureEditor", "Structure", null,
                                                        Arrays.asList(SandboxSupport.MDS_REPOSITORY))
                                   .setShortDescription("Edit navigation"));
        // The category is set as the process-wide configuration instance and holds SiteLayer as
        // its only customization class.
        AdfSandboxConfig.setInstance(new AdfSandboxConfig().addCategory(
            new MdsCustomizationCategory("global", "Global", Arrays.<MdsCustomizationClass>asList(new SiteLayer()))));

        CreateSandboxBean create = new CreateSandboxBean();
        create.setSandboxName("SpringCampaign");
        create.setSandboxDescription("Pages for the spring campaign");
        // Selecting all tools requests both registered features, and the wait loop below checks
        // for exactly that count of two.
        create.setSelectedAllTools(true);
        // The outcome is printed as it is; TestHost treats a null outcome from this call as a
        // failed create.
        String outcome = create.createSandboxAction();
        System.out.println("createSandboxAction -> " + outcome);
        // Only each message's detail is printed, so a failed create shows its reason here.
        for (Iterator<FacesMessage> it = FacesContext.getCurrentInstance().getMessages(); it.hasNext(); ) {
            System.out.println("message: " + it.next().getDetail());
        }

        // Starts as an empty list so the print loop has something to walk over even if the sandbox
        // never appears.
        List<SandboxInfo> sandboxes = Collections.emptyList();
        // Polls up to 100 times with a 50 ms sleep between passes, about 5 seconds in all, because
        // the tools become active after the create returns. If the limit is reached, the last
        // listing is printed as it stands.
        for (int wait = 0; wait < 100; wait++) {
            // A new controller is built on each pass, with the same arguments every time, so the
            // listing is read again rather than reused.
            sandboxes = new UnifiedSandboxUIController().listEditableSandboxes("N", "Spring", null);
            // isEmpty is checked first so get(0) never runs on an empty list; the loop stops only
            // once the first sandbox reports two active tools.
            if (!sandboxes.isEmpty() && sandboxes.get(0).getActiveToolCount() == 2) {
                break;
            }
            Thread.sleep(50);
        }
        for (SandboxInfo info : sandboxes) {
            // Tool names are collected for the printout because SandboxedFeatureInfo.toString
            // shows only the id.
            List<String> tools = new ArrayList<String>();
            for (SandboxedFeatureInfo tool : info.getActiveTools()) {
                tools.add(tool.getName());
            }
            System.out.println("sandbox " + info.getId() + " '" + info.getName() + "' created by " +
                               info.getCreatedBy() + ", context " + info.getContext() + ", active tools " + tools);
        }
    }

    /** A faces request (render kit with script service, view root) and an ADF context for the user. */
    public static MockFacesContext22 startRequest(String userName) {
        if (FacesContext.getCurrentInstance() != null) {
            FacesContext.getCurrentInstance().release(); // else the factories it holds are kept
        }
        FactoryFinder.releaseFactories(); // a new request gets a render kit of its own
        // The factories are named by class, so the getFactory calls below return myfaces-test
        // implementations built after the release above.
        FactoryFinder.setFactory(FactoryFinder.APPLICATION_FACTORY, "org.apache.myfaces.test.mock.MockApplicationFactory");
        FactoryFinder.setFactory(FactoryFinder.RENDER_KIT_FACTORY, "org.apache.myfaces.test.mock.MockRenderKitFactory");
        MockServletContext servletContext = new MockServletContext();
        // getRequestURL is overridden to put a fixed scheme, host and port in front of the request
        // URI, so code that builds absolute URLs from the request gets a complete one.
        MockHttpServletRequest request = new MockHttpServletRequest(new MockHttpSession(servletContext)) {
            @Override
            public StringBuffer getRequestURL() {
                return new StringBuffer("http://localhost:7101").append(getRequestURI());
            }
        };
        // The arguments are context path, servlet path, path info and query string; there is no
        // query string.
        request.setPathElements("/sandbox", "/faces", "/overview", null);
        MockFacesContext22 faces = new MockFacesContext22(
            new MockExternalContext22(servletContext, request, new MockHttpServletResponse()), new MockLifecycle());
        // The application is taken from the freshly released and re-set factory, so each
        // startRequest call gets its own application.
        faces.setApplication(((ApplicationFactory)FactoryFinder.getFactory(FactoryFinder.APPLICATION_FACTORY)).getApplication());
        ((RenderKitFactory)FactoryFinder.getFactory(FactoryFinder.RENDER_KIT_FACTORY))
            .addRenderKit(RenderKitFactory.HTML_BASIC_RENDER_KIT, new ScriptRenderKit());
        UIViewRoot view = new UIViewRoot();
        view.setViewId("/overview");
        // The view's render kit id is the one ScriptRenderKit was added under, so
        // faces.getRenderKit(), which TestHost.scripts casts, resolves to that kit.
        view.setRenderKitId(RenderKitFactory.HTML_BASIC_RENDER_KIT);
        faces.setViewRoot(view);
        // The user lives only in this ADFContext; TestHost.signIn replaces just this part to
        // switch users within the same request.
        ADFContext adf = new ADFContext();
        adf.setSecurityContext(new SecurityContext(userName, false));
        ADFContext.setCurrent(adf);
        return faces;
    }

    /** The host's render kit: it keeps the scripts the pages add for the browser. */
    public static class ScriptRenderKit extends MockRenderKit implements ExtendedRenderKitService {
        /**
         * Public and final so callers can read the scripts in the order they were added. The list
         * is never cleared, so it holds every script added during the request.
         */
        public final List<String> scripts = new ArrayList<String>();

        public void addScript(FacesContext context, String script) {
            scripts.add(script);
        }

        /**
         * Scripts are only kept in the list; nothing is written out here or in the encode methods
         * below.
         */
        public void encodeScripts(FacesContext context) {
        }

        /**
         * Returning false means the view is never skipped.
         */
        public boolean shortCircuitRenderView(FacesContext context) {
            return false;
        }

        public boolean isStateless(FacesContext context) {
            return false;
        }

        public void encodeBegin(FacesContext context) {
        }

        public void encodeEnd(FacesContext context) {
        }

        public void encodeFinally(FacesContext context) {
        }
    }

    /** The host's one customization layer: all sites. */
    public static class SiteLayer extends MdsCustomizationClass {
        public SiteLayer() {
            // A class named site whose constraints sit at the SITES content level, with one value,
            // SITE, labelled All sites.
            super("site", "Site", new SandboxConstraints(SandboxConstraints.ContentLevel.SITES, null, null),
                  Collections.singletonMap("SITE", "All sites"), ValuesStability.GLOBAL);
        }
    }
}
