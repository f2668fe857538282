/*
 * String helpers for checking numeric input and for formatting amounts held in cents as dollar
 * text.
 */
package com.evnotro.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * 空白
	 *
	 * @param src
	 * @return
	 */
	public static List<String> getWhiteSpace(String src) {
		List<String> resultList = new ArrayList<String>();
		Pattern pat = Pattern.compile("\\s+");// .+即可以重复多次（\s任意一个空白字符 即空格、横向制表符）
		Matcher m = pat.matcher(src);// 匹配字符串
		while (m.find()) {
			String result = m.group();// 取出匹配结果值
			resultList.add(result);
		}
		return resultList;
	}

	/**
	 * 是否0开头
	 *
	 * @param src
	 * @return
	 */
	public static boolean isZeroBegin(String src) {
		boolean result = false;
		// The pattern is anchored, so only leading zeros count: 007 gives true, while 70 and the
		// empty string give false.
		Pattern pat = Pattern.compile("^(0)+");
		Matcher m = pat.matcher(src);
		while (m.find()) {
			String item = m.group();// 取出匹配结果值
			if (item != null) {
				if (item.length() > 0) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 是否小数 小数点后两位
	 *
	 * @return
	 */
	public static boolean decimalCheck(String src) {
		return Pattern.matches("^[0-9]+(.[0-9]{2})?$", src);
	}

	/**
	 * 取分，四舍五入
	 *
	 * @param src
	 * @return
	 */
	public static String trimToStandard(String src) {
		String result = null;
		float tempNum;
		if (src != null && src.length() > 0) {
			int dot = src.indexOf(".");
			if (dot > 0) {
				int diff = src.length() - 1 - dot;
				// Only strings with more than two decimals change. 1.234 becomes 1.23, because the
				// third decimal is below 5 and the second is not zero. 1.204 becomes 1.2, dropping
				// the zero.
				if (diff > 2) {
					if (Integer.valueOf(src.substring(dot + 3, dot + 4)) < 5) {
						// 如果第二位是 原数字，如果第二位不是0，不操作
						if (Integer.valueOf(src.substring(dot + 2, dot + 3)) == 0) {
							src = src.substring(0, dot + 2);
						} else {
							src = src.substring(0, dot + 3);
						}
					} else {
						// 第二位+1
						tempNum = Float.valueOf(src.substring(0, dot + 3));
						tempNum += 0.01;
						src = tempNum + "";
					}
				}
			}
		}
		result = src;
		return result;
	}

	public static String getFormatValue(String value) {
		String s = "$ 0";
		try {
			// A value of 1234 becomes 12.34 and is returned as $12.34. Unparsable input keeps the
			// default, which has a space after the dollar sign.
			float formatValue = Float.valueOf(value) / 100;
			s = "$" + trimToStandard(String.valueOf(formatValue));
		} catch (Exception e) {

		}
		return s;
	}

}
