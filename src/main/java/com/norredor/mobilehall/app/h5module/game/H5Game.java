/*
 * Holds the metadata of one web game as plain string properties, with parallel title and info
 * fields for ZH, EN and KM. Because it is Serializable, an instance can be passed whole in an
 * Intent or Bundle extra. Each getter and setter returns or stores its value unchanged, and
 * toString prints every field for logging. No field is validated, converted or defaulted, so
 * versions and dates stay strings and unset fields are null.
 */
package com.norredor.mobilehall.app.h5module.game;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialization id is computed from the class shape.
 * Adding, removing or retyping a field makes instances serialized by an older build fail to
 * deserialize.
 */
public class H5Game implements Serializable {

    /**
     * Static, so it is not part of the serialized state; getTAG exposes it.
     */
    private static final String TAG = H5Game.class.getSimpleName();

    private String OSType;
    /**
     * Versions are kept as raw strings, so any comparison between beforeVersion and currentVersion
     * has to be done by the caller.
     */
    private String beforeVersion;
    private String currentVersion;
    /**
     * The ZH, EN and KM title and info fields come in pairs. A new language needs a matching pair,
     * plus getters, setters and toString entries.
     */
    private String gameENInfo;
    private String gameENTitle;
    private String gameIcon;
    private String gameKMInfo;
    private String gameKMTitle;
    private String gameLoadType;
    private String gameName;
    private String gameUrl;
    private String gameZHTitle;
    private String gameZHInfo;
    private String publishId;
    private String screenType;
    private String sts;
    private String stsDate;

    @Override
    public String toString() {
        // Unset fields print as null, and new fields have to be added here by hand.
        return "H5Game{" +
                "OSType='" + OSType + '\'' +
                ", befforeVersion='" + beforeVersion + '\'' +
                ", currentVersion='" + currentVersion + '\'' +
                ", gameENInfo='" + gameENInfo + '\'' +
                ", gameENTitle='" + gameENTitle + '\'' +
                ", gameIcon='" + gameIcon + '\'' +
                ", gameKMInfo='" + gameKMInfo + '\'' +
                ", gameKMTitle='" + gameKMTitle + '\'' +
                ", gameLoadType='" + gameLoadType + '\'' +
                ", gameName='" + gameName + '\'' +
                ", gameUrl='" + gameUrl + '\'' +
                ", gameZHTitle='" + gameZHTitle + '\'' +
                ", gameZHInfo='" + gameZHInfo + '\'' +
                ", publishId='" + publishId + '\'' +
                ", screenType='" + screenType + '\'' +
                ", sts='" + sts + '\'' +
                ", stsDate='" + stsDate + '\'' +
                '}';
    }

    public static String getTAG() {
        return TAG;
    }

    public String getOSType() {
        return OSType;
    }

    public void setOSType(String OSType) {
        this.OSType = OSType;
    }

    public String getBeforeVersion() {
        return beforeVersion;
    }

    /**
     * Stores into beforeVersion, the field that getBeforeVersion returns and toString prints.
     */
    public void setBeforeVersion(String befforeVersion) {
        this.beforeVersion = befforeVersion;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getGameENInfo() {
        return gameENInfo;
    }

    public void setGameENInfo(String gameENInfo) {
        this.gameENInfo = gameENInfo;
    }

    public String getGameENTitle() {
        return gameENTitle;
    }

    public void setGameENTitle(String gameENTitle) {
        this.gameENTitle = gameENTitle;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public void setGameIcon(String gameIcon) {
        this.gameIcon = gameIcon;
    }

    public String getGameKMInfo() {
        return gameKMInfo;
    }

    public void setGameKMInfo(String gameKMInfo) {
        this.gameKMInfo = gameKMInfo;
    }

    public String getGameKMTitle() {
        return gameKMTitle;
    }

    public void setGameKMTitle(String gameKMTitle) {
        this.gameKMTitle = gameKMTitle;
    }

    public String getGameLoadType() {
        return gameLoadType;
    }

    public void setGameLoadType(String gameLoadType) {
        this.gameLoadType = gameLoadType;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public String getGameZHTitle() {
        return gameZHTitle;
    }

    public void setGameZHTitle(String gameZHTitle) {
        this.gameZHTitle = gameZHTitle;
    }

    public String getGameZHInfo() {
        return gameZHInfo;
    }

    public void setGameZHInfo(String gameZHInfo) {
        this.gameZHInfo = gameZHInfo;
    }

    public String getPublishId() {
        return publishId;
    }

    public void setPublishId(String publishId) {
        this.publishId = publishId;
    }

    public String getScreenType() {
        return screenType;
    }

    public void setScreenType(String screenType) {
        this.screenType = screenType;
    }

    public String getSts() {
        return sts;
    }

    public void setSts(String sts) {
        this.sts = sts;
    }

    public String getStsDate() {
        return stsDate;
    }

    public void setStsDate(String stsDate) {
        this.stsDate = stsDate;
    }
}
