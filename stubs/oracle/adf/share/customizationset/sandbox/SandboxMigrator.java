/*
 * Stand-in for the sandbox content exporter, written for this project's callers (which load it by
 * reflection). It writes the artifacts a sandbox changed, per repository, into a zip archive.
 */
package oracle.adf.share.customizationset.sandbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oracle.adf.share.sandbox.ObjectDiffs;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.share.sandbox.SandboxedRepository;

public class SandboxMigrator {
    private static final Map<String, Map<String, String>> STATUS = new ConcurrentHashMap<String, Map<String, String>>();

    public SandboxMigrator() {
    }

    /**
     * Exports the sandbox's changed artifacts. The returned map holds exportStatus (SUCCESS or
     * ERRORED), exportLog and mdsFileId, the id to ask getMigrationStatus about.
     */
    public Map<String, String> export(String sandboxId, Map<String, Object> options) {
        Map<String, String> status = new HashMap<String, String>();
        Sandbox sandbox = SandboxSupport.getInstance().getSandbox(sandboxId);
        try {
            if (sandbox == null) {
                throw new IOException("Sandbox '" + sandboxId + "' does not exist.");
            }
            File archive = File.createTempFile("sandbox-" + sandboxId + "-", ".zip");
            archive.deleteOnExit();
            int count = 0;
            ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive));
            try {
                for (SandboxedRepository repo : SandboxSupport.getInstance().getRepositories(sandbox)) {
                    for (ObjectDiffs diff : repo.getChanges(sandbox)) {
                        if (diff.getValue() != null) {
                            zip.putNextEntry(new ZipEntry(repo.getId() + "/" + diff.getObjectName()));
                            zip.write(diff.getValue().getBytes("UTF-8"));
                            zip.closeEntry();
                            count++;
                        }
                    }
                }
            } finally {
                zip.close();
            }
            status.put("exportStatus", "SUCCESS");
            status.put("exportLog", count + " artifacts of sandbox '" + sandbox.getName() + "' exported.");
            status.put("exportArchiveLocation", archive.getAbsolutePath());
        } catch (IOException e) {
            status.put("exportStatus", "ERRORED");
            status.put("exportLog", String.valueOf(e.getMessage()));
        }
        String fileId = "export-" + sandboxId + "-" + System.nanoTime();
        STATUS.put(fileId, status);
        Map<String, String> result = new HashMap<String, String>(status);
        result.remove("exportArchiveLocation");
        result.put("mdsFileId", fileId);
        return result;
    }

    /** The state of an export: exportStatus, exportLog and, once done, exportArchiveLocation. */
    public Map<String, String> getMigrationStatus(String fileId, String operation) {
        Map<String, String> status = STATUS.get(fileId);
        if (status == null || !"Export".equals(operation)) {
            Map<String, String> unknown = new HashMap<String, String>();
            unknown.put("exportStatus", "ERRORED");
            unknown.put("exportLog", "No " + operation + " with id '" + fileId + "'.");
            return unknown;
        }
        return new HashMap<String, String>(status);
    }
}
