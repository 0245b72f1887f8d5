package com.peldabex.timerecorder.service.updateService;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * App中统计上报至服务器的服务
 */
public interface StatisticsService {

    /**
     * 上传成功会广播此Action
     */
    public static final String ACTION_UPLOAD_SUCCESS = "com.dianping.action.STAT_UPLOAD_SUCCESS";

    /**
     * 记录一次自定义事件
     *
     * @param category 分类
     * @param action   自定义事件
     * @param label    标签
     * @param value    权值
     * @param params   自定义参数
     */
    public void event(String category, String action, String label, int value, List<NameValuePair> params);

    /**
     * 记录一次页面展示
     *
     * @param pageName 展示页面名称
     * @param params   自定义参数
     */
    public void pageView(String pageName, List<NameValuePair> params);

    /**
     * 上传当前充值
     *
     * @param targetUrl 充值地址
     */
    public void push(String targetUrl);

    /**
     * 执行日志数据发送
     *
     * @param params 自定义参数
     */
    public void record(List<NameValuePair> params);

    /**
     * 强制发送日志，不理会日志队列大小，也不判断网络等
     */
    public void flush();
}
