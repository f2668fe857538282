/*
 * Handles push broadcasts. A payload action is acknowledged, parsed as JSON and turned into a
 * stored message, a system notification and a "cell" broadcast. A client-id action saves the id
 * through FileUtil. dispatcheMessage picks the language-specific title and content and writes to
 * DatabaseManager, then calls showNotification, which posts the intent from NaviagetUtil under one
 * fixed notification id.
 */
package com.norredor.mobilehall.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.util.LanguageUtil;
import com.igexin.sdk.PushManager;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.entity.PushBean;
import com.norredor.mobilehall.util.FileUtil;
import com.norredor.mobilehall.util.NaviagetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgPushReceiver extends BroadcastReceiver {
    public static StringBuilder payloadData = new StringBuilder();
    /**
     * Counter for PendingIntent request codes, shared by all notifications. It is pre-incremented
     * in showNotification, so the first notification uses 1 and each later one gets a new value.
     */
    public static int requestCode=0;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                // 第三方回执调用接口
                PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                if (payload != null) {
                    // Bytes are decoded with the platform default charset. Malformed JSON is only
                    // printed by the catch below.
                    String jsonStr = new String(payload);
                    if(!TextUtils.isEmpty(jsonStr)){
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(jsonStr);
                            if (jsonObject != null) {
                                dispatcheMessage(context, jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                break;
            case 10002:
                // 获取ClientID(CID)并保存到文件
                String cid = bundle.getString("clientid");
                FileUtil.save2File(cid);
                break;
            default:
                break;
        }
    }

    /**
     * Expects a "model" object with required cell, content and id strings. If one is missing, the
     * throw happens inside the try and is printed, and nothing is stored or shown. action, url,
     * title and detailId are optional and become empty strings when absent.
     */
    public static void dispatcheMessage(Context context,JSONObject jsonObject) throws JSONException {
        PushBean pushBean = new PushBean();
        String language = LanguageUtil.getLanguage(context);

        try {
            pushBean.setCell(jsonObject.getJSONObject("model").getString("cell"));
            String allContent=jsonObject.getJSONObject("model").getString("content");
            String action=jsonObject.getJSONObject("model").optString("action");
            pushBean.setUrl(jsonObject.getJSONObject("model").optString("url"));
            String content = "";
            try {
                // Content holds language variants joined by "&&": index 0 for zh, 2 for km, 1
                // otherwise. If the chosen index is missing, the catch keeps the whole string. For
                // example, "A&&B" gives "A&&B" for km and "B" for en.
                String[] allMsg = allContent.split("&&");
                if(language.equals("zh")){
                    content = allMsg[0];
                }else if(language.equals("km")){
                    content = allMsg[2];
                }else{
                    content = allMsg[1];
                }
            }catch (Exception e){
                content = allContent;
            }
            pushBean.setContent(content);

            String allTitle=jsonObject.getJSONObject("model").optString("title");
            String title = "";
            try {
                // The title uses the same selection. A missing title is an empty string whose
                // split has one element, so every language except zh gets the empty string.
                String[] allTit = allTitle.split("&&");
                if(language.equals("zh")){
                    title = allTit[0];
                }else if(language.equals("km")){
                    title = allTit[2];
                }else{
                    title = allTit[1];
                }
            }catch (Exception e){
                title = allTitle;
            }
            pushBean.setTitle(title);
            pushBean.setId(jsonObject.getJSONObject("model").getString("id"));
            pushBean.setDetailId(jsonObject.getJSONObject("model").optString("detailId"));
            // The newest id and the cell row are saved before the notification and the "cell"
            // broadcast, so receivers of that broadcast can read the new entry.
            if (pushBean != null && pushBean.getCell() != null) {
                //将消息写入到数据库
                DatabaseManager.getInstance(context).setKeyValueData("newest_message_id", pushBean.getId());
                DatabaseManager.getInstance(context).insertCell(pushBean.getCell(), pushBean.getContent());
                //发送广播到首页显示UI改变
                showNotification(context, pushBean.getCell(), pushBean.getTitle(), pushBean.getContent(),pushBean.getUrl(),pushBean.getDetailId(),action);
                Intent broIntent = new Intent("cell");
                context.sendBroadcast(broIntent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Opens the intent NaviagetUtil builds, or an empty Intent when that returns null. Any
     * exception is printed and nothing is shown.
     */
    private static void showNotification(Context context, String cell, String title, String text, String url, String detailId, String action) {
        int notifyIcon = R.mipmap.icon_logo;
        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            //首先 取消掉 其他还存在通知栏中的 notification， 如果不加这行代码，
            //虽然 通知栏上的icon 被清除了， 但是 之前的notification 还在通知栏的 右侧的列表中
            mNotificationManager.cancel(165191050);

            Notification notification;
            Intent i=null;
            i=NaviagetUtil.getWebOrCell(context, cell, title, url, detailId, action);
            if(i==null){
                i = new Intent();
            }

            // A fresh request code per call keeps each PendingIntent distinct, so
            // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier one.
            PendingIntent intent = PendingIntent.getActivity(context, ++requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder mBuilder = new Notification.Builder(context)
                    .setSmallIcon(notifyIcon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(intent);
            notification = mBuilder.getNotification();
            // Assigning flags replaces any flags set by the builder, leaving only auto-cancel, so
            // a tap removes the notification.
            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
            //点击后清除icon
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // This is the same id as the cancel above, so a new message replaces the previous
            // notification instead of stacking.
            mNotificationManager.notify(165191050, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
