/*
 * Answers a page's questions about other installed apps and launches them, returning each answer
 * as JavaScript source text. Every lookup goes through find, which turns an empty name or a
 * missing package into null, so the single and batch methods agree on what not installed means.
 * versionName adds one more rule: a missing version name also reads as "0".
 */
package com.tencent.connect.webview.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import org.json.JSONArray;

/**
 * Installed apps, for page calls. Each answer is a JavaScript literal; a batch names its packages
 * with "|" between them.
 */
public class PackageUtil {

    private static PackageInfo find(Context context, String packageName) {
        try {
            // TextUtils.isEmpty covers null too, so a null or empty name never reaches the package
            // manager.
            return TextUtils.isEmpty(packageName) ? null : context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** true or false. */
    public static String isAppInstalled(Context context, String packageName) {
        return String.valueOf(find(context, packageName) != null);
    }

    /** The installed version name as a string, "0" when not installed. */
    public static String checkAppInstalled(Context context, String packageName) {
        // The version is quoted as a JS string, so 1.2 comes back as "1.2" with its quotes, and a
        // missing app comes back as "0".
        return Util.toJsString(versionName(context, packageName));
    }

    /** An array of true and false. */
    public static String isAppInstalledBatch(Context context, String packageNames) {
        JSONArray answers = new JSONArray();
        // packageNames must not be null. split drops trailing empty pieces, but an inner empty
        // one, as in a||b, stays and answers false. For a|b with only a installed the result is
        // [true,false].
        for (String packageName : packageNames.split("\\|")) {
            answers.put(find(context, packageName) != null);
        }
        return answers.toString();
    }

    /** An array of version names, "0" for each not installed. */
    public static String checkAppInstalledBatch(Context context, String packageNames) {
        JSONArray answers = new JSONArray();
        for (String packageName : packageNames.split("\\|")) {
            answers.put(versionName(context, packageName));
        }
        return answers.toString();
    }

    /** An array of version codes, 0 for each not installed. */
    public static String getAppsVerionCodeBatch(Context context, String packageNames) {
        JSONArray answers = new JSONArray();
        for (String packageName : packageNames.split("\\|")) {
            PackageInfo info = find(context, packageName);
            // Missing packages give 0, as in [3,0] for a|b when only a is installed, at version
            // code 3.
            answers.put(info == null ? 0 : info.versionCode);
        }
        return answers.toString();
    }

    /** Starts the app's launcher activity, with the launch data as the "launchData" extra; true or false. */
    public static String startAppWithPkgName(Context context, String packageName, String launchData) {
        Intent intent = TextUtils.isEmpty(packageName) ? null
                : context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return "false";
        }
        if (launchData != null) {
            intent.putExtra("launchData", launchData);
        }
        // NEW_TASK is needed because the context may not be an activity, and starting an activity
        // from any other context without it throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return "true";
    }

    private static String versionName(Context context, String packageName) {
        PackageInfo info = find(context, packageName);
        // A package installed without a version name also reads as "0", the same as one that is
        // absent.
        return info == null || info.versionName == null ? "0" : info.versionName;
    }
}
