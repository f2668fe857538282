/*
 * Holds string key constants; NaviagetUtil uses WEB_TYPE as the Intent extra key for a web page's
 * type.
 */
package com.norredor.mobilehall.util;

public class ExtraName {

   public static final String WEB_TYPE = "webview_type";
   public static final String REQUEST_JSON = "req";
   
}
