package com.peldabex.timerecorder.service.updateService;

import java.io.File;

/**
 * 升级服务规范
 */
public interface UpdateService {
    /**
     * 启动升级服务
     *
     * @param urlStr   APK URL
     * @param isSilent 是否静默升级，true:静默升级（在WiFi下），false:每次询问用户
     */
    public void start(String urlStr, DownloadHandler downloadHandler, boolean isSilent, int versionCode);

    /**
     * 停止升级服务
     */
    public void stop(DownloadHandler downloadHandler);

    /**
     * 复位，删除更新.
     */
    public void reset();

    /**
     * 提供升级安装包的存放路径
     *
     * @return 安装包文件
     */
    public File updateApk();
}
