/*
 * Turns a menu or push entry, given as a cell name plus an optional web address, into an Android
 * Intent without starting it. getWebOrCell is the entry point: it sends native cell names and the
 * "web" and "loginweb" cases to getIntentByCell and wraps any other address in a
 * ProgressWebViewActivity Intent. getIntentByCell maps each known cell name to one activity. For
 * screens that need an account it checks DatabaseManager for a stored user, and without one it
 * opens the login screen tagged with a code for the intended destination. Unknown names return
 * null, so callers must check the result before starting it.
 */
package com.norredor.mobilehall.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.util.LanguageUtil;
import com.norredor.mobilehall.app.AddMoneyActivity;
import com.norredor.mobilehall.app.AppConstant;
import com.norredor.mobilehall.app.AuctionActivity;
import com.norredor.mobilehall.app.AwardsRecreationActivity;
import com.norredor.mobilehall.app.BuyFluxActivity;
import com.norredor.mobilehall.app.BuyHaiBiActivity;
import com.norredor.mobilehall.app.CaptureActivity;
import com.norredor.mobilehall.app.CommunicationServicesActivity;
import com.norredor.mobilehall.app.ConvenientServicesActivity;
import com.norredor.mobilehall.app.DiscountCouponActivity;
import com.norredor.mobilehall.app.DonateActivity;
import com.norredor.mobilehall.app.DonateHaiBiActivity;
import com.norredor.mobilehall.app.ElectronicMarketActivity;
import com.norredor.mobilehall.app.ElectronicPaymentActivity;
import com.norredor.mobilehall.app.GameActivity;
import com.norredor.mobilehall.app.HandleBusinessActivity;
import com.norredor.mobilehall.app.HelpActivity;
import com.norredor.mobilehall.app.InformationActivity;
import com.norredor.mobilehall.app.InternationalCallsActivity;
import com.norredor.mobilehall.app.InternationalRoamingActivity;
import com.norredor.mobilehall.app.LoginActivityNew;
import com.norredor.mobilehall.app.MemberActivity;
import com.norredor.mobilehall.app.MyQRCodeActivity;
import com.norredor.mobilehall.app.NumberSelectActivity;
import com.norredor.mobilehall.app.OpenPreDepositUserActivity;
import com.norredor.mobilehall.app.PayOnlineActivity;
import com.norredor.mobilehall.app.ProgressWebViewActivity;
import com.norredor.mobilehall.app.PushWebActivity;
import com.norredor.mobilehall.app.ScanGatheringActivity;
import com.norredor.mobilehall.app.WifiDetailActivity;
import com.norredor.mobilehall.app.h5module.H5ContainerActivity;
import com.norredor.mobilehall.app.recommend.activity.ActivityRecommendHome;

/**
 * <p>Title: NaviagetUtil</p>
 * <p>Description: 处理跳转逻辑</p>
 */
public class NaviagetUtil {
	/**
	 * recommendDetail is passed on as getIntentByCell's detailId, and action is used there only
	 * for the "action" cell. In the web branch the Intent carries the URL as netUrl, the title,
	 * and WEB_TYPE set to APP_ADVER, whereas the "web" and "loginweb" cells put the address under
	 * webUrl.
	 */
	public static Intent getWebOrCell(Context cont,String cellName,
            String title,String webName, String recommendDetail, String action){
		Intent intent = null;
		// An empty webName means there is no page, so the cell name decides. "loginweb" and "web"
		// carry a URL too, but they need cell-specific handling, such as the login check.
		if(TextUtils.isEmpty(webName)
	    				|| "loginweb".equals(cellName)
	    				|| "web".equals(cellName)){
			intent = getIntentByCell(cont,cellName,title,webName, recommendDetail, action);
		}else{
			intent = new Intent(cont, ProgressWebViewActivity.class);
			if (!TextUtils.isEmpty(webName)&& !webName.contains("http")
					&& !webName.contains("https")) {
				webName = "http://" + webName;
			}
			// The :langu placeholder is replaced with the app language's path code, and Chinese
			// maps to "chs" rather than "zh". Any other language leaves the placeholder in the
			// URL, because the switch has no default.
			if(!TextUtils.isEmpty(webName)
					&& webName.contains(":langu")){
				String language = LanguageUtil.getLanguage(cont);
				switch (language) {
				case "zh":
					webName = webName.replace(":langu", "chs");
					break;
				case "km":
					webName = webName.replace(":langu", "km");
					break;
				case "en":
					webName = webName.replace(":langu", "en");
					break;
				}
			}
			
			intent.putExtra("netUrl", webName);
			intent.putExtra("title", title);
			intent.putExtra(ExtraName.WEB_TYPE, AppConstant.WEBTYPE.APP_ADVER.toString());
				
		}
		
		return intent;
	}
	
	/**
	 * Maps cellName to a target Intent. A null cellName throws NullPointerException from the
	 * String switch. An unrecognised name and "video" leave intent null, and the caller receives
	 * that null. webName is read only by "web" and "loginweb", detailId only by "recommendDetail",
	 * and action only by "action".
	 */
	public static Intent getIntentByCell(Context context,String cellName,
			                             String title,String webName, String detailId, String action){
		Intent intent = null;
		switch (cellName) {
			case "number":
				intent = new Intent(context, NumberSelectActivity.class);
				break;
			case "recharge":
				intent = new Intent(context, AddMoneyActivity.class);
				break;
			case "personal":
				// Gated entries open LoginActivityNew when no user is stored, each with the
				// MAIN_TO_BUTTON_EXTRA value of the screen it leads to.
				if(DatabaseManager.getInstance(context).checkUserExist()){
					intent = new Intent(context, InformationActivity.class);
				}else{
					intent = new Intent(context, LoginActivityNew.class);
					intent.putExtra("MAIN_TO_BUTTON_EXTRA", 0);
				}
				break;
			case "business":
				if(DatabaseManager.getInstance(context).checkUserExist()){
					intent = new Intent(context, HandleBusinessActivity.class);
				}else{
					intent = new Intent(context, LoginActivityNew.class);
					intent.putExtra("MAIN_TO_BUTTON_EXTRA", 1);
				}
				break;
			case "wall":
				intent = new Intent(context, ElectronicMarketActivity.class);
				break;
			// Opens the same screen as the "epay" case below, but only for a stored user.
			case "minpay":
				if(DatabaseManager.getInstance(context).checkUserExist()){
					intent = new Intent(context, ElectronicPaymentActivity.class);
				}else{
					intent = new Intent(context, LoginActivityNew.class);
					intent.putExtra("MAIN_TO_BUTTON_EXTRA", 25);
				}
				break;
			// "discount" and "recommendDetail" open the same screen; only the latter adds the
			// recommendDetail extra with detailId.
			case "discount":
				intent = new Intent(context, ActivityRecommendHome.class);
				break;
			case "disport":
				intent = new Intent(context, AwardsRecreationActivity.class);
				break;
			case "sale":
				if(DatabaseManager.getInstance(context).checkUserExist()){
					intent = new Intent(context, AuctionActivity.class);
				}else{
					intent = new Intent(context, LoginActivityNew.class);
					intent.putExtra("MAIN_TO_BUTTON_EXTRA", 4);
				}
				break;
			// Opens without a login check, with the address under webUrl rather than the netUrl
			// key that getWebOrCell uses.
			case "web":
				intent = new Intent(context, PushWebActivity.class);
				intent.putExtra("webUrl", webName);
				break;
			case "recommendDetail":
				intent = new Intent(context, ActivityRecommendHome.class);
				intent.putExtra("recommendDetail", detailId);
				break;
			case "payOnline":
				if(DatabaseManager.getInstance(context).checkUserExist()){
					intent = new Intent(context, PayOnlineActivity.class);
				}else{
					
					intent = new Intent(context, LoginActivityNew.class);
					intent.putExtra("MAIN_TO_BUTTON_EXTRA", 7);
				}
				break;
			case "wifi":
				intent = new Intent(context, WifiDetailActivity.class);
				break;
			case "roaming":
				intent = new Intent(context, InternationalRoamingActivity.class);
				break;
			case "calls":
				intent = new Intent(context, InternationalCallsActivity.class);
				break;
			case "buyFlux":
				intent = new Intent(context, BuyFluxActivity.class);
				break;
			case "donateFlux":
				intent = new Intent(context, DonateActivity.class);
				break;
			case "buyHaibi":
				if(DatabaseManager.getInstance(context).checkUserExist()){
					intent = new Intent(context, BuyHaiBiActivity.class);
					
				}else{
					intent = new Intent(context, LoginActivityNew.class);
					intent.putExtra("MAIN_TO_BUTTON_EXTRA", 10);
				}
				break;
			case "donateHaibi":
				if(DatabaseManager.getInstance(context).checkUserExist()){
					intent = new Intent(context, DonateHaiBiActivity.class);
				}else{
					intent = new Intent(context, LoginActivityNew.class);
					intent.putExtra("MAIN_TO_BUTTON_EXTRA", 20);
				}
				break;
			case "pay":
				if(DatabaseManager.getInstance(context).checkUserExist()){
					intent = new Intent(context, MyQRCodeActivity.class);
				}else{
					intent = new Intent(context, LoginActivityNew.class);
					intent.putExtra("MAIN_TO_BUTTON_EXTRA", 21);
				}
			break;
			case "preAccount":
				if(DatabaseManager.getInstance(context).checkUserExist()){
					intent = new Intent(context, OpenPreDepositUserActivity.class);
				}else{
					intent = new Intent(context, LoginActivityNew.class);
					intent.putExtra("MAIN_TO_BUTTON_EXTRA", 13);
				}
				break;
			case "member":
				intent = new Intent(context, MemberActivity.class);
				break;
			case "scanPay":
				if(DatabaseManager.getInstance(context).checkUserExist()){
					intent = new Intent(context, CaptureActivity.class);
				}else{
					intent = new Intent(context, LoginActivityNew.class);
					intent.putExtra("MAIN_TO_BUTTON_EXTRA", 17);
				}
				break;
			case "scanGathering":
				if(DatabaseManager.getInstance(context).checkUserExist()){
					intent = new Intent(context, ScanGatheringActivity.class);
				}else{
					intent = new Intent(context, LoginActivityNew.class);
					intent.putExtra("MAIN_TO_BUTTON_EXTRA", 18);
				}
				break;
			case "help":
				intent = new Intent(context, HelpActivity.class);
				break;
			case "communication":
				intent = new Intent(context, CommunicationServicesActivity.class);
				break;
			case "convenience":
				intent = new Intent(context, ConvenientServicesActivity.class);
				break;
			case "medicine":
				intent = new Intent(context, DiscountCouponActivity.class);
				break; 
			// Unlike "minpay", this opens ElectronicPaymentActivity without checking for a stored
			// user.
			case "epay":
				intent = new Intent(context, ElectronicPaymentActivity.class);
				break;
			case "game":
				intent = new Intent(context, GameActivity.class);
				break;
			// Builds an implicit Intent from the action string alone, with no component, so
			// Android resolves the target when the Intent is started.
			case "action":
				intent = new Intent(action);
				break;
			// webUrl is put on both branches, so the login screen (code 19) receives the address
			// as well as the web view, which is tagged APP_PUSH.
			case "loginweb":
				if(DatabaseManager.getInstance(context).checkUserExist()){
					intent = new Intent(context, ProgressWebViewActivity.class);
					intent.putExtra(ExtraName.WEB_TYPE, AppConstant.WEBTYPE.APP_PUSH.toString());
					intent.putExtra("webUrl", webName);
				}else{
					intent = new Intent(context, LoginActivityNew.class);
					intent.putExtra("MAIN_TO_BUTTON_EXTRA", 19);
					intent.putExtra("webUrl", webName);
				}
				break;
			// Opens the H5 container with the module extra set to a fixed name. The braces only
			// scope this case body.
			case "lottery":{
                if(DatabaseManager.getInstance(context).checkUserExist()){
                    intent = new Intent(context, H5ContainerActivity.class);
                    intent.putExtra("module", "NorredorLottery");
                } else {
                    intent = new Intent(context, LoginActivityNew.class);
                    intent.putExtra("MAIN_TO_BUTTON_EXTRA", 32);
                }
                break;
            }
			// Sets only the APP_ADVERT_GAME web type, with no URL extra; login code 38 is used
			// when no user is stored.
			case "advert_game":
				if (DatabaseManager.getInstance(context).checkUserExist()) {
					intent = new Intent(context, ProgressWebViewActivity.class);
					intent.putExtra(ExtraName.WEB_TYPE, AppConstant.WEBTYPE.APP_ADVERT_GAME.toString());
				}else{
                    intent = new Intent(context, LoginActivityNew.class);
                    intent.putExtra("MAIN_TO_BUTTON_EXTRA", 38);
				}
				break;
            // This name is recognised but not mapped, so it returns null just like an unknown
            // name.
            case "video":
                break;
			default:
				break;
		}
		return intent;
	}
}
