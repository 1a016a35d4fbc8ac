/*
 * Holds one device's details in plain mutable fields, each with a getter and setter. Every field
 * is text, none is parsed, and all are null until set.
 */
package app.meltatix.madras.hozebook.models;

/**
 * One device logged in to the account, as getUserMobile lists it.
 */
public class DeviceConnectedModel {
    private String id;
    private String mobileModel;
    private String androidVersion;
    private String appVersion;
    /**
     * forceLogout is a String rather than a boolean, so callers compare its text. The class gives
     * it no default.
     */
    private String forceLogout;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobileModel() {
        return mobileModel;
    }

    public void setMobileModel(String mobileModel) {
        this.mobileModel = mobileModel;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getForceLogout() {
        return forceLogout;
    }

    public void setForceLogout(String forceLogout) {
        this.forceLogout = forceLogout;
    }
}
