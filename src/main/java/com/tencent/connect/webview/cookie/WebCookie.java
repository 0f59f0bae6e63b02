/*
 * Holds one cookie's name, value, path and domain, and formats them as one string for
 * CookieManager.
 */
package com.tencent.connect.webview.cookie;

import android.text.TextUtils;

/**
 * One login cookie for the pages.
 */
public class WebCookie {

    private final String name;
    private final String value;
    private final String path;
    private final String domain;

    public WebCookie(String name, String value, String path, String domain) {
        this.name = name;
        this.value = value;
        this.path = path;
        this.domain = domain;
    }

    /**
     * The cookie as CookieManager.setCookie takes it, for example "openid=123; Domain=.qq.com"; empty
     * without a name.
     */
    @Override
    public String toString() {
        // Without a name there is no cookie to set, so the empty string stands for none.
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // A null value writes the name with nothing after the equals sign, for example openid=.
        StringBuilder cookie = new StringBuilder(name).append('=').append(value == null ? "" : value);
        // Domain and Path are each added only when non-empty, so a cookie with only a path gives
        // openid=123; Path=/.
        if (!TextUtils.isEmpty(domain)) {
            cookie.append("; Domain=").append(domain);
        }
        if (!TextUtils.isEmpty(path)) {
            cookie.append("; Path=").append(path);
        }
        return cookie.toString();
    }
}
