/*
 * Carries a list of TV frequency entries as a parsable response object, holding the list reference
 * as given and exposing it through a getter and setter.
 */
package com.renvivex.sdk.internal.response.tv;

import com.renvivex.sdk.internal.model.SDKParsable;
import com.renvivex.sdk.model.SDKTvFrequencyInfo;

import java.util.List;

public class RespTvFrequencyInfoList implements SDKParsable {

    private List<SDKTvFrequencyInfo> mList;

    private RespTvFrequencyInfoList(){

    }

    public RespTvFrequencyInfoList(List<SDKTvFrequencyInfo> list){
        this();
        mList = list;
    }

    public List<SDKTvFrequencyInfo> getList() {
        return mList;
    }

    public void setList(List<SDKTvFrequencyInfo> list) {
        mList = list;
    }
}
