/*
 * Plays a cover video in a black container through the shared QPMediaPlayerManager player.
 * createView returns a hidden VideoContainer and prepares a SurfaceView, which is added to the
 * container only when autorun yields a player; surface callbacks bind that player to the display.
 * A local broadcast receiver is registered under the overlay key on autorun and unregistered on
 * deactivation, and it reacts to the manager's play-state messages. A STOP message, a wide swipe
 * or deactivation ends the video: the container is hidden, the global isCoverVideoPlaying flag is
 * cleared, and if this overlay owns the player it is stopped.
 */
package com.zallato.reader.view.book.overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.zallato.reader.util.QPSingleton;
import com.zallato.reader.view.book.common.QPMediaPlayerManager;
import com.zallato.reader.view.book.common.QPMediaPlayerManager.MediaState;
import com.zallato.reader.view.book.common.QPMediaPlayerManager.QPMediaMessage;
import com.zallato.reader.view.book.share.QPOverlayContext;
import com.zallato.reader.view.book.share.QPOverlayController;

public class QPCoverVideoOverlayController extends QPOverlayController
		implements SurfaceHolder.Callback, View.OnTouchListener {
	private QPCoverVideoOverlayContext overlayContext;
	private VideoContainer container;
	private SurfaceView surface;
	private MediaPlayer player;
	/**
	 * Tracks whether the surface is currently destroyed, so a PLAYING broadcast does not bind the
	 * player to a dead holder.
	 */
	private boolean isSurfaceDestory;
	private CoverVideoNotification notification;

	public QPCoverVideoOverlayController(QPOverlayContext context,
			Context mContext) {
		super(context, mContext);
		this.overlayContext = (QPCoverVideoOverlayContext) context;
	}

	@Override
	public View createView() {
		notification = new CoverVideoNotification();
		container = new VideoContainer(mContext);
		container.setVisibility(View.GONE);
		container.setBackgroundColor(Color.BLACK);
		container.setOnTouchListener(this);
		surface = new SurfaceView(mContext);
		surface.getHolder().addCallback(this);
		surface.getHolder().setKeepScreenOn(true);
		// setZOrderOnTop places the video surface above the window's other content so it is not
		// covered.
		surface.setZOrderOnTop(true);

		return container;
	}

	@Override
	public View stateInstantiation(Integer index) {
		return view;
	}

	/**
	 * Raw X of the last touch-down, compared with the touch-up position to detect a swipe.
	 */
	float downPosition = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downPosition = event.getRawX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (context.skipEnabled) {
				// A swipe must travel more than 40% of the window width to skip; on a 1080 px wide
				// window that is over 432 px.
				float flingSize = QPSingleton.getSinglton().windowWidth * 0.4f;
				if (Math.abs(event.getRawX() - downPosition) > flingSize) {
					didVideoComplete();
				}
			}
		}
		// Consuming every touch, including ACTION_DOWN, is what makes the matching ACTION_UP reach
		// this listener.
		return true;
	}

	public void autorunDidStart(boolean animated) {
		// The filter's action is the overlay key, so only intents sent under this overlay's key
		// reach the receiver.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				notification,
				new IntentFilter(overlayContext.overlay.key));
		player = QPMediaPlayerManager.getMediaPlayer()
				.shouldAutoPlayNewMediaResource(overlayContext);
		// A null player means the manager started no media for this overlay, so the container
		// stays hidden.
		if (player != null) {
			// 开始播放。
			didVideoStart();
		}
	}

	@Override
	public void viewWillDeactivate() {
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
				notification);

		didVideoComplete();
	}

	private void didVideoComplete() {
		QPSingleton.getSinglton().isCoverVideoPlaying = false;
		String playOverlayName = QPMediaPlayerManager.getMediaPlayer().playingOverlayID;
		// The shared player is stopped and its owner fields reset only when this overlay owns it;
		// otherwise only the local view is torn down.
		if (overlayContext.overlay.key.equals(playOverlayName)) {
			MediaState state = QPMediaPlayerManager.getMediaPlayer().playState;
			if (state != MediaState.STOP) {
				QPMediaPlayerManager.getMediaPlayer().stop();
			}
			QPMediaPlayerManager.getMediaPlayer().playingOverlayID = "";
			QPMediaPlayerManager.getMediaPlayer().playingPageNumber = -1;
		}
		// The container is null until createView runs. Removing the surface from the window
		// destroys it, so a later didVideoStart re-adds it and gets a new surfaceCreated callback.
		if (container != null) {
			container.removeView(surface);
			container.setVisibility(View.GONE);
		}
	}

	private void didVideoStart() {
		if (container != null) {
			QPSingleton.getSinglton().isCoverVideoPlaying = true;
			container.addView(surface);
			container.setVisibility(View.VISIBLE);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		isSurfaceDestory = false;

		// When the surface appears, the player is bound to it, a player the manager reports as
		// paused is resumed, and the container is redrawn.
		if (player != null) {
			player.setDisplay(holder);
			if (QPMediaPlayerManager.getMediaPlayer().playState == MediaState.PAUSE) {
				player.start();
			}
			container.invalidate();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		isSurfaceDestory = true;
	}

	class CoverVideoNotification extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					overlayContext.overlay.key)) {
				// The broadcast carries a QPMediaMessage under the "overlayInfo" extra; the
				// overlay id and page number must both match this overlay.
				QPMediaMessage obj = (QPMediaMessage) intent
						.getSerializableExtra("overlayInfo");
				String overlayKey = obj.overlayId;
				int pageNumber = obj.pageNum;
				if (overlayContext.overlay.key
						.equals(overlayKey)
						&& overlayContext.overlay.getPage().getPageNumber() == pageNumber) {
					// PLAYING rebinds the display only while the surface exists; PAUSE does
					// nothing; STOP ends the video and drops the player, so later surface
					// callbacks skip the binding.
					if (obj.playState == MediaState.PLAYING) {
						if (isSurfaceDestory == false && player != null) {
							player.setDisplay(surface.getHolder());
						}
					} else if (obj.playState == MediaState.PAUSE) {

					} else if (obj.playState == MediaState.STOP) {
						didVideoComplete();
						player = null;
					}
				}
			}
		}
	}

	class VideoContainer extends ViewGroup {
		public VideoContainer(Context context) {
			super(context);
		}

		@Override
		protected void onLayout(boolean sizeChanged, int l, int t, int r, int b) {
			int totalWidth = r - l;
			int totalHeight = b - t;

			// Only the first child is laid out, and only while a player exists; with no player,
			// nothing gets bounds.
			if (player != null) {
				SurfaceView child = (SurfaceView) this.getChildAt(0);
				if (child != null) {
					float videoWidth = player.getVideoWidth();
					float videoHeight = player.getVideoHeight();

					// scale the video to fit inside the container, keeping its aspect ratio, centered
					float dw0 = totalWidth / videoWidth;
					float dh0 = totalHeight / videoHeight;

					float dw = 0, dh = 0;
					float left = 0, top = 0;
					// The smaller ratio wins. A 1920x1080 video in a 1080x1920 container gives dw0
					// 0.5625 and dh0 about 1.78, so the child is 1080 by 607.5 with top (1920 -
					// 607.5) / 2 = 656.25, laid out at (0, 656) to (1080, 1263).
					if (dw0 < dh0) {
						left = 0;
						dw = videoWidth * dw0;
						dh = videoHeight * dw0;
						top = (totalHeight - dh) * 0.5f;
					} else {
						top = 0;
						dw = videoWidth * dh0;
						dh = videoHeight * dh0;
						left = (totalWidth - dw) * 0.5f;
					}

					child.layout((int) left, (int) top, (int) (dw + left),
							(int) (dh + top));
				}
			}
		}
	}
}
