// Stand-in for the IntelliJ Platform API (the host IDE, not available here): open documents.
package com.intellij.openapi.fileEditor;

/** The host has no editor, so there are never unsaved documents. */
public class FileDocumentManager {
    private static final FileDocumentManager INSTANCE = new FileDocumentManager();

    public static FileDocumentManager getInstance() {
        return INSTANCE;
    }

    public void saveAllDocuments() {
        // nothing is edited in the host, so nothing is unsaved
    }
}
