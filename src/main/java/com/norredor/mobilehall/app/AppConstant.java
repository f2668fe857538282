/*
 * Holds the app's shared constants: keys for intent extras and stored values, the server endpoint
 * that the request screens post JSON commands to, web page addresses kept per language, permission
 * request codes, and the integer codes for menu entries and request types. Every value is a
 * compile-time constant read by name across screens, so a key's string must stay the same wherever
 * it is written and read.
 */
package com.norredor.mobilehall.app;

/**
 * All members are static, so callers read them as AppConstant.NAME.
 */
public class AppConstant {

    //activity之间传递数据
    public static final String DATABASE_KEY_LANGUAGE = "KEY_LANGUAGE";

    /**
     * A boxed Boolean fixed to false, so any check of it unboxes to false.
     */
    public static final Boolean needUpdate = false;
    public static final String CONFIG_VERSION_DOWNLOAD_ID = "config_version_download_id";
    /**
     * These four are key names, not values; the sender and the receiver of a payment request must
     * use the same constant.
     */
    public static final String PAY_AMOUNT = "pay_amount";
    public static final String PAY_PHONE = "pay_phone";
    public static final String PAY_TYPE = "pay_type";
    public static final String PAY_TIP = "pay_tip";
    public static final String BUY_HAIBI_TIP = "buy_haibi";
    /**
     * The two payment kinds are distinct strings, so they can be told apart by equals.
     */
    public static final String PAY_TYPE_CAR = "pay_type_car";
    public static final String PAY_TYPE_NORMAL = "pay_type_normal";

    /**
     * RESET_PASS_TYPE is a key, followed by two values named for the login and payment passwords.
     */
    public static final String RESET_PASS_TYPE = "reset_pass_type";
    public static final String RESET_PASS_TYPE_LOGIN = "reset_pass_type_login";
    public static final String RESET_PASS_TYPE_PAY = "reset_pass_type_pay";
    //主界面的button请求码
    public static final String MAIN_TO_BUTTON_EXTRA = "MAIN_TO_BUTTON_EXTRA";
    public static final String NORMAL_KEY = "NORMAL_KEY";
    public static final String FLAG_MERCHANT_LEAGUE = "FLAG_MERCHANT_LEAGUE";

    public static final String SHARE_DEFAULT = "share_default";

    /**
     * Kinds of web page; several of them match the per-language address groups below, such as
     * store, notice, help and map.
     */
    public static enum WEBTYPE{
        APP_STORE,APP_ANN,APP_HELP,APP_STORE_QUERY,APP_ADVER,APP_ADVERT_GAME,APP_INTERNATIONAL,APP_PUSH,APP_CAR_LOCATION,APP_TEST,APP_MESSAGE,TARIFFY;
    }
    /*权限*/
    public static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 0; // 自定义的权限请求码
    /**
     * The permission request codes 0 to 3 are distinct from one another, so each permission result
     * can be matched to its request by code.
     */
    public static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_UPDATE = 1; // 自定义的权限请求码
    public static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_PUSH = 2; // 自定义的权限请求码
    public static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGEIMEI = 3; // 自定义的权限请求码

    /**获取扫码内容 */
    public static final String capture_code = "CAPTURE_CODE_PRODUCT";
    /**
     * Key that goes with capture_code, for passing a scanned product's detail result.
     */
    public static final String product_detail_result = "PRODUCT_DETAIL_RESULT";

    /*
   * 程序版本号
   */
    public static final String APP_BUILD = "build-r032301";

    /*
     * 代理商查询
     */
    public static final String merchant_league_addr = "http://203.0.113.10/fcQueryController";
    /*
     * 服务器地址
     */
    public static final String app_addr = "https://ss.telco.example/rqInvokeController";
    /*
     * 聊天界面刷新时间
     */
    public static final int chck_time = 160;

    /**
     * The MIME type Android uses for APK package files.
     */
    public static final String APK_MIMETYPE = "application/vnd.android.package-archive";
    /*
     * HTML路径
     */
    public static final String APP_TEST_URL = "http://stuff.example/torque2d-web/";
    
    /**
     * Each web page has three constants that differ only by the suffix CN, EN or KK.
     */
    public static final String APP_STORE_CN_URL = "http://www.telco.example/zh/app_zh_shop/";
    public static final String APP_STORE_EN_URL = "http://www.telco.example/en/app_en_shop/";
    public static final String APP_STORE_KK_URL = "http://www.telco.example/kk/app_kk_shop/";
    public static final String APP_ANN_CN_URL = "http://www.telco.example/zh/app_zh_notice/";
    public static final String APP_ANN_EN_URL = "http://www.telco.example/en/app_en_notice/";
    public static final String APP_ANN_KK_URL = "http://www.telco.example/kk/app_kk_notice/";
    public static final String APP_HELP_CN_URL = "http://www.telco.example/zh/app_zh_help/";
    public static final String APP_HELP_EN_URL = "http://www.telco.example/en/app_en_help/";
    public static final String APP_HELP_KK_URL = "http://www.telco.example/kk/app_kk_help/";

    /**
     * The awards pages follow the same three-language pattern.
     */
    public static final String APP_AWARDS_RECREATION_CN_URL = "http://lucky.telco.example/dzp-ch/";
    public static final String APP_AWARDS_RECREATION_EN_URL = "http://lucky.telco.example/dzp-en/";
    public static final String APP_AWARDS_RECREATION_KK_URL = "http://lucky.telco.example/dzp-km/";

    public static final String APP_ADVERT_GAME_CN_URL = "http://www.telco.example/challenge/cn/index.php";
    public static final String APP_ADVERT_GAME_EN_URL = "http://www.telco.example/challenge/en/index.php";
    public static final String APP_ADVERT_GAME_KK_URL = "http://www.telco.example/challenge/km/index.php";

    public static final String APP_STORE_QUERY_CN_URL = "http://www.telco.example/zh/app_zh_map/";
    public static final String APP_STORE_QUERY_EN_URL = "http://www.telco.example/en/app_en_map/";
    public static final String APP_STORE_QUERY_KK_URL = "http://www.telco.example/kk/app_kk_map/";
    public static final String APP_CAR_LOCATION_CN_URL = "http://www.telco.example/zh/app_zh_gas/";
    public static final String APP_CAR_LOCATION_EN_URL = "http://www.telco.example/en/app_en_gas/";
    public static final String APP_CAR_LOCATION_KK_URL = "http://www.telco.example/kk/app_kk_gas/";

    /**
     * The EN and KK paths differ from the CN one by more than the language code, so these three
     * cannot be built from one template by swapping the code.
     */
    public static final String APP_INTERNATIONAL_CN_URL = "http://www.telco.example/zh/service-and-tariff_zh/international_zh/voip175_zh/";
    public static final String APP_INTERNATIONAL_EN_URL = "http://www.telco.example/en/service-and-tariff_en/standard-tariff_en/voip175_en/";
    public static final String APP_INTERNATIONAL_KK_URL = "http://www.telco.example/kk/service-and-tariff_kk/standard-tariff_kk/voip175_kk/";

    /**
     * Only a CN variant exists for the electronic market page.
     */
    public static final String APP_ELECTRONIC_MARKET_CN_URL = "http://www.eshop.example/sharedqr/";

    
    /*
     * 首页菜单定义
     */
    public static final int REQUEST_ROAMING = 1;  //开通漫游栏
    public static final int REQUEST_CALL = 2;   //一键呼回栏
    /**
     * Values repeat in this block: BUY_FLUX, REQUEST_ROAMING and HANDLE_BUSINESS_EXTRA are all 1,
     * and CHECK_MONEY, REQUEST_CALL and ELECTRONIC_MARKET_EXTRA are all 2, so a code names an
     * entry only together with the menu or request it came from.
     */
    public static final int BUY_FLUX      = 1;                    //流量市场
    public static final int CHECK_MONEY   = 2;                    //话费查询
    public static final int FLUX_CHECK_DETAIL = 3;                //流量明细查询
    public static final int PAY_EXTRA     = 3;                    //电子支付
    public static final int PAY_ONLINE    = 4;                    //在线缴费
    public static final int PAYMENT_ONLINE   = 7;               //联盟缴费
    public static final int AUCTION_EXTRA     = 4;                //我要拍卖
    public static final int BUYED_CHECK_DETAIL = 5;               //已购买通信流量明细查询
    public static final int PRE_CHECK_DETAIL  = 6;                //预存话费查询
    public static final int USER_REGISTER_EXTRA     = 6;                //用户注册
    public static final int FOREIGN_CURRENCY_CHECK_DETAIL = 7;    //外币兑换查询
    public static final int HANDLE_BUSINESS_EXTRA = 1;
    public static final int ELECTRONIC_MARKET_EXTRA = 2;

    /**
     * From 8 to 11 the codes clash again: RECOMMEND_HOME_EXTRA and MY_COMBO are both 8,
     * WIFI_ADD_MONEY and AWARDS_RECREATION 9, WIFI_USER_REGISTER and BUY_HAIBI 10, USER_MANAGER
     * and DONATE 11.
     */
    public static final int RECOMMEND_HOME_EXTRA = 8;             //推荐界面
    public static final int WIFI_ADD_MONEY       = 9;            //WIFI充值
    public static final int WIFI_USER_REGISTER   = 10;           //WIFI用户注册
    public static final int USER_MANAGER         = 11;           //用户管理
    public static final int AWARDS_RECREATION    = 9;            //奖励娱乐
    public static final int BUY_HAIBI            = 10;           //购买海币
    public static final int DONATE               = 11;           //赠送
    /**
     * Values 12 to 38 are each used exactly once in this class, counting MAIN_EXTRA as 16, so 39
     * is the lowest int code that is free.
     */
    public static final int MEMBER               = 12;           //成员
    public static final int OPEN_PRED_EPOSIT     = 13;           //开通预存宝
    public static final int OPTIONS              = 14;           //选项
    public static final int UPDATE_PAYMENG_PWD   = 15;           //修改支付密码
    public static final int SCAN_PAY             = 17;           //扫一扫支付
    public static final int SCAN_GATHERING       = 18; //扫一扫收款
    public static final int LONGIN_WEBVIEW       = 19;
    public static final int CAR_REFUEL           = 21;
    public static final int UPLOAD_CARD          = 22;
    public static final int WIFI                 = 23;
    public static final int WEBVIEW              = 24;
    public static final int ELECTRONIC_PAYMENT   = 25;
    public static final int H5APP                = 26;
    public static final int LOGINWEB             = 27;
    public static final int VIDEO                = 29;
    public static final int ADVERT               = 30;
    public static final int MUSIC                = 28;
    public static final int MYTARIFF             = 35;
    /**
     * MY_COMBO is out of order and takes 8, the same value as RECOMMEND_HOME_EXTRA.
     */
    public static final int MY_COMBO             = 8 ;
    public static final int TARIFF               = 36;
    public static final int LABORPHONE           = 31;
    public static final int LOTTERY              = 32;
    public static final int MESSAGE              = 33;
    public static final int H5_GAME              = 34;
    public static final int ADVERT_GAME          = 38;
    public static final int DONATE_HAIBI         = 20;
    public static final int MINE                 = 37;

    /*
     * 请求码标识
     * */
    public static final int MAIN_EXTRA          = 16;
    /**
     * SETTING_EXTRA shares 5 with BUYED_CHECK_DETAIL, and INFORMATION_EXTRA shares 0 with the
     * first permission request code.
     */
    public static final int SETTING_EXTRA       = 5;                //设置
    public static final int INFORMATION_EXTRA   = 0;                //消息
    /**
     * String tags, unlike the int request codes around them.
     */
    public static final String GAME             = "game";               //游戏
    public static final String MESSAGES         = "messages";           //通知
    public static final String MESSAGES_COUPON  = "messages_coupon";    //卡券信息

    public static final String WEB_MUSIC        = "web_music";


    /**
     * Endpoint for file uploads, separate from app_addr.
     */
    public static final String UploadHostBase = "http://203.0.113.11:8080/iFileAddDo";

    /**
     * Token endpoint and payment page of an external wallet service; WINPAY_PAY_URL holds a {0}
     * slot in java.text.MessageFormat form where the token goes.
     */
    public static final String WINPAY_GET_TOKEN_URL = "https://ketluy.wingmoney.com/wing/authenticate";
    public static final String WINPAY_PAY_URL       = "https://ketluy.wingmoney.com/payment?token={0}";

    /**
     * Keys for the haibi totals and for the gathering data.
     */
    public static final String HAIBI_TOTAL = "haibi_total";
    public static final String HAIBI_EXPIRING = "haibi_expiring";
    public static final String GATHERING_BEAN = "gathring_bean";

    /**
     * Message ids are kept in pairs, newest and last read, one pair for plain messages and one for
     * coupon messages.
     */
    public static final String NEWEST_MESSAGE_ID = "newest_message_id";
    public static final String LAST_READ_MESSAGE_ID = "last_read_message_id";
    public static final String NEWEST_MESSAGE_COUPON_ID = "newest_message_coupon_id";
    public static final String LAST_READ_MESSAGE_COUPON_ID = "last_read_message_coupon_id";
    public static final String MESSAGE_ACTION = "message_action";
    /**
     * The action that AppBroadcastReceiver matches to clear the stored user; the sender must use
     * the same string.
     */
    public static final String CLEAR_USER_DATA = "CLEAR_USER_DATA";
    public static final String DETAIL_PEOFESSION = "detail_peofession";

}
