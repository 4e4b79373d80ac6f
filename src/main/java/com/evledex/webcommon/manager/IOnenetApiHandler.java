package com.evledex.webcommon.manager;

import com.alibaba.fastjson.JSONObject;
import com.evledex.webcommon.bean.StreamCurrentValue;

import java.util.List;

import org.springframework.web.client.RestTemplate;

/**
 * 调用Onenet平台API的管理类
 * 1.各种参数转换
 * 2.统一httpclient
 * 3.异常
 */
public interface IOnenetApiHandler {

    /**
     * 获取设备在线情况
     * @param onenetApiKey 账号
     * @param onenetId 网关设备id
     * @return 设备在线状态
     */
    boolean isDeviceOnline(String onenetApiKey, String onenetId);

    /**
     * 查询数据流的最近一次的数值
     * @param onenetApiKey 账号
     * @param onenetId  网关设备onenetId
     * @param streamName 数据流名称
     * @param timeStr 查询时间
     * @return 数值
     */
    Integer getDatastreamsOneValue(String onenetApiKey, String onenetId, String streamName, String timeStr);

    /**
     * 批量查询数据流的数值信息: 用于从onenet平台获取当前值
     * @param onenetApiKey api-key
     * @param onenetId 网关设备id
     * @param streamIds 数据流名称列表
     * @return 流名称和流值得Pair
     */
    List<StreamCurrentValue> getStreamsCurrentValue(String onenetApiKey, String onenetId, String streamIds);

    /**
     * 发送命令
     * @param onenetApiKey 账号
     * @param onenetId  网关设备onenetId
     * @param cmd 命令json
     * @return 返回命令编号
     */
    String sendCmd(String onenetApiKey, String onenetId, JSONObject cmd);

    /**
     * 获取命令回复
     * @param onenetApiKey 账号
     * @param cmdUuid  命令编号
     * @return 回复中指定字段的值
     */
    String getCmdResponse(String onenetApiKey, String cmdUuid, String toFind);

    /**
     * 为网关设备增加一个数据点
     * @param onenetApiKey api-key
     * @param onenetId 网关设备id
     * @param streamId 数据点名称
     * @return 添加结果
     */
    boolean addDatastream(String onenetApiKey, String onenetId, String streamId);

    /**
     * 发送预警请求
     * @param onenetApiKey onenetapikey
     * @param deviceId 网关id
     * @param name 触发器名称
     * @param streamId 数据流id
     * @param triggerType 触发条件
     * @param triggerValue 触发值
     * @return 触发器id
     */
    String postTrigger(String onenetApiKey, String deviceId, String name, String streamId, String triggerType, Double triggerValue, String postTargetUrl);

    /**
     * inject restTemplate
     * @param restTemplate 规定的
     */
    void setRestTemplate(RestTemplate restTemplate);
}
