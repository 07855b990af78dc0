/*
 * Callbacks reporting a download's start, progress against total size, result, or failure.
 */
package com.example.user.tms1.http;

public interface DownListener {
    void downStart();
    void downSuccess(String result);
    void downProgress(int progress, long totalSize);
    void downFailed(String errormsg);
}
