/*
 * Returns a new list on every call, holding one JSBridgeParser, so a caller may add its own
 * parsers to the list.
 */
package com.tencent.connect.webview.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * The parsers every engine has: openapibridge:// calls.
 */
public class DefaultJsApiParserFactory implements JsApiParserFactory {

    @Override
    public List<JsApiParser> generatePluginParsers() {
        List<JsApiParser> parsers = new ArrayList<JsApiParser>();
        parsers.add(new JSBridgeParser());
        return parsers;
    }
}
