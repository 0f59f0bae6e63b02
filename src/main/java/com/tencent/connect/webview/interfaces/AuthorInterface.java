/*
 * Tells the browser module whether a session is logged in and which cookies a page at a given URL
 * should get.
 */
package com.tencent.connect.webview.interfaces;

import com.tencent.connect.webview.cookie.WebCookie;

import java.util.ArrayList;

/**
 * The signed-in session whose cookies pages get.
 */
public interface AuthorInterface {

    boolean isLogin();

    /** The login cookies for a page. */
    ArrayList<WebCookie> getWebCookie(String url);

    int getIsCheckCookie();

    int getIsPreGetKey();
}
