/*
 * Holds the parsed parts of a bridge call, alongside the url and resultCode it inherits.
 */
package com.tencent.connect.webview.parser;

/**
 * An openapibridge://businessName/methodName?args call.
 */
public class JsBridgeParserResult extends ParserResult {

    public String businessName;
    public String methodName;
    /** The argument values, URL-decoded, in order. */
    public String[] args;
}
