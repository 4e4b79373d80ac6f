/*
 * Uniform response envelope; the one-argument constructor sets only data, so errno stays 0 and
 * error stays null.
 */
package com.evledex.webcommon.response;

import lombok.Data;

/**
 * 所有接口统一的返回: errno为0时成功
 */
@Data
public class ResultBean<T> {

    private int errno;

    private String error;

    private T data;

    public ResultBean() {
    }

    public ResultBean(T data) {
        this.data = data;
    }
}
