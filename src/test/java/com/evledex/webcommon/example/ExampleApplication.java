/*
 * Starts a Spring Boot application that serves the robot endpoints and builds the platform clients
 * by hand. One RestTemplate bean is shared: onenetApiHandler is given it, and deviceCommandHandler
 * is given that handler. Tests can therefore intercept every platform request by binding to this
 * single template.
 */
package com.evledex.webcommon.example;

import com.evledex.webcommon.manager.IDeviceCommandHandler;
import com.evledex.webcommon.manager.IOnenetApiHandler;
import com.evledex.webcommon.manager.impl.DeviceCommandHandler;
import com.evledex.webcommon.manager.impl.OnenetApiHandler;

import java.net.URI;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ImportResource;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.support.HttpRequestWrapper;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * 示例应用: 用webcommon的CRUD接口和ResponseAop组成的机器人服务
 */
@SpringBootApplication
@ImportResource("classpath:example-aop.xml")
public class ExampleApplication
{
    
    public static void main(final String[] args)
    {
        SpringApplication.run(ExampleApplication.class, args);
    }
    
    /**
     * 设置cloud.url(如stubs/cloud.py的http://localhost:8090)时, 平台请求改发往该地址, 路径与参数不变
     */
    @Bean
    public RestTemplate restTemplate(@Value("${cloud.url:}") final String cloudUrl)
    {
        final RestTemplate restTemplate = new RestTemplate();
        // cloud.url defaults to an empty string, so without the property no interceptor is added
        // and requests keep their own host.
        if (!cloudUrl.isEmpty())
        {
            // Forwards the same body and execution chain, but passes on a wrapper whose URI is
            // recomputed on each getURI call.
            final ClientHttpRequestInterceptor toCloud = (request, body, execution) -> execution.execute(
                new HttpRequestWrapper(request)
                {
                    @Override
                    public URI getURI()
                    {
                        // Scheme, host and port come from cloud.url, while the original path and
                        // query survive as long as cloud.url carries none of its own. For example,
                        // a request to /cmds?device_id=gw1 goes out as cloud.url followed by
                        // /cmds?device_id=gw1. build(true) treats the components as already
                        // encoded, so the query is not encoded twice.
                        return UriComponentsBuilder.fromUri(request.getURI()).uri(URI.create(cloudUrl)).build(true).toUri();
                    }
                }, body);
            restTemplate.getInterceptors().add(toCloud);
        }
        return restTemplate;
    }
    
    @Bean
    public IOnenetApiHandler onenetApiHandler(final RestTemplate restTemplate)
    {
        final OnenetApiHandler onenetApiHandler = new OnenetApiHandler();
        onenetApiHandler.setRestTemplate(restTemplate);
        return onenetApiHandler;
    }
    
    @Bean
    public IDeviceCommandHandler deviceCommandHandler(final IOnenetApiHandler onenetApiHandler)
    {
        final DeviceCommandHandler deviceCommandHandler = new DeviceCommandHandler();
        deviceCommandHandler.setOnenetApiHandler(onenetApiHandler);
        return deviceCommandHandler;
    }
}
