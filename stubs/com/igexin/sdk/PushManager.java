package com.igexin.sdk;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the push SDK's PushManager (the SDK is not served by any registry). There is no
 * push server behind it: it keeps what the app hands it (its context, the tags of the logged-in
 * user, the feedback on received messages) and receives nothing by itself. A message reaches the
 * app as the SDK's broadcast does: an Intent with action "com.igexin.sdk.action.mobilehall" and
 * extras "action" (10001 with "payload", "taskid" and "messageid"; 10002 with "clientid"), which
 * the manifest routes to MsgPushReceiver.
 */
public class PushManager {

    /** Answers of setTag: done, or refused because initialize was not called. */
    public static final int SET_TAG_SUCCESS = 0;
    public static final int SET_TAG_NOT_INITIALIZED = 20001;

    private static final PushManager instance = new PushManager();

    private Context context;
    private final Set<String> tags = new HashSet<>();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Tags this device, replacing its earlier tags. */
    public int setTag(Context context, String[] newTags) {
        if (this.context == null) {
            return SET_TAG_NOT_INITIALIZED;
        }
        synchronized (tags) {
            tags.clear();
            tags.addAll(Arrays.asList(newTags));
        }
        return SET_TAG_SUCCESS;
    }

    /** Reports what was done with a received message; false before initialize. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        if (this.context == null || taskId == null || messageId == null) {
            return false;
        }
        return true;
    }
}
