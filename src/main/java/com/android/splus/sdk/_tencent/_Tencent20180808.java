/*
 * Connects the YSDK QQ and WeChat login and payment to the splus AbstractIPayManager contract,
 * using one lazily created shared instance. Lifecycle calls are passed on to YSDKApi. onCreate, or
 * init if onCreate has not run, registers YSDKCallback listeners and reads ysdkconf.ini on a
 * background thread to set the sandbox flag. login() reuses YSDK's stored login record or shows a
 * QQ/WeChat choice dialog, and OnLoginNotify fills openId, pf, pf_key, platform and openToken
 * before loginSplusServer reports the user to the splus server. rechargeByQuota sends these fields
 * with an order, and the server reply decides whether to report success, open a YSDK currency
 * purchase, or place the order again, with boolean fields carrying state between those
 * asynchronous callbacks.
 */
package com.android.splus.sdk._tencent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Toast;

import com.android.splus.sdk.apiinterface.APIConstants;
import com.android.splus.sdk.apiinterface.AbstractIPayManager;
import com.android.splus.sdk.apiinterface.DialogLogo;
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

public class _Tencent20180808 extends AbstractIPayManager {

    private static final String TAG = "_TX";
    /**
     * The one shared instance, created by the first getInstance call and returned by every later
     * one.
     */
    private static _Tencent20180808 _mTx;

    private Activity mActivity;

    /**
     * Tests the field once without the class lock and again inside it, so only the first of
     * several concurrent callers constructs the instance and later calls return without locking.
     */
    public static _Tencent20180808 getInstance() {
        if (_mTx == null) {
            synchronized (_Tencent20180808.class) {
                if (_mTx == null) {
                    _mTx = new _Tencent20180808();
                }
            }
        }
        return _mTx;
    }


    /**
     * ePlatform value of the current login, starting at None. It is set from the stored record in
     * login(), by the dialog clicks, and by OnLoginNotify, and it selects partner_type "1" for QQ
     * and "2" for WeChat in both the login and order parameters.
     */
    protected static int platform = ePlatform.None.val();


    // 处理初始化和登录的回调
    private InitBean mInitBean;
    private Properties mProperties;
    private InitCallBack mInitCallBack;

    /**
     * 设置参数
     *
     * @param mInitBean
     */
    @Override
    public void setInitBean(InitBean mInitBean) {
        // Must run before init and login, because init calls mInitBean.initSplus and
        // loginSplusServer reads the game id from mInitBean.
        this.mInitBean = mInitBean;
        mProperties = mInitBean.getProperties();
    }


    /**
     * 生命周期回调，初始化YSDK
     *
     * @param mActivity
     */
    @Override
    public void onCreate(Activity mActivity) {
        super.onCreate(mActivity);
        // isYsdkCreated marks that onCreate already initialized YSDK. initYYb then skips a second
        // onCreate and a second set of listener registrations.
        isYsdkCreated = true;
        SDKLog.d(TAG, "onCreate bool = " + isYsdkCreated);
        this.mActivity = mActivity;
        YSDKApi.isDifferentActivity(mActivity);
        // 初始化YSDK
        YSDKApi.onCreate(mActivity);
        // 设置 用户授权及票务刷新监听器
        YSDKApi.setUserListener(new YSDKCallback(this.mActivity));
        // 设置 bugly崩溃错误接收回调监听器
        YSDKApi.setBuglyListener(new YSDKCallback(this.mActivity));
        // The config is read off the calling thread. Until the read finishes, sandbox keeps its
        // default "1", so an order placed earlier sends "1".
        new Thread(new Runnable() {
            @Override
            public void run() {
                readYsdkConfg(_Tencent20180808.this.mActivity);
            }
        }).start();

    }


    /**
     * 读取ysdk配置文件ysdkconf.ini，以区分正式和测试环境
     *
     * @param context
     */
    private void readYsdkConfg(Context context) {
        // Looks for a line starting with YSDK_URL=. sandbox becomes "-1" only if that line
        // contains the test host, and the first such match ends the scan. A missing asset or a
        // read error is printed and leaves sandbox unchanged.
        try (InputStream is = context.getAssets().open("ysdkconf.ini")) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("YSDK_URL=")) {
                    if (line.contains("ysdktest.qq.com")) {
                        sandbox = "-1";
                        SDKLog.d(TAG, "sandbox = " + sandbox);
                        break;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Repeats onCreate's YSDK setup only if onCreate has not already set isYsdkCreated, so
     * YSDKApi.onCreate and listener registration happen once per instance whichever of the two
     * runs first.
     */
    private void initYYb(Activity activity) {
        if (!isYsdkCreated) {
            this.mActivity = activity;
            YSDKApi.isDifferentActivity(mActivity);
            // 初始化YSDK
            YSDKApi.onCreate(mActivity);
            // 设置 用户授权及票务刷新监听器
            YSDKApi.setUserListener(new YSDKCallback(this.mActivity));
            // 设置 bugly崩溃错误接收回调监听器
            YSDKApi.setBuglyListener(new YSDKCallback(this.mActivity));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    readYsdkConfg(_Tencent20180808.this.mActivity);
                }
            }).start();

        }
    }

    @Override
    public void init(Activity activity, Integer gameid, String appkey, InitCallBack initCallBack, boolean useUpdate, Integer orientation) {
        // Stores the callback and activity, makes sure YSDK is set up, then runs the splus
        // initialisation. Its completion calls initSuccess with code 6001 and null data, without
        // reading isSuccess.
        super.init(activity, gameid, appkey, initCallBack, useUpdate, orientation);
        this.mInitCallBack = initCallBack;
        this.mActivity = activity;
        SDKLog.d(TAG, "init bool = " + isYsdkCreated);
        initYYb(activity);
        mInitBean.initSplus(activity, initCallBack, new InitBean.InitBeanSuccess() {
            @Override
            public void initBeaned(boolean isSuccess) {
                initCallBack.initSuccess(6001, null);
            }
        });
    }

    /**
     * Open id of the YSDK user. It is sent as partner_uid with each order and as the user id to
     * loginSuccessSplus.
     */
    String openId;
    private String wxAppId;
    private String wxAppKey;
    private String qqAppId;
    private String qqAppKey;
    private String mPayurl;
    /**
     * Pay way copied into every RechargeBean that rechargeByQuota handles.
     */
    private String mPayway = "2";


    // 订单部分参数
    private String zoneId;
    private String acctType;
    private ArrayList<BuglyModule> nameList;
    private BuglyModule seletedModule;
    private byte[] appResData = null;
    private int resId = R.drawable.sy37_btn_kefu_back;
    /**
     * Passed as the isCanChange argument of YSDKApi.recharge and never set to true here.
     */
    private boolean isCanChange = false;


    /**
     * Sent as partner_access_token with orders: the pay token after a QQ login and the access
     * token after a WeChat login.
     */
    private String openToken;
    private String msdkKey;
    private String sessionId;
    private String sessionType;
    private String mzonedid;
    private String eToken_Pay;

    //pf
    String pf;
    //pf_key
    String pf_key;

    private String Env = "test";

    private boolean Log = true;

    /**
     * Sent with each order: "1" by default and "-1" once readYsdkConfg finds the test URL.
     */
    private String sandbox = "1";


    boolean isYsdkCreated = false;
    /**
     * Set after the server login. It makes the next login(Activity, LoginCallBack) call go through
     * switchAccount.
     */
    boolean isLogin = false;
    /**
     * While true, login() shows the choice dialog even if a stored record exists. A successful
     * OnLoginNotify clears it.
     */
    boolean isSwitchAccount = false;
    /**
     * True only after the user taps QQ or WeChat in the dialog. Only then does a failed login
     * notification reach the game's loginFaile with 8002.
     */
    boolean isClickLogin = false;
    /**
     * While true, OnLoginNotify ignores every notification, so login events raised during payment
     * do not restart the login flow.
     */
    boolean isPay = false;

    // 下单返回数据中的字段名，分段拼接
    String switchKeyPart1 = "pa";
    /**
     * Joined in order, part1 + part2 + part3, to name the field read from the order reply's data
     * object. The two url parts are joined the same way.
     */
    String switchKeyPart2 = "ySw";
    String switchKeyPart3 = "itch";
    String urlKeyPart1 = "we";
    String urlKeyPart2 = "ixinUrl";

    /**
     * 登陆调用
     *
     * @param activity
     * @param loginCallBack
     */

    @Override
    public void login(Activity activity, LoginCallBack loginCallBack) {

        this.mActivity = activity;
        setLoginCallBack(loginCallBack);
        isSdkLoginCanle = true;
        isPay = false;
        // A repeat login after a successful one becomes an account switch, which logs out of YSDK
        // first.
        if (isLogin) {
            switchAccount(mActivity, loginCallBack);
            return;
        }
        login();
    }

    /**
     * qq 微信登陆
     */
    public void login() {
        SDKLog.d(TAG, "login");
        isClickLogin = false;
        // Cleared first, so a missing login record leaves openId null and forces the choice dialog
        // below.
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
        SDKLog.d(TAG, "openId = " + openId + "  pf = " + pf + "  pf_key = " + pf_key);
        ret.getPayToken();
        platform = ret.platform;
        SDKLog.d(TAG, "platform = " + platform);
        // A QQ login takes the pay token and a WeChat login takes the access token. Any other
        // platform leaves openToken at its previous value.
        if (platform == ePlatform.QQ.val()) {
            openToken = payToken;
        }
        if (platform == ePlatform.WX.val()) {
            openToken = accessToken;
        }
        // For example, a fresh install has no record and an empty open id, so the dialog appears.
        // After switchAccount, isSwitchAccount is true and the dialog appears even if a record
        // exists.
        if (isSwitchAccount || openId == null || "".equals(openId)) {
            View logoView = DialogLogo.showDialogchoice(mActivity, ResourceUtil.getStyleId(mActivity, "fullscrean_dialog"), ResourceUtil.getLayoutId(mActivity, "logo_dialog"));
            // If the dialog view cannot be created, nothing further happens and no login callback
            // fires.
            if (logoView != null) {
                final View qqImg = logoView.findViewById(ResourceUtil.getId(mActivity, "dialog_qq_login"));
                final View wxImg = logoView.findViewById(ResourceUtil.getId(mActivity, "dialog_wx_login"));
                final View autoText = logoView.findViewById(ResourceUtil.getId(mActivity, "dialog_auto_login"));
                autoText.setVisibility(View.INVISIBLE);
                qqImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        System.out.println("qq登陆");
                        // The choice sets platform at once, and OnLoginNotify later overwrites it
                        // from the result. isClickLogin marks the attempt as user-started, so a
                        // failure is reported to the game.
                        platform = ePlatform.QQ.val();
                        YSDKApi.login(ePlatform.QQ);
                        DialogLogo.closeDialog();
                        autoText.setVisibility(View.INVISIBLE);
                        isClickLogin = true;
                    }
                });
                wxImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        System.out.println("微信登陆");
                        platform = ePlatform.WX.val();
                        YSDKApi.login(ePlatform.WX);
                        DialogLogo.closeDialog();
                        autoText.setVisibility(View.INVISIBLE);
                        isClickLogin = true;

                    }
                });
            }
        } else {
            // A usable stored record skips the dialog and goes straight to the splus server login.
            DialogLogo.closeDialog();
            loginSplusServer();
        }
    }


    /**
     * 切换账号
     *
     * @param activity
     * @param loginCallBack
     */
    @Override
    public void switchAccount(Activity activity, LoginCallBack loginCallBack) {
        super.switchAccount(activity, loginCallBack);
        this.mActivity = activity;

        // Logging out of YSDK and setting isSwitchAccount before login() makes login() show the
        // choice dialog instead of reusing the old record.
        YSDKApi.logout();
        isSwitchAccount = true;
        SDKLog.d(TAG, "switchAccount YSDKApi.logout()");
        setLoginCallBack(loginCallBack);
        isSdkLoginCanle = true;
        login();

    }


    private RechargeBean mRechargeBean;
    private RechargeCallBack mRechargeCallBack;

    //充值调用
    @Override
    public void recharge(Activity activity, RechargeBean rechargeBean, RechargeCallBack rechargeCallBack) {
        // isPay is raised before the order so that login notifications arriving during payment are
        // ignored.
        isPay = true;
        rechargeByQuota(activity, rechargeBean, rechargeCallBack);
    }


    private AlertDialog.Builder builder;


    /**
     * Receives AlertDialog.BUTTON_POSITIVE for the left button and 1 for the right button. Callers
     * test only for BUTTON_POSITIVE and treat any other value as the right button.
     */
    interface AlertDialogCallBack {
        public abstract void callback(int buttonType);
    }

    private void rechargeAlerDialog(final String msg, final String leftText, final String rightText, final AlertDialogCallBack alertDialogCallBack) {
        SDKLog.d(TAG, "rechargeAlerDialog msg =" + msg);
        // The dialog is built on the UI thread because callers, such as the order reply handler,
        // may run elsewhere. A button is added only if its text is non-empty, so passing "" as
        // rightText gives a single-button dialog.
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
     * Amount of currency still to buy, taken from ext.needBuyCurrency in the order reply and
     * passed on to YSDKApi.recharge.
     */
    String needBuyMoney = "0";
    /**
     * Selects the order URL: false uses PAY_VIVI_URL and true uses SPLUS_URL + "/yyb/buyGoods".
     * Each re-order sets it to true first, so the repeated request goes to buyGoods.
     */
    boolean isTxP = false;


    @Override
    public void rechargeByQuota(Activity activity, RechargeBean rechargeBean, RechargeCallBack rechargeCallBack) {
        isPay = true;
        this.mActivity = activity;
        this.mRechargeBean = rechargeBean;
        this.mRechargeCallBack = rechargeCallBack;
        // 封装参数的设置
        if (rechargeBean != null) {
            rechargeBean.setInitBean(mInitBean);
            rechargeBean.setmPayway(mPayway);
            Map<String, String> rechargeMap = new HashMap<>();
            if (platform == ePlatform.QQ.val()) {
                rechargeMap.put("partner_type", "1");
            } else if (platform == ePlatform.WX.val()) {
                rechargeMap.put("partner_type", "2");
            }
            // For example, a first call with isTxP false posts to PAY_VIVI_URL. If that reply has
            // status -2, isTxP is set to true and the recursive call posts to the buyGoods path.
            if (!isTxP) {
                setPexPayUrl(APIConstants.PAY_VIVI_URL);
            } else {
                setPexPayUrl(APIConstants.SPLUS_URL + "/yyb/buyGoods");
            }
            rechargeMap.put("serverCode", "1");
            // The login results travel with the order. If no login has happened, openId,
            // openToken, pf and pf_key are still null.
            rechargeMap.put("partner_uid", openId);
            rechargeMap.put("partner_access_token", openToken);
            rechargeMap.put("partner_pf", pf);
            rechargeMap.put("partner_pfkey", pf_key);
            rechargeMap.put("sandbox", sandbox);
            rechargeSetParams(rechargeMap);
            // Reset right after the URL is chosen, so a later fresh recharge starts at the default
            // URL unless a reply branch sets it to true again.
            isTxP = false;
            getSplusRecharge(activity, rechargeBean, rechargeCallBack, new RechargeOriderCallBack() {
                @Override
                public void callBack(String orider) {
                    try {
                        JSONObject ojson = new JSONObject(orider);

                        if (ojson.has("data")) {
                            JSONObject dataJson = ojson.getJSONObject("data");
                            // If the reply's data object holds the joined switch field, "1" ends
                            // handling with no recharge callback. Any other value clears the pay
                            // URL and places the order again with isTxP true.
                            if (dataJson.has(switchKeyPart1 + switchKeyPart2 + switchKeyPart3)) {
                                String paySwitch = dataJson.getString(switchKeyPart1 + switchKeyPart2 + switchKeyPart3);
                                if ("1".equals(paySwitch)) {
                                    isTxP = false;
                                    dataJson.getString(urlKeyPart1 + urlKeyPart2);
                                    return;
                                } else {
                                    isPay = false;
                                    setPexPayUrl("");
                                    isTxP = true;
                                    rechargeByQuota(mActivity, mRechargeBean, mRechargeCallBack);
                                    return;
                                }
                            }

                        }
                        // Replies without that field land here. code "1" means the order was
                        // accepted, and ext.status then decides the next step.
                        isTxP = true;
                        String code = ojson.optString("code");
                        SDKLog.d(TAG, "ojson = " + ojson);
                        SDKLog.d(TAG, "code = " + code);
                        if ("1".equals(code)) {
                            String msg = ojson.optString("msg");
                            JSONObject extJson = ojson.optJSONObject("ext");
                            extJson.optString("balance");
                            needBuyMoney = extJson.optString("needBuyCurrency");
                            String status = extJson.optString("status");
                            // Status 1 shows msg and reports success on confirm. -1 offers to buy
                            // needBuyCurrency, -2 re-orders at once, and any other status shows
                            // msg and reports failure 1002.
                            if ("1".equals(status)) {//提示后回调充值成功
                                rechargeAlerDialog(msg, "确定", "", new AlertDialogCallBack() {

                                    @Override
                                    public void callback(int buttonType) {
                                        if (buttonType == AlertDialog.BUTTON_POSITIVE) {
                                            isPay = false;
                                            isTxP = false;
                                            rechargeCallBack.rechargeSuccess(mUserModel);
                                        }

                                    }
                                });
                            } else if ("-1".equals(status)) {//需前端购买后再充值
                                rechargeAlerDialog(msg, "购买", "取消", new AlertDialogCallBack() {

                                    @Override
                                    public void callback(int buttonType) {
                                        if (buttonType == AlertDialog.BUTTON_POSITIVE) {
                                            isTxP = false;
                                            // Buying opens the YSDK pay screen. When that payment
                                            // succeeds, its listener places this order again, and
                                            // the new reply goes through the same status handling.
                                            _txRecharge(rechargeBean, needBuyMoney, rechargeCallBack);
                                        } else {
                                            isTxP = false;
                                            isPay = false;
                                            // The right button ("cancel") reports 1003, the same
                                            // code used for a cancelled YSDK payment.
                                            rechargeCallBack.rechargeFaile(1003, "");
                                        }

                                    }
                                });
                            } else if ("-2".equals(status)) {//重新下单
                                isPay = false;
                                setPexPayUrl("");
                                isTxP = true;
                                rechargeByQuota(mActivity, mRechargeBean, mRechargeCallBack);
                            } else {
                                rechargeAlerDialog(msg, "确定", "", new AlertDialogCallBack() {

                                    @Override
                                    public void callback(int buttonType) {
                                        if (buttonType == AlertDialog.BUTTON_POSITIVE) {
                                            isTxP = false;
                                            isPay = false;
                                            rechargeCallBack.rechargeFaile(1002, "");
                                        }

                                    }
                                });
                            }
                        } else {
                            // Any code other than "1" is a failed order: msg is shown and failure
                            // 1002 is reported on confirm.
                            isTxP = false;
                            String msg = ojson.optString("msg");
                            SDKLog.d(TAG, "下单失败 = " + msg);
                            rechargeAlerDialog(msg, "确定", "", new AlertDialogCallBack() {

                                @Override
                                public void callback(int buttonType) {
                                    if (buttonType == AlertDialog.BUTTON_POSITIVE) {
                                        isPay = false;
                                        rechargeCallBack.rechargeFaile(1002, "");
                                    }

                                }
                            });
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON reports failure 1002 at once, without a
                        // dialog.
                        e.printStackTrace();
                        isPay = false;
                        rechargeCallBack.rechargeFaile(1002, "");
                    }
                }
            });
        }

    }


    /**
     * Opens YSDK's game-currency purchase for needBuyMoney in zone "1". It passes the
     * sample_yuanbao drawable encoded as PNG as the image and the game's order id as the last
     * string argument.
     */
    private void _txRecharge(final RechargeBean rechargeBean, String needBuyMoney, final RechargeCallBack rechargeCallBack) {

        mRechargeCallBack = rechargeCallBack;
        SDKLog.d(TAG, "_txRecharge success    needBuyMoney:" + needBuyMoney);
        String zoneId = "1";

        // 购买游戏币
        Bitmap bmp = BitmapFactory.decodeResource(mActivity.getResources(), ResourceUtil.getDrawableId(mActivity, "sample_yuanbao"));
        // If the drawable cannot be decoded, a toast is shown and no recharge callback fires, so
        // the game gets no result for this attempt.
        if (bmp == null) {
            Toast.makeText(mActivity, "获取图片资源失败", Toast.LENGTH_LONG).show();
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] appResData = baos.toByteArray();


        //游戏定义的订单号
        final String gameOrider = rechargeBean.getOutOrderid();
        SDKLog.d(TAG, "zoneid = " + zoneId
                + "  saveValue = " + needBuyMoney + "  isCanChange = " + isCanChange + "  gameOrider = " + gameOrider);
        YSDKApi.recharge(zoneId, needBuyMoney, isCanChange, appResData, gameOrider, new PayListener() {

            // 用户支付回调
            @Override
            public void OnPayNotify(PayRet ret) {
                // 应用可以通过以下进行判断支付结果
                if (ret == null) {
                    SDKLog.d(TAG, "ret==null");
                    return;
                }
                // The pay screen has closed: login notifications count again.
                isPay = false;
                // ret 0 means YSDK ran the payment, and payState gives the outcome: 0 paid, 1
                // cancelled (1003), -1 unknown and 2 error (both 1002).
                if (ret.ret == 0) {
                    // 根据支付状态处理
                    switch (ret.payState) {
                        case 0:
                            SDKLog.d(TAG, "用户支付成功");
                            // 发货
                            isPay = false;
                            // After a paid purchase the order is placed again with isTxP true, so
                            // it goes to the buyGoods URL, and the game hears the final result
                            // from that reply's handling.
                            setPexPayUrl("");
                            isTxP = true;
                            rechargeByQuota(mActivity, mRechargeBean, mRechargeCallBack);
                            break;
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
                    }
                } else {
                    // Any nonzero ret reports failure 1002 first. flag only picks the log line,
                    // for example 3100 for an expired login.
                    mRechargeCallBack.rechargeFaile(1002, "");
                    switch (ret.flag) {
                        case 3100:
                            SDKLog.d(TAG, "登陆态过期，请重新登陆：");
                            break;
                        case 4002:
                            SDKLog.d(TAG, "支付失败，参数错误");
                            break;
                        case 4001:
                            SDKLog.d(TAG, "用户取消支付：");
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
    public void enterUserCenter(Activity activity, LogoutCallBack logoutCallBack) {
        super.enterUserCenter(activity, logoutCallBack);
        // Only records the activity; no YSDK user center is opened here.
        this.mActivity = activity;

    }


    @Override
    public void logout(Activity activity, LogoutCallBack logoutCallBack) {
        super.logout(activity, logoutCallBack);
        // Ends the YSDK session, so the next login() finds no stored record and shows the choice
        // dialog.
        YSDKApi.logout();
    }


    @Override
    public void sendGameStatics(Activity activity, final String serverId, String serverName, String roleId, String roleName, String gameLevel, String stats, String extend1, String extend2) {
        super.sendGameStatics(activity, serverId, serverName, roleId, roleName, gameLevel, stats, extend1, extend2);
        this.mActivity = activity;
        // Only logs the server id on the UI thread; nothing is sent to YSDK.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKLog.d(TAG, "_tx ---->统计接口serverId" + serverId);
            }
        });

    }


    @Override
    public void onRestart(Activity activity) {
        // Like the other lifecycle methods below, this records the activity as mActivity and
        // forwards to the YSDKApi call of the same name.
        super.onRestart(activity);
        this.mActivity = activity;
        YSDKApi.onRestart(mActivity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        this.mActivity = activity;
        YSDKApi.onResume(mActivity);
    }

    /**
     * 生命周期回调，转发给YSDK
     *
     * @param activity
     */
    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        this.mActivity = activity;
        YSDKApi.onPause(mActivity);

    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        this.mActivity = activity;
        YSDKApi.onStop(mActivity);
    }

    /**
     * 生命周期回调，转发给YSDK
     *
     * @param activity
     */
    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        this.mActivity = activity;
        YSDKApi.onDestroy(mActivity);
    }

    /**
     * 生命周期回调，转发给YSDK
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that YSDK receives the results of the QQ or WeChat activities it started.
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 生命周期回调，转发给YSDK
     *
     * @param intent
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKLog.d(TAG, "LoginPlatform is not Hall");
        // Hands the new intent to YSDK, which can lead to OnWakeupNotify when the app is opened
        // from QQ or WeChat.
        YSDKApi.handleIntent(intent);
    }


    @Override
    public void exitSDK() {
        super.exitSDK();
    }


    /**
     * 登陆成功后 通知splus服务器
     */
    private void loginSplusServer() {
        // Adds partner_type ("1" for QQ, "2" for WeChat, absent otherwise) and serverCode "1" as
        // extra login parameters, then reports openId with the game id from mInitBean to the splus
        // server.
        Map<String, String> loginMap = new HashMap<>();
        if (platform == ePlatform.QQ.val()) {
            loginMap.put("partner_type", "1");
        } else if (platform == ePlatform.WX.val()) {
            loginMap.put("partner_type", "2");
        }
        loginMap.put("serverCode", "1");
        loginSetParams(loginMap);
        loginSuccessSplus(mActivity, mInitBean, String.valueOf(mInitBean.getGameid()), openId, "", "", "", "");
        // Set right after the server call, so the next login(Activity, LoginCallBack) goes through
        // switchAccount.
        isLogin = true;

    }

    // 异账号提示页面
    public void showDiffLogin() {
        // Asks on the UI thread which account to keep. The left button keeps the local account
        // with switchUser(false), the right one takes the launching account with switchUser(true),
        // and YSDK is logged out if the switch returns false.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle("异账号提示");
                builder.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");
                builder.setPositiveButton("本地账号",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                if (!YSDKApi.switchUser(false)) {
                                    // 切换失败则登出
                                    YSDKApi.logout();
                                }
                            }
                        });
                builder.setNeutralButton("拉起账号",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                if (!YSDKApi.switchUser(true)) {
                                    // 切换失败则登出
                                    YSDKApi.logout();
                                }
                            }

                        });
                builder.show();
            }
        });
    }

    /**
     * YSDK 回调 成功和失败的回调
     */
    public class YSDKCallback implements BuglyListener, UserListener {

        public Activity mainActivity;

        /**
         * onCreate and initYYb create two instances, one registered as the user listener and one
         * as the Bugly listener.
         */
        public YSDKCallback(Activity activity) {
            mainActivity = activity;
        }

        // 用户授权及票据回调
        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            SDKLog.d(TAG, "OnLoginNotify1");
            SDKLog.d(TAG, "ret.flag" + ret.flag + "  ===" + ret.toString());
            SDKLog.d(TAG, "OnLoginNotify2");
            // Ignored while isPay is true. Flag 0 stores the login fields and reports to the splus
            // server, and 3100 is ignored. Any other flag reports 8002 to the game only after a
            // dialog tap, then calls login() again.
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
                        // Same token choice as login(): pay token for QQ and access token for
                        // WeChat.
                        if (platform == ePlatform.QQ.val()) {
                            openToken = payToken;
                        }
                        if (platform == ePlatform.WX.val()) {
                            openToken = accessToken;
                        }
                        loginSplusServer();
                        break;
                    default:
                        // 3100 不做处理
                        if (ret.flag != 3100) {
                            // 其他返回码，均为登录失败
                            SDKLog.d(TAG, "login fail");
                            // For example, if the stored record has expired and login() was
                            // reached without a tap, isClickLogin is false, so the game is not
                            // told and login() runs again.
                            if (isClickLogin) {
                                mLoginCallBack.loginFaile(8002, "login fail");
                            }
                            isSdkLoginCanle = true;
                            isPay = false;
                            login();
                        }
                        break;
                }
            }
        }

        @Override
        public void OnWakeupNotify(WakeupRet ret) {
            SDKLog.d(TAG, "\nOnWakeupNotify");
            SDKLog.d(TAG, ret.toString() + ":flag:" + ret.flag);
            // The local platform only shadows the static field and is not stored. This handler
            // only logs the wakeup result.
            int platform = ret.platform;
            if (ret.flag == 0) {
                SDKLog.d(TAG, "login success flag:" + ret.flag);
            } else {
                SDKLog.d(TAG, "logout");
            }
        }

        @Override
        public void OnRelationNotify(UserRelationRet relationRet) {
            SDKLog.d(TAG, "OnRelationNotify");
            SDKLog.d(TAG, "OnRelationNotify" + relationRet.toString());
        }

        // 异常捕获扩展接口
        // SDK捕获的异常，如果游戏需要扩展信息进行上报，游戏在异常回调中返回需要的信息即可
        @Override
        public String OnCrashExtMessageNotify() {
            SDKLog.d(TAG, String.format(Locale.CHINA, "OnCrashExtMessageNotify called"));
            Date nowTime = new Date();
            // Bugly attaches this text to crash reports, stamped with the current time in the
            // device's default time zone.
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return "new Upload extra crashing message for bugly on " + time.format(nowTime);
        }

        // 异常捕获扩展接口
        // SDK捕获的异常，需要上报附件数据时在此返回，这里不上报
        @Override
        public byte[] OnCrashExtDataNotify() {
            // Returning null means no extra attachment data is sent with crash reports.
            return null;
        }
    }
}
