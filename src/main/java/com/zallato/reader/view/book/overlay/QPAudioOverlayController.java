/*
 * Drives an audio overlay through the shared QPMediaPlayerManager player. createView builds a
 * QPAudioControlBar only when the context's sliderDisplayed is set, and returns an empty View
 * otherwise; each later callback checks for that bar before using it. Autorun and handled messages
 * ask the manager for a player and pass it to the bar. Deactivation stops playback for
 * current-page-only audio and resets the bar.
 */
package com.zallato.reader.view.book.overlay;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.zallato.reader.view.book.common.QPAudioControlBar;
import com.zallato.reader.view.book.common.QPMediaPlayerManager;
import com.zallato.reader.view.book.share.QPMessage;
import com.zallato.reader.view.book.share.QPOverlayContext;
import com.zallato.reader.view.book.share.QPOverlayController;
import com.zallato.reader.view.book.share.QPSubscribeRule;

public class QPAudioOverlayController extends QPOverlayController {

	private QPAudioControlBar controlBar;
	private QPAudioOverlayContext audioContext;

	public QPAudioOverlayController(QPOverlayContext context, Context mContext) {
		super(context, mContext);
		// The cast requires the context to be a QPAudioOverlayContext, which is what the audio
		// factory creates.
		this.audioContext = (QPAudioOverlayContext) context;
	}

	@Override
	public View createView() {
		if (audioContext.sliderDisplayed) {
			controlBar = new QPAudioControlBar(mContext, this);
			return controlBar.getControlBarView();
		}
		return new View(mContext);
	}

	@Override
	public void clean() {
		if (audioContext.sliderDisplayed && controlBar != null) {
			controlBar.clean();
		}
		super.clean();
	}

	@Override
	public void viewDidActivate() {
		if (controlBar != null) {
			int playPage = QPMediaPlayerManager.getMediaPlayer().playingPageNumber;
			String playOverlayKey = QPMediaPlayerManager.getMediaPlayer().playingOverlayID;
			int curPage = audioContext.overlay.getPage()
					.getPageNumber();
			String curOverlayKey = audioContext.overlay.key;
			// The bar resyncs from the media only when the manager is playing this same overlay on
			// this same page; any other match means another overlay owns the player.
			if (playPage == curPage && playOverlayKey.equals(curOverlayKey)) {
				QPMediaPlayerManager.getMediaPlayer()
						.updateControllerStateFromMedia();
			}
		}
	}

	@Override
	public void autorunDidStart(boolean animated) {
		MediaPlayer player = QPMediaPlayerManager.getMediaPlayer()
				.shouldAutoPlayNewMediaResource(audioContext);
		if (audioContext.sliderDisplayed && controlBar != null) {
			controlBar.setMediaPlayer(player);
		}
	}

	@Override
	public void viewWillDeactivate() {
		// Playback stops only if the manager reports this overlay as the one playing, so leaving
		// the page does not cut off audio that another overlay started.
		if (audioContext.isCurrentPageOnly) {
			boolean isPlaying = QPMediaPlayerManager.getMediaPlayer()
					.didPlayingMediaOverlay(audioContext.overlay);
			if (isPlaying) {
				QPMediaPlayerManager.getMediaPlayer().stop();
			}
		}
		if (audioContext.sliderDisplayed && controlBar != null) {
			controlBar.resetViewContext();
		}
	}

	@Override
	public void handleMessage(QPMessage msg, QPSubscribeRule rule) {
		MediaPlayer player = QPMediaPlayerManager.getMediaPlayer()
				.shouldOperateMediaPlayerByHandleMessage(audioContext,
						rule.action);
		if (audioContext.sliderDisplayed && controlBar != null) {
			controlBar.setMediaPlayer(player);
		}
		super.handleMessage(msg, rule);
	}

}
