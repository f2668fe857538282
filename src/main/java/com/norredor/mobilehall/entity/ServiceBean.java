/*
 * Plain holder of one subscriber's service state in sixteen string fields: number, balances, plan
 * names, call, wifi and roaming options, a paid flag and plan start and end dates. Each field has
 * one getter and one setter and nothing else, with no Gson annotations, validation or parsing.
 * Flags and dates stay as text, so callers compare or parse them themselves.
 */
package com.norredor.mobilehall.entity;

public class ServiceBean {
    /**
     * Number kept as text, so leading zeros and a plus sign survive.
     */
    private String number;
    /**
     * Kept as text; no sum is worked out here.
     */
    private String dataSum;
    private String cash;
    private String dataPlan;
    /**
     * Lowercase p in this name carries over to the getVoiceplan and setVoiceplan accessors.
     */
    private String voiceplan;
    private String internationCall;
    /**
     * The two wifi fields keep their underscore spellings in their accessor names.
     */
    private String wifi_low_rela;
    private String wifi_high_rela;
    private String internationRoaming;
    private String happyRoaming;
    /**
     * Stays a string; no conversion to a boolean is made here.
     */
    private String paidFlag;
    /**
     * Kept apart from happyRoaming and set by its own setter.
     */
    private String happyRoamingPost;
    /**
     * Start and end dates for the voice and data plans are plain strings, with no ordering between
     * start and end checked.
     */
    private String voicePlanEffDate;
    private String voicePlanExpDate;
    private String dataPlanEffDate;
    private String dataPlanExpDate;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDataSum() {
        return dataSum;
    }

    public void setDataSum(String dataSum) {
        this.dataSum = dataSum;
    }

    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public String getDataPlan() {
        return dataPlan;
    }

    public void setDataPlan(String dataPlan) {
        this.dataPlan = dataPlan;
    }

    public String getVoiceplan() {
        return voiceplan;
    }

    public void setVoiceplan(String voiceplan) {
        this.voiceplan = voiceplan;
    }

    public String getInternationCall() {
        return internationCall;
    }

    public void setInternationCall(String internationCall) {
        this.internationCall = internationCall;
    }

    public String getWifi_low_rela() {
        return wifi_low_rela;
    }

    public void setWifi_low_rela(String wifi_low_rela) {
        this.wifi_low_rela = wifi_low_rela;
    }

    public String getWifi_high_rela() {
        return wifi_high_rela;
    }

    public void setWifi_high_rela(String wifi_high_rela) {
        this.wifi_high_rela = wifi_high_rela;
    }

    public String getInternationRoaming() {
        return internationRoaming;
    }

    public void setInternationRoaming(String internationRoaming) {
        this.internationRoaming = internationRoaming;
    }

    public String getHappyRoaming() {
        return happyRoaming;
    }

    public void setHappyRoaming(String happyRoaming) {
        this.happyRoaming = happyRoaming;
    }

    public String getPaidFlag() {
        return paidFlag;
    }

    public void setPaidFlag(String paidFlag) {
        this.paidFlag = paidFlag;
    }

    public String getHappyRoamingPost() {
        return happyRoamingPost;
    }

    public void setHappyRoamingPost(String happyRoamingPost) {
        this.happyRoamingPost = happyRoamingPost;
    }

    public String getVoicePlanEffDate() {
        return voicePlanEffDate;
    }

    public void setVoicePlanEffDate(String voicePlanEffDate) {
        this.voicePlanEffDate = voicePlanEffDate;
    }

    public String getVoicePlanExpDate() {
        return voicePlanExpDate;
    }

    public void setVoicePlanExpDate(String voicePlanExpDate) {
        this.voicePlanExpDate = voicePlanExpDate;
    }

    public String getDataPlanEffDate() {
        return dataPlanEffDate;
    }

    public void setDataPlanEffDate(String dataPlanEffDate) {
        this.dataPlanEffDate = dataPlanEffDate;
    }

    public String getDataPlanExpDate() {
        return dataPlanExpDate;
    }

    public void setDataPlanExpDate(String dataPlanExpDate) {
        this.dataPlanExpDate = dataPlanExpDate;
    }
}
