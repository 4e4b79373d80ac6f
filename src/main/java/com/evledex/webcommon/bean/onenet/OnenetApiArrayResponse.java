/*
 * Deserialization target for platform replies whose data holds several JSON objects, each left
 * untyped for the caller to read.
 */
package com.evledex.webcommon.bean.onenet;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;

import java.util.List;

/**
 * onenet平台data为数组的返回: {"errno":0,"error":"succ","data":[...]}
 */
@Data
public class OnenetApiArrayResponse {

    private int errno;

    private String error;

    private List<JSONObject> data;
}
