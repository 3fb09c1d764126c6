// Stand-in for the object-store SDK (com.obs.services; the real SDK is not used here): transfer progress.
package com.obs.services.model;

/**
 * Bytes transferred so far out of the total (-1 when the total is unknown).
 */
public class ProgressStatus {
    private final long transferredBytes;
    private final long totalBytes;

    public ProgressStatus(long transferredBytes, long totalBytes) {
        this.transferredBytes = transferredBytes;
        this.totalBytes = totalBytes;
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    /**
     * Percentage done, 0 to 100; -1 when the total is unknown.
     */
    public int getTransferPercentage() {
        if (totalBytes < 0) {
            return -1;
        }
        return totalBytes == 0 ? 100 : (int) (transferredBytes * 100 / totalBytes);
    }
}
