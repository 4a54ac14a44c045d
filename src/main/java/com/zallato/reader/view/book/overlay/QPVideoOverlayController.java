/*
 * Drives a video overlay through a QPVideoControlBar, whose view becomes the overlay's view. The
 * shared QPMediaPlayerManager decides which MediaPlayer the bar uses. Autorun start and received
 * actions ask the manager for a player and give it to the bar. "fullScreenPlay" also sends message
 * 5 to the bar's handler, carrying whether the view was loaded only for full screen. Deactivation
 * stops and clears the manager's playback when it belongs to this overlay. In the passive case,
 * unloadView also drops the bar.
 */
package com.zallato.reader.view.book.overlay;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Message;
import android.view.View;

import com.zallato.reader.view.book.common.QPMediaPlayerManager;
import com.zallato.reader.view.book.common.QPVideoControlBar;
import com.zallato.reader.view.book.share.QPMessage;
import com.zallato.reader.view.book.share.QPOverlayContext;
import com.zallato.reader.view.book.share.QPOverlayController;
import com.zallato.reader.view.book.share.QPSubscribeRule;

public class QPVideoOverlayController extends QPOverlayController{
	private QPVideoControlBar mediaPlayer;
	private boolean isPassiveFullScreen;
	private QPVideoOverlayContext videoContext;
	public QPVideoOverlayController(QPOverlayContext context, Context mContext) {
		super(context, mContext);
		// The context must be a QPVideoOverlayContext, or this cast throws ClassCastException.
		videoContext = (QPVideoOverlayContext)context;
	}

	@Override
	public View createView() {
		mediaPlayer = new QPVideoControlBar(mContext, this);
		return mediaPlayer.getControlBarView();
	}
	
	public void clean() {
		if (mediaPlayer != null) {
			mediaPlayer.clean();
		}
		super.clean();
	}

	@Override
	public View stateInstantiation(Integer stateIndex) {
		// The overlay has one view, returned for every state index.
		return view;
	}

	@Override
	public void autorunDidStart(boolean skipEnabled) {
		// The manager decides which player should auto-play this overlay's media, and the bar is
		// handed that player.
		MediaPlayer mainPlayer = QPMediaPlayerManager.getMediaPlayer().shouldAutoPlayNewMediaResource(videoContext);
		mediaPlayer.setMediaPlayer(mainPlayer);
	}

	@Override
	public void viewWillDeactivate() {
		
		String curPlaybackOverlayName = QPMediaPlayerManager.getMediaPlayer().playingOverlayID;
		QPMediaPlayerManager.MediaState playState = QPMediaPlayerManager.getMediaPlayer().playState;
		
		// Only playback owned by this overlay is stopped; other overlays' playback is left alone.
		if (videoContext.overlay.key.equals(curPlaybackOverlayName)) {
			if (playState != QPMediaPlayerManager.MediaState.STOP) {
				QPMediaPlayerManager.getMediaPlayer().stop();
			}
			// An empty id and page -1 mark that nothing is playing.
			QPMediaPlayerManager.getMediaPlayer().playingOverlayID = "";
			QPMediaPlayerManager.getMediaPlayer().playingPageNumber = -1;
		}
	}

	@Override
	public void handleMessage(QPMessage message,QPSubscribeRule rule) {
		if(rule.action.equals("fullScreenPlay")){
			// Full screen is accepted when no mode is set or when the running animation has ended,
			// whatever its mode.
			if((!runningAnimMode.equals(PlayModeClose) && runningAnimDidEnd) || 
					(runningAnimMode.equals(PlayModeClose) && runningAnimDidEnd) ||
					runningAnimMode.equals("")){
				if(view == null){
					loadPassiveFullScreenView();
					if (mediaPlayer != null) {
						isPassiveFullScreen = true;
					}
				}else{
					isPassiveFullScreen = false;
				}
				Message msg = mediaPlayer.handler.obtainMessage(5);
				// Boxed as a Boolean so the bar's handler knows whether closing should unload the
				// view.
				msg.obj = isPassiveFullScreen;
				MediaPlayer mainPlayer = QPMediaPlayerManager.getMediaPlayer().shouldOperateMediaPlayerByHandleMessage(videoContext, rule.action);
				mediaPlayer.setMediaPlayer(mainPlayer);
				mediaPlayer.handler.sendMessage(msg);
			}
			
		}else{
			// Other actions reach the player only outside close mode and once the bar exists.
			if (!runningAnimMode.equals(PlayModeClose)) {
				if (mediaPlayer != null) {//mediaPlayer已经存在了 
					MediaPlayer mainPlayer = QPMediaPlayerManager.getMediaPlayer().shouldOperateMediaPlayerByHandleMessage(videoContext, rule.action);
					mediaPlayer.setMediaPlayer(mainPlayer);
				}
			}
		}
		super.handleMessage(message, rule);
	}
	
	@Override
	public void unloadView() {
		// A passive view is unloaded through unloadView(false) and the bar is dropped, so the next
		// createView makes a new one.
		if (isPassiveFullScreen) {
			super.unloadView(false);
			mediaPlayer = null;
		}else {
			super.unloadView();
		}
	}
}
