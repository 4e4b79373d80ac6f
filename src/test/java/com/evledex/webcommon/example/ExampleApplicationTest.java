package com.evledex.webcommon.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.evledex.webcommon.aop.ResponseAop;
import com.evledex.webcommon.response.ResultBean;

import org.aspectj.lang.ProceedingJoinPoint;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest(classes = ExampleApplication.class)
@AutoConfigureMockMvc
class ExampleApplicationTest {

    @Autowired
    private MockMvc mvc;

    private static MockHttpServletRequestBuilder json(MockHttpServletRequestBuilder request, String body) {
        return request.contentType(MediaType.APPLICATION_JSON).content(body);
    }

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
        mvc.perform(get("/robots")).andExpect(content().json("{\"data\":[{\"id\":1,\"name\":\"renamed\"}]}"))
                .andExpect(jsonPath("$.data.length()").value(1));
        mvc.perform(json(delete("/robots"), "{\"id\":1}"));
        mvc.perform(get("/robots")).andExpect(content().json("{\"errno\":0,\"data\":null}"));
    }

    @Test
    void exceptionsBecomeErrorCodes() throws Throwable {
        mvc.perform(json(post("/robots"), "{\"name\":\"\"}"))
                .andExpect(content().json("{\"errno\":1,\"error\":\"name is empty\",\"data\":null}"));
        mvc.perform(json(put("/robots"), "{\"id\":99,\"name\":\"x\"}"))
                .andExpect(content().json("{\"errno\":2,\"error\":\"no robot 99\"}"));

        ProceedingJoinPoint pjp = mock(ProceedingJoinPoint.class);
        when(pjp.proceed()).thenThrow(new IllegalStateException("broken"));
        ResultBean<?> result = new ResponseAop().handlerControllerMethod(pjp);
        assertEquals(1, result.getErrno());
        assertEquals("java.lang.IllegalStateException: broken", result.getError());
    }
}
