// Stand-in for the object-store SDK (com.obs.services; the real SDK is not used here): transfer progress callback.
package com.obs.services.model;

/**
 * Told how far an upload or download has got.
 */
public interface ProgressListener {
    void progressChanged(ProgressStatus status);
}
