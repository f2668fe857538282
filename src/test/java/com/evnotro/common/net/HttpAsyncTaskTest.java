package com.evnotro.common.net;

import static com.norredor.mobilehall.OperatorStandIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evnotro.common.util.LanguageUtil;
import com.norredor.mobilehall.OperatorStandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpAsyncTaskTest {

    @Rule
    public OperatorStandIn standIn = new OperatorStandIn();

    @Test
    public void aRequestReachesTheServerWithTheAppFieldsAndItsAnswerComesBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LanguageUtil.setLauguage(context, "zh");
        JSONObject request = new JSONObject().put("cmd", "advert1023").put("adtype", "0");
        final String[] answer = new String[1];
        // One of the app's own placeholder hosts: the setting sends it to the stand-in.
        new HttpAsyncTask("http://service.example/rqInvokeController", request,
                value -> answer[0] = value, context).execute();
        waitFor(() -> answer[0] != null);

        assertEquals("chs", request.getString("language"));
        assertEquals("android", request.getString("apptype"));
        JSONObject response = new JSONObject(answer[0]);
        assertEquals("0", response.getString("code"));
        // The stand-in answered in the language the request named.
        assertEquals("周末流量翻倍", response.getJSONArray("list").getJSONObject(0).getString("title"));
        LanguageUtil.setLauguage(context, "en");
    }
}
