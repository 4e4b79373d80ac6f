/*
 * Success flag plus message for a platform call; no-arg construction leaves success true.
 */
package com.evledex.webcommon.bean;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 平台请求的结果: 无参构造为成功
 */
@Data
@AllArgsConstructor
public class RequestResult {

    private boolean success = true;

    private String message;

    public RequestResult() {
    }
}
