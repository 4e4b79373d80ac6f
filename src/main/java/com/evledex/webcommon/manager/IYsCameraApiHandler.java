/*
 * Declares the Ys camera operations: trading an app key and secret for an access token, then using
 * it to add or delete a camera, fetch a live address, and drive PTZ movement and mirroring.
 */
package com.evledex.webcommon.manager;

import com.evledex.webcommon.bean.RequestResult;
import com.evledex.webcommon.bean.ys.YsToken;

import org.springframework.web.client.RestTemplate;

public interface IYsCameraApiHandler {
    /**
     * The token this returns supplies the ysApiToken argument that each camera call below takes.
     */
    YsToken getToken(String appKey, String appSecret);

    RequestResult deleteCamera(String ysApiToken, String deviceSerial);

    RequestResult addCamera(String ysApiToken, String deviceSerial, String validateCode);

    String getCameraVideoLiveAddress(String ysApiToken, String deviceSerial, int channelNo);

    RequestResult startPtz(String ysApiToken, String deviceSerial, int channelNo, int direction, int speed);

    RequestResult stopPtz(String ysApiToken, String deviceSerial, int channelNo, int direction);

    RequestResult cameraMirror(String ysApiToken, String deviceSerial, int channelNo, int command);

    /**
     * inject restTemplate
     * @param restTemplate 规定的
     */
    void setRestTemplate(RestTemplate restTemplate);
}
