/*
 * Calls the Ys camera open API with form-encoded POSTs: getToken trades an app key and secret for
 * an access token, and the other operations send that token with a device serial to add or delete
 * a camera, fetch a live RTMP address, or start, stop and mirror PTZ. Each call judges success by
 * the code field of the JSON body, not by the HTTP status. Token and live-address lookups throw
 * ApiException on failure, while device and PTZ operations return a RequestResult instead.
 * setRestTemplate must be called first.
 */
package com.evledex.webcommon.manager.impl;

import com.alibaba.fastjson.JSONObject;
import com.evledex.webcommon.bean.RequestResult;
import com.evledex.webcommon.bean.ys.YsToken;
import com.evledex.webcommon.exception.ApiException;
import com.evledex.webcommon.manager.IYsCameraApiHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class YsCameraApiHandler implements IYsCameraApiHandler {
    private static final Logger log = LoggerFactory.getLogger(YsCameraApiHandler.class);

    /**
     * restTemplate
     */
    private RestTemplate restTemplate;

    /**
     * 表单请求Header
     */
    private static HttpHeaders headers;

    /**
     * 初始化静态header
     */
    static {
        // One form-urlencoded header set is built once and shared by every request of every
        // instance, so each MultiValueMap body goes out as form fields.
        headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
    }

    @Override
    public YsToken getToken(String appKey, String appSecret) {
        // The capacity given to LinkedMultiValueMap only sizes the map; fields are sent in the
        // order they are added.
        MultiValueMap<String, String> body = new LinkedMultiValueMap<>(2);
        body.add("appKey", appKey);
        body.add("appSecret", appSecret);
        JSONObject response = restTemplate.exchange("https://open.ys7.com/api/lapp/token/get",
                HttpMethod.POST, new HttpEntity<>(body, headers), JSONObject.class).getBody();
        // The code is compared as a string; any other value is raised with code and msg joined
        // with no separator, e.g. code C and msg M give CM.
        if (!"200".equals(response.getString("code"))) {
            throw new ApiException(response.getString("code") + response.getString("msg"));
        }
        JSONObject data = response.getJSONObject("data");
        // expireTime is read as a Long and handed to YsToken with the access token; this class
        // keeps no token of its own.
        return new YsToken(data.getString("accessToken"), data.getLong("expireTime"));
    }

    @Override
    public RequestResult deleteCamera(String ysApiToken, String deviceSerial) {
        MultiValueMap<String, String> body = new LinkedMultiValueMap<>(2);
        body.add("accessToken", ysApiToken);
        body.add("deviceSerial", deviceSerial);
        JSONObject response = restTemplate.exchange("https://open.ys7.com/api/lapp/device/delete",
                HttpMethod.POST, new HttpEntity<>(body, headers), JSONObject.class).getBody();
        // Failures come back as a value, not an exception: the no-argument RequestResult on code
        // 200, otherwise one built from false and the platform's msg.
        return "200".equals(response.getString("code")) ? new RequestResult()
                : new RequestResult(false, response.getString("msg"));
    }

    @Override
    public RequestResult addCamera(String ysApiToken, String deviceSerial, String validateCode) {
        MultiValueMap<String, String> body = new LinkedMultiValueMap<>(3);
        body.add("accessToken", ysApiToken);
        body.add("deviceSerial", deviceSerial);
        body.add("validateCode", validateCode);
        JSONObject response = restTemplate.exchange("https://open.ys7.com/api/lapp/device/add",
                HttpMethod.POST, new HttpEntity<>(body, headers), JSONObject.class).getBody();
        String code = response.getString("code");
        // Code 20017 is accepted as well as 200, so both yield the no-argument result.
        return "200".equals(code) || "20017".equals(code) ? new RequestResult() :
                new RequestResult(false, response.getString("msg"));
    }

    @Override
    public String getCameraVideoLiveAddress(String ysApiToken, String deviceSerial, int channelNo) {
        MultiValueMap<String, String> body = new LinkedMultiValueMap<>(2);
        body.add("accessToken", ysApiToken);
        // source joins serial and channel with a colon, e.g. serial AB12 and channel 1 give
        // AB12:1.
        body.add("source", deviceSerial + ":" + channelNo);
        JSONObject response = restTemplate.exchange("https://open.ys7.com/api/lapp/live/address/get",
                HttpMethod.POST, new HttpEntity<>(body, headers), JSONObject.class).getBody();
        if (!"200".equals(response.getString("code"))) {
            throw new ApiException(response.getString("code") + response.getString("msg"));
        }
        // Only the first entry of data is read, matching the single source sent; its own ret field
        // must also be 200 before the rtmp address is returned.
        JSONObject camera = response.getJSONArray("data").getJSONObject(0);
        if (!"200".equals(camera.getString("ret"))) {
            throw new ApiException("ret:" + camera.getString("ret") + ", exception:"
                    + camera.getIntValue("exception") + ", status:" + camera.getIntValue("status"));
        }
        return camera.getString("rtmp");
    }

    @Override
    public RequestResult startPtz(String ysApiToken, String deviceSerial, int channelNo, int direction, int speed) {
        MultiValueMap<String, String> body = new LinkedMultiValueMap<>(5);
        body.add("accessToken", ysApiToken);
        body.add("deviceSerial", deviceSerial);
        // Numeric arguments are sent as decimal strings because form fields hold text; their
        // ranges are not checked here.
        body.add("channelNo", String.valueOf(channelNo));
        body.add("direction", String.valueOf(direction));
        body.add("speed", String.valueOf(speed));
        JSONObject response = restTemplate.exchange("https://open.ys7.com/api/lapp/device/ptz/start",
                HttpMethod.POST, new HttpEntity<>(body, headers), JSONObject.class).getBody();
        return "200".equals(response.getString("code")) ? new RequestResult()
                : new RequestResult(false, response.getString("msg"));
    }

    @Override
    public RequestResult stopPtz(String ysApiToken, String deviceSerial, int channelNo, int direction) {
        MultiValueMap<String, String> body = new LinkedMultiValueMap<>(4);
        body.add("accessToken", ysApiToken);
        body.add("deviceSerial", deviceSerial);
        body.add("channelNo", String.valueOf(channelNo));
        // Stopping sends the same fields as startPtz except speed.
        body.add("direction", String.valueOf(direction));
        JSONObject response = restTemplate.exchange("https://open.ys7.com/api/lapp/device/ptz/stop",
                HttpMethod.POST, new HttpEntity<>(body, headers), JSONObject.class).getBody();
        return "200".equals(response.getString("code")) ? new RequestResult()
                : new RequestResult(false, response.getString("msg"));
    }

    @Override
    public RequestResult cameraMirror(String ysApiToken, String deviceSerial, int channelNo, int command) {
        MultiValueMap<String, String> body = new LinkedMultiValueMap<>(4);
        body.add("accessToken", ysApiToken);
        body.add("deviceSerial", deviceSerial);
        body.add("channelNo", String.valueOf(channelNo));
        // command is passed through as given, with no check on its value.
        body.add("command", String.valueOf(command));
        JSONObject response = restTemplate.exchange("https://open.ys7.com/api/lapp/device/ptz/mirror",
                HttpMethod.POST, new HttpEntity<>(body, headers), JSONObject.class).getBody();
        return "200".equals(response.getString("code")) ? new RequestResult()
                : new RequestResult(false, response.getString("msg"));
    }

    @Override
    public void setRestTemplate(RestTemplate restTemplate) {
        // Must be set before any other method, as every request goes through this field.
        this.restTemplate = restTemplate;
    }
}
