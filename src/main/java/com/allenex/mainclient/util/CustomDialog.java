package com.allenex.mainclient.util;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog whose layout is set at construction, so its views can be looked up before show().
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int layout, int style) {
		super(context, style);
		setContentView(layout);
	}
}
