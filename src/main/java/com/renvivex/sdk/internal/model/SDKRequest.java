package com.renvivex.sdk.internal.model;

/**
 * The envelope sent to the service: the command's class name and the command as JSON.
 */
public class SDKRequest {
    private String mRequestName;
    private String mParamsJson;

    public String getRequestName() {
        return mRequestName;
    }

    public void setRequestName(String requestName) {
        mRequestName = requestName;
    }

    public String getParamsJson() {
        return mParamsJson;
    }

    public void setParamsJson(String paramsJson) {
        mParamsJson = paramsJson;
    }
}
