/*
 * Carries one plugin's class in a public field, for whatever creates the plugin.
 */
package com.tencent.connect.webview.webviewplugin;

/**
 * Which plugin class to create.
 */
public class PluginInfo {

    public Class<?> classType;
}
