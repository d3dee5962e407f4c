/*
 * A plain data holder for the offered update: each of its four fields is read and written only
 * through its getter and setter, with no checks or conversion. Fields never set keep Java
 * defaults, 0 for versionCode and null for versionName, content and downloadUrl.
 */
package selmelia.classbrand.android.entity;

/**
 * The latest app version the server offers.
 */
public class UpdateModel {

    private int versionCode;
    private String versionName;
    private String content;
    private String downloadUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
