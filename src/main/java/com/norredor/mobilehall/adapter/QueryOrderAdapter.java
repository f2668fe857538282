/*
 * Binds a list of order records to rows showing the weekday, date, signed amount, struck-through
 * discount, business name and an icon chosen by the record's cmd. A month header appears above the
 * first row and above any row whose month differs from the row before. getView reads each
 * OrderListItem, turns cent amounts into two-decimal strings and asks needTitle whether to show
 * the header; getItemViewType uses the same test. When the type passed in is "type_mpay", every
 * row hides the discount and currency views. Row views are reused through a ViewHolder kept as
 * each row's tag.
 */
package com.norredor.mobilehall.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotro.common.util.LanguageUtil;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.entity.OrderListItem;
import com.norredor.mobilehall.util.DateUtil;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

public class QueryOrderAdapter extends BaseAdapter {
	private Context mContext;
	private List<OrderListItem> mList;
	//type_mpay小额支付
	private String type;
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	/**
	 * Language code read once in the constructor and passed to DateUtil.getMonth when a header
	 * names a month other than the current one.
	 */
	private String language;

	public QueryOrderAdapter(Context mContext, List<OrderListItem> list,
			String type) {
		this.mContext = mContext;
		this.mList = list;
		this.type = type;
		language = LanguageUtil.getLanguage(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Header rows and plain rows share one layout, and this value only marks the rows where
		// needTitle is true.
		return needTitle(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	//对于某些列表项无法取用的情况会用到这个功能
	@Override
	public boolean isEnabled(int position) {
		// item点击的灰色效果 所有都是显示项目不需要反灰色
		return super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		OrderListItem mItem = mList.get(position);
		// On first use the row layout is inflated and its child views are looked up once and kept
		// in a ViewHolder. Recycled rows get that holder back from the tag.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_payment_query_order, null);
			//周几
			mHolder.tv_week = (TextView) convertView
					.findViewById(R.id.tv_week);
			//日期
			mHolder.tv_date = (TextView) convertView
					.findViewById(R.id.tv_date);
			//图片
			mHolder.imv_picture = (ImageView) convertView
					.findViewById(R.id.imv_picture);
			//原价
			mHolder.tv_original = (TextView) convertView
					.findViewById(R.id.tv_original);
			//折扣
			mHolder.tv_discount = (TextView) convertView
					.findViewById(R.id.tv_discount);
			//商家
			mHolder.tv_business_name = (TextView) convertView
					.findViewById(R.id.tv_business_name);
			//本月 或者 更多
			mHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			//美元
			mHolder.tv_dollar = (TextView) convertView
					.findViewById(R.id.tv_dollar);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		//折扣
		String discount = mItem.getAmount();
		//完成时间
		String finishtime = mItem.getFinishtime();
		mItem.getBusinesscode();
		//设置商家
		String businessname = mItem.getBusinessname();
		String originalMoney = mItem.getMoney();
		//设置周几
		String week = DateUtil.getWeek(mContext, finishtime);
		//设置日期
		String date = finishtime.substring(5, 16);
		//获取这个月的信息
		String currentMonth = DateUtil.getCurrentMonth();
		//原价
		float f_originalMoney = Float.parseFloat(originalMoney) / 100;
		// Both amounts are in cents. Dividing by 100 and formatting with ##0.00 keeps two decimals
		// and at least one integer digit, so 5 becomes 0.05 and 12345 becomes 123.45. A value that
		// is not a number makes parseFloat throw NumberFormatException.
		float f_inactMoney = Float.parseFloat(discount) / 100;
		DecimalFormat decimalFormat = new DecimalFormat("##0.00");
		String money = decimalFormat.format(f_originalMoney);
		String inactMoney = decimalFormat.format(f_inactMoney);
		mHolder.tv_week.setText(week);
		// date holds characters 5 to 16 of finishtime, which for a yyyy-MM-dd HH:mm:ss value is
		// the MM-dd HH:mm part. A shorter string makes substring throw.
		mHolder.tv_date.setText(date);
		//是否收入还是支出
		if ("transferin".equals(mItem.getCmd()) || "top-up".equals(mItem.getCmd())) {
			//收入
			mHolder.tv_original.setText("$ +" + money);
		} else {
			//支出
			mHolder.tv_original.setText("$ -" + money);
		}
		//设置中线
		mHolder.tv_discount.getPaint().setFlags(mHolder.tv_discount.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// The strike-through flag is ORed into the paint flags, so setting it again on a recycled
		// row leaves them unchanged.
		mHolder.tv_discount.setText("-" + inactMoney);
		//小额支付的时候折扣和货币单位隐藏
		if ("type_mpay".equals(type)) {
			// type is set only in the constructor, so either every row hides these views or none
			// does.
			mHolder.tv_discount.setVisibility(View.GONE);
			mHolder.tv_dollar.setVisibility(View.GONE);
		}
		//显示商家名称
		if (!TextUtils.isEmpty(businessname)) {
			mHolder.tv_business_name.setText(businessname);
		} else {
			// Cleared explicitly so a recycled row does not keep the previous record's business
			// name.
			mHolder.tv_business_name.setText("");
		}
		//头显示处理
		if (needTitle(position)) {
			String datatime = mItem.getFinishtime();
			// Characters 5 to 7 are the month and 0 to 4 the year. The header shows the
			// payment_this_month string only when both match the current month and year. Otherwise
			// DateUtil.getMonth turns the month number into a name for the stored language;
			// Integer.valueOf("03") gives 3.
			String month = datatime.substring(5, 7);
			//判断整个账单里面是否有 本月
			if(month.equals(currentMonth) && datatime.substring(0, 4).equals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)))){
				mHolder.tv_title.setText(mContext.getResources().getString(R.string.payment_this_month));
			}else{
				String mm = DateUtil.getMonth(Integer.valueOf(month), language);
				mHolder.tv_title.setText(mm);
			}
			mHolder.tv_title.setVisibility(View.VISIBLE);
			mHolder.tv_title.setClickable(false);
		} else {
			// Hidden on rows that continue the previous row's month, including recycled rows that
			// showed a header before.
			mHolder.tv_title.setVisibility(View.GONE);
		}
		//设置图片
		mHolder.imv_picture.setImageDrawable(null);
		// The icon was cleared just above, so an empty cmd or one outside these cases leaves no
		// image rather than the icon from the view's previous record.
		if(!TextUtils.isEmpty(mItem.getCmd())){
			switch (mItem.getCmd()) {
				case "directpay":
					mHolder.imv_picture.setImageResource(R.mipmap.order_directpay);
					break;
				case "haibitransfer":
					mHolder.imv_picture.setImageResource(R.mipmap.order_haibitransfer);
					break;
				case "pay":
					mHolder.imv_picture.setImageResource(R.mipmap.order_pay);
					break;
				case "top-up":
					mHolder.imv_picture.setImageResource(R.mipmap.order_top_up);
					break;
				case "top-uphaibi":
					mHolder.imv_picture.setImageResource(R.mipmap.order_haibi);
					break;
				case "transferin":
					mHolder.imv_picture.setImageResource(R.mipmap.order_tran_in);
					break;
				case "transferout":
					mHolder.imv_picture.setImageResource(R.mipmap.order_tran_out);
					break;
				default:
					break;
			}
		}
        return convertView;
	}
	/**
	 * Holds the row's child views so getView can reach them without searching the layout again.
	 */
	private class ViewHolder {
		public TextView tv_week;
		public TextView tv_date;
		public ImageView imv_picture;
		public TextView tv_original;
		public TextView tv_discount;
		public TextView tv_business_name;
		public TextView tv_title;
		public TextView tv_dollar;
	}
	/**
	 * 判断是否需要显示头
	 *
	 * @param position
	 * @return 如果需要显示头的话返回true, 不需要显示的话返回false
	 */
	private boolean needTitle(int position) {
		// Position 0 always starts a month group, so it always gets a header.
		if (position == 0) {
			// 第一条需要显示时间
			return true;
		}

		if (position < 0)
			return false;
		//比较当前月份与上一条的月份 如果相同就不显示头 直到不相同才显示头
		OrderListItem currentEntity = (OrderListItem) getItem(position);
		OrderListItem preEntity = (OrderListItem) getItem(position - 1);

		if (null != currentEntity && null != preEntity) {
			// Only the two month characters are compared, so a header appears wherever the month
			// changes between neighbouring rows, and the year takes no part in the test. With
			// finishtimes in months 03, 03, 02, the headers fall on rows 0 and 2.
			String currentMonth = currentEntity.getFinishtime().substring(5,7);
			String preMonth = preEntity.getFinishtime().substring(5,7);

			if (null != currentMonth && null != preMonth) {
				if (currentMonth.equals(preMonth)) {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;

	}
}
