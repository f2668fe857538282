package com.norredor.mobilehall.update;

/**
 * The newest version the server offers (checkApk): where to get it, what is new, its version code
 * and name.
 */
public class UpdateInfo {

    private String url;
    private String description;
    private String version;
    private String versionName;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
