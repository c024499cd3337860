// Stand-in for Vitamio's io.vov.vitamio.widget.VideoView (not on Maven Central): the platform VideoView,
// plus Vitamio's seekTo(long); like Vitamio's, it starts playing once the video given is ready.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

public class VideoView extends android.widget.VideoView {

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setVideoPath(String path) {
		super.setVideoPath(path);
		start();
	}

	public void seekTo(long msec) {
		super.seekTo((int) msec);
	}
}
