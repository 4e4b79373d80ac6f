/*
 * Pairs a datastream id with its value, which stays null when the stream reports none.
 */
package com.evledex.webcommon.bean;

import lombok.Data;

/**
 * 数据流名称与当前值
 */
@Data
public class StreamCurrentValue<T> {

    private String streamId;

    private T value;
}
