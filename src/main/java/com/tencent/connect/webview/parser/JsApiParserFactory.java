/*
 * Each call returns the list of parsers to use for page calls.
 */
package com.tencent.connect.webview.parser;

import java.util.List;

/**
 * Makes the parsers of page calls, one for each scheme.
 */
public interface JsApiParserFactory {

    List<JsApiParser> generatePluginParsers();
}
