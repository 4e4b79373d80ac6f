/*
 * Drives the example application end to end: MockMvc for the robot CRUD and command endpoints, and
 * the autowired IDeviceCommandHandler directly. Platform traffic stays inside the process. Each
 * test binds a MockRestServiceServer to the shared RestTemplate, whose cloud.url interceptor has
 * already moved URLs onto STAND_IN. One Spring context, and with it the single RobotService held
 * by the controller, serves all test methods, so stored robots persist between them.
 */
package com.evledex.webcommon.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.client.ExpectedCount.times;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSONObject;
import com.evledex.webcommon.aop.ResponseAop;
import com.evledex.webcommon.manager.IDeviceCommandHandler;
import com.evledex.webcommon.response.ResultBean;

import org.aspectj.lang.ProceedingJoinPoint;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.client.match.MockRestRequestMatchers;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.client.RestTemplate;

/**
 * onenet.api-key=key reaches RobotController.apiKey, which is why gatewayReplying expects the
 * api-key header to equal key.
 */
@SpringBootTest(classes = ExampleApplication.class, properties = {"cloud.url=" + ExampleApplicationTest.STAND_IN, "onenet.api-key=key"})
@AutoConfigureMockMvc
class ExampleApplicationTest {

    // Base that cloud.url points to; every expected platform URL starts with it.
    static final String STAND_IN = "http://localhost:8090";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private IDeviceCommandHandler deviceCommandHandler;

    private static MockHttpServletRequestBuilder json(MockHttpServletRequestBuilder request, String body) {
        return request.contentType(MediaType.APPLICATION_JSON).content(body);
    }

    // Ids 1 and 2 hold only because no other method here stores a robot. The empty-name post fails
    // in checkName before lastId is incremented, and the update of id 99 fails in find. The post
    // answer nests the gateway, while the annotated get merges gateway fields such as model EV-GW
    // into each robot and drops the gateway property.
    @Test
    void crudRoundTripAnswersFlattenedRobots() throws Exception {
        mvc.perform(json(post("/robots"), "{\"name\":\"r1\",\"onenetId\":\"gw1\"}"))
                .andExpect(content().json("{\"errno\":0,\"data\":[{\"id\":1,\"name\":\"r1\",\"gateway\":{\"onenetId\":\"gw1\"}}]}"));
        mvc.perform(json(post("/robots"), "{\"name\":\"r2\",\"onenetId\":\"gw2\"}"))
                .andExpect(jsonPath("$.data[0].id").value(2));
        mvc.perform(get("/robots")).andExpect(content().json("{\"errno\":0,\"data\":["
                + "{\"id\":1,\"name\":\"r1\",\"onenetId\":\"gw1\",\"model\":\"EV-GW\"},{\"id\":2,\"name\":\"r2\",\"onenetId\":\"gw2\"}]}"))
                .andExpect(jsonPath("$.data[0].gateway").doesNotExist());
        mvc.perform(json(put("/robots"), "{\"id\":1,\"name\":\"renamed\"}")).andExpect(jsonPath("$.errno").value(0));
        mvc.perform(json(delete("/robots"), "{\"id\":2}")).andExpect(jsonPath("$.errno").value(0));
        // content().json compares leniently, so robot 1 only needs the new name; the length check
        // proves robot 2 is gone.
        mvc.perform(get("/robots")).andExpect(content().json("{\"data\":[{\"id\":1,\"name\":\"renamed\"}]}"))
                .andExpect(jsonPath("$.data.length()").value(1));
        mvc.perform(json(delete("/robots"), "{\"id\":1}"));
        // With the store empty, the response carries data null rather than an empty array.
        mvc.perform(get("/robots")).andExpect(content().json("{\"errno\":0,\"data\":null}"));
    }

    // RequestException maps to errno 1 and ResponseTwoException to errno 2, each with its message
    // as error.
    @Test
    void exceptionsBecomeErrorCodes() throws Throwable {
        mvc.perform(json(post("/robots"), "{\"name\":\"\"}"))
                .andExpect(content().json("{\"errno\":1,\"error\":\"name is empty\",\"data\":null}"));
        mvc.perform(json(put("/robots"), "{\"id\":99,\"name\":\"x\"}"))
                .andExpect(content().json("{\"errno\":2,\"error\":\"no robot 99\"}"));

        // Calling the aspect directly, with a join point whose proceed throws, shows that another
        // exception type also yields errno 1, with error set to the exception's toString: class
        // name, colon, message.
        ProceedingJoinPoint pjp = mock(ProceedingJoinPoint.class);
        when(pjp.proceed()).thenThrow(new IllegalStateException("broken"));
        ResultBean<?> result = new ResponseAop().handlerControllerMethod(pjp);
        assertEquals(1, result.getErrno());
        assertEquals("java.lang.IllegalStateException: broken", result.getError());
    }

    // A command takes two requests in order. First comes the submit to /cmds with device_id, which
    // must carry the api-key header and the command as body, and answers with cmd_uuid u1. Then
    // comes a fetch of /cmds/u1/resp, which answers with reply. Each build binds a new mock to the
    // shared template, so expectations from an earlier call stop applying.
    private MockRestServiceServer gatewayReplying(String reply) {
        MockRestServiceServer server = MockRestServiceServer.bindTo(restTemplate).build();
        server.expect(requestTo(STAND_IN + "/cmds?device_id=gw1")).andExpect(header("api-key", "key"))
                .andExpect(MockRestRequestMatchers.content().json("{\"state\":\"on\"}"))
                .andRespond(withSuccess("{\"errno\":0,\"data\":{\"cmd_uuid\":\"u1\"}}", MediaType.APPLICATION_JSON));
        server.expect(requestTo(STAND_IN + "/cmds/u1/resp")).andRespond(withSuccess(reply, MediaType.APPLICATION_JSON));
        return server;
    }

    @Test
    void commandEndpointAnswersTheGatewayReply() throws Exception {
        MockRestServiceServer server = gatewayReplying("{\"state\":\"on\"}");
        // reply=state makes the endpoint return the state field of the gateway reply, here on, as
        // data.
        mvc.perform(json(post("/robots/gw1/cmd?reply=state"), "{\"state\":\"on\"}"))
                .andExpect(content().json("{\"errno\":0,\"data\":\"on\"}"));
        server.verify();
    }

    @Test
    void sendAndCheckFollowsTheReply() {
        JSONObject cmd = JSONObject.parseObject("{\"state\":\"on\"}");
        gatewayReplying("{\"state\":\"on\"}");
        // The check is true when the reply's state equals the expected on. The next
        // gatewayReplying replaces this one, so its off reply makes the check false.
        assertTrue(deviceCommandHandler.onlineBlockSendAndCheck("key", "gw1", cmd, "state", "on"));
        gatewayReplying("{\"state\":\"off\"}");
        assertFalse(deviceCommandHandler.onlineBlockSendAndCheck("key", "gw1", cmd, "state", "on"));

        MockRestServiceServer server = MockRestServiceServer.bindTo(restTemplate).build();
        // Exactly two submits are expected for a device that answers errno 10, after which
        // onlineBlockSendCmd returns null instead of throwing.
        server.expect(times(2), requestTo(STAND_IN + "/cmds?device_id=gw9"))
                .andRespond(withSuccess("{\"errno\":10,\"error\":\"device not online\"}", MediaType.APPLICATION_JSON));
        assertNull(deviceCommandHandler.onlineBlockSendCmd("key", "gw9", cmd, "state"));
        server.verify();
    }
}
