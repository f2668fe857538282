/*
 * Builds the launch URLs for the app's embedded web pages, picking a page for the UI language and
 * appending the signed-in user's details as query parameters. Each language-aware getter reads
 * LanguageUtil.getLanguage, chooses one of the fixed base URLs, may rewrite the language code, and
 * passes a StringBuilder to addParams or addLotteryParams, which change it in place with values
 * read from DatabaseManager. Video and music URLs are returned unchanged, and getGameUrl adds the
 * same parameters to a URL the caller supplies.
 */
package com.norredor.mobilehall.app.h5module;

import android.content.Context;
import android.net.Uri;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.util.LanguageUtil;
import com.norredor.mobilehall.util.Log;

public class H5URLManager {

    private static String WORKER_LINE_URL_ZH = "http://203.0.113.10/workerh5/workerLine_zh/main.html";
    private static String WORKER_LINE_URL_KK = "http://203.0.113.10/workerh5/workerLine_kk/main.html";
    private static String WORKER_LINE_URL_EN = "http://203.0.113.10/workerh5/workerLine_en/main.html";

    private static String REMOTE_HOSPITAL_KM = "http://203.0.113.20:35001/khWebapp/webapi/khindex?language=km";
    private static String REMOTE_HOSPITAL_EN = "http://203.0.113.20:35001/khWebapp/webapi/khindex?language=en";
    private static String REMOTE_HOSPITAL_ZH = "http://203.0.113.20:35001/khWebapp/webapi/khindex?language=zh";

    private static String VIDEO_URL = "http://media.company.example/";
    private static String MUSIC_URL = "http://media.company.example/category.php?cat=music";

    private static String LOTTERY_URL_KK ="https://draw.company.example/Lottery/kk/html/index.html";
    private static String LOTTERY_URL_EN = "https://draw.company.example/Lottery/en/html/index.html";
    private static String LOTTERY_URL_ZH = "https://draw.company.example/Lottery/zh/html/index.html";

    private static String CHALLENGE_URL_CN = "https://www.company.example/challenge/cn/index.php";
    private static String CHALLENGE_URL_EN = "https://www.company.example/challenge/en/index.php";
    private static String CHALLENGE_URL_KM = "https://www.company.example/challenge/km/index.php";

    private static String GAME_21_URL = "http://203.0.113.30/game/blackjack/index.html";

    public static String getVideoURL(Context context) {
        return VIDEO_URL;
    }

    /**
     * Language codes map as follows: zh gives the zh page, en gives the en page, and km gives the
     * kk page with the parameter rewritten to kk. Any other code gives the zh page but keeps the
     * unrecognised code as the language parameter. For km the result is the kk page followed by
     * ?userPhone=...&language=kk&sessionKey=...&userName=...&token=...
     */
    public static String getWorkerLineURL(Context context) {

        String lang = LanguageUtil.getLanguage(context);
        StringBuilder url = new StringBuilder();
        if ("zh".equals(lang)) {
            url.append(WORKER_LINE_URL_ZH);
        } else if ("en".equals(lang)) {
            url.append(WORKER_LINE_URL_EN);
        } else if ("km".equals(lang)) {
            url.append(WORKER_LINE_URL_KK);
            lang = "kk";
        } else {
            url.append(WORKER_LINE_URL_ZH);
        }

        addParams(context, lang, url);
        return url.toString();
    }

    /**
     * The base URLs already contain language=, so addParams adds no language parameter of its own
     * and joins with & instead of ?; the km-to-kk rewrite therefore never reaches the URL. The
     * final replace removes every space from the finished string.
     */
    public static String getRemoteHospitalUrl(Context context) {
        String lang = LanguageUtil.getLanguage(context);
        StringBuilder url = new StringBuilder();
        if ("zh".equals(lang)) {
            url.append(REMOTE_HOSPITAL_ZH);
        } else if ("en".equals(lang)) {
            url.append(REMOTE_HOSPITAL_EN);
        } else if ("km".equals(lang)) {
            url.append(REMOTE_HOSPITAL_KM);
            lang = "kk";
        } else {
            url.append(REMOTE_HOSPITAL_ZH);
        }

        addParams(context, lang, url);
        return url.toString().replace(" ", "");
    }

    public static String getLotteryUrl(Context context){
        String lang = LanguageUtil.getLanguage(context);
        StringBuilder url = new StringBuilder();
        if ("zh".equals(lang)) {
            url.append(LOTTERY_URL_ZH);
        } else if ("en".equals(lang)) {
            url.append(LOTTERY_URL_EN);
        } else if ("km".equals(lang)) {
            url.append(LOTTERY_URL_KK);
            lang = "kk";
        } else {
            url.append(LOTTERY_URL_ZH);
        }

        addParams(context, lang, url);
        return url.toString();
    }

    public static String getMusicUrl(Context context) {
        return MUSIC_URL;
    }

    /**
     * Unlike the other getters, zh is sent as cn and km is sent unchanged. The parameters come
     * from addLotteryParams, which names the user identifier userID rather than userPhone.
     */
    public static String getChallengeUrl(Context context) {
        String lang = LanguageUtil.getLanguage(context);
        StringBuilder url = new StringBuilder();
        if ("zh".equals(lang)) {
            url.append(CHALLENGE_URL_CN);
            lang = "cn";
        } else if ("en".equals(lang)) {
            url.append(CHALLENGE_URL_EN);
        } else if ("km".equals(lang)) {
            url.append(CHALLENGE_URL_KM);
        } else {
            url.append(CHALLENGE_URL_CN);
        }

        addLotteryParams(context, lang, url);
        return url.toString();
    }

    /**
     * The language is passed through without the km-to-kk rewrite, so a km device gets language=km
     * unless urlString already contains language=.
     */
    public static String getGameUrl(Context context, String urlString) {
        StringBuilder url = new StringBuilder(urlString);
        addParams(context, LanguageUtil.getLanguage(context), url);
        return url.toString();
    }

    /**
     * Opens the query with ? when the URL has none yet and with & otherwise, and adds language
     * only when language= is not already present. User values are percent-encoded with Uri.encode,
     * while lang and the session key are appended as they are.
     */
    private static void addParams(Context context, String lang, StringBuilder url) {

        DatabaseManager dbm = DatabaseManager.getInstance(context);
        boolean hasLanguage = url.indexOf("language=") >= 0;
        url.append(url.indexOf("?") < 0 ? "?" : "&");
        url.append("userPhone=" + Uri.encode(dbm.getUserName()) + "&");
        if (!hasLanguage) {
            url.append("language=" + lang + "&");
        }
        String sessionKey = "550E8400-E29B-11D4-A716-446655440000";
        url.append("sessionKey=" + sessionKey + "&");
        url.append("userName=" + Uri.encode(dbm.getUserUserName()) + "&");
        // Token is always the last parameter and has no trailing &, which lets the log call below
        // cut at the last token= and print everything before it.
        url.append("token=" + Uri.encode(dbm.getUserToken()) );

        // the token is kept out of the log
        Log.d("hd", url.substring(0, url.lastIndexOf("token=")));
    }

    /**
     * Always appends ?, so url must not have a query yet; the challenge base URLs meet this.
     * Language is always added here.
     */
    private static void addLotteryParams(Context context, String lang, StringBuilder url) {

        DatabaseManager dbm = DatabaseManager.getInstance(context);
        url.append("?");
        url.append("userID=" + Uri.encode(dbm.getUserName()) + "&");
        url.append("language=" + lang + "&");
        String sessionKey = "550E8400-E29B-11D4-A716-446655440000";
        url.append("sessionKey=" + sessionKey + "&");
        url.append("userName=" + Uri.encode(dbm.getUserUserName()) + "&");
        url.append("token=" + Uri.encode(dbm.getUserToken()) );

        // the token is kept out of the log
        Log.d("hd", url.substring(0, url.lastIndexOf("token=")));
    }

}
