/*
 * Plays a list of videos in order in one VideoView, taking either the "urls" array or a single
 * "url" from its arguments. When a video ends, play moves to the next; after the last one it loads
 * the first again, stopped, and shows the play icon. A tap anywhere on the view toggles between
 * pause and resume, with the icon shown while paused.
 */
package com.quavalor.offer.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.quavalor.offer.R;

/**
 * desc:视频播放：参数 "url"（一个视频）或 "urls"（依次播放的几个视频）；点击暂停或继续
 */
public class OfferVideoShowFragment extends Fragment {
	private VideoView mVideoView;
	private View mIvPlay;
	private String[] urls;
	/**
	 * Index into urls of the video now loaded; set back to 0 after the last one finishes.
	 */
	private int index = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video_show, container, false);
		mVideoView = (VideoView) view.findViewById(R.id.videoview);
		mIvPlay = view.findViewById(R.id.play_status);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		urls = getArguments().containsKey("urls") ? getArguments().getStringArray("urls")
				: new String[] { getArguments().getString("url") };
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// With 3 urls, the end of video 0 plays 1 and the end of 1 plays 2; after 2, index
				// becomes 3, which is not below 3, so the else branch rewinds.
				if (++index < urls.length) {
					play();
				} else {
					// The first video is loaded but not started, so the next tap plays it from the
					// beginning.
					index = 0;
					mVideoView.setVideoURI(Uri.parse(urls[0]));
					mIvPlay.setVisibility(View.VISIBLE);
				}
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVideoView.isPlaying()) {
					mVideoView.pause();
					mIvPlay.setVisibility(View.VISIBLE);
				} else {
					mVideoView.start();
					mIvPlay.setVisibility(View.GONE);
				}
			}
		});
		play();
	}

	private void play() {
		mVideoView.setVideoURI(Uri.parse(urls[index]));
		mVideoView.start();
		mIvPlay.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Playback pauses when the fragment leaves the foreground; a later tap resumes it.
		mVideoView.pause();
	}
}
