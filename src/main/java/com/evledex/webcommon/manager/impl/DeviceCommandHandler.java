/*
 * Sends a command to a gateway through the injected Onenet handler and blocks until the reply
 * field appears or the retries run out. Each of two attempts posts the command, then polls for the
 * reply up to 120 times at 80 ms intervals. One attempt therefore waits at least 9.6 s, and a full
 * failure about 19.2 s plus request time. setOnenetApiHandler must be called before either send
 * method.
 */
package com.evledex.webcommon.manager.impl;

import com.alibaba.fastjson.JSONObject;
import com.evledex.webcommon.manager.IDeviceCommandHandler;
import com.evledex.webcommon.manager.IOnenetApiHandler;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.UnknownHttpStatusCodeException;

public class DeviceCommandHandler implements IDeviceCommandHandler {

    /**
     * 日志打印
     */
    private static final Logger log = LoggerFactory.getLogger(DeviceCommandHandler.class);

    /**
     * onenet操作实现类
     */
    private IOnenetApiHandler onenetApiHandler;

    @Override
    public Boolean onlineBlockSendAndCheck(String apikey, String identifier, JSONObject cmd, String cmdResponseName, String checkValue) {
        String cmmdReply = this.onlineBlockSendCmd(apikey, identifier, cmd, cmdResponseName);
        // A null reply, from a timeout or a failed send, yields false without comparing.
        return cmmdReply != null && checkValue.equals(cmmdReply);
    }

    @Override
    public String onlineBlockSendCmd(String apikey, String identifier, JSONObject cmd, String cmdResponseName) {
        // 两次尝试
        for (int resendCount = 0; resendCount < 2; resendCount++) {
            String cmdUuid;
            // 步骤1:向平台发送该命令
            try {
                cmdUuid = onenetApiHandler.sendCmd(apikey, identifier, cmd);
            } catch (Exception e) {
                log.error("平台发送命令异常,异常原因:" + e.getCause());
                // An exception from sendCmd ends both attempts at once, while a null uuid
                // (platform errno) falls through to the resend.
                return null;
            }
            log.info("向网关:" + identifier + " 发送:" + cmd.toJSONString());
            if (cmdUuid != null) {
                try {
                    // 步骤2:向平台发请求,取得发送在结果,发送次数为120
                    for (int i = 0; i < 120; i++) {
                        // The sleep comes before each poll to give the device time to answer; an
                        // interrupt or an unknown HTTP status ends this attempt's polling and
                        // moves on to the resend.
                        TimeUnit.MILLISECONDS.sleep(80);
                        String response = onenetApiHandler.getCmdResponse(apikey, cmdUuid, cmdResponseName);
                        if (response != null) {
                            log.info("网关:" + identifier + "回复: " + response);
                            return response;
                        }
                    }
                } catch (InterruptedException e) {
                    log.error("发送命令休眠异常：" + e.getMessage());
                } catch (UnknownHttpStatusCodeException ignored) {
                }
            }
        }
        return null;
    }

    @Override
    public void setOnenetApiHandler(IOnenetApiHandler onenetApiHandler) {
        this.onenetApiHandler = onenetApiHandler;
    }
}
