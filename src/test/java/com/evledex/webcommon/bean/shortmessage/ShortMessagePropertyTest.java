/*
 * Binds message.short.* properties onto ShortMessageProperty in a minimal context and checks that
 * kebab-case keys reach the matching getters, with valid-time 5 converted to a number.
 */
package com.evledex.webcommon.bean.shortmessage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class ShortMessagePropertyTest {

    @EnableConfigurationProperties(ShortMessageProperty.class)
    static class Config {
    }

    @Test
    void bindsMessageShortKeys() {
        new ApplicationContextRunner().withUserConfiguration(Config.class)
                .withPropertyValues("message.short.key-id=key", "message.short.sign-name=evledex", "message.short.valid-time=5")
                .run(context -> {
                    ShortMessageProperty property = context.getBean(ShortMessageProperty.class);
                    assertEquals("key", property.getKeyId());
                    assertEquals("evledex", property.getSignName());
                    assertEquals(5, property.getValidTime());
                });
    }
}
