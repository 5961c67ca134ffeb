/*
 * Holds the latest-version record: a numeric and a display version, a relative update path, and
 * whether the release is internal, with its list of device IMEIs. isMember checks one device
 * against that list.
 */
package com.miritix.k12.model;

import java.util.List;

/**
 * 最新版本信息
 */
public class LastVerInfo {
    /**
     * An int, so it compares directly with AppUtil.getVersionCode.
     */
    private int versionCode;
    private String version;
    private String updateUrl;// 相对路径
    private boolean inside;// 内部更新
    private List<String> members;// 内部更新的设备IMEI

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public boolean isInside() {
        return inside;
    }

    public void setInside(boolean inside) {
        this.inside = inside;
    }

    public List<String> getMembers() {
        return members;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

    /** 内部更新时, 该设备是否在名单内 */
    public boolean isMember(String imei) {
        // A null members list gives false for every device. Otherwise this is an exact,
        // case-sensitive match against the list entries.
        return members != null && members.contains(imei);
    }
}
