package com.allenex.mainclient.home.parser;

/**
 * Turns a reply text into its response object.
 */
public abstract class BaseParser<T> {

	public abstract T parse(String paramString);
}
