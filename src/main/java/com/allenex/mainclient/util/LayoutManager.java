package com.allenex.mainclient.util;

import android.content.Context;

public class LayoutManager {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
