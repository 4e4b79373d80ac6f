/*
 * Checks YsCameraApiHandler against a MockRestServiceServer. In every test, each call is a POST
 * with form fields to a path under one base URL, and the reply's string code decides the outcome,
 * with 200 meaning success. Token and live-address lookups throw ApiException on refusal. Add,
 * delete, pan-tilt and mirror calls instead return a RequestResult holding success false and the
 * reply's msg. Expectations are matched in order, and allRequestsMade fails a test that leaves one
 * unused.
 */
package com.evledex.webcommon.manager.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.content;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.evledex.webcommon.bean.RequestResult;
import com.evledex.webcommon.bean.ys.YsToken;
import com.evledex.webcommon.exception.ApiException;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.RestTemplate;

class YsCameraApiHandlerTest {

    private static final String OK = "{\"code\":\"200\",\"msg\":\"success\"}";

    private static final String NOT_OWNED = "{\"code\":\"20018\",\"msg\":\"not owned\"}";

    /**
     * Form fields for delete; the pan-tilt and mirror forms add their own fields to these two.
     */
    private static final Map<String, String> CAMERA = Map.of("accessToken", "tk", "deviceSerial", "C1");

    private final RestTemplate restTemplate = new RestTemplate();

    private final MockRestServiceServer server = MockRestServiceServer.bindTo(restTemplate).build();

    private final YsCameraApiHandler handler = new YsCameraApiHandler();

    {
        handler.setRestTemplate(restTemplate);
    }

    /**
     * formDataContains checks only that the listed fields are present with these values, so extra
     * fields sent by the handler do not break the match.
     */
    private void expect(String path, Map<String, String> form, String answer) {
        server.expect(requestTo("https://open.ys7.com/api/lapp/" + path)).andExpect(method(HttpMethod.POST))
                .andExpect(content().formDataContains(form)).andRespond(withSuccess(answer, MediaType.APPLICATION_JSON));
    }

    private static void assertRefused(String message, RequestResult result) {
        assertEquals(new RequestResult(false, message), result);
    }

    @AfterEach
    void allRequestsMade() {
        server.verify();
    }

    @Test
    void token() {
        // A 200 reply yields a YsToken built from data.accessToken and data.expireTime. A refusal
        // throws ApiException whose message is the code followed directly by msg: 10017 then the
        // text, with no separator.
        expect("token/get", Map.of("appKey", "ak", "appSecret", "as"),
                "{\"code\":\"200\",\"data\":{\"accessToken\":\"tk\",\"expireTime\":1797567983373}}");
        expect("token/get", Map.of("appKey", "ak", "appSecret", "bad"), "{\"code\":\"10017\",\"msg\":\"appKey or appSecret wrong\"}");
        assertEquals(new YsToken("tk", 1797567983373L), handler.getToken("ak", "as"));
        assertEquals("10017appKey or appSecret wrong", assertThrows(ApiException.class, () -> handler.getToken("ak", "bad")).getMessage());
    }

    @Test
    void addAndDeleteCamera() {
        Map<String, String> add = Map.of("accessToken", "tk", "deviceSerial", "C1", "validateCode", "ABCDEF");
        // Code 20017 counts as success just like 200, so adding an already added camera is not an
        // error. Another code such as 10002 comes back as success false, with msg as the message.
        expect("device/add", add, OK);
        expect("device/add", add, "{\"code\":\"20017\",\"msg\":\"added already\"}");
        expect("device/add", add, "{\"code\":\"10002\",\"msg\":\"token expired\"}");
        expect("device/delete", CAMERA, OK);
        expect("device/delete", CAMERA, NOT_OWNED);

        assertTrue(handler.addCamera("tk", "C1", "ABCDEF").isSuccess());
        assertTrue(handler.addCamera("tk", "C1", "ABCDEF").isSuccess());
        assertRefused("token expired", handler.addCamera("tk", "C1", "ABCDEF"));
        assertTrue(handler.deleteCamera("tk", "C1").isSuccess());
        assertRefused("not owned", handler.deleteCamera("tk", "C1"));
    }

    @Test
    void liveAddress() {
        // The source field joins serial and channel number with a colon, so C1 and 1 become C1:1.
        Map<String, String> source = Map.of("accessToken", "tk", "source", "C1:1");
        // Three outcomes, in order. A 200 reply whose data item has ret 200 yields its rtmp
        // address. A top-level refusal throws ApiException with code then msg. A 200 reply whose
        // item has another ret throws ApiException naming ret, exception and status from that
        // item.
        expect("live/address/get", source, "{\"code\":\"200\",\"data\":[{\"ret\":\"200\",\"rtmp\":\"rtmp://127.0.0.1/live/C1_1\"}]}");
        expect("live/address/get", source, "{\"code\":\"10002\",\"msg\":\"token expired\"}");
        expect("live/address/get", source, "{\"code\":\"200\",\"data\":[{\"ret\":\"20018\",\"exception\":1,\"status\":0}]}");

        assertEquals("rtmp://127.0.0.1/live/C1_1", handler.getCameraVideoLiveAddress("tk", "C1", 1));
        assertEquals("10002token expired", assertThrows(ApiException.class, () -> handler.getCameraVideoLiveAddress("tk", "C1", 1)).getMessage());
        assertEquals("ret:20018, exception:1, status:0",
                assertThrows(ApiException.class, () -> handler.getCameraVideoLiveAddress("tk", "C1", 1)).getMessage());
    }

    @Test
    void panTiltZoomAndMirror() {
        // Numbers are sent as form strings. Stop carries no speed, and mirror sends command in
        // place of direction and speed. Each operation maps 200 to success and NOT_OWNED's code to
        // success false with message not owned.
        Map<String, String> start = Map.of("accessToken", "tk", "deviceSerial", "C1", "channelNo", "1", "direction", "2", "speed", "1");
        Map<String, String> stop = Map.of("accessToken", "tk", "deviceSerial", "C1", "channelNo", "1", "direction", "2");
        Map<String, String> mirror = Map.of("accessToken", "tk", "deviceSerial", "C1", "channelNo", "1", "command", "2");
        expect("device/ptz/start", start, OK);
        expect("device/ptz/start", start, NOT_OWNED);
        expect("device/ptz/stop", stop, OK);
        expect("device/ptz/stop", stop, NOT_OWNED);
        expect("device/ptz/mirror", mirror, OK);
        expect("device/ptz/mirror", mirror, NOT_OWNED);

        assertTrue(handler.startPtz("tk", "C1", 1, 2, 1).isSuccess());
        assertRefused("not owned", handler.startPtz("tk", "C1", 1, 2, 1));
        assertTrue(handler.stopPtz("tk", "C1", 1, 2).isSuccess());
        assertRefused("not owned", handler.stopPtz("tk", "C1", 1, 2));
        assertTrue(handler.cameraMirror("tk", "C1", 1, 2).isSuccess());
        assertRefused("not owned", handler.cameraMirror("tk", "C1", 1, 2));
    }
}
