package com.umeng.update;

/**
 * Stand-in for the update SDK's answer (the SDK is not served by any registry): the version it
 * found and what is new in it.
 */
public class UpdateResponse {

    public final String version;
    public final String updateLog;

    public UpdateResponse(String version, String updateLog) {
        this.version = version;
        this.updateLog = updateLog;
    }
}
