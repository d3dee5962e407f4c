/*
 * Describes one input source: its SDKSourceItem, the system name, a display name, and visibility
 * and signal flags. Equality and hash use only the sourceItem, so models differing only in names
 * or flags count as the same source in sets and maps.
 */
package com.renvivex.sdk.model;

import com.renvivex.sdk.interfaces.ISDKSourceHelper;

public class SDKSourceModel {
    public String originName;//系统里面来源名字
    public String name;//我们的来源名
    public ISDKSourceHelper.SDKSourceItem sourceItem;
    public boolean visible = true;//是否可见
    public boolean hasSignal = false;//是否有信号

    public SDKSourceModel() {
    }

    /**
     * Takes both names from sourceItem.name(), so a null sourceItem throws here.
     */
    public SDKSourceModel(ISDKSourceHelper.SDKSourceItem sourceItem) {
        this.sourceItem = sourceItem;
        this.originName = sourceItem.name();
        this.name = originName;
    }

    public SDKSourceModel(ISDKSourceHelper.SDKSourceItem sourceItem, String originName) {
        this.sourceItem = sourceItem;
        this.originName = originName;
        this.name = originName;
    }

    public SDKSourceModel(ISDKSourceHelper.SDKSourceItem sourceItem, String originName, String name) {
        this.sourceItem = sourceItem;
        this.originName = originName;
        this.name = name;
    }

    /**
     * Sets the same three fields as the three-argument constructor, then visible; hasSignal keeps
     * false.
     */
    public SDKSourceModel(ISDKSourceHelper.SDKSourceItem sourceItem, String originName, String name, boolean visible) {
        this(sourceItem, originName, name);
        this.sourceItem = sourceItem;
        this.originName = originName;
        this.name = name;
        this.visible = visible;
    }

    @Override
    public boolean equals(Object o) {
        // Compares sourceItem by reference, so two models with null sourceItem are equal.
        if (o == null || getClass() != o.getClass()) return false;

        SDKSourceModel that = (SDKSourceModel) o;

        return sourceItem == that.sourceItem;
    }

    @Override
    public int hashCode() {
        // A null sourceItem hashes to 0, matching equals treating two nulls as equal.
        return sourceItem != null ? sourceItem.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "SourceModel{" +
                "name='" + name + '\'' +
                ", sourceItem=" + (sourceItem != null ? sourceItem.name() : null) +
                ", originName='" + originName + '\'' +
                ", visible='"+visible+'\''+
                ", hasSignal='"+hasSignal+'\''+
                '}';
    }
}
