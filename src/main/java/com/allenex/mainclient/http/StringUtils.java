package com.allenex.mainclient.http;

/**
 * The same helpers as com.allenex.mainclient.util.StringUtils, under the package SettingActivity imports.
 */
public class StringUtils extends com.allenex.mainclient.util.StringUtils {
}
