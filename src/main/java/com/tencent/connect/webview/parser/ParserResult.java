/*
 * The base result every parser fills: the call's URL and a code, which subclasses extend with
 * parsed parts.
 */
package com.tencent.connect.webview.parser;

/**
 * What a parser made of a page call.
 */
public class ParserResult {

    public String url;
    /** 0, or negative for a call that could not be read. */
    public int resultCode;
}
