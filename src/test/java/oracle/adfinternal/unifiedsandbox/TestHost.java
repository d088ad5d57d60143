package oracle.adfinternal.unifiedsandbox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

import oracle.adf.model.BindingContext;
import oracle.adf.model.binding.DCBindingContainer;
import oracle.adf.share.ADFContext;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxState;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.share.sandbox.SandboxedFeature;
import oracle.adf.share.sandbox.SandboxedFeatures;
import oracle.adf.share.sandbox.SandboxedRepository;
import oracle.adf.share.sandbox.config.AdfSandboxConfig;
import oracle.adf.share.sandbox.config.MdsCustomizationCategory;
import oracle.adf.share.sandbox.config.MdsCustomizationClass;
import oracle.adf.share.security.SecurityContext;
import oracle.adfinternal.unifiedsandbox.example.SandboxExample;
import oracle.adfinternal.unifiedsandbox.ui.bean.CreateSandboxBean;
import oracle.adfinternal.unifiedsandbox.ui.bean.SandboxUIBackingBean;
import oracle.adfinternal.unifiedsandbox.ui.model.UnifiedSandboxUIController;
import oracle.security.idm.IdentityStore;

import org.apache.myfaces.test.mock.MockFacesContext22;
import org.apache.myfaces.test.mock.MockHttpServletResponse;

/**
 * The host's part for the tests: a faces request for a user (through the example's), the binding
 * container the pages use, a backing bean scope, and one repository, two tools, a site layer and
 * three users in the stand-ins. Each test class runs in a JVM of its own.
 */
public class TestHost {
    public static final String MDS = SandboxSupport.MDS_REPOSITORY;
    public static final String COMPOSER = "test.PageComposer";
    public static final String STRUCTURE = "test.StructureEditor";

    public final MockFacesContext22 faces;
    public final DCBindingContainer bindings = new DCBindingContainer();
    public final SandboxUIBackingBean backingBean = new SandboxUIBackingBean();
    public final SandboxedRepository mds;

    private TestHost(String userName) {
        faces = SandboxExample.startRequest(userName);
        BindingContext context = new BindingContext();
        context.setCurrentBindingsEntry(bindings);
        BindingContext.setCurrent(context);
        bindings.addIteratorBinding("listEditableSandboxesIterator", new Callable<List<?>>() {
            public List<?> call() {
                return new UnifiedSandboxUIController().listEditableSandboxes(null, null, null);
            }
        });
        Map<String, Object> backingBeanScope = new HashMap<String, Object>();
        backingBeanScope.put("SandboxUIBackingBean", backingBean);
        faces.getExternalContext().getRequestMap().put("backingBeanScope", backingBeanScope);
        mds = SandboxedRepository.register(MDS, "Customizations");
        if (!SandboxedFeatures.getInstance(TestHost.class).iterator().hasNext()) {
            SandboxedFeatures.register(new SandboxedFeature(COMPOSER, "Page Composer", null, Arrays.asList(MDS))
                                       .setShortDescription("Edit pages").setPreferredApplication("/composer"));
            SandboxedFeatures.register(new SandboxedFeature(STRUCTURE, "Structure", null, Arrays.asList(MDS))
                                       .setShortDescription("Edit navigation"));
            IdentityStore.addUser("alice", "Alice", "Archer", "alice@example.com", "555-0101", "Designer", "carol");
            IdentityStore.addUser("bob", "Bob", "Baker", "bob@example.com", "555-0102", "Developer", "carol");
            IdentityStore.addUser("carol", "Carol", "Cooper", "carol@example.com", "555-0103", "Manager", null);
            AdfSandboxConfig.setInstance(new AdfSandboxConfig().addCategory(new MdsCustomizationCategory(
                "global", "Global", Arrays.<MdsCustomizationClass>asList(new SandboxExample.SiteLayer()))));
        }
    }

    /** A new request and session for the user. */
    public static TestHost start(String userName) {
        return new TestHost(userName);
    }

    /** Signs another user in, with a session of their own, in the same request. */
    public void signIn(String userName) {
        ADFContext adf = new ADFContext();
        adf.setSecurityContext(new SecurityContext(userName, false));
        ADFContext.setCurrent(adf);
    }

    /** Creates a sandbox through the create page, with both tools, and waits until they are active. */
    public Sandbox createSandbox(String name) throws Exception {
        CreateSandboxBean create = new CreateSandboxBean();
        create.setSandboxName(name);
        create.setSandboxDescription("About " + name);
        create.setSelectedAllTools(true);
        if (create.createSandboxAction() == null) {
            throw new IllegalStateException("create failed: " + messages());
        }
        Sandbox sandbox = SandboxSupport.getInstance().getSandbox(
            SandboxSupport.getInstance().listSandboxes(name, false).get(0));
        awaitIdle(sandbox);
        return sandbox;
    }

    /**
     * A new sandbox and then changes under "name/" that meet on refresh: b changed on both sides,
     * c removed in the sandbox and changed in mainline, d changed the same way on both sides, and
     * e, a form, added in mainline only.
     */
    public Sandbox conflictedSandbox(String name) throws Exception {
        String dir = name + "/";
        for (String file : Arrays.asList("b", "c", "d")) {
            mds.writeMainline(dir + file, "page", file + "0", "carol");
        }
        Sandbox sandbox = createSandbox(name);
        mds.write(sandbox, dir + "b", "page", "b-sandbox", "alice");
        mds.write(sandbox, dir + "c", "page", null, "alice");
        mds.write(sandbox, dir + "d", "page", "d-same", "alice");
        mds.writeMainline(dir + "b", "page", "b-mainline", "carol");
        mds.writeMainline(dir + "c", "page", "c-mainline", "carol");
        mds.writeMainline(dir + "d", "page", "d-same", "carol");
        mds.writeMainline(dir + "e", "form", "e-mainline", "carol");
        return sandbox;
    }

    /** Waits for the sandbox's background operation to end. */
    public static void awaitIdle(Sandbox sandbox) throws InterruptedException {
        SandboxSupport support = SandboxSupport.getInstance();
        for (int i = 0; i < 200 && (support.isSandboxOperationProcessRunning(sandbox) ||
                                    SandboxState.PENDING_BRANCH.equals(sandbox.getState())); i++) {
            Thread.sleep(25);
        }
        Thread.sleep(25);
    }

    /** The summaries and details of the faces messages queued so far. */
    public List<String> messages() {
        List<String> texts = new ArrayList<String>();
        for (Iterator<FacesMessage> it = FacesContext.getCurrentInstance().getMessages(); it.hasNext(); ) {
            FacesMessage message = it.next();
            texts.add(message.getSummary() + " | " + message.getDetail());
        }
        return texts;
    }

    /** Where the response was redirected, or null. */
    public String redirectedTo() {
        return ((MockHttpServletResponse)faces.getExternalContext().getResponse()).getHeader("Location");
    }

    /** The scripts the beans added for the browser. */
    public List<String> scripts() {
        return ((SandboxExample.ScriptRenderKit)faces.getRenderKit()).scripts;
    }
}
