/*
 * Covers the downloads of SandboxDetailsBean. After a refresh task fails against an MDS store set
 * to fail, downloadErrors writes the repository's error log as XML; after a successful refresh it
 * writes nothing. downloadSandboxContentsListener writes a zip of the sandbox's own documents,
 * named by repository and path. The refresh helper runs a type 2 task with only the sandbox id and
 * waits for it through BackgroundCreateTest's bounded polling.
 */
package oracle.adfinternal.unifiedsandbox.ui.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.adf.share.sandbox.RepositoryExceptions;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxState;
import oracle.adfinternal.unifiedsandbox.TestHost;

import org.junit.Test;
import org.w3c.dom.Element;

/** J20 the repository error logs and J21 the sandbox contents, downloaded from the details page. */
public class DownloadTest {
    private final TestHost host = TestHost.start("alice");

    /**
     * Returns the task without checking its status, so each caller asserts the outcome it expects.
     */
    private static SandboxTaskBean refresh(Sandbox sandbox) throws InterruptedException {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sandboxId", sandbox.getId());
        SandboxTaskBean task = new SandboxTaskBean(2, params);
        task.startTask();
        BackgroundCreateTest.await(task);
        return task;
    }

    @Test
    public void downloadErrorsWritesTheFailedRepositoryLogAsXml() throws Exception {
        Sandbox sandbox = host.createSandbox("Broken");
        // A mainline write by carol, then a failure message set on the store; the failure is
        // cleared only after the task has ended, so the refresh meets it.
        host.mds.writeMainline("broken/page", "page", "new", "carol");
        host.mds.setFailure("store <offline>");
        SandboxTaskBean task = refresh(sandbox);
        host.mds.setFailure(null);
        // The failed refresh reports status 3 and a RepositoryExceptions keyed by repository id as
        // its result, and it leaves the sandbox ACTIVE.
        assertEquals(3, task.getTaskStatus());
        assertTrue(((RepositoryExceptions)task.getTaskResult()).getThrowables().containsKey(TestHost.MDS));
        assertEquals(SandboxState.ACTIVE, sandbox.getState());

        SandboxDetailsBean details = MergeRefreshTest.details(sandbox);
        assertTrue(details.isRefreshErrored());
        assertEquals("Refreshing the sandbox failed.", details.getErrorMesssage());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Parsed as XML, the root carries the repository attribute, and its first entry element
        // holds the operation and the failure message as text.
        details.downloadErrors(host.faces, out);
        Element log = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                                            .parse(new ByteArrayInputStream(out.toByteArray())).getDocumentElement();
        assertEquals(TestHost.MDS, log.getAttribute("repository"));
        Element entry = (Element)log.getElementsByTagName("entry").item(0);
        assertEquals("refresh", entry.getAttribute("operation"));
        assertEquals("store <offline>", entry.getTextContent());

        // A refresh that succeeds clears the log: nothing left to download.
        assertEquals(4, refresh(sandbox).getTaskStatus());
        assertFalse(details.isErrored());
        // reset empties the buffer, so the size check sees only the second download.
        out.reset();
        details.downloadErrors(host.faces, out);
        assertEquals(0, out.size());
    }

    @Test
    public void downloadSandboxContentsWritesAZipOfTheSandboxArtifacts() throws Exception {
        // Written to the mainline before the sandbox exists, this document is absent from the zip,
        // which holds only the two documents written into the sandbox.
        host.mds.writeMainline("contents/kept", "page", "mainline", "carol");
        Sandbox sandbox = host.createSandbox("Contents");
        host.mds.write(sandbox, "contents/home", "page", "<home/>", "alice");
        host.mds.write(sandbox, "contents/nav", "menu", "<nav/>", "alice");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MergeRefreshTest.details(sandbox).downloadSandboxContentsListener(host.faces, out);
        // A TreeMap, so the comparison does not depend on the order of entries in the zip.
        Map<String, String> entries = new TreeMap<String, String>();
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            // read returns -1 at the end of an entry, ending the loop, and the 256-byte buffer
            // collects entries of any size.
            for (int n = zip.read(buffer); n > 0; n = zip.read(buffer)) {
                content.write(buffer, 0, n);
            }
            entries.put(entry.getName(), content.toString("UTF-8"));
        }
        Map<String, String> expected = new TreeMap<String, String>();
        // Entry names are the repository id followed by the document path.
        expected.put(TestHost.MDS + "/contents/home", "<home/>");
        expected.put(TestHost.MDS + "/contents/nav", "<nav/>");
        assertEquals(expected, entries);
    }
}
