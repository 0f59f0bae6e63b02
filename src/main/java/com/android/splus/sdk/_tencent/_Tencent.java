/*
 * Adapts the shared payment-manager contract to Tencent's YSDK for login and payment. A single
 * lazily built instance keeps the current activity, the QQ or WeChat credentials and several flags
 * that tie the flows together. Login reads YSDK's saved login record and then offers either a
 * two-second auto-login dialog or a QQ/WeChat picker; once a login is confirmed, the user is
 * reported through loginSuccessSplus. Payment places an order through getSplusRecharge and reads
 * the JSON reply. Depending on that reply it re-enters rechargeByQuota against the goods-buying
 * URL, shows a result dialog or opens YSDK's currency top-up. setInitBean must run before init and
 * before any recharge, because both read the stored InitBean.
 */
package com.android.splus.sdk._tencent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.android.splus.sdk.apiinterface.APIConstants;
import com.android.splus.sdk.apiinterface.AbstractIPayManager;
import com.android.splus.sdk.apiinterface.InitBean;
import com.android.splus.sdk.apiinterface.InitCallBack;
import com.android.splus.sdk.apiinterface.LoginCallBack;
import com.android.splus.sdk.apiinterface.LogoutCallBack;
import com.android.splus.sdk.apiinterface.RechargeBean;
import com.android.splus.sdk.apiinterface.RechargeCallBack;
import com.android.splus.sdk.apiinterface.RechargeOriderCallBack;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.pmly.sy37.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.bugly.impl.BuglyModule;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯应用宝
 */
public class _Tencent extends AbstractIPayManager{
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static _Tencent _mTx = null;
	private static final String TAG = "_TX";
	/**
	 * Static, so every instance shares it. It is set from YSDK's login record, a QQ/WeChat button
	 * press or a login notification, and read to build partner_type for login and order requests.
	 * While it stays at None, no partner_type is sent.
	 */
	protected static int platform = ePlatform.None.val(); // 标记用户登录类型
	private Activity mActivity;
	private InitBean mInitBean;
	private InitCallBack mInitCallBack;
	private RechargeBean mRechargeBean;
	private Properties mProperties;
	private RechargeCallBack mRechargeCallBack;
	private AlertDialog.Builder builder;
	private String eToken_Pay;
	private String zoneId;
	private byte[] appResData = null;
	private int resId = R.drawable.sy37_btn_kefu_back;
	private String msdkKey;
	private BuglyModule seletedModule;
	private ArrayList<BuglyModule> nameList;
	private String Env = "test";
	private boolean Log = true;
	private String sandbox = "1"; // ysdkconf.ini 指向测试环境时为 -1
	/**
	 * Set by onCreate so that init skips repeating the YSDK setup in initYYb.
	 */
	boolean isYsdkCreated = false;
	private boolean isCanChange = false;
	/**
	 * Becomes true once loginSplusServer has reported a user; after that login(Activity, ...) goes
	 * through switchAccount.
	 */
	boolean isLogin = false;
	/**
	 * True from a switch request until the next successful login notification; while true, login()
	 * shows the picker instead of auto-login even when a login record exists.
	 */
	boolean isSwitchAccount = false;
	/**
	 * True only after the user pressed a QQ or WeChat button; a failed login notification calls
	 * loginFaile only in that case.
	 */
	boolean isClickLogin = false;
	View aoutLoginView = null;
	DialogTx autoDialogTx = null;
	DialogTx loginDialogTx = null;

	/**
	 * Credentials of the current YSDK user, filled by login() from the saved record and by
	 * OnLoginNotify, then sent with every order request.
	 */
	String openId;
	/**
	 * QQ logins keep the pay token here and WeChat logins the access token; for any other platform
	 * the previous value stays.
	 */
	private String openToken;
	String pf;
	String pf_key;
	
	/** * 获取 _Tencent 对象 */

	public static _Tencent getInstance() {
		// The outer check avoids locking once the instance exists; the inner check stops two
		// threads that both passed the outer one from creating two instances.
		if (null == _mTx) {
			synchronized (_Tencent.class) {

				if (null == _mTx) {
					_mTx = new _Tencent();
				}
			}
		}
		return _mTx;
	}
	/**
	 * Must be called before init and rechargeByQuota, which both use the stored bean.
	 */
	@Override
	public void setInitBean(InitBean bean) {
		this.mInitBean = bean;
		mProperties = this.mInitBean.getProperties();
	}

	@Override
	public void onCreate(Activity activity) {
		super.onCreate(activity);
		isYsdkCreated = true;
		SDKLog.d(TAG, "onCreate bool = " + isYsdkCreated);
		mActivity = activity;

		// Binds YSDK and both listeners to this activity; initYBb repeats the same steps when
		// onCreate was not called.
		YSDKApi.isDifferentActivity(mActivity);

		YSDKApi.onCreate(mActivity);
		YSDKApi.setUserListener(new YSDKCallback(mActivity));
		YSDKApi.setBuglyListener(new YSDKCallback(mActivity));
        
    // The config file is read off the UI thread, so sandbox still holds its default "1" if an
    // order is placed before the read ends.
    new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				_Tencent.this.readYsdkConfg(mActivity);
			}
		}).start();
	}
	
	private String qqAppId;
	private String qqAppKey;
	private String wxAppId;
	private String wxAppKey;
	private String mzonedid;
	private String sessionId;
	private String sessionType;
	private String acctType;
	private String mPayurl;
	private String mPayway="2";
	/**
	 * Scans the bundled ysdkconf.ini line by line and switches sandbox to "-1" on the first
	 * YSDK_URL line naming the YSDK test host; a missing file is only logged, leaving "1".
	 */
	private void  readYsdkConfg( Context context){
		 try (InputStream is = context.getAssets().open("ysdkconf.ini")) {

			  BufferedReader reader;
			  reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
			  String line = reader.readLine();			
			  while (line != null) {
				  if(line.startsWith("YSDK_URL=")&&line.contains("ysdktest.qq.com")){
					  sandbox="-1";
					  SDKLog.d(TAG, "sandbox = " + sandbox);
					  break;
				  }
				  line = reader.readLine();
			  }
			 
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化联运SDK
	 * @param activity 当前处于最前端的Activity
	 */
	
	private void initYYb(Activity activity){
	   // Runs only when onCreate did not already set up YSDK; it does not set isYsdkCreated
	   // itself.
	   if (!isYsdkCreated) {
			mActivity = activity;

			YSDKApi.isDifferentActivity(mActivity);

			YSDKApi.onCreate(mActivity);
			YSDKApi.setUserListener(new YSDKCallback(mActivity));
			YSDKApi.setBuglyListener(new YSDKCallback(mActivity));
           
			 new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						_Tencent.this.readYsdkConfg(mActivity);
					}
				}).start();
		}
	}
	@Override
	public void init(Activity activity, Integer gameid, String appkey,
			InitCallBack initCallBack, boolean useUpdate, Integer orientation) {
		super.init(activity, gameid, appkey, initCallBack, useUpdate,
				orientation);
		mInitCallBack = initCallBack;
		mActivity = activity;
		SDKLog.d(TAG, "init bool = " + isYsdkCreated);
		initYYb(activity);
		// Reports 6001 to the game once the InitBean finishes, whatever value initBeanSuccess
		// carries.
		mInitBean.initSplus(activity, initCallBack, new InitBean.InitBeanSuccess() {
			
			@Override
			public void initBeaned(boolean initBeanSuccess) {
				initCallBack.initSuccess(6001, null);
			}
		});
	}

	/**
	 * 账号登陆
	 * @param activity
	 * @param loginCallBack
	 */
	@Override
	public void login(Activity activity,LoginCallBack loginCallBack) {
		// Clearing isPay here lets login notifications through again if a payment flow left it
		// set.
		mActivity = activity;
		setLoginCallBack(loginCallBack);
		isSdkLoginCanle = true;
		isPay = false;
		// After a completed login, a new login call is handled as an account switch, which logs
		// out of YSDK first.
		if (isLogin) {
			switchAccount(activity, loginCallBack);
		} else {
			login();
		}
	}

	/**
	 * Chooses between silent and manual login from YSDK's saved login record. A stored open_id
	 * leads to the auto-login dialog unless a switch was asked for. Otherwise the QQ/WeChat picker
	 * is shown, and the result arrives later in OnLoginNotify.
	 */
	public void login() {

		SDKLog.d(TAG, "login");
		isClickLogin = false;
		openId = null;
		YSDKApi.onResume(mActivity);

		UserLoginRet ret = new UserLoginRet();
		YSDKApi.getLoginRecord(ret);
		openId = ret.open_id;
		pf = YSDKApi.getPf();
		pf_key = YSDKApi.getPfKey();

		SDKLog.d(TAG, "ret.pf = " + ret.pf);
		SDKLog.d(TAG, "YSDKApi.getPf() = " + YSDKApi.getPf());
		SDKLog.d(TAG, "ret.pf_key = " + ret.pf_key);
		SDKLog.d(TAG, "YSDKApi.getPfKey() = " + YSDKApi.getPfKey());

		String accessToken = ret.getAccessToken();
		String payToken = ret.getPayToken();

		SDKLog.d(TAG, "openId = " + openId + "  pf = " + pf + "  pf_key = "
				+ pf_key);

		ret.getPayToken();
		platform = ret.platform;
		SDKLog.d(TAG, "platform = " + platform);
		// QQ logins keep the pay token and WeChat logins the access token as the token sent with
		// orders.
		if (platform == ePlatform.QQ.val()) {
			openToken = payToken;
		}
		if (platform == ePlatform.WX.val()) {
			openToken = accessToken;
		}
		if (!isSwitchAccount && openId != null && !"".equals(openId)) {// 自动登陆
			isClickSwit = false;
			showSwitAccountView();
		} else {
			// Any open picker is dismissed before a new one is shown; the same DialogTx object is
			// reused afterwards.
			if (loginDialogTx != null) {
				loginDialogTx.canleDiagLog();
			}
			if (loginDialogTx == null) {
				loginDialogTx = new DialogTx();
			}
			View logoView = loginDialogTx.showDialogchoice(mActivity,
					ResourceUtil.getStyleId(mActivity, "fullscrean_dialog"),
					ResourceUtil.getLayoutId(mActivity, "logo_dialog"), 1);
			if (logoView != null) {
				final View qqImg = logoView.findViewById(ResourceUtil.getId(
						mActivity, "dialog_qq_login"));
				final View wxImg = logoView.findViewById(ResourceUtil.getId(
						mActivity, "dialog_wx_login"));
				final View autoText = logoView.findViewById(ResourceUtil
						.getId(mActivity, "dialog_auto_login"));
				// The auto-login hint stays hidden on the manual picker.
				autoText.setVisibility(View.INVISIBLE);
				qqImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						System.out.println("qq登陆");
						// The choice is recorded at once; OnLoginNotify later overwrites it with
						// the platform YSDK reports.
						platform = ePlatform.QQ.val();
						YSDKApi.login(ePlatform.QQ);
						loginDialogTx.canleDiagLog();
						autoText.setVisibility(View.INVISIBLE);
						isClickLogin = true;
						isClickSwit = false;
					}
				});
				wxImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						System.out.println("微信登陆");
						platform = ePlatform.WX.val();
						YSDKApi.login(ePlatform.WX);
						loginDialogTx.canleDiagLog();
						autoText.setVisibility(View.INVISIBLE);
						isClickLogin = true;
						isClickSwit = false;
					}
				});
			}
		}
	}

	/**
	 * Handles every message the same way, whatever its what value. Built without a Looper
	 * argument, so it is bound to the looper of the thread that constructs this object.
	 */
	Handler handler = new Handler() {

		public void dispatchMessage(android.os.Message msg) {
			// isClickSwit is set by the switch button, so a delayed message queued before the
			// press does nothing.
			if (!isClickSwit) {
				if (autoDialogTx != null) {
					autoDialogTx.canleDiagLog();
				}
				if (loginDialogTx != null) {
					loginDialogTx.canleDiagLog();
				}
				// Reporting the user happens here only, after the auto-login delay has passed
				// without a switch.
				loginSplusServer();
			}
		};
	};

	/**
	 * 显示自动登录框，2秒后未点切换账号则登录服务器
	 */
	private void showSwitAccountView() {
		// Shows the auto-login dialog with its switch button; if nothing is pressed within the
		// delay below, the handler finishes the login.
		if (autoDialogTx != null) {
			autoDialogTx.canleDiagLog();
		}
		if (autoDialogTx == null) {
			autoDialogTx = new DialogTx();
		}
		aoutLoginView = autoDialogTx.showDialogchoice(mActivity,
				ResourceUtil.getStyleId(mActivity, "fullscrean_dialog"),
				ResourceUtil.getLayoutId(mActivity, "tx_autologinsdk"), 0.8f);
		if (aoutLoginView != null) {
			View switAccountBut = aoutLoginView.findViewById(ResourceUtil
					.getId(mActivity, "yhySdkAutoLoginSwitBut"));
			switAccountBut.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Logs out of YSDK and marks the switch, so the pending handler message is
					// ignored and login() shows the picker instead of the auto-login dialog.
					YSDKApi.logout();
					isClickSwit = true;
					isSwitchAccount = true;
					SDKLog.d(TAG, "switchAccount YSDKApi.logout()");
					autoDialogTx.canleDiagLog();
					login();
				}
			});
			// Fires after 2000 ms. A message already queued by an earlier call is removed first.
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 2000);
		}
	}

	/**
	 * Set when the switch button on the auto-login dialog is pressed and cleared when a QQ or
	 * WeChat button is pressed; the handler reads it to drop a pending auto-login.
	 */
	boolean isClickSwit = false;

	/**
	 * 切换账号
	 * @param activity
	 * @param loginCallBack
	 */
	@Override
	public void switchAccount(Activity activity,LoginCallBack loginCallBack) {
		// Logs out of YSDK before login() so the next login produces a fresh OnLoginNotify;
		// isSwitchAccount forces the picker even though a login record may still exist.
		super.switchAccount(activity, loginCallBack);
		mActivity = activity;
		YSDKApi.logout();

		isSwitchAccount = true;
		SDKLog.d(TAG, "switchAccount YSDKApi.logout()");

		setLoginCallBack(loginCallBack);
		isSdkLoginCanle = true;
		login();
	}

	@Override
	public void recharge(Activity activity, RechargeBean rechargeBean,
			RechargeCallBack rechargeCallBack) {
		// While isPay is true, OnLoginNotify ignores login notifications.
		isPay = true;
		rechargeByQuota(activity, rechargeBean, rechargeCallBack);
	}

	/**
	 * Currency amount taken from the order reply's ext.needBuyCurrency and passed to the YSDK
	 * top-up when the balance is short.
	 */
	String needBuyMoney = "0";
	/**
	 * Chooses the order URL on the next rechargeByQuota call: true selects the goods-buying path
	 * under SPLUS_URL, false selects PAY_VIVI_URL. rechargeByQuota clears it right after choosing,
	 * so it affects one call only unless the reply handler sets it again.
	 */
	boolean isTxP = false;

	/**
	 * The key checked in the order reply's data object is built by joining these three fragments.
	 */
	String payKeyHead = "pa";
	String payKeyMid = "ySw";
	String payKeyTail = "itch";

	/**
	 * Joined to form the data key read when the pay switch equals "1".
	 */
	String weixinKeyHead = "we";
	String weixinKeyTail = "ixinUrl";

	boolean isPay = false;

	@Override
	public void rechargeByQuota(Activity activity, RechargeBean rechargeBean,
			final RechargeCallBack rechargeCallBack) {
		// Each call rebuilds the order parameters from the stored login state, so a re-entry from
		// the reply handler or from a finished YSDK payment sends the same user and token to the
		// other URL.
		isPay = true;
		mActivity = activity;
		mRechargeBean = rechargeBean;
		mRechargeCallBack = rechargeCallBack;
		// With a null bean no order is sent and the callback is not called.
		if (mRechargeBean != null) {

			rechargeBean.setInitBean(mInitBean);
			rechargeBean.setmPayway(mPayway);
				Map<String, String> rechargeMap = new HashMap<String, String>();
				// partner_type is 1 for QQ and 2 for WeChat; with any other platform it is left
				// out.
				if (platform == ePlatform.QQ.val()) {
					rechargeMap.put("partner_type", "1");
				} else if (platform == ePlatform.WX.val()) {
					rechargeMap.put("partner_type", "2");
				}

			if(isTxP){
				
				setPexPayUrl(APIConstants.SPLUS_URL+"/yyb/buyGoods");
			}else{
				
				setPexPayUrl(APIConstants.PAY_VIVI_URL);
			}
				rechargeMap.put("serverCode", "1");
				rechargeMap.put("partner_uid", openId);
				rechargeMap.put("partner_access_token", openToken);
				rechargeMap.put("partner_pf", pf);
				rechargeMap.put("partner_pfkey", pf_key);
				// sandbox is "-1" when ysdkconf.ini points at the YSDK test host, otherwise "1".
				rechargeMap.put("sandbox", sandbox);
				
				rechargeSetParams(rechargeMap);
				
				// Cleared right after the URL was chosen, so a new independent recharge starts on
				// PAY_VIVI_URL.
				isTxP = false;
				// The reply is handled in three stages: first a pay switch inside data, else a
				// result code, else an order failure. Trace: code "1" with ext.status "-1" and
				// needBuyCurrency "60" shows a buy/cancel dialog, and buy calls _txRecharge with
				// "60".
				getSplusRecharge(activity, rechargeBean, rechargeCallBack,
						new RechargeOriderCallBack() {

							@Override
							public void callBack(String orider) {
								try {
									JSONObject ojson = new JSONObject(orider);
									if (ojson.has("data")) {
										JSONObject dataJson = ojson
												.getJSONObject("data");
										if (dataJson
												.has(payKeyHead + payKeyMid
														+ payKeyTail)) {
											String paySwitch = dataJson.getString(payKeyHead
													+ payKeyMid
													+ payKeyTail);
											// Switch "1" ends handling after reading the second
											// data key, and a missing key there throws and ends as
											// failure 1002. Any other value re-sends the same
											// order to the goods-buying URL.
											if ("1".equals(paySwitch)) {
												isTxP=false;
												dataJson.getString(weixinKeyHead
														+ weixinKeyTail);
												return;
											} else {
												// isPay is cleared and the URL reset before
												// re-entering, and isTxP is set true so the next
												// call picks the goods-buying URL.
												isPay = false;
												setPexPayUrl("");
												isTxP = true;
												rechargeByQuota(mActivity,
														mRechargeBean,
														mRechargeCallBack);
												return;
											}
										}
									}
									// Set before reading the code so that any re-entry from this
									// point targets the goods-buying URL; the dialog branches
									// clear it again.
									isTxP = true;
									String code = ojson.optString("code");
									SDKLog.d(TAG ,"ojson = " + ojson );
									SDKLog.d(TAG ,"code = " + code );
									if("1".equals(code)){
										String msg = ojson.optString("msg");
										JSONObject extJson = ojson.optJSONObject("ext");
										extJson.optString("balance");
										needBuyMoney = extJson.optString("needBuyCurrency");
										String status = extJson.optString("status");
										// Status "1" means the goods were delivered; the game is
										// told of success only after the OK button.
										if("1".equals(status)){//道具
											rechargeAlerDialog(msg, "确定", "", new AlertDialogCallBack() {
												@Override
												public void callback(int leftRigt) {
													if (leftRigt == AlertDialog.BUTTON_POSITIVE) {
														isPay = false;
														isTxP = false;
														rechargeCallBack.rechargeSuccess(mUserModel);
													}
												}
											});
										} else if ("-1".equals(status)) {//元宝余额不足
											rechargeAlerDialog(msg, "购买", "取消", new AlertDialogCallBack() {
												@Override
												public void callback(int leftRigt) {
													if (leftRigt == AlertDialog.BUTTON_POSITIVE) {
														isTxP = false;
														// Opens YSDK's top-up for the missing amount; a
														// successful top-up comes back through
														// rechargeByQuota.
														_txRecharge(rechargeBean, needBuyMoney, rechargeCallBack);
													} else {
														isTxP = false;
														isPay = false;
														rechargeCallBack.rechargeFaile(1003, "");
													}
												}
											});
										} else if ("-2".equals(status)){//微信支付
											// Same re-entry as a pay switch other than "1": the
											// order is sent again to the goods-buying URL.
											isPay = false;
											setPexPayUrl("");
											isTxP = true;
											rechargeByQuota( mActivity,mRechargeBean,mRechargeCallBack);
										} else {//未知错误提示框
										    rechargeAlerDialog(msg, "确定", "", new AlertDialogCallBack() {
												@Override
												public void callback(int leftRigt) {
													if (leftRigt == AlertDialog.BUTTON_POSITIVE) {
														isTxP = false;
														isPay = false;
														rechargeCallBack.rechargeFaile(1002, "");
													}
												}
											});
										}
										
									} else {//下单失败
										// Any code other than "1" is an order failure, reported as
										// 1002 after the dialog's OK.
										isTxP = false;
										String msg = ojson.optString("msg");
										SDKLog.d(TAG ,"下单失败 = " + msg );
										rechargeAlerDialog(msg, "确定", "", new AlertDialogCallBack() {
											@Override
											public void callback(int leftRigt) {
												if (leftRigt == AlertDialog.BUTTON_POSITIVE) {
													isPay = false;
													rechargeCallBack.rechargeFaile(1002, "");
												}
											}
										});
									}
									

								} catch (JSONException e) {
									// Malformed JSON or a missing required key fails the payment
									// with 1002 without a dialog.
									e.printStackTrace();
									isPay = false;
									rechargeCallBack.rechargeFaile(1002, "");
								}
							}
						});
		}
	}

	/**
	 * Receives which dialog button was pressed: AlertDialog.BUTTON_POSITIVE for the left one, 1
	 * for the right one.
	 */
	interface AlertDialogCallBack {
		public void callback(int leftRigt);
	}

	/**
	 * Builds the dialog on the UI thread because order callbacks may arrive on other threads. The
	 * left button reports BUTTON_POSITIVE and the right one reports 1. A button with an empty
	 * label is left out, and closing the dialog without a button reports nothing.
	 */
	private void rechargeAlerDialog(final String msg, final String leftText,
			final String rightText, final AlertDialogCallBack alertDialogCallBack) {
		SDKLog.d(TAG, "rechargeAlerDialog msg =" + msg);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setMessage(msg);
				if (leftText != null && !"".equals(leftText)) {
					builder.setPositiveButton(leftText,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (alertDialogCallBack != null) {
										alertDialogCallBack.callback(AlertDialog.BUTTON_POSITIVE);
									}
								}
							});
				}
				if (rightText != null && !"".equals(rightText)) {
					builder.setNeutralButton(rightText,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (alertDialogCallBack != null) {
										alertDialogCallBack.callback(1);
									}
								}
							});
				}
				builder.show();
			}
		});
	}

	/**
	 * Opens YSDK's game-currency top-up for needBuyMoney with zone "1", the game's order id and
	 * the PNG bytes of the bundled sample_yuanbao drawable. If the drawable cannot be decoded,
	 * only a toast is shown and the callback is not called. A successful payment re-enters
	 * rechargeByQuota with isTxP true, so the server is asked again to buy the goods.
	 */
	private void _txRecharge(RechargeBean rechargeBean, String needBuyMoney,
			RechargeCallBack rechargeCallBack) {
		mRechargeCallBack = rechargeCallBack;
		SDKLog.d(TAG, "_txRecharge success    needBuyMoney:" + needBuyMoney);
		Bitmap bmp = BitmapFactory.decodeResource(mActivity.getResources(),
				ResourceUtil.getDrawableId(mActivity, "sample_yuanbao"));
		if (null == bmp) {
			Toast.makeText(mActivity, "获取图片资源失败", Toast.LENGTH_LONG).show();
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] appResData = baos.toByteArray();
		String zoneid = "1";
		String gameOrider = rechargeBean.getOutOrderid();
		SDKLog.d(TAG, "zoneid = " + zoneid + "  saveValue = " + needBuyMoney
				+ "  isCanChange = " + isCanChange + "  gameOrider = "
				+ gameOrider);
		YSDKApi.recharge(zoneid, needBuyMoney, isCanChange, appResData,
				gameOrider, new PayListener() {
					@Override
					public void OnPayNotify(PayRet ret) {
						if (null == ret) {
							SDKLog.d(TAG, "ret==null");
							return;
						}
						// The pay screen has closed: login notifications count again.
						isPay = false;
						// ret 0 means YSDK handled the call, and payState then tells how the
						// payment ended. Any non-zero ret fails with 1002, and flag only selects
						// the log line.
						if (ret.ret == 0) {
							switch (ret.payState) {
							// Paid: the order is placed again on the goods-buying URL, and that
							// reply decides what the game receives.
							case 0:
								SDKLog.d(TAG, "用户支付成功");
								isPay = false;
								setPexPayUrl("");
								isTxP = true;
								rechargeByQuota(mActivity,
										mRechargeBean,
										mRechargeCallBack);
								break;
							// Cancel maps to 1003, the same code as cancelling the buy dialog; an
							// unknown result and a payment exception map to 1002.
							case 1:
								SDKLog.d(TAG, "用户取消支付：");
								mRechargeCallBack.rechargeFaile(1003, "");
								break;
							case -1:
								SDKLog.d(TAG, "用户支付结果未知，建议查询余额：");
								mRechargeCallBack.rechargeFaile(1002, "");
								break;
							case 2:
								SDKLog.d(TAG, "支付异常");
								mRechargeCallBack.rechargeFaile(1002, "");
								break;
							default:
								break;
							}
						} else {
							mRechargeCallBack.rechargeFaile(1002, "");
							switch (ret.flag) {
							case 3100:
								SDKLog.d(TAG, "登陆态过期，请重新登陆：");
								break;
							case 4001:
								SDKLog.d(TAG, "用户取消支付：");
								break;
							case 4002:
								SDKLog.d(TAG, "支付失败，参数错误");
								break;
							default:
								SDKLog.d(TAG, "支付异常");
								break;
							}
						}
					}
				});
	}

	@Override
	public void enterUserCenter(Activity activity,LogoutCallBack logoutCallBack) {
		super.enterUserCenter(activity, logoutCallBack);
		mActivity = activity;
		
	}

	@Override
	public void logout(Activity activity, LogoutCallBack logoutCallBack) {
		super.logout(activity, logoutCallBack);
		// Ends the YSDK session after the shared logout handling.
		YSDKApi.logout();
	}

	/**
	 * 角色登陆或升级时调用，用于统计
	 * 
	 * @param activity
	 * @param level
	 *            级别
	 * @param serverId
	 *            区服ID
	 * @param serverName
	 *            区名
	 * @param roleId
	 *            ID
	 * @param roleName
	 *            名
	 */
	@Override
	public void sendGameStatics(Activity activity, final String serverId,
			String serverName, String roleId, String roleName, String level,
			String stats, String extend1, String extend2) {
		super.sendGameStatics(activity, serverId, serverName, roleId, roleName,
				level, stats, extend1, extend2);
		mActivity = activity;
		// Only logs the server id on the UI thread; the statistics themselves go through the
		// superclass call above.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SDKLog.d(TAG, "_tx ---->统计接口serverId" + serverId);
			}
		});
	}

	/**
	 * Each lifecycle callback stores the activity it is given and forwards it to the matching
	 * YSDKApi call after the superclass hook.
	 */
	@Override
	public void onRestart(Activity activity) {
		super.onRestart(activity);
		mActivity = activity;
		YSDKApi.onRestart(mActivity);
	}

	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
		mActivity = activity;
		YSDKApi.onResume(mActivity);
	}

	@Override
	public void onPause(Activity activity) {
		super.onPause(activity);
		mActivity = activity;
		YSDKApi.onPause(mActivity);
	}

	@Override
	public void onStop(Activity activity) {
		super.onStop(activity);
		mActivity = activity;
		YSDKApi.onStop(mActivity);
	}

	@Override
	public void onDestroy(Activity activity) {
		super.onDestroy(activity);
		mActivity = activity;
		YSDKApi.onDestroy(mActivity);
	}

	/**
	 * Activity results are forwarded to YSDK unchanged after the superclass sees them.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		YSDKApi.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onNewIntent(Intent data) {
		super.onNewIntent(data);
		SDKLog.d(TAG, "LoginPlatform is not Hall" + data.getAction());
		// Hands the incoming intent to YSDK's intent handling.
		YSDKApi.handleIntent(data);
	}
	
	@Override
	public void exitSDK() {
		super.exitSDK();
	}

	/**
	 * Reports the YSDK user's open id to loginSuccessSplus with the same partner_type mapping as
	 * orders. It then marks the session as logged in, so the next login call becomes a switch.
	 */
	private void loginSplusServer() {
		Map<String, String> loginMap = new HashMap<String, String>();
		if (platform == ePlatform.QQ.val()) {
			loginMap.put("partner_type", "1");
		} else if (platform == ePlatform.WX.val()) {
			loginMap.put("partner_type", "2");
		}
		loginMap.put("serverCode", "1");
		loginSetParams(loginMap);
		loginSuccessSplus(mActivity, mInitBean, String.valueOf(mInitBean.getGameid()), openId, "", "", "", "");
		isLogin = true;
	}
	
	// 应用宝用户信息返回获取
    public class YSDKCallback implements BuglyListener, UserListener {
        /**
         * Activity given at creation; the methods below use the outer instance's state, not this
         * field.
         */
        public Activity mainActivity;

        public YSDKCallback(Activity activity) {
            mainActivity = activity;
        }

        /**
         * Ignored completely while isPay is true. Flag 0 stores the new credentials and shows the
         * auto-login dialog, so the server report still waits for the two-second delay. Any other
         * flag except 3100 reports failure if the user had pressed a login button, then runs
         * login() again.
         */
        @Override
        public void OnLoginNotify(UserLoginRet ret) {
        	
        	SDKLog.d(TAG, "OnLoginNotify1");
        	SDKLog.d(TAG, "ret.flag"+ret.flag+  "  ===" + ret.toString());
        	SDKLog.d(TAG, "OnLoginNotify2");
        
        	
        	if (!isPay) {
				switch (ret.flag) {
				case 0:
				
					isSwitchAccount = false;
					
					SDKLog.d(TAG, "login success");
					openId = ret.open_id;
					pf = ret.pf;
					pf_key = ret.pf_key;
			
					platform = ret.platform;
					
					String accessToken = ret.getAccessToken();
					String payToken = ret.getPayToken();
					
					SDKLog.d(TAG, "platform = " + platform);
					SDKLog.d(TAG, "AccessToken and PayToken received");
					
					if (platform == ePlatform.QQ.val()) {
						openToken = payToken;
					}
				
					if (platform == ePlatform.WX.val()) {
						openToken = accessToken;
					}

					// Clearing isSwitchAccount above means a later login() will again offer
					// auto-login from the saved record.
					showSwitAccountView();
					
					break;
				default: // 登录失败，登录态过期(3100)时不处理
					if (ret.flag != 3100) {
						SDKLog.d(TAG, "login fail");
						if (isClickLogin) {
							mLoginCallBack.loginFaile(8002,
									"login fail");
						}
						isSdkLoginCanle = true;
						isPay = false;
						// Restarts login(), which shows the picker again when no saved open_id
						// exists.
						login();
					}
					break;
				}
			}
        }
        /**
         * Returns extra text for crash reports, stamped with the current local time in yyyy-MM-dd
         * HH:mm:ss form.
         */
        @Override
        public String OnCrashExtMessageNotify() {
            Date nowTime = new Date(System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String crashTime = sdf.format(nowTime);

            SDKLog.d(TAG, String.format(Locale.CHINA, "OnCrashExtMessageNotify called"));
            return "new Upload extra crashing message for bugly on " + crashTime;
        }

        /**
         * No extra binary data is attached to crash reports.
         */
        @Override
        public byte[] OnCrashExtDataNotify() {
            return null;
        }

        @Override
        public void OnRelationNotify(UserRelationRet relationRet) {
        	SDKLog.d(TAG, "OnRelationNotify");
        	SDKLog.d(TAG, "OnRelationNotify" + relationRet.toString());
        }

        /**
         * Only logs the wake-up result; login state is not changed here.
         */
        @Override
        public void OnWakeupNotify(WakeupRet ret) {
        	
        	SDKLog.d(TAG, "\nOnWakeupNotify");
        	SDKLog.d(TAG, ret.toString() + ":flag:" + ret.flag);
        	int platform = ret.platform;
        	if (ret.flag == 0) {
        		SDKLog.d(TAG, "login success" + "flag:" + ret.flag);
        	} else {
        		
        		SDKLog.d(TAG, "logout");
        	}
        }

    }
    
	/**
	 * Asks the user which account to keep when the account YSDK was launched with differs from the
	 * local one. switchUser(false) keeps the local account and switchUser(true) takes the launched
	 * one. A false result from either logs out of YSDK.
	 */
	public void showDiffLogin() {
	    mActivity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
	            builder.setTitle("异账号提示");
	            builder.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");
	            builder.setPositiveButton("本地账号", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int whichButton) {
	                    if (!YSDKApi.switchUser(false)) {
	                    	YSDKApi.logout();
	                    }
	                }
	            });
	            builder.setNeutralButton("拉起账号", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int whichButton) {
	                    if (!YSDKApi.switchUser(true)) {
	                    	YSDKApi.logout();
	                    }
	                }
	            });
	            builder.show();
	        }
	    });
	}

	
	
}
