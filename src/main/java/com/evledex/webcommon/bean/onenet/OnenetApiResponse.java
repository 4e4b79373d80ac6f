/*
 * Deserialization target for platform replies that carry one untyped JSON object under data.
 */
package com.evledex.webcommon.bean.onenet;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;

/**
 * onenet平台的返回: {"errno":0,"error":"succ","data":{...}}
 */
@Data
public class OnenetApiResponse {

    private int errno;

    private String error;

    private JSONObject data;
}
