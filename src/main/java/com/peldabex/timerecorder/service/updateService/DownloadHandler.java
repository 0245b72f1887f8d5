/*
 * Callbacks a download sends to its listener at each stage: start, progress, success, failure with
 * a reason, cancel, and finding an existing file.
 */
package com.peldabex.timerecorder.service.updateService;

public interface DownloadHandler {
    public void onDownloadStart(DownloadTask downloadTask);

    public void onDownloading(DownloadTask downloadTask, int progress);

    public void onDownloadSuccess(DownloadTask downloadTask);

    public void onDownloadFailed(DownloadTask downloadTask, String reason);

    public void onDownloadCancel(DownloadTask downloadTask);
    
    public void onDownloadExist(DownloadTask downloadTask);
}
