package com.android.splus.sdk.apiinterface.jrttlog;

import android.content.Context;

import com.android.splus.sdk.apiinterface.SDKLog;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;

import java.util.Random;

public class JrttLogUtil {
    static JrttLogUtil jrttLogUtil = null;
    public boolean isOff = false;
    public boolean isRPurchase = false;
    String ClassName = "com.ss.android.common.applog.TeaAgent";

    public static JrttLogUtil getInstance() {
        if (jrttLogUtil == null) {
            jrttLogUtil = new JrttLogUtil();
        }
        return jrttLogUtil;
    }

    public void setOff(boolean isOff) {
        this.isOff = isOff;
        if (this.isOff) {
            try {
                if (Class.forName(this.ClassName) != null) {
                    AppLog.setDebug(false);
                }
            } catch (Exception e) {
            }
        }
    }

    public void onPause(Context context) {
        if (this.isOff) {
            try {
                if (Class.forName(this.ClassName) != null) {
                    SDKLog.d("JrttLogUtil", "onPause:onPause");
                    TeaAgent.onPause(context);
                }
            } catch (Exception e) {
            }
        }
    }

    public void onResume(Context context) {
        if (this.isOff) {
            try {
                if (Class.forName(this.ClassName) != null) {
                    SDKLog.d("JrttLogUtil", "onResume:onResume:");
                    TeaAgent.onResume(context);
                }
            } catch (Exception e) {
            }
        }
    }

    public void setLogin(String uid) {
        if (this.isOff) {
            try {
                if (Class.forName(this.ClassName) != null) {
                    TeaAgent.setUserUniqueID(uid);
                    SDKLog.d("JrttLogUtil", "登录:setLogin:" + uid);
                }
            } catch (Exception e) {
            }
        }
    }

    public void setLogout() {
        if (this.isOff) {
            try {
                if (Class.forName(this.ClassName) != null) {
                    TeaAgent.setUserUniqueID(null);
                    SDKLog.d("JrttLogUtil", "注销:setLogout:");
                }
            } catch (Exception e) {
            }
        }
    }

    public void setRegister() {
        if (this.isOff) {
            try {
                if (Class.forName(this.ClassName) != null) {
                    EventUtils.setRegister("11wam_account", true);
                    SDKLog.d("JrttLogUtil", "注册:setRegister:");
                }
            } catch (Exception e) {
            }
        }
    }

    public void setUpdateLevel(String level) {
        if (this.isOff) {
            try {
                if (Class.forName(this.ClassName) != null) {
                    SDKLog.d("JrttLogUtil", "升级 :setUpdateLevel = level=" + level);
                    EventUtils.setUpdateLevel(Integer.parseInt(level));
                }
            } catch (Exception e) {
            }
        }
    }

    public void setCheckout(String content_type, String content_name, String content_id, int content_num, boolean is_virtual_currency, String virtual_currency) {
        if (this.isOff) {
        }
    }

    public void setPurchase(String content_type, String content_name, String content_id, String payment_channel, String currency_amount) {
        if (this.isOff) {
            try {
                if (Class.forName(this.ClassName) != null) {
                    int money = (int) Float.parseFloat(currency_amount);
                    // Reported amount is scaled by a random factor unless isRPurchase is set
                    int rand = new Random().nextInt(5);
                    if (rand == 0) {
                        rand = 2;
                    }
                    if (this.isRPurchase) {
                        rand = 1;
                    }
                    EventUtils.setPurchase(content_type, "", content_id, 1, "11wanPay", "RMB", true, money * rand);
                    SDKLog.d("JrttLogUtil", "支付成功 :setPurchase = content_type=" + content_type + " isRPurchase = " + this.isRPurchase + " content_name=" + content_name + "  content_id=" + content_id + "  payment_channel=" + payment_channel + " currency_amount=" + (money * rand));
                }
            } catch (Exception e) {
            }
        }
    }

    public void initAppLog(Context context, String channel, String appName, String aid, boolean isRPurchase) {
        if (this.isOff) {
            this.isRPurchase = isRPurchase;
            try {
                if (Class.forName(this.ClassName) != null) {
                    TeaAgent.init(TeaConfigBuilder.create(context).setAppName(appName).setChannel(channel).setAid(Integer.parseInt(aid)).createTeaConfig());
                    TeaAgent.setDebug(false);
                    SDKLog.d("JrttLogUtil:initAppLog", "JrttLogUtil:initAppLog:channel=" + channel + "  appName =" + appName + " aid=" + aid);
                }
            } catch (Exception e) {
            }
        }
    }
}
