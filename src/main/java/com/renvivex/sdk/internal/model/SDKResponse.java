/*
 * Answer envelope. The status defaults to SUCCESS. The status-only constructor is meant for errors
 * and leaves the name and the body null. The SDKParsable constructor takes the result's simple
 * class name as the name and fastjson's serialization of the result as the body.
 */
package com.renvivex.sdk.internal.model;

import com.alibaba.fastjson.JSON;

/**
 * The envelope the service answers with: a status, the result's name and the result as JSON.
 */
public class SDKResponse {
    public enum Status {
        SUCCESS,
        SERVICE_NOT_FOUND,
        HANDLER_NOT_FOUND
    }

    private Status mStatus = Status.SUCCESS;
    private String mResponseName;
    private String mParamsJson;

    /**
     * Lets a JSON library create an empty instance and fill it through the setters.
     */
    private SDKResponse() {
    }

    public SDKResponse(Status status) {
        // Name and body stay null for a status-only answer.
        mStatus = status;
    }

    public SDKResponse(String responseName, String paramsJson) {
        mResponseName = responseName;
        // The status keeps its SUCCESS default here.
        mParamsJson = paramsJson;
    }

    public SDKResponse(SDKParsable result) {
        this(result.getClass().getSimpleName(), JSON.toJSONString(result));
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(Status status) {
        mStatus = status;
    }

    public String getResponseName() {
        return mResponseName;
    }

    public void setResponseName(String responseName) {
        mResponseName = responseName;
    }

    public String getParamsJson() {
        return mParamsJson;
    }

    public void setParamsJson(String paramsJson) {
        mParamsJson = paramsJson;
    }
}
