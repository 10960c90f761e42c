/*
 * Plays one video from the intent's "url" extra in a VideoView with standard media controls, under
 * a title bar showing the "title" extra whose back button finishes the activity.
 */
package com.quavalor.offer.video;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.quavalor.base.BaseActivity;
import com.quavalor.base.DetailTitlebar;
import com.quavalor.offer.R;

/**
 * desc:全屏播放一个视频（"url"），标题为 "title"
 */
public class OfferShowVideoActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		DetailTitlebar titlebar = (DetailTitlebar) findViewById(R.id.detailTitlebar);
		titlebar.setTitle(getIntent().getStringExtra("title"));
		titlebar.setLeftButton(R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		VideoView videoView = (VideoView) findViewById(R.id.videoview);
		// The MediaController gives play, pause and seek controls over the VideoView.
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
		// start is called straight after the URI is set; the VideoView begins playing once it has
		// prepared the stream.
		videoView.start();
	}
}
