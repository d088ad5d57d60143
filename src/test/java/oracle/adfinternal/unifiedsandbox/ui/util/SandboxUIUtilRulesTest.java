/*
 * Checks several SandboxUIUtil rules against a TestHost signed in as "alice": when a sandbox may
 * be joined, how a customization class's values are found, when a mode change needs a reload, how
 * a time gap is worded, and how the current page URL is rebuilt. UserLayer and ProductLayer are
 * test layers. Their getValue results depend on the MDS session and page, or are fixed. The tests
 * name them by class or install them through an MDS customization configuration set on the
 * ADFContext. The URL test drives the host's mock servlet request and compares query parameters as
 * sets, because their order is not asserted.
 */
package oracle.adfinternal.unifiedsandbox.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.adf.share.ADFContext;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxConstraints;
import oracle.adf.share.sandbox.SandboxConstraints.ContentLevel;
import oracle.adf.share.sandbox.SandboxConstraints.ContentLevelType;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.share.sandbox.config.MdsCustomizationClass;
import oracle.adfinternal.unifiedsandbox.TestHost;
import oracle.adfinternal.unifiedsandbox.example.SandboxExample.SiteLayer;
import oracle.mds.config.CustClassListMapping;
import oracle.mds.config.CustConfig;
import oracle.mds.config.MDSConfig;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.RestrictedSession;
import oracle.mds.cust.CustClassList;
import oracle.mds.cust.CustomizationClass;

import org.apache.myfaces.test.mock.MockHttpServletRequest;
import org.junit.Test;

/** The rules the jobs rest on: joining, layer values, reload on mode change, times and page URLs. */
public class SandboxUIUtilRulesTest {
    /**
     * Key paired with the SiteLayer class name in each site constraint's class map.
     */
    private static final String CLASS_NAME = "oracle.mds.cust.CustomizationClass#Name";
    private static final String PAGE = "/oracle/adf/unifiedsandbox/view/pages/CreateSandbox.jsff";

    /** A layer outside the sandbox configuration: its values depend on the MDS session and page. */
    public static class UserLayer extends CustomizationClass {
        public String getName() {
            return "user";
        }

        public String[] getValue(RestrictedSession session, MetadataObject page) {
            // Each value reflects whether its argument is null, so the layer-value test can tell
            // whether a session and a page were supplied.
            return new String[] { session == null ? "anyone" : "me", page == null ? "anywhere" : page.getReference() };
        }

        public ValuesStability getValuesStability() {
            // The mode-change test expects no reload for SiteLayer followed by this layer, but a
            // reload once APPLICATION-stable ProductLayer comes after them.
            return ValuesStability.SESSION;
        }
    }

    /** A configured layer with no value map of its own, whose values come from getValue; stable per application. */
    public static class ProductLayer extends MdsCustomizationClass {
        public ProductLayer() {
            // The empty map leaves the values to getValue. Its duplicate "P1" appears only once in
            // the listed values, which are P1 and P2.
            super("product", "Product", null, Collections.<String, String>emptyMap(), ValuesStability.APPLICATION);
        }

        public String[] getValue(RestrictedSession session, MetadataObject page) {
            return new String[] { "P1", "P2", "P1" };
        }
    }

    private final TestHost host = TestHost.start("alice");

    /**
     * LinkedHashMap keeps insertion order, though map equality ignores order anyway.
     */
    private static Map<String, String> map(String... pairs) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Builds a SITE-level constraint named "site" with the given value, tied to SiteLayer through
     * CLASS_NAME, plus at most one dependent level.
     */
    private static SandboxConstraints siteContext(String value, ContentLevel dependent) {
        return new SandboxConstraints(new ContentLevel(ContentLevelType.SITE, "site", value, CLASS_NAME,
                                                       SiteLayer.class.getName()),
                                      dependent == null ? null : Arrays.asList(dependent),
                                      Collections.singletonMap(CLASS_NAME, SiteLayer.class.getName()));
    }

    @Test
    public void joinNeedsEveryPinnedValueOfferedAndNoPendingPatch() throws Exception {
        Sandbox sandbox = host.createSandbox("Join");
        SandboxSupport support = SandboxSupport.getInstance();
        // A freshly created sandbox can be joined.
        assertTrue(SandboxUIUtil.isSandboxJoinAllowed(sandbox));
        // SiteLayer offers only "SITE", so pinning "ELSEWHERE" blocks joining.
        support.setSandboxConstraints(sandbox, siteContext("ELSEWHERE", null));
        assertFalse(SandboxUIUtil.isSandboxJoinAllowed(sandbox));
        // The dependent product level must also be among ProductLayer's values: P2 is one of them
        // and P3 is not.
        support.setSandboxConstraints(sandbox, siteContext("SITE", new ContentLevel(null, "product", "P2", CLASS_NAME,
                                                                                    ProductLayer.class.getName())));
        assertTrue(SandboxUIUtil.isSandboxJoinAllowed(sandbox));
        support.setSandboxConstraints(sandbox, siteContext("SITE", new ContentLevel(null, "product", "P3", CLASS_NAME,
                                                                                    ProductLayer.class.getName())));
        assertFalse(SandboxUIUtil.isSandboxJoinAllowed(sandbox));
        // Constraints with no content level at all also block joining.
        support.setSandboxConstraints(sandbox, new SandboxConstraints(null, null, null));
        assertFalse(SandboxUIUtil.isSandboxJoinAllowed(sandbox));
        support.setSandboxConstraints(sandbox, siteContext("SITE", null));
        assertTrue(SandboxUIUtil.isSandboxJoinAllowed(sandbox));
        // A mainline write by another user made after the sandbox exists blocks joining, even with
        // acceptable constraints. A null sandbox is refused as well.
        host.mds.writeMainline("/pages/patched.jsff", "page", "<page/>", "bob");
        assertFalse(SandboxUIUtil.isSandboxJoinAllowed(sandbox));
        assertFalse(SandboxUIUtil.isSandboxJoinAllowed(null));
    }

    @Test
    public void layerValuesComeFromTheValueMapOrFromGetValueInTheMdsSession() {
        // A layer with its own value map yields value-to-label pairs from that map, and a class is
        // accepted either as an instance or by class name.
        assertEquals(map("SITE", "All sites"), SandboxUIUtil.getLayerValuesMap(new SiteLayer()));
        assertEquals(map("P1", "P1", "P2", "P2"), SandboxUIUtil.getLayerValuesMap(ProductLayer.class.getName()));
        // With no MDS session and no page, UserLayer's getValue receives nulls. Setting a session
        // and then a page object changes the values that come back.
        assertEquals(map("anyone", "anyone", "anywhere", "anywhere"), SandboxUIUtil.getLayerValuesMap(new UserLayer()));
        MDSSession session = new MDSSession();
        ADFContext.getCurrent().setMDSSessionAsObject(session);
        assertEquals(map("me", "me", "anywhere", "anywhere"), SandboxUIUtil.getLayerValuesMap(new UserLayer()));
        session.putMetadataObject(new MetadataObject(PAGE));
        assertEquals(map("me", "me", PAGE, PAGE), SandboxUIUtil.getLayerValuesMap(UserLayer.class.getName()));
        // An unknown class name yields null rather than an empty map.
        assertNull(SandboxUIUtil.getLayerValuesMap("no.such.Layer"));
        assertEquals("All sites", SandboxUIUtil.getLayerValueLabel(SiteLayer.class.getName(), "SITE"));
    }

    /**
     * Replaces the MDS instance on the current ADFContext with one whose single mapping ties the
     * path pattern to the listed layers, in order.
     */
    private static void custConfig(String pattern, CustomizationClass... layers) {
        ADFContext.getCurrent().setMDSInstanceAsObject(new MDSInstance(new MDSConfig(new CustConfig(
            new CustClassListMapping[] { new CustClassListMapping(pattern, new CustClassList(layers)) }))));
    }

    @Test
    public void modeChangeReloadsOnlyForAStableLayerAfterTheTip() throws Exception {
        Sandbox sandbox = host.createSandbox("Reload");
        // There is no reload without configured layers, with only SiteLayer and UserLayer, or with
        // ProductLayer first. Only ProductLayer after them requires one, whether looked up by
        // sandbox or by id.
        assertFalse(SandboxUIUtil.isModeChangeRequiresReload(sandbox));
        custConfig("/", new SiteLayer(), new UserLayer());
        assertFalse(SandboxUIUtil.isModeChangeRequiresReload(sandbox));
        custConfig("/", new ProductLayer(), new SiteLayer(), new UserLayer());
        assertFalse(SandboxUIUtil.isModeChangeRequiresReload(sandbox));
        custConfig("/", new SiteLayer(), new UserLayer(), new ProductLayer());
        assertTrue(SandboxUIUtil.isModeChangeRequiresReload(sandbox));
        assertTrue(SandboxUIUtil.isModeChangeRequiresReload(sandbox.getId()));
        custConfig("/oracle/**", new SiteLayer(), new ProductLayer());
        assertFalse(SandboxUIUtil.isModeChangeRequiresReload(sandbox));
    }

    @Test
    public void timeDifferenceNamesTheLargestUnit() {
        // Each case sits just under the next unit boundary to show the count is truncated: 5m30s
        // gives 5 minutes, 3h59m gives 3 hours, and 1d23h gives Yesterday.
        long minute = 60 * 1000L, hour = 60 * minute, day = 24 * hour;
        Date now = new Date();
        assertNull(SandboxUIUtil.getTimeDifferenceText(null, now));
        // Less than a minute gives null, as does a null start.
        assertNull(SandboxUIUtil.getTimeDifferenceText(new Date(now.getTime() - 59 * 1000L), now));
        assertEquals("5 minutes ago", SandboxUIUtil.getTimeDifferenceText(new Date(now.getTime() - 5 * minute - 30000), now));
        assertEquals("3 hours ago", SandboxUIUtil.getTimeDifferenceText(new Date(now.getTime() - 3 * hour - 59 * minute), now));
        assertEquals("Yesterday", SandboxUIUtil.getTimeDifferenceText(new Date(now.getTime() - day - 23 * hour), now));
        // The arguments are start then end: passing now first and a date three days later second
        // gives "3 days ago".
        assertEquals("3 days ago", SandboxUIUtil.getTimeDifferenceText(now, new Date(now.getTime() + 3 * day + hour)));
    }

    /**
     * Sets the context path, servlet path, path info and query on the mock request, then joins the
     * three URL forms with spaces.
     */
    private String url(String query) {
        ((MockHttpServletRequest)host.faces.getExternalContext().getRequest())
            .setPathElements("/sandbox", "/faces", "/overview", query);
        return SandboxUIUtil.getCurrentPageURL() + " " + SandboxUIUtil.getCurrentPageURLForRefresh() + " " +
               SandboxUIUtil.getCurrentPageURLRemovingFnd();
    }

    private static HashSet<String> query(String url) {
        // Takes everything after the first '?' and splits it on '&'; with no '?', indexOf returns
        // -1 and the whole string is used.
        return new HashSet<String>(Arrays.asList(url.substring(url.indexOf('?') + 1).split("&")));
    }

    @Test
    public void pageUrlsDropFrameworkParametersAndMarkARefresh() {
        // _afrLoop and _adf.ctrl-state are dropped from all three forms. fnd survives only in the
        // plain URL, the refresh form adds request_for_refresh=true, and the third form keeps only
        // tab=2.
        String[] urls = url("fnd=f1&_afrLoop=42&tab=2&_adf.ctrl-state=s9").split(" ");
        assertTrue(urls[0].startsWith("/sandbox/faces/overview?"));
        assertEquals(new HashSet<String>(Arrays.asList("fnd=f1", "tab=2")), query(urls[0]));
        assertEquals(new HashSet<String>(Arrays.asList("tab=2", "request_for_refresh=true")), query(urls[1]));
        assertEquals("/sandbox/faces/overview?tab=2", urls[2]);
        // With only a framework parameter, the plain and fnd-free URLs carry no '?' at all, while
        // the refresh URL still gets the marker.
        urls = url("_afrLoop=1").split(" ");
        assertEquals("/sandbox/faces/overview", urls[0]);
        assertTrue(urls[1].startsWith("/sandbox/faces/overview?") && urls[1].endsWith("request_for_refresh=true")
                   && !urls[1].contains("_afrLoop"));
        assertEquals("/sandbox/faces/overview", urls[2]);
        // A null query gives the bare path in all three forms.
        assertEquals("/sandbox/faces/overview /sandbox/faces/overview /sandbox/faces/overview", url(null));
        // The '<' in a query value comes back escaped as &lt; in the plain URL.
        assertEquals("/sandbox/faces/overview?q=&lt;b", url("q=<b").split(" ")[0]);
    }
}
