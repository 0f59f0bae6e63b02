/*
 * Stands in for a third-party payment and login SDK by simulating each flow with AlertDialogs, so
 * a game can exercise the AbstractIPayManager callbacks without a real backend. A single lazily
 * built instance keeps the Activity from onCreate and the InitBean from setInitBean, and login,
 * recharge, account switching and init all read these fields, so both calls must come first.
 * Simulated logins build a player id by hashing the IMEI plus the current Unix time, or reuse one
 * stored under "puid" in the "splustest" preferences, and pass it to loginSuccessSplus. After a
 * login, a delayed Handler message shows the account-switch prompt.
 */
package com.android.splus.sdk._test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.splus.sdk.apiinterface.AbstractIPayManager;
import com.android.splus.sdk.apiinterface.AppSdkInfoUtil;
import com.android.splus.sdk.apiinterface.DateUtil;
import com.android.splus.sdk.apiinterface.IPayManager;
import com.android.splus.sdk.apiinterface.InitBean;
import com.android.splus.sdk.apiinterface.InitCallBack;
import com.android.splus.sdk.apiinterface.LoginCallBack;
import com.android.splus.sdk.apiinterface.LogoutCallBack;
import com.android.splus.sdk.apiinterface.MD5Util;
import com.android.splus.sdk.apiinterface.Phoneuitl;
import com.android.splus.sdk.apiinterface.RechargeBean;
import com.android.splus.sdk.apiinterface.RechargeCallBack;
import com.android.splus.sdk.apiinterface.RechargeOriderCallBack;
import com.android.splus.sdk.apiinterface.SDKLog;

import java.util.Properties;

/**
 * 
 * 测试对接sdk
 * 
 * 
 */
public class _Test extends AbstractIPayManager implements IPayManager {

	private static final String TAG = "_Test";
	/**
	 * Set only in onCreate; exitSDK, onActivityResult and the handler's dialog use this field
	 * rather than a parameter, so they need onCreate to have run.
	 */
	private Activity activity;
	private static _Test _msplus = null;

	private _Test() {

	}

	/**
	 * Builds the instance lazily, re-checking inside a lock on the class so two threads racing on
	 * the first call create only one object.
	 */
	public static _Test getInstance() {
		if (_msplus == null) {
			synchronized (_Test.class) {
				if (_msplus == null) {
					_msplus = new _Test();
				}
			}
		}

		return _msplus;
	}

	/**
	 * Posts the toast through runOnUiThread, so callers on any thread can use it.
	 */
	public void ToastShow(final Activity activity, final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void creatFloatButton(Activity activity, boolean isVisible,
			int buttonX, float alpha) {
		SDKLog.d(TAG, "creatFloatButton");
		ToastShow(activity, "悬浮框显示,功能可以参照个人中心");
		super.creatFloatButton(activity, isVisible, buttonX, alpha);
	}

	@Override
	public void enterBBS(Activity activity) {
		// Logs the tag "onDestroy" although this is the forum entry; the real work is in the
		// superclass.
		SDKLog.d(TAG, "onDestroy");
		super.enterBBS(activity);
	}

	@Override
	public void enterUserCenter(final Activity activity,
			final LogoutCallBack logoutCallBack) {
		SDKLog.d(TAG, "onDestroy");
		super.enterUserCenter(activity, logoutCallBack);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The positive button mints a fresh player id, so confirming behaves like logging
				// in as a new account; the negative button only closes the dialog.
				AlertDialog.Builder builder = showTestDialog(activity, "个人中心",
						"个人中心中是否需要切换账号?");
				builder.setPositiveButton("切换",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								String rawPUID = Phoneuitl.getIMEI(activity)
										+ DateUtil.getUnixTime();
								String puid = MD5Util
										.getMd5toLowerCase(rawPUID);
								SDKLog.d(TAG, "puid = " + puid);
								loginSuccessSplus(
										activity,
										mInitBean,
										String.valueOf(mInitBean
												.getGameid()), puid, "", "",
										"", "");
							}
						}).setNegativeButton("取消", null);
				builder.show();
			}
		});
	}

	@Override
	public void exitSDK() {
		super.exitSDK();
		SDKLog.d(TAG, "onDestroy");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = showTestDialog(activity, "第三方游戏退出",
						"是否退出游戏");
				builder.setPositiveButton("退出",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Confirming ends the whole process with status 0; no lifecycle
								// callbacks are passed on to the superclass first.
								System.exit(0);
							}
						}).setNegativeButton("取消", null);
				builder.show();

			}
		});

	}

	/**
	 * Assigned only in setInitBean; init, the login paths and recharge dereference it, so
	 * setInitBean must be called before them.
	 */
	private InitBean mInitBean;
	private InitCallBack mInitCallBack;
	/**
	 * Overrides dispatchMessage and never checks msg.what, so any message sent here shows the
	 * account-switch dialog.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			SDKLog.d(TAG, "222222");
			AlertDialog.Builder builder = showTestDialog(activity,
					"SDK切换账号(必须接入)", "SDK账号切换了,游戏需要处理回到登录界面~");
			builder.setPositiveButton("切换新账号",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							String rawPUID = Phoneuitl.getIMEI(activity)
									+ DateUtil.getUnixTime();
							String puid = MD5Util.getMd5toLowerCase(rawPUID);
							SDKLog.d(TAG, "puid = " + puid);
							loginSuccessSplus(activity, mInitBean,
									String.valueOf(mInitBean.getGameid()),
									puid, "", "", "", "");

						}
					}).setNegativeButton("旧账号重新登录", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Reuses the id stored in preferences, falling back to "" when none was saved,
					// and logs in again with it.
					String puid = AppSdkInfoUtil.getSharedPreferences(activity,
							"splustest").getString("puid", "");
					SDKLog.d(TAG, "puid = " + puid);
					loginSuccessSplus(activity, mInitBean,
							String.valueOf(mInitBean.getGameid()), puid, "", "",
							"", "");
				}
			});
			builder.show();

		};
	};

	@Override
	public void init(final Activity activity, Integer gameid, String agent,
			final InitCallBack initCallBack, boolean isPrintDebug,
			Integer sound) {
		SDKLog.d(TAG, "init");
		super.init(activity, gameid, agent, initCallBack, isPrintDebug, sound);
		this.mInitCallBack = initCallBack;
		// Reports the outcome of InitBean's own setup: code 6001 on success, 6002 on failure.
		mInitBean.initSplus(activity, initCallBack, new InitBean.InitBeanSuccess() {

			@Override
			public void initBeaned(boolean success) {
				if (success) {
					ToastShow(activity, "初始化成功");
					mInitCallBack.initSuccess(6001, null);
				} else {
					mInitCallBack.initFaile(6002, "");
				}

			}
		});

	}

	@Override
	public void login(final Activity activity,
			final LoginCallBack loginCallBack) {
		super.login(activity, loginCallBack);
		setLoginCallBack(loginCallBack);
		// Sets the inherited isTestSavePuid flag before any login path runs.
		isTestSavePuid = true;
		// Registers a retry: when the superclass reports a failed login, the same flow runs again
		// with the same activity and callback.
		setLoginFailrCallBack(new LoginFailrCallBack() {

			@Override
			public void callBack() {
				logins(activity, loginCallBack);
			}
		});
		logins(activity, loginCallBack);
	}

	/**
	 * Chooses between a silent re-login and a dialog, depending on whether a player id is already
	 * stored.
	 */
	public void logins(final Activity activity,
			final LoginCallBack loginCallBack) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				String puid = AppSdkInfoUtil.getSharedPreferences(activity,
						"splustest").getString("puid", "");
				SDKLog.d(TAG, "puid : " + puid);
				// A stored id skips the dialog entirely: it logs in directly and returns.
				if (puid != null && !"".equals(puid)) {
					// 30 * 1000 = 30000 ms, so the switch-account dialog appears 30 seconds after
					// each successful simulated login.
					handler.sendEmptyMessageDelayed(1, 30 * 1000);
					SDKLog.d(TAG, "111111111111");
					loginSuccessSplus(activity, mInitBean,
							String.valueOf(mInitBean.getGameid()), puid, "", "",
							"", "");

					return;
				}

				AlertDialog.Builder builder = showTestDialog(activity, "登录",
						"模拟登录");
				builder.setPositiveButton("登录成功",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								handler.sendEmptyMessageDelayed(1, 30 * 1000);
								SDKLog.d(TAG, "111111111111");
								SDKLog.d(TAG, "\t\t\t\t\t\tloginSuccessSplus");

								// For example, an IMEI string followed by the Unix time forms one
								// string; its lowercase MD5 becomes the player id, so each tap
								// gives a different id.
								String rawPUID = Phoneuitl.getIMEI(activity)
										+ DateUtil.getUnixTime();
								String puid = MD5Util
										.getMd5toLowerCase(rawPUID);
								SDKLog.d(TAG, "puid : " + puid);
								loginSuccessSplus(
										activity,
										mInitBean,
										String.valueOf(mInitBean
												.getGameid()), puid, "", "",
										"", "");
							}
						})
						.setNegativeButton("登录失败",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Reports code 8002 straight to the caller; the retry
										// registered in login is not triggered by this path.
										loginCallBack.loginFaile(8002, "登录失败");
									}
								});
				builder.show();
			}
		});
	}

	@Override
	public void logout(Activity activity, LogoutCallBack logoutCallBack) {
		SDKLog.d(TAG, "logout");
		super.logout(activity, logoutCallBack);
	}

	@Override
	public void myCardRecharge(Activity activity, RechargeBean bean,
			RechargeCallBack rechargeCallBack) {
		super.myCardRecharge(activity, bean, rechargeCallBack);
		Toast.makeText(activity, "myCardRecharge", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SDKLog.d(TAG, "onActivityResult");
		ToastShow(activity, "onActivityResult回调");
	}

	@Override
	public void onCreate(Activity activity) {
		SDKLog.d(TAG, "super.onCreate(activity) ");
		super.onCreate(activity);

		SDKLog.d(TAG, "onCreate  new----");
		this.activity = activity;
	}

	@Override
	public void onDestroy(Activity activity) {
		SDKLog.d(TAG, "onDestroy");
		super.onDestroy(activity);
		ToastShow(activity, "隐藏悬浮框");
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SDKLog.d(TAG, "onNewIntent");
	}

	@Override
	public void onPause(Activity activity) {
		super.onPause(activity);
		SDKLog.d(TAG, "onPause");
	}

	@Override
	public void onRestart(Activity activity) {
		super.onRestart(activity);
		SDKLog.d(TAG, "onRestart");
	}

	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
		SDKLog.d(TAG, "onResume");
	}

	@Override
	public void onStart(Activity activity) {
		super.onStart(activity);
		SDKLog.d(TAG, "onStart");
	}

	@Override
	public void onStop(Activity activity) {
		super.onStop(activity);
		SDKLog.d(TAG, "onStop");
	}

	@Override
	public void recharge(Activity activity, RechargeBean bean,
			RechargeCallBack rechargeCallBack) {
		// Every recharge goes through the fixed-amount flow.
		rechargeByQuota(activity, bean, rechargeCallBack);
	}

	@Override
	public void rechargeByQuota(final Activity activity,
			final RechargeBean bean, final RechargeCallBack rechargeCallBack) {
		super.rechargeByQuota(activity, bean, rechargeCallBack);
		SDKLog.d(TAG, "rechargeByQuota = " + bean);

		// A null bean shows nothing and calls no callback, so the caller gets no result at all.
		if (null != bean) {

			// Attaches the init data to the bean before getSplusRecharge uses it.
			bean.setInitBean(mInitBean);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = showTestDialog(activity,
							"定额支付", "是否充值？");
					builder.setPositiveButton("充值成功",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The success callback fires only after getSplusRecharge hands
									// back an order id, and it reports the inherited mUserModel.
									getSplusRecharge(activity, bean,
											rechargeCallBack,
											new RechargeOriderCallBack() {
												@Override
												public void callBack(
														String orider) {
													Toast.makeText(
															activity,
															"orider="
																	+ orider,
															Toast.LENGTH_SHORT)
															.show();
													rechargeCallBack
															.rechargeSuccess(mUserModel);
												}
											});
								}
							})
							.setNegativeButton("充值失败",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Failure uses code 1002. Cancelling with the back key
											// uses 1003, so callers can tell a refusal from a
											// dismissal.
											rechargeCallBack
													.rechargeFaile(1002, "充值失败");
										}
									}).setOnCancelListener(new DialogInterface.OnCancelListener(){
									
										public void onCancel(DialogInterface dialog)
										{
											rechargeCallBack.rechargeFaile(1003, "充值取消");  
										}
									});
							 
							 
					builder.show();
				}
			});
		}
	}

	RechargeBean mRechargeBean = null;
	/**
	 * Shared across calls: a status other than "1" or "2" leaves the previous text. For example,
	 * status "1" followed by "3" shows the login message twice, and the first call with an unknown
	 * status shows an empty message.
	 */
	String msg = "";

	@Override
	public void sendGameStatics(Activity activity, final String serverId,
			final String serverName, String roleId, String roleName,
			String roleLevel, String status, String extend1, String extend2) {
		super.sendGameStatics(activity, serverId, serverName, roleId, roleName,
				roleLevel, status, extend1, extend2);
		SDKLog.d(TAG, "sendGameStatics " + "serverId = " + serverId
				+ " serverName = " + serverName + " roleId = " + roleId
				+ "  roleName = " + roleName + " level = " + roleLevel
				+ "  stats =" + status + " extend1 = " + extend1 + " extend2 = "
				+ extend2);
		// Compares on status itself, so status must not be null.
		if (status.equals("1")) {
			msg = "发送登录数据成功?";
		} else if (status.equals("2")) {
			msg = "发送创建角色数据成功?";
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// The runnable reads the msg field when it runs on the UI thread, not when it is
				// posted.
				AlertDialog.Builder builder = showTestDialog(activity, "数据统计",
						msg);
				builder.setPositiveButton("确定", null);
				builder.show();
			}
		});

	}

	@Override
	public void setDBUG(boolean isDEBUG) {
		SDKLog.d(TAG, "setDBUG");
		super.setDBUG(isDEBUG);
	}

	private Properties mProperties;
	private String mAppId;
	private String mAppkey;

	@Override
	public void setInitBean(InitBean bean) {
		super.setInitBean(bean);
		this.mInitBean = bean;
		mProperties = mInitBean.getProperties();
		// Missing "test_appid" or "test_appkey" keys default to "0". When the bean has no
		// Properties, both fields keep their earlier values, or null.
		if (mProperties != null) {
			mAppId = mProperties.getProperty("test_appid") == null ? "0"
					: mProperties.getProperty("test_appid");
			mAppkey = mProperties.getProperty("test_appkey") == null ? "0"
					: mProperties.getProperty("test_appkey");
		}
	}

	/**
	 * Returns the builder unshown so each caller can add its own buttons before calling show().
	 */
	public AlertDialog.Builder showTestDialog(Activity activity, String title,
			String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(msg);
		return builder;
	}

	@Override
	public void switchAccount(final Activity activity,
			LoginCallBack loginCallBack) {
		super.switchAccount(activity, loginCallBack);
		setLoginCallBack(loginCallBack);

		// Unlike the other flows, this one builds and shows the dialog on the calling thread, so
		// it has to be called from the UI thread.
		AlertDialog.Builder builder = showTestDialog(activity, "切换账号",
				"是否切换账号?");
		builder.setPositiveButton("切换", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String puid = MD5Util.getMd5toLowerCase(Phoneuitl
						.getIMEI(activity) + DateUtil.getUnixTime());
				SDKLog.d(TAG, "puid = " + puid);
				loginSuccessSplus(activity, mInitBean,
						String.valueOf(mInitBean.getGameid()), puid, "", "", "",
						"");

			}
		}).setNegativeButton("取消", null);
		builder.show();
	}

}
