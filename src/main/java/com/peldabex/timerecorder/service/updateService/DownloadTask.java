/*
 * One APK download: started with a URL, destination and version. It can be cancelled or resumed,
 * and exposes its partial and finished files.
 */
package com.peldabex.timerecorder.service.updateService;

import java.io.File;

public interface DownloadTask {
    public void start(String urlstr, File dest, int versionCode);

    public void cancel();

    public void resume();

    public File incompleteFile();

    public File completeFile();

    public String url();
}
