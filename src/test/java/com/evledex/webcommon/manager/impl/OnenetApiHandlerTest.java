/*
 * Checks OnenetApiHandler's URL building, request bodies and reply parsing against a
 * MockRestServiceServer bound to a private RestTemplate. The expect helper queues one request per
 * call, and the server matches queued requests in order. The order of expect calls within a test
 * must therefore match the order of handler calls. Each request must carry the api-key header with
 * the key given to the handler, and allRequestsMade fails a test that leaves an expected request
 * unused.
 */
package com.evledex.webcommon.manager.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.content;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.evledex.webcommon.bean.StreamCurrentValue;
import com.evledex.webcommon.exception.ApiException;
import com.evledex.webcommon.exception.OnenetApiException;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.client.ResponseActions;
import org.springframework.web.client.RestTemplate;

class OnenetApiHandlerTest {

    private static final String API = "https://api.heclouds.com";

    /**
     * Query for one datapoint of stream temp, sorted DESC up to the given end. Both lookups in
     * streamValues and the first lookup in refusalsEndInExceptionsOrFalse hit this exact URL.
     */
    private static final String POINT_URL = API + "/devices/gw1/datapoints?datastream_id=temp&end=2026-12-11T08:00:00&limit=1&sort=DESC";

    /**
     * JUnit creates a new instance for each test method, so each test starts with its own
     * template, server and handler and no leftover expectations.
     */
    private final RestTemplate restTemplate = new RestTemplate();

    private final MockRestServiceServer server = MockRestServiceServer.bindTo(restTemplate).build();

    private final OnenetApiHandler handler = new OnenetApiHandler();

    {
        // The instance initializer runs after the field initializers above it, so the handler
        // receives the template the server is already bound to.
        handler.setRestTemplate(restTemplate);
    }

    /**
     * Registers method, URL and header matchers, then the canned JSON answer; the returned actions
     * let a caller add body matchers.
     */
    private ResponseActions expect(HttpMethod httpMethod, String url, String answer) {
        ResponseActions actions = server.expect(requestTo(url)).andExpect(method(httpMethod)).andExpect(header("api-key", "key"));
        actions.andRespond(withSuccess(answer, MediaType.APPLICATION_JSON));
        return actions;
    }

    @AfterEach
    void allRequestsMade() {
        server.verify();
    }

    @Test
    void gatewayOnline() {
        // The handler reads the online flag of gw1 from data.devices, which is true here.
        expect(HttpMethod.GET, API + "/devices/status?devIds=gw1", "{\"errno\":0,\"data\":{\"devices\":[{\"id\":\"gw1\",\"online\":true}]}}");
        assertTrue(handler.isDeviceOnline("key", "gw1"));
    }

    @Test
    void streamValues() {
        // Current values come back in the order of the id list: temp carries current_value 21,
        // while hum has none and so yields null.
        expect(HttpMethod.GET, API + "/devices/gw1/datastreams?datastream_ids=temp,hum",
                "{\"errno\":0,\"data\":[{\"id\":\"temp\",\"current_value\":21},{\"id\":\"hum\"}]}");
        // The two identical datapoint expectations are used in turn. The first returns the single
        // point's value 19; the second, with count 0 and no datastreams, makes
        // getDatastreamsOneValue return null.
        expect(HttpMethod.GET, POINT_URL, "{\"errno\":0,\"data\":{\"count\":1,\"datastreams\":[{\"id\":\"temp\","
                + "\"datapoints\":[{\"at\":\"2026-12-11T07:59:00\",\"value\":19}]}]}}");
        expect(HttpMethod.GET, POINT_URL, "{\"errno\":0,\"data\":{\"count\":0,\"datastreams\":[]}}");

        List<StreamCurrentValue> values = handler.getStreamsCurrentValue("key", "gw1", "temp,hum");
        assertEquals("temp", values.get(0).getStreamId());
        assertEquals(21, values.get(0).getValue());
        assertNull(values.get(1).getValue());
        assertEquals(19, handler.getDatastreamsOneValue("key", "gw1", "temp", "2026-12-11T08:00:00"));
        assertNull(handler.getDatastreamsOneValue("key", "gw1", "temp", "2026-12-11T08:00:00"));
    }

    @Test
    void addDatastream() {
        // The true flag makes the body match strict, so the handler must send exactly id temp and
        // nothing more; errno 0 maps to true.
        expect(HttpMethod.POST, API + "/devices/gw1/datastreams", "{\"errno\":0,\"data\":{}}")
                .andExpect(content().json("{\"id\":\"temp\"}", true));
        assertTrue(handler.addDatastream("key", "gw1", "temp"));
    }

    @Test
    void postTrigger() {
        // Strict body: the arguments map to title, ds_id, a one-element dev_ids array, url, type
        // and threshold. The numeric trigger_id 7 is returned as the string 7.
        expect(HttpMethod.POST, API + "/triggers", "{\"errno\":0,\"data\":{\"trigger_id\":7}}").andExpect(content().json(
                "{\"title\":\"hot\",\"ds_id\":\"temp\",\"dev_ids\":[\"gw1\"],\"url\":\"http://app/warn\",\"type\":\">\",\"threshold\":30.0}", true));
        assertEquals("7", handler.postTrigger("key", "gw1", "hot", "temp", ">", 30.0, "http://app/warn"));
    }

    /**
     * Each expectation pairs with the call in the same position. A nonzero errno on the datapoint
     * query, and an empty data array on the current-value query, both throw OnenetApiException. A
     * refused trigger, here with a null threshold, throws ApiException carrying the platform's
     * error text. A refused addDatastream returns false instead of throwing.
     */
    @Test
    void refusalsEndInExceptionsOrFalse() {
        expect(HttpMethod.GET, POINT_URL, "{\"errno\":3,\"error\":\"auth failed\"}");
        expect(HttpMethod.GET, API + "/devices/gw1/datastreams?datastream_ids=none", "{\"errno\":0,\"data\":[]}");
        expect(HttpMethod.POST, API + "/triggers", "{\"errno\":2,\"error\":\"invalid trigger type\"}");
        expect(HttpMethod.POST, API + "/devices/gw1/datastreams", "{\"errno\":6,\"error\":\"datastream exists\"}");

        assertThrows(OnenetApiException.class, () -> handler.getDatastreamsOneValue("key", "gw1", "temp", "2026-12-11T08:00:00"));
        assertThrows(OnenetApiException.class, () -> handler.getStreamsCurrentValue("key", "gw1", "none"));
        assertEquals("invalid trigger type",
                assertThrows(ApiException.class, () -> handler.postTrigger("key", "gw1", "t", "temp", "~", null, "u")).getMessage());
        assertFalse(handler.addDatastream("key", "gw1", "temp"));
    }
}
