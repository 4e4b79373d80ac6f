/*
 * Short-message settings bound from the message.short prefix, with accessors generated by Lombok;
 * validTime stays 0 when unset.
 */
package com.evledex.webcommon.bean.shortmessage;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "message.short")
public class ShortMessageProperty {

    private String keyId;

    private String keySecret;

    private String signName;

    private String templateCode;

    private int validTime;

    private String warnTemplateCode;

}
