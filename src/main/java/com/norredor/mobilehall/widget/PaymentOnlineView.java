/*
 * Builds the online payment panel: a radio group picks deposit, WING, Alipay or UnionPay.
 * refreshUi maps the checked id to pay_type, shows the matching detail layout and reports the
 * choice to PayWayListener. The host pushes state through setUserBalance, setRechargeMoney,
 * setHaiBi and setUserPhone, and each of these reruns refreshUi. With a phone set, the deposit
 * panel lets the user spend haibi: edits to the haibi field are debounced and clamped by runnable,
 * and refreshActual recomputes the amount still to pay. The getters read the type, amounts and
 * password back for the host to submit.
 */
package com.norredor.mobilehall.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norredor.mobilehall.R;
import com.norredor.mobilehall.app.LoginActivityNew;
import com.norredor.mobilehall.app.PayOnlineActivity;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.Arith;
import com.norredor.mobilehall.util.Log;

import java.math.BigInteger;
import java.text.DecimalFormat;

public class PaymentOnlineView extends LinearLayout {

	private static final String TAG = "PaymentOnlineView";

	private Context mContext;

	private MultipleRadioGroup mRadiogroup;

	private ViewGroup mDesipotLayout, mDetailAlipay, mDetailUnipay,
			mDetailWing, mPayPw, mHaibiLayout;

	private CheckBox mRbHaibi;

	private ImageView mCaseBack;

	private TextView mDesipotBalance, mDesipTipmsg, mAlipRecharge,
			mUnipayRecharge, mWingRecharge;

	private TextView mTvHaibiBalance, mActualMoney;

	private EditText mDesiPayPw;

	private EditText mEdtHaibi;

	private ViewGroup mLayoutActualMoney;

	private Button btnSendCode;

	private PayWayListener mPayWayListener;

	/**
	 * Formats the deposit balance with at most two decimals and no trailing zeros, so 1250 cents
	 * shows as 12.5.
	 */
	private DecimalFormat df = new DecimalFormat("#.##");

	/**
	 * Index of the selected pay way: 0 deposit, 1 WING, 2 Alipay, 3 UnionPay; first read from the
	 * XML attribute, then rewritten by refreshUi.
	 */
	private int pay_type = 0;

	/**
	 * Id of the radio button currently checked; every public setter passes it to refreshUi.
	 */
	private int checkResid;

	/**
	 * Amount to recharge in whole dollars; the getter and the haibi cap scale it by 100.
	 */
	private int rechargeMoney = 0;

	/**
	 * Deposit balance in cents, divided by 100 for display.
	 */
	private int userBalance = 0;

	private int userHaibiBalance = 0;

	private String phone = null;

	private boolean isUseHaibi = false;

	private Handler handler = new Handler();

	private EditTextListener editTextListener = new EditTextListener();

	/**
	 * Last trimmed text of the haibi field, captured by afterTextChanged for runnable to validate.
	 */
	private String editResult = "";

	/**
	 * Runs 400 ms after the last edit. It detaches the watcher first so that its own setText calls
	 * do not schedule another run, then writes back a clamped value and reattaches the watcher.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			mEdtHaibi.removeTextChangedListener(editTextListener);
			// An empty field is reset to 0 so that later parsing in refreshActual and getHaibi
			// sees a number.
			if (editResult == null || editResult.length() <= 0) {
				mEdtHaibi.setText("0");
				mEdtHaibi.setSelection(mEdtHaibi.getText().toString().length());
				mEdtHaibi.addTextChangedListener(editTextListener);
				return;
			}
			String temp = editResult.toString();
			try {
				if (temp == null || temp.length() <= 0) {
					return;
				}
				// BigInteger accepts digits of any length, so a long input parses here instead of
				// overflowing an int before the comparison.
				BigInteger typeIn = new BigInteger(temp);
				// throws when the field does not hold a number
				new BigInteger(mEdtHaibi.getText().toString()
						.trim());
				// The cap is the smaller of the haibi balance and half the recharge in cents: a 10
				// dollar recharge makes moneyValue 1000 and the cap 500, so a balance of 300
				// limits it to 300.
				Integer haibiBalance = Integer.valueOf(mTvHaibiBalance
						.getText().toString().trim());
				Integer total;
				if (moneyValue / 2 > haibiBalance) {
					total = haibiBalance;
				} else {
					total = moneyValue / 2;
				}
				// Typing 450 under a cap of 300 rewrites the field to 300; a value within the cap
				// is written back in normalized form, so 007 becomes 7; either way the cursor
				// moves to the end.
				if (typeIn.compareTo(BigInteger.valueOf(total)) > 0) {
					mEdtHaibi.setText("" + total);
					mEdtHaibi
							.setSelection(mEdtHaibi.getText().toString().length());
				} else {
					mEdtHaibi.setText("" + typeIn);
					mEdtHaibi
							.setSelection(mEdtHaibi.getText().toString().length());
				}
				refreshActual();
				mEdtHaibi.addTextChangedListener(editTextListener);
			} catch (NumberFormatException e) {
				mEdtHaibi.addTextChangedListener(editTextListener);
				return;
			}
		}
	};

	/**
	 * payMoney is half the recharge in cents, the most haibi the checkbox will prefill;
	 * actualMoney is the recharge in dollars before haibi is deducted.
	 */
	float payMoney, actualMoney;

	/**
	 * Haibi balance as a float, compared with payMoney when the checkbox is ticked.
	 */
	float pre;

	String content;

	/**
	 * Recharge in cents, used by runnable for the haibi cap.
	 */
	private int moneyValue;

	public PaymentOnlineView(Context context) {
		super(context);
		initView(context, null);
	}

	public PaymentOnlineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	/**
	 * Inflates without attaching and then adds the view. It reads pay_type from the styleable's
	 * first attribute and turns it into the radio id to check, with unknown values falling back to
	 * deposit.
	 */
	private void initView(Context ct, AttributeSet attrs) {
		mContext = ct;
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.payment_online, this, false);
		addView(view);
		if (attrs != null) {
			TypedArray typedArray = mContext.obtainStyledAttributes(attrs,
					R.styleable.PaymentOnlineViewStyleable);
			pay_type = typedArray.getInt(0, 0);
			typedArray.recycle();
		}

		mRadiogroup = (MultipleRadioGroup) findViewById(R.id.radioGroupLayout);

		mDesipotLayout = (ViewGroup) findViewById(R.id.depositDetaiLayout);
		mCaseBack = (ImageView) findViewById(R.id.depositCaseback);

		mDesipotBalance = (TextView) findViewById(R.id.depositBalance);
		mDesipTipmsg = (TextView) findViewById(R.id.insBalanceTipmsg);

		mDesiPayPw = (EditText) findViewById(R.id.payment_pwd);

		mAlipRecharge = (TextView) findViewById(R.id.alipayRecharge);
		mUnipayRecharge = (TextView) findViewById(R.id.unipayRecharge);

		mDetailAlipay = (ViewGroup) findViewById(R.id.alipayDetailLayout);
		mDetailUnipay = (ViewGroup) findViewById(R.id.unipayDetailLayout);
		mDetailWing = (ViewGroup) findViewById(R.id.wingDetailLayout);

		mWingRecharge = (TextView) findViewById(R.id.wingRecharge);
		mPayPw = (ViewGroup) findViewById(R.id.payPwLayout);

		mHaibiLayout = (ViewGroup) findViewById(R.id.layout_haibi);
		mTvHaibiBalance = (TextView) findViewById(R.id.tv_haibi_balance);
		mActualMoney = (TextView) findViewById(R.id.tv_actual_money);
		mRbHaibi = (CheckBox) findViewById(R.id.radio_btn_haibi);
		mEdtHaibi = (EditText) findViewById(R.id.edt_haibi);
		mEdtHaibi.setText("0");
		mLayoutActualMoney = (ViewGroup) findViewById(R.id.layout_actual_money);
		btnSendCode = (Button) findViewById(R.id.btn_send_code);

		switch (pay_type) {
		case 0:
			checkResid = R.id.radio_btn_deposit;
			break;
		case 1:
			checkResid = R.id.radio_btn_WING;
			break;
		case 2:
			checkResid = R.id.radio_btn_alipay;
			break;
		case 3:
			checkResid = R.id.radio_btn_unipay;
			break;
		default:
			checkResid = R.id.radio_btn_deposit;
			break;
		}
		// Each checked change stores the id and refreshes the panels, so the tab state and
		// pay_type stay in step.
		mRadiogroup
				.setOnCheckedChangeListener(new MultipleRadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(MultipleRadioGroup group,
							int checkedId) {
						checkResid = checkedId;
						refreshUi(checkResid);
					}
				});

		btnSendCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mPayWayListener != null) {
					mPayWayListener.onSendCode();
				}
			}
		});
		// Called after the group listener is registered, so the default tab is checked with the
		// listener already in place.
		setTabChecked(checkResid);
	}

	/**
	 * Clears PayOnlineActivity.isFirst, which lets refreshUi show the insufficient-balance tip
	 * from now on.
	 */
	public void setUserBalance(int balanceMoney) {
		PayOnlineActivity.isFirst = false;
		userBalance = balanceMoney;
		refreshUi(checkResid);
	}

	/**
	 * Derives payMoney as half the amount in cents and moneyValue as the full amount in cents: a
	 * recharge of 20 gives 1000 and 2000.
	 */
	public void setRechargeMoney(int money) {
		rechargeMoney = money;

		payMoney = Float.valueOf(rechargeMoney * 50);
		actualMoney = Float.valueOf(rechargeMoney);
		moneyValue = rechargeMoney * 100;

		refreshUi(checkResid);
	}

	public void setHaiBi(int haibi) {
		userHaibiBalance = haibi;
		refreshUi(checkResid);
	}

	/**
	 * Unticks the haibi checkbox and zeroes the field, then refreshes.
	 */
	public void setChecked() {
		if (mRbHaibi.isChecked()) {
			mEdtHaibi.setText("0");
			mRbHaibi.setChecked(false);
		}
		refreshUi(checkResid);
	}

	private void setTabChecked(int resid) {
		RadioButton rb = (RadioButton) mRadiogroup.findViewById(resid);
		rb.setChecked(true);
	}

	public void setUserPhone(String username) {
		phone = username;
		refreshUi(checkResid);
	}

	/**
	 * Maps the radio id to pay_type first, then shows only that type's detail layout. The listener
	 * is told the type on every call, including calls made from the setters.
	 */
	private void refreshUi(int radioButtonID) {

		switch (radioButtonID) {

		case R.id.radio_btn_deposit:
			pay_type = 0;
			break;
		case R.id.radio_btn_WING:
			pay_type = 1;
			break;
		case R.id.radio_btn_alipay:
			pay_type = 2;
			break;
		case R.id.radio_btn_unipay:
			pay_type = 3;
			break;
		default:
			pay_type = 0;
			break;
		}
		switch (pay_type) {
		case 0:
			mDesipotLayout.setVisibility(VISIBLE);
			// Without a phone number, the deposit balance, haibi controls and password are hidden,
			// and the tip becomes a link to the login screen.
			if (TextUtils.isEmpty(phone)) {
				mDesipotBalance.setVisibility(GONE);
				mTvHaibiBalance.setVisibility(GONE);
				mHaibiLayout.setVisibility(GONE);
				mTvHaibiBalance.setText("");
				mDesipTipmsg.setVisibility(VISIBLE);
				mDesipTipmsg.setText(R.string.app_please_login);
				mPayPw.setVisibility(GONE);
				mDesipotBalance.setText("");
				mDesipTipmsg.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								LoginActivityNew.class);
						intent.putExtra("MAIN_TO_BUTTON_EXTRA", 7);
						mContext.startActivity(intent);
					}
				});
			} else {
				// Cents to dollars: 1250 becomes 12.5.
				Double money = (userBalance * 1.0) / 100;
				mDesipotBalance.setText("$ " + df.format(money));
				mDesipotBalance.setVisibility(VISIBLE);
				mPayPw.setVisibility(VISIBLE);

				mTvHaibiBalance.setVisibility(VISIBLE);
				mHaibiLayout.setVisibility(VISIBLE);

				mTvHaibiBalance.setText("" + userHaibiBalance);

				pre = Float.valueOf("" + userHaibiBalance);
				payMoney = Float.valueOf(rechargeMoney * 50);
				actualMoney = Float.valueOf(rechargeMoney);

				// Removing before adding keeps a single watcher on the field however often
				// refreshUi runs.
				mEdtHaibi.removeTextChangedListener(editTextListener);
				mEdtHaibi.addTextChangedListener(editTextListener);

				refreshActual();

				mRbHaibi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// Prefills the smaller of the balance and payMoney. With a 10 dollar
						// recharge payMoney is 500, so a balance of 300 fills 300 and a balance of
						// 800 fills 500.
						if (isChecked) {
							if (payMoney > pre) {
								content = "" + (int) pre;
								mEdtHaibi.setText(content);
								mEdtHaibi.setSelection(content.length());
							} else {
								content = "" + (int) payMoney;
								mEdtHaibi.setText(content);
								mEdtHaibi.setSelection(content.length());
							}

							isUseHaibi = isChecked;
							mRbHaibi.setText(getResources().getString(
									R.string.payonline_haibi));
							mEdtHaibi.setVisibility(VISIBLE);

							mLayoutActualMoney.setVisibility(VISIBLE);
						} else {
							mEdtHaibi.setText("0");
							mRbHaibi.setText(getResources().getString(
									R.string.payonline_use_haibi));
							mEdtHaibi.setVisibility(GONE);

							mLayoutActualMoney.setVisibility(GONE);
						}
						refreshActual();
					}
				});
				// The shortfall tip compares dollars with dollars, and appears only after
				// setUserBalance has cleared isFirst.
				if (PayOnlineActivity.isFirst) {
					mDesipTipmsg.setVisibility(GONE);
				} else {
					if (money < rechargeMoney) {
						mDesipTipmsg
								.setText(R.string.payonline_ins_balance);
						mDesipTipmsg.setVisibility(VISIBLE);
					} else {
						mDesipTipmsg.setVisibility(GONE);
					}
				}
				// Drops the login link set in the logged-out branch.
				mDesipTipmsg.setOnClickListener(null);
			}
			mDetailAlipay.setVisibility(GONE);
			mDetailWing.setVisibility(GONE);
			mDetailUnipay.setVisibility(GONE);

			break;
		case 1:
			mDesipotLayout.setVisibility(GONE);
			mDetailAlipay.setVisibility(GONE);
			mDetailWing.setVisibility(VISIBLE);
			mWingRecharge.setText("$ " + String.valueOf(rechargeMoney));
			mDetailUnipay.setVisibility(GONE);
			break;
		case 2:
			mDesipotLayout.setVisibility(GONE);
			mDetailWing.setVisibility(GONE);
			mDetailAlipay.setVisibility(VISIBLE);
			mAlipRecharge.setText("$ " + String.valueOf(rechargeMoney));
			mDetailUnipay.setVisibility(GONE);

			break;
		case 3:
			mDesipotLayout.setVisibility(GONE);
			mDetailWing.setVisibility(GONE);
			mDetailAlipay.setVisibility(GONE);
			mDetailUnipay.setVisibility(VISIBLE);
			mUnipayRecharge.setText("$ " + String.valueOf(rechargeMoney));
			break;

		default:
			break;
		}
		if (mPayWayListener != null) {
			mPayWayListener.onPayWayChange(pay_type);
		}
	}

	/**
	 * Divides the haibi count by 100 to get dollars and subtracts it when isUseHaibi is set: 10
	 * dollars with 300 haibi shows 7.00. An empty field counts as zero.
	 */
	private void refreshActual() {
		DecimalFormat df = new DecimalFormat("#0.00");
		float haibitext;
		if (TextUtils.isEmpty(mEdtHaibi.getText().toString().trim())) {
			haibitext = 0.00f;
		} else {
			haibitext = (Float.valueOf(mEdtHaibi.getText().toString().trim())) / 100;
		}
		if (isUseHaibi) {
			mActualMoney.setText(df.format(actualMoney - haibitext));
		} else {
			mActualMoney.setText(df.format(actualMoney));
		}
	}

	class EditTextListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Cancelling the pending run before posting means only the last edit in a 400 ms burst
			// is checked.
			handler.removeCallbacks(runnable);
			editResult = s.toString().trim();
			handler.postDelayed(runnable, 400);

		}

	}

	public interface PayWayListener {
		static final int PAY_WAY_ADVANCE = 0;
		static final int PAY_WAY_WING = 1;
		static final int PAY_WAY_ALIPAY = 2;

		public void onPayWayChange(int payWay);

		public void onSendCode();
	}

	public int getPayType() {
		return pay_type;
	}

	/**
	 * Returns cents: 20 dollars gives 2000.
	 */
	public int getRechargeMoney() {
		int money = rechargeMoney * 100;
		Log.d(TAG, "recharge money:" + money);
		return money;
	}

	/**
	 * Password, haibi and money only apply to deposit; other types return null.
	 */
	public String getPaymentPw() {
		if (pay_type == 0) {
			return mDesiPayPw.getText().toString();
		} else {
			return null;
		}

	}

	public String getHaibi() {
		if (pay_type == 0) {
			return mEdtHaibi.getText().toString().trim();
		} else {
			return null;
		}
	}

	/**
	 * Multiplies the displayed amount to pay by 100 with Arith and keeps only the text before the
	 * first period, giving whole cents.
	 */
	public String getMoney() {
		if (pay_type == 0) {
			Arith arith = new Arith();
			String temp = (arith.mul(mActualMoney.getText().toString()
					.trim(), "100") + "").split("[.]")[0];
			return temp;
		} else {
			return null;
		}
	}

	/**
	 * Only deposit is checked: the balance in cents against the recharge scaled to cents. A
	 * shortfall shows a toast and returns false; other types always pass.
	 */
	public boolean canRecharge() {
		boolean isCan = true;
		switch (pay_type) {
		case 0:
			// userBalance is kept in cents, rechargeMoney in dollars
			if (userBalance < rechargeMoney * 100) {
				AppUtil.showLongToast(getContext(), getResources().getString(
								R.string.payonline_ins_balance));
				isCan = false;
			}
			break;

		default:
			break;
		}
		return isCan;
	}

	public PayWayListener getPayWayListener() {
		return mPayWayListener;
	}

	public void setPayWayListener(PayWayListener payWayListener) {
		this.mPayWayListener = payWayListener;
	}
}
