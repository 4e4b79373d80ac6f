package com.evledex.webcommon.manager;

import com.alibaba.fastjson.JSONObject;

/**
 * 泛设备命令管理:处理命令发送/异常处理等
 * 1.与各IOT平台解耦
 */
public interface IDeviceCommandHandler {

    /**
     * 发送命令:同步发送，同步返回
     * @param cmd 命令
     * @param cmdResponseName 返回名称
     * @return 设备返回
     */
    String onlineBlockSendCmd(String apikey, String identifier, JSONObject cmd, String cmdResponseName);

    /**
     * 同步接口: 发送命令,设备返回的值与预期值一致时,返回true
     * @param cmd 命令
     * @return 设备返回是否与预期值一致
     */
    Boolean onlineBlockSendAndCheck(String apikey, String identifier, JSONObject cmd, String cmdResponseName, String checkValue);

    /**
     * inject IOT平台
     * @param onenetApiHandler 处理者
     */
    void setOnenetApiHandler(IOnenetApiHandler onenetApiHandler);

}
