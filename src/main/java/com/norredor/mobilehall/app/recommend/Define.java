/*
 * Shared constants: the query endpoint, the screen IDs that ActivityBase.startActivity switches
 * on, the Intent and Bundle keys passed between screens, and the page size.
 */
package com.norredor.mobilehall.app.recommend;

public class Define {

    public static final String URL = "http://203.0.113.10:80/fcQueryController";

    public static final int ACTIVITY_RECOMMEND_LIST = 1;
    public static final int ACTIVITY_RECOMMEND_DETAIL = 2;

    public static final String INTENT_KEY_BUNDLE = "key_bundle";
    public static final String BUNDLE_KEY_CHANNEL_ID = "bundle_key_channel_id";
    public static final String BUNDLE_KEY_UUID = "bundle_key_uuid";
    public static final String BUNDLE_EEY_CHANNEL_NAME = "bundle_key_channel_name";

    /**
     * A list whose size is a nonzero multiple of this is treated as possibly having more pages.
     */
    public static final int SIZE_PAGE = 20;

}
