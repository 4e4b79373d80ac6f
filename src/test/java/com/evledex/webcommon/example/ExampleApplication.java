package com.evledex.webcommon.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ImportResource;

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
}
