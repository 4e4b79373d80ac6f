/*
 * Wraps the Onenet HTTP API: each API method builds an api-key header and, where needed, a JSON
 * body, sends it through the injected RestTemplate and turns the reply into a plain value.
 * Requests go through one of three private helpers, which differ only in the type the body is
 * mapped to: the raw JSON entity with its HTTP status, a response with object data, or one with
 * array data. Six of the seven methods judge success by errno, but they report failure
 * differently: by exception, null or false. setRestTemplate must run before any request.
 */
package com.evledex.webcommon.manager.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evledex.webcommon.bean.StreamCurrentValue;
import com.evledex.webcommon.bean.onenet.OnenetApiArrayResponse;
import com.evledex.webcommon.bean.onenet.OnenetApiResponse;
import com.evledex.webcommon.exception.ApiException;
import com.evledex.webcommon.exception.OnenetApiException;
import com.evledex.webcommon.manager.IOnenetApiHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class OnenetApiHandler implements IOnenetApiHandler {

    /**
     * 日志组件
     */
    private static final Logger log = LoggerFactory.getLogger(OnenetApiHandler.class);

    /**
     * restTemplate
     */
    private RestTemplate restTemplate;

    @Override
    public boolean isDeviceOnline(String onenetApiKey, String onenetId) {
        // 设置头部
        HttpHeaders headers = new HttpHeaders();
        // Every Onenet call authenticates with this api-key header; no session or token is kept
        // between calls.
        headers.add("api-key", onenetApiKey);

        HttpEntity<Object> request = new HttpEntity<>(headers);

        // 组合url请求
        String url = "https://api.heclouds.com/devices/status?devIds=" + onenetId;
        OnenetApiResponse response = requestApiAndGetResponse(url, HttpMethod.GET, request);
        // A nonzero errno raises OnenetApiException, so a failed lookup is never reported as
        // offline; only the first entry of devices is read, matching the single id sent in devIds.
        if (response.getErrno() != 0) {
            log.error("发送命令API执行失败：" + response.getError());
            throw new OnenetApiException("发送API执行失败");
        }
        return response.getData().getJSONArray("devices").getJSONObject(0).getBooleanValue("online");
    }

    @Override
    public Integer getDatastreamsOneValue(String onenetApiKey, String onenetId, String streamName, String timeStr) {
        // 设置头部
        HttpHeaders headers = new HttpHeaders();
        headers.add("api-key", onenetApiKey);

        HttpEntity<Object> request = new HttpEntity<>(headers);

        // 查询时间之前最新的一个数据点
        String url = "https://api.heclouds.com/devices/" + onenetId + "/datapoints?datastream_id=" + streamName
                + "&end=" + timeStr + "&limit=1&sort=DESC";
        // end, limit=1 and sort=DESC together ask for the single newest point up to timeStr.
        OnenetApiResponse response = requestApiAndGetResponse(url, HttpMethod.GET, request);
        if (response.getErrno() != 0) {
            log.error("查询数据点API执行失败：" + response.getError());
            throw new OnenetApiException("发送API执行失败");
        }
        JSONArray datastreams = response.getData().getJSONArray("datastreams");
        // Missing data gives null, not an exception: an empty datastreams array returns null
        // without reading datapoints, and so does an empty datapoints array.
        JSONArray datapoints = datastreams == null || datastreams.isEmpty() ? null
                : datastreams.getJSONObject(0).getJSONArray("datapoints");
        return datapoints == null || datapoints.isEmpty() ? null : datapoints.getJSONObject(0).getInteger("value");
    }

    @Override
    public List<StreamCurrentValue> getStreamsCurrentValue(String onenetApiKey, String onenetId, String streamIds) {
        // 设置头部
        HttpHeaders headers = new HttpHeaders();
        headers.add("api-key", onenetApiKey);

        HttpEntity<Object> request = new HttpEntity<>(headers);

        // 生成URL
        String url = "https://api.heclouds.com/devices/" + onenetId + "/datastreams?datastream_ids=" + streamIds;
        OnenetApiArrayResponse response = requestApiAndGetArrayResponse(url, HttpMethod.GET, request);
        if (response.getErrno() != 0) {
            log.error("批量查询监控点数值API执行失败：" + response.getError());
            throw new OnenetApiException("发送API执行失败");
        }
        // An empty data list is an error here, unlike getDatastreamsOneValue, which returns null
        // for missing data.
        if (response.getData() == null || response.getData().size() == 0) {
            throw new OnenetApiException("监控点不存在");
        }
        List<StreamCurrentValue> currentValues = new ArrayList<>();
        for (JSONObject stream : response.getData()) {
            StreamCurrentValue<Integer> currentValue = new StreamCurrentValue<>();
            currentValue.setStreamId(stream.getString("id"));
            // current_value is read as an Integer, so each element is a
            // StreamCurrentValue<Integer>; a stream without that field gets a null value.
            currentValue.setValue(stream.getInteger("current_value"));
            currentValues.add(currentValue);
        }
        return currentValues;
    }

    @Override
    public String sendCmd(String onenetApiKey, String onenetId, JSONObject cmd) {
        // 设置头部
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("api-key", onenetApiKey);

        HttpEntity<Object> request = new HttpEntity<>(cmd, headers);

        // 组合url请求
        String url = "https://api.heclouds.com/cmds?device_id=" + onenetId;
        OnenetApiResponse response = requestApiAndGetResponse(url, HttpMethod.POST, request);
        // Unlike the query methods, a failed send returns null instead of throwing;
        // DeviceCommandHandler reads that null as a failed attempt and resends.
        if (response.getErrno() != 0) {
            log.error("发送命令API执行失败：" + response.getError());
            return null;
        }
        return response.getData().getString("cmd_uuid");
    }

    @Override
    public String getCmdResponse(String onenetApiKey, String cmdUuid, String cmdResponseName) {
        // 设置头部
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("api-key", onenetApiKey);

        HttpEntity<Object> request = new HttpEntity<>(headers);

        // 组合url请求
        String url = "https://api.heclouds.com/cmds/" + cmdUuid + "/resp";
        // The raw ResponseEntity is fetched so the HTTP status can be checked; on 200 the body is
        // read by the field name the caller chose, and an absent field also gives null, which
        // keeps the caller polling.
        ResponseEntity<JSONObject> response = requestApiAndGetOriginalResponse(url, HttpMethod.GET, request);
        // 只有在成功的时候,才读取回复字段
        if (response.getStatusCodeValue() == 200) {
            return response.getBody().getString(cmdResponseName);
        }
        return null;
    }

    @Override
    public boolean addDatastream(String onenetApiKey, String onenetId, String streamId) {
        // 设置头部
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("api-key", onenetApiKey);

        JSONObject body = new JSONObject(1);
        // The body carries just the id of the new stream.
        body.put("id", streamId);

        HttpEntity<Object> request = new HttpEntity<>(body, headers);

        // 组合url请求
        String url = "https://api.heclouds.com/devices/" + onenetId + "/datastreams";
        OnenetApiResponse response = requestApiAndGetResponse(url, HttpMethod.POST, request);
        // Failure is reported as false, not as an exception, and the error text is not logged.
        return response.getErrno() == 0;
    }

    @Override
    public String postTrigger(String onenetApiKey, String deviceId, String name, String streamId, String type, Double threshold, String url) {
        // 设置头部
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("api-key", onenetApiKey);

        HashMap<String, Object> onenetBody = new HashMap<>();
        // dev_ids is a one-element array holding deviceId, so each trigger covers one device.
        JSONArray array = new JSONArray(1);
        array.add(deviceId);

        onenetBody.put("title", name);
        onenetBody.put("ds_id", streamId);
        onenetBody.put("dev_ids", array);
        onenetBody.put("url", url);
        onenetBody.put("type", type);
        // A null threshold leaves the key out of the body instead of sending null.
        if (threshold != null) {
            onenetBody.put("threshold", threshold);
        }

        HttpEntity<Object> request = new HttpEntity<>(onenetBody, headers);
        // 组合url请求
        String apiUrl = "https://api.heclouds.com/triggers";
        OnenetApiResponse response = requestApiAndGetResponse(apiUrl, HttpMethod.POST, request);
        if (response.getErrno() != 0) {
            // Errors raise ApiException carrying the platform's error text, not OnenetApiException
            // as the query methods do.
            throw new ApiException(response.getError());
        }
        return response.getData().getString("trigger_id");
    }

    @Override
    public void setRestTemplate(RestTemplate restTemplate) {
        // Must be set before any request method runs, because every helper below calls through
        // this field.
        this.restTemplate = restTemplate;
    }

    /**
     * Returns the whole ResponseEntity, for the case where the HTTP status matters more than
     * errno.
     */
    private ResponseEntity<JSONObject> requestApiAndGetOriginalResponse(String url, HttpMethod method, HttpEntity<Object> entity) {
        return restTemplate.exchange(url, method, entity, JSONObject.class);
    }

    /**
     * 封装请求,并获得返回值Json结果
     *
     * @param url    请求url
     * @param method 请求的方法
     * @param entity 请求的实体
     * @return json的响应
     */
    private OnenetApiResponse requestApiAndGetResponse(String url, HttpMethod method, HttpEntity<Object> entity) {
        return restTemplate.exchange(url, method, entity, OnenetApiResponse.class).getBody();
    }

    /**
     * Same as requestApiAndGetResponse, but maps data as a list of objects, for endpoints that
     * answer with an array.
     */
    private OnenetApiArrayResponse requestApiAndGetArrayResponse(String url, HttpMethod method, HttpEntity<Object> entity) {
        return restTemplate.exchange(url, method, entity, OnenetApiArrayResponse.class).getBody();
    }
}
