/*
 * Drives the merge log that a refresh stopped on conflicts leaves behind: the tree the details
 * bean builds, its counts, its filters and searches, its spreadsheet-style HTML download, and the
 * history of earlier refreshes. Before each test a conflicted sandbox is refreshed through the
 * details bean and left idle, and a Trinidad RequestContext is created for the page calls. After
 * each test that context is released. The private helpers walk the tree model the way the page
 * does and switch the filter through the bean's value-change listener.
 */
package oracle.adfinternal.unifiedsandbox.ui.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.event.ValueChangeEvent;

import oracle.adf.share.sandbox.ArtifactDiff.ChangeType;
import oracle.adf.share.sandbox.ArtifactMergeInfo.ConflictType;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.share.sandbox.logging.MergeRecord;
import oracle.adf.share.sandbox.logging.SandboxLogRecord;
import oracle.adf.view.rich.component.rich.data.RichTable;
import oracle.adf.view.rich.component.rich.layout.RichPanelStretchLayout;
import oracle.adf.view.rich.component.rich.layout.RichShowDetailItem;
import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.adfinternal.unifiedsandbox.TestHost;
import oracle.adfinternal.unifiedsandbox.ui.model.RefreshLogInfo;

import org.apache.myfaces.trinidad.context.RequestContext;
import org.apache.myfaces.trinidad.event.SelectionEvent;
import org.apache.myfaces.trinidad.model.ChildPropertyTreeModel;
import org.apache.myfaces.trinidad.model.RowKeySetImpl;
import org.apache.myfaces.trinidadinternal.context.RequestContextFactoryImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** J22 the merge log tree, its counts, filter and Excel download; J23 the merge log history. */
public class MergeLogTest {
    private final TestHost host = TestHost.start("alice");
    private Sandbox sandbox;
    private SandboxDetailsBean details;

    /** A sandbox whose refresh stopped on conflicts: b resolvable, c unresolvable, d and e merged. */
    @Before
    public void refreshWithConflicts() throws Exception {
        // The nanosecond suffix gives each test's sandbox its own name, since a name that is
        // already taken is refused.
        sandbox = host.conflictedSandbox("Log" + System.nanoTime());
        details = MergeRefreshTest.details(sandbox);
        details.refreshDialogListener(MergeRefreshTest.YES);
        TestHost.awaitIdle(sandbox);
        // Later bean calls run with a current Trinidad RequestContext. That context is bound to
        // the thread, so the @After method releases it to keep it from reaching the next test.
        new RequestContextFactoryImpl().createContext(host.faces.getExternalContext());
    }

    @After
    public void releaseRequestContext() {
        // The context can be missing when set-up failed before it was created.
        if (RequestContext.getCurrentInstance() != null) {
            RequestContext.getCurrentInstance().release();
        }
    }

    /** The entries under the tree's root, as the page's tree walks them: type, name, values. */
    private static List<String> tree(ChildPropertyTreeModel model) {
        // Row 0 is the single root, named "Merge Log". Entering its container lists its children,
        // each written as conflict type code and name, for example "N:b".
        model.setRowIndex(0);
        assertEquals("Merge Log", ((RefreshLogInfo)model.getRowData()).getObjectName());
        model.enterContainer();
        List<String> nodes = new ArrayList<String>();
        for (int i = 0; i < model.getRowCount(); i++) {
            model.setRowIndex(i);
            RefreshLogInfo node = (RefreshLogInfo)model.getRowData();
            nodes.add(node.getConflictType() + ":" + node.getObjectName());
        }
        return nodes;
    }

    private void filter(String value) {
        // The event's new value is the filter name. The table is only the event source the
        // constructor needs.
        details.onChangeList(new ValueChangeEvent(new RichTable(), null, value));
    }

    private static Map<String, Integer> counts(int auto, int resolvable, int unresolvable) {
        Map<String, Integer> counts = new HashMap<String, Integer>();
        counts.put("AUTO_MERGEABLE", auto);
        counts.put("RESOLVABLE", resolvable);
        counts.put("UNRESOLVABLE", unresolvable);
        // UNPROCESSED stays 0 in every map built here, so only the other three counts vary between
        // assertions.
        counts.put("UNPROCESSED", 0);
        return counts;
    }

    @Test
    public void treeCountsFilterAndExcelDownload() throws Exception {
        // From the fixture: d and e were merged on their own, b is resolvable and c is
        // unresolvable, giving 2, 1, 1.
        assertEquals(counts(2, 1, 1), details.getConflictsCountMap());
        // With no filter chosen the tree shows only the conflicts. "all" adds the auto-merged
        // entries after them.
        assertEquals(Arrays.asList("N:b", "U:c"), tree(details.getTreeModel()));
        filter("all");
        assertEquals(Arrays.asList("N:b", "U:c", "A:d", "A:e"), tree(details.getTreeModel()));
        filter("resolvable");
        assertEquals(Arrays.asList("N:b"), tree(details.getTreeModel()));
        filter("other");
        assertEquals(Arrays.asList("U:c"), tree(details.getTreeModel()));
        filter("all");
        // A search narrows the tree within the current filter. Only e has the object type FORM.
        host.bindings.addAttributeBinding("searchAttr1", "objecttype");
        host.bindings.addAttributeBinding("searchText1", "FORM");
        assertEquals(Arrays.asList("A:e"), tree(details.getTreeModel()));
        assertEquals("counts ignore the filter", counts(2, 1, 1), details.getConflictsCountMap());

        // The search matches the lower-case value "b-sandbox" from "B-SAND", so it ignores case,
        // and c drops out.
        host.bindings.addAttributeBinding("searchAttr1", "sandboxvalue");
        host.bindings.addAttributeBinding("searchText1", "B-SAND");
        // The download writes the tree as it was last built, so the model is rebuilt here after
        // the search changes; the result itself is not needed.
        details.getTreeModel();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        details.downloadMergeLogListener(host.faces, out);
        String html = out.toString("UTF-8");
        assertTrue(html, html.startsWith("<html xmlns:x=\"urn:schemas-microsoft-com:office:excel\""));
        assertTrue(html, html.contains("<x:ExcelWorksheet>"));
        // The root's row, then b one level in, with its status, operation and values.
        assertTrue(html, html.contains("<tr><td>Merge Log</td>"));
        // Each level of depth adds one leading cell, filled with a zero-width space. b sits one
        // level under the root, so its row starts with one such cell before its name, status,
        // operation and three values.
        assertTrue(html, html.contains("<tr><td>\u200B</td><td>b</td><td>Resolvable</td><td>Change</td>" +
                                     "<td>b-sandbox</td><td>b-mainline</td><td>b-mainline</td></tr>"));
        assertFalse(html, html.contains("<td>c</td>"));

        // A record nested under b, the first of the entries: every row has as many cells as the header.
        host.bindings.addAttributeBinding("searchAttr1", null);
        // Adds a child record under b so that the tree gets a second level.
        for (SandboxLogRecord record : SandboxSupport.getInstance().getSandboxOperationLog(sandbox)) {
            if ("b".equals(((MergeRecord)record).getObjectName())) {
                ((MergeRecord)record).getChildren().add(new MergeRecord("b/title", "text", ConflictType.RESOLVABLE,
                                                                         ChangeType.MODIFIED, "T1", "T2", "T2"));
            }
        }
        details.getTreeModel();
        // The same stream is reused, so it is emptied before the second download.
        out.reset();
        details.downloadMergeLogListener(host.faces, out);
        html = out.toString("UTF-8");
        // The nested record's name is shown after its last "/": "b/title" becomes "title", two
        // blank cells in.
        assertTrue(html, html.contains("<tr><td>\u200B</td><td>\u200B</td><td>title</td><td>Resolvable</td>"));
        // The rows stay rectangular. With three name columns, e fills the second column and gets a
        // blank third one before "Auto Merged".
        assertTrue(html, html.contains("<tr><td>\u200B</td><td>e</td><td>\u200B</td><td>Auto Merged</td>"));
    }

    @Test
    public void aBlankRowLeavesARowOpenForTheNextCells() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Writer writer = new OutputStreamWriter(out, "UTF-8");
        ExcelFileWriter excel = new ExcelFileWriter(writer, host.faces);
        excel.preWriteContent();
        // A blank row is written as "<tr/>", and the header row after it still opens and closes
        // its own row.
        excel.writeEmptyRows(true);
        excel.writeHeaderData("Object");
        excel.postWriteContent();
        writer.close();
        assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("<tr/><tr><th>Object</th></tr></table>"));
    }

    @Test
    public void showMergeLogTabDisclosesItAndClosesTheChangesTab() {
        host.backingBean.setSandboxChangesTabBind(new RichShowDetailItem());
        host.backingBean.setMergeLogTabBind(new RichShowDetailItem());
        // Opening the merge log tab closes the changes tab, so both tab components must be bound
        // first.
        details.showMergeLogTab();
        assertTrue(host.backingBean.getMergeLogTabBind().isDisclosed());
        assertFalse(host.backingBean.getSandboxChangesTabBind().isDisclosed());
    }

    @Test
    public void historyHasOneEntryPerRefreshAndShowsTheSelectedOne() throws Exception {
        // A mainline write of f gives the accept run something new to merge, so accepting adds a
        // second history entry.
        host.mds.writeMainline(sandbox.getName() + "/f", "page", "f-mainline", "carol");
        details.acceptRefreshDialogListener(MergeRefreshTest.YES);
        TestHost.awaitIdle(sandbox);
        List<MergeLogHistoryObject> history = details.getMergeLogHistory();
        assertEquals(2, history.size());
        assertEquals("alice", history.get(1).getAcceptedBy());

        RichPanelStretchLayout panel = new RichPanelStretchLayout();
        host.backingBean.setMergeLogHistoryPanelLayout(panel);
        RichTable table = new RichTable();
        table.setValue(history);
        // Setting the filter to "all" lets the history tree show the auto-merged entries, which
        // the assertion below lists.
        filter("all");
        table.setSelectedRowIndex(0);
        // The listener reads the table's selected row; the two empty key sets only fill the
        // event's constructor.
        details.mergeHistoryRowSelection(new SelectionEvent(table, new RowKeySetImpl(), new RowKeySetImpl()));
        assertEquals(Arrays.asList("N:b", "U:c", "A:d", "A:e"), tree(details.getMergeHistoryTreeModel()));
        // Selecting a history row adds the history panel as a partial target, so the panel
        // redraws.
        assertTrue(AdfFacesContext.getCurrentInstance().getPartialTargets().contains(panel));

        table.setSelectedRowIndex(1);
        details.mergeHistoryRowSelection(new SelectionEvent(table, new RowKeySetImpl(), new RowKeySetImpl()));
        assertEquals(history.get(1).getLogId(), AdfFacesContext.getCurrentInstance().getPageFlowScope().get("logRecordId"));
        // The second run merged f on its own as well, so it counts one more auto-merged entry than
        // the first run.
        assertEquals(counts(3, 1, 1), details.getMergeHistoryConflictsCountMap());
    }
}
