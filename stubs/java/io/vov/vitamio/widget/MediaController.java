// Stand-in for the app's customised Vitamio io.vov.vitamio.widget.MediaController (not on Maven Central):
// the platform play/pause/seek control; of what the player screen hands it, only the video view is kept.
package io.vov.vitamio.widget;

import android.content.Context;
import android.media.MediaPlayer;

import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.Section;

import java.util.List;

public class MediaController extends android.widget.MediaController {

	/** 1 once the current video has played to its end. */
	public int isFinish;

	private VideoView videoView;

	public MediaController(Context context) {
		super(context);
	}

	public void setVideoView(VideoView videoView) {
		this.videoView = videoView;
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				isFinish = 1;
			}
		});
	}

	/** True while the video is not playing. */
	public boolean isPause() {
		return videoView != null && !videoView.isPlaying();
	}

	public void setSections(List<Section> sections) {
	}

	public void setCurrCwIndex(int currCwIndex) {
	}

	public void setCurrSectionIndex(int currSectionIndex) {
	}

	public void setInterModule(int interModule) {
	}

	public void setCaptionUrl(String captionUrl) {
	}

	public void setVedioUrl(String vedioUrl) {
		isFinish = 0;
	}

	public void setLectrueUrl(String lectrueUrl) {
	}

	public void setCw(CourseWare cw) {
	}
}
