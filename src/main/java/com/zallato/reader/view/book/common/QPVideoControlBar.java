/*
 * Builds and drives the inline video player for one overlay. It inflates the bar layout, shows a
 * cover image or the video's first frame, and listens on its TextureView so a surface can be
 * handed to a player from QPMediaPlayerManager. It also registers for local broadcasts whose
 * action is the overlay key. Those broadcasts carry play and screen state and drive the buttons,
 * the progress timer and the sizing. The handler moves the whole bar into a dialog window for full
 * screen and back into the controller's superView, and clean() must run to unregister the
 * receiver.
 */
package com.zallato.reader.view.book.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zallato.reader.R;
import com.zallato.reader.util.QPConstants;
import com.zallato.reader.util.QPSingleton;
import com.zallato.reader.view.book.QPPDFReaderActivity;
import com.zallato.reader.view.book.overlay.QPVideoOverlayContext;
import com.zallato.reader.view.book.overlay.QPVideoOverlayController;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each instance is both the receiver for the overlay key registered in the constructor and the
 * surface listener of its own TextureView.
 */
@SuppressLint("HandlerLeak")
public class QPVideoControlBar extends BroadcastReceiver implements
		TextureView.SurfaceTextureListener
{
	private RelativeLayout controlBarView;
	private TextureView meidaContent;
	private ImageView fristFrameView;
	private Context context;
	private ToggleButton startPauseButton;
	private Surface mSurface;
	private AlertDialog alertDialog;
	private QPVideoOverlayController controller;
	/**
	 * True from onSurfaceTextureAvailable until onSurfaceTextureDestroyed; a surface is only
	 * attached to the player while this holds.
	 */
	private boolean isSurfaceCreated;
	/**
	 * Player handed out by QPMediaPlayerManager or set by a caller; null until requested and set
	 * back to null on a STOP broadcast.
	 */
	private MediaPlayer player;
	private SeekBar meidaProgress;
	private TextView mediaProgressText;
	private ToggleButton fullScreenButton;
	private QPVideoOverlayContext overlayContext;
	/**
	 * True while the bar is the dialog window's content; it selects between
	 * setVideoSizeOnFullScreen and setVideoSize.
	 */
	private boolean isFullScreenMode;
	private ImageView coverImage;
	private ImageView decorationImage;
	private Timer progressUpdateTimer;
	/**
	 * Only the values "landspace" and "portrait" are compared; updated from the screenState of
	 * each broadcast.
	 */
	private String curScreenState = "portrait";
	private Button startFlag;
	/**
	 * Duration in milliseconds read from metadata; stays 0 if getMediaInfo fails before parsing
	 * it.
	 */
	private long videoLength;
	private Bitmap firstVideoFrame;
	/**
	 * Taken from the Boolean obj of a SCALE_OUT message; when true, SCALE_IN unloads the
	 * controller's view instead of animating back.
	 */
	private boolean isPassiveFullScreen;
	/**
	 * 是否有封面图片，有封面时首帧视图背景直接设置为黑色
	 */
	private boolean isHaveCoverImage = false;
	/**
	 * 标识mediaPlay跨页更换ui是否需要设置视频内容,第一次播放或跨页快速重新设置ui不需要重新设置视频内容
	 */
	private boolean isSetSurface = false;

	/**
	 * Holds the slider and time text; hidden inline unless sliderDisplayed, shown whenever full
	 * screen is entered.
	 */
	private RelativeLayout mediaControllerLayout;

	/**
	 * context and controller must be stored before initControlBar, because it reads overlayContext
	 * and builds the gesture detector from them. The receiver stays registered until clean() runs.
	 */
	public QPVideoControlBar(Context context,
			QPVideoOverlayController controller)
	{
		this.context = context;
		this.controller = controller;
		this.overlayContext = (QPVideoOverlayContext) this.controller.context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.controlBarView = (RelativeLayout) inflater.inflate(
				R.layout.video_controlle_bar_layout, null);
		initControlBar();
		LocalBroadcastManager.getInstance(context).registerReceiver(this,
				new IntentFilter(this.overlayContext.overlay.key));
	}

	/**
	 * The cover check must precede getMediaInfo, because isHaveCoverImage decides whether a first
	 * frame is extracted or the frame view is just painted black.
	 */
	private void initControlBar()
	{
		fristFrameView = (ImageView) controlBarView
				.findViewById(R.id.media_firstFrameImage);
		startPauseButton = (ToggleButton) controlBarView
				.findViewById(R.id.start_media_btn);
		meidaProgress = (SeekBar) controlBarView
				.findViewById(R.id.media_progress);
		mediaProgressText = (TextView) controlBarView
				.findViewById(R.id.media_progress_text);
		fullScreenButton = (ToggleButton) controlBarView
				.findViewById(R.id.media_full_screen_btn);
		coverImage = (ImageView) controlBarView
				.findViewById(R.id.media_coverImage);
		decorationImage = (ImageView) controlBarView
				.findViewById(R.id.media_decorationImage);
		startFlag = (Button) controlBarView
				.findViewById(R.id.media_start_pause_flag);
		meidaContent = (TextureView) controlBarView
				.findViewById(R.id.media_content);
		mediaControllerLayout = (RelativeLayout) controlBarView
				.findViewById(R.id.media_controller_layout);

		meidaContent.setSurfaceTextureListener(this);
		startFlag.setOnClickListener(buttonClick);
		fullScreenButton.setOnClickListener(buttonClick);
		startPauseButton.setOnClickListener(buttonClick);
		meidaProgress.setOnSeekBarChangeListener(seekListener);
		if (overlayContext.coverImage != null
				&& !overlayContext.coverImage.isEmpty())
		{
			coverImage.setImageBitmap(QPViewUtils
					.loadBitmap(overlayContext.coverImage));
			fristFrameView.setVisibility(View.GONE);
			isHaveCoverImage = true;
		}
		else
		{
			isHaveCoverImage = false;
			fristFrameView.setVisibility(View.VISIBLE);
		}
		getMediaInfo();
		if (overlayContext.decorationImage != null
				&& !overlayContext.decorationImage.isEmpty())
		{
			decorationImage.setImageBitmap(QPViewUtils
					.loadBitmap(overlayContext.decorationImage));
		}
		scaleGesture = new ScaleGestureDetector(context,
				new QPScaleGestureDetector(handler));

		// With the slider hidden, a single tap on the video area toggles playback through
		// mediaScreenTouchListener instead.
		if (!overlayContext.sliderDisplayed)
		{
			mediaControllerLayout.setVisibility(View.GONE);
		}
		// Being long-clickable makes the view's own onTouchEvent consume ACTION_DOWN when the
		// listener returns false, so the listener still receives the later ACTION_UP.
		this.controlBarView.setLongClickable(true);
		this.controlBarView.setOnTouchListener(mediaScreenTouchListener);
		this.scaleGesture = new ScaleGestureDetector(context,
				new QPScaleGestureDetector(handler));

	}

	/**
	 * Any exception, such as a bad resourceURL or a missing duration that makes parseLong throw,
	 * is only logged and leaves videoLength and the first frame unset.
	 */
	private void getMediaInfo()
	{
		try
		{
			MediaMetadataRetriever retr = new MediaMetadataRetriever();
			retr.setDataSource(overlayContext.resourceURL);
			if (!isHaveCoverImage)
			{
				// Time 0 with OPTION_CLOSEST_SYNC returns the sync frame nearest the start.
				firstVideoFrame = retr.getFrameAtTime(
						0,
						MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
				fristFrameView.setImageBitmap(firstVideoFrame);
			}
			else
			{
				fristFrameView.setBackgroundColor(Color.BLACK);
			}
			String timeStr = retr
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			videoLength = Long.parseLong(timeStr);
			mediaProgressText.setText(getMediaProgressText(0));
			retr.release();
		}
		catch (Exception e)
		{
			Log.d("test", "invilid URL " + overlayContext.resourceURL);
		}
	}

	// 单指抬起时播放/暂停，双指时缩放
	@SuppressWarnings("unused")
	View.OnTouchListener mediaScreenTouchListener = new View.OnTouchListener()
	{
		// A single-finger lift toggles playback only when no pinch came first. Any two-pointer
		// event sets isScaleMode, and the next single-finger lift clears it without playing.
		// Two-pointer events reach the scale detector only in full screen or slider mode.
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			boolean result = false;
			if (event.getPointerCount() == 1)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
				{
					if (!overlayContext.sliderDisplayed)
					{
						if (!isScaleMode)
							playMediaByController();
						isScaleMode = false;
					}
				}
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				}
			}
			else if (event.getPointerCount() == 2)
			{
				isScaleMode = true;
				if (isFullScreenMode || overlayContext.sliderDisplayed)
				{

					// Reduces to "no animation mode, or the running one has ended"; the same test
					// gates the full-screen button.
					if ((!controller.runningAnimMode.equals("") && controller.runningAnimDidEnd)
							|| controller.runningAnimMode.equals(""))
					{
						result = scaleGesture.onTouchEvent(event);
					}
				}
			}

			return result;
		}
	};

	View.OnClickListener buttonClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View clickView)
		{
			// ToggleButton flips its checked state before onClick, so unchecked here means the
			// user asked to leave full screen.
			if (clickView == fullScreenButton)
			{
				if (!fullScreenButton.isChecked())
				{
					Message msg = handler.obtainMessage(QPConstants.SCALE_IN);
					handler.sendMessage(msg);
					fullScreenButton.setChecked(false);
				}
				else
				{
					// SCALE_OUT stops early when player is null, so a player is requested first.
					if (player == null)
					{
						player = QPMediaPlayerManager.getMediaPlayer()
								.shouldOperateMediaPlayerByControlBarWithResource(
										overlayContext,
										QPMediaPlayerManager.TriggerType.CONTROLLER_PLAY);
					}

					if ((!controller.runningAnimMode.equals("") && controller.runningAnimDidEnd)
							|| controller.runningAnimMode.equals(""))
					{
						Message msg = handler.obtainMessage(QPConstants.SCALE_OUT);
						handler.sendMessage(msg);
						fullScreenButton.setChecked(true);
					}
					else
					{
						// Reverts the toggle the click already flipped while an animation is still
						// running.
						fullScreenButton.setChecked(false);
					}
				}
			}
			else
			{
				// The start flag and the start/pause button both end up here.
				playMediaByController();
			}
		}
	};

	/**
	 * Asks the manager to act for this overlay with a CONTROLLER_PLAY trigger; the returned player
	 * may be null. When a surface exists, it sizes the texture view and attaches a Surface once
	 * per playback session, since isSetSurface is cleared only on a STOP broadcast.
	 */
	public void playMediaByController()
	{
		player = QPMediaPlayerManager.getMediaPlayer()
				.shouldOperateMediaPlayerByControlBarWithResource(
						overlayContext,
						QPMediaPlayerManager.TriggerType.CONTROLLER_PLAY);
		if (player != null && isSurfaceCreated)
		{

			if (isFullScreenMode)
			{

				if (curScreenState.equals("landspace"))
				{
					setVideoSizeOnFullScreen(player, true);
				}
				else if (curScreenState.equals("portrait"))
				{
					setVideoSizeOnFullScreen(player, false);
				}
			}
			else
			{

				setVideoSize(player);
			}
			if (!isSetSurface)
			{
				Surface s = new Surface(meidaContent.getSurfaceTexture());
				player.setSurface(s);
				s.release();
				isSetSurface = true;
			}
		}
	}

	/**
	 * Every callback acts only while the manager reports this overlay as the one playing.
	 */
	SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener()
	{

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			if (player != null
					&& QPMediaPlayerManager.getMediaPlayer()
							.didPlayingMediaOverlay(overlayContext.overlay))
			{
				startTimer();
				// Progress is in milliseconds because the bar's max comes from the player's
				// duration.
				player.seekTo(seekBar.getProgress());
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{

			// Stopping the timer keeps MEDIA_TIME_UPDATE from moving the thumb while the user
			// drags it.
			if (player != null
					&& QPMediaPlayerManager.getMediaPlayer()
							.didPlayingMediaOverlay(overlayContext.overlay))
			{
				stopTimer();
			}

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser)
		{
			if (player != null
					&& QPMediaPlayerManager.getMediaPlayer()
							.didPlayingMediaOverlay(overlayContext.overlay))
			{
				mediaProgressText.setText(getMediaProgressText(progress));
			}
		}
	};

	/**
	 * Times are in milliseconds, formatted in GMT so 0 prints as 00:00:00. For example, 83000 and
	 * a videoLength of 3723000 give "00:01:23/01:02:03".
	 */
	@SuppressLint("SimpleDateFormat")
	public String getMediaProgressText(int currentPosition)
	{
		// TODO 当视频播放时间超过24小时会出错
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

		String currentStr = formatter.format((currentPosition));
		String totalStr = formatter.format(videoLength);
		String tt = currentStr + "/" + totalStr;

		return tt;
	}

	/**
	 * Cancels any earlier timer so only one runs. The new one fires at once and then every 100 ms
	 * on its own thread, posting MEDIA_TIME_UPDATE so view updates happen on the handler's looper.
	 */
	public void startTimer()
	{
		if (progressUpdateTimer != null)
			progressUpdateTimer.cancel();
		progressUpdateTimer = new Timer();
		progressUpdateTimer.schedule(new TimerTask()
		{

			@Override
			public void run()
			{
				Message msg = handler.obtainMessage(QPConstants.MEDIA_TIME_UPDATE);
				handler.sendMessage(msg);
			}
		}, 0, 100);
	}

	/**
	 * The field keeps the cancelled timer; Timer.cancel on an already cancelled timer does
	 * nothing, so repeated calls are harmless.
	 */
	public void stopTimer()
	{
		if (progressUpdateTimer != null)
			progressUpdateTimer.cancel();
	}

	/**
	 * Set by any two-pointer touch and cleared on the next single-finger lift.
	 */
	private boolean isScaleMode;

	/**
	 * Same sizing and one-time surface attach as playMediaByController, but for a player supplied
	 * by the caller; passing null only clears the field.
	 */
	public void setMediaPlayer(MediaPlayer player)
	{
		this.player = player;
		if (player != null && isSurfaceCreated)
		{

			if (isFullScreenMode)
			{

				if (curScreenState.equals("landspace"))
				{
					setVideoSizeOnFullScreen(player, true);
				}
				else if (curScreenState.equals("portrait"))
				{
					setVideoSizeOnFullScreen(player, false);
				}
			}
			else
			{

				setVideoSize(player);
			}
			if (!isSetSurface)
			{
				Surface su = new Surface(meidaContent.getSurfaceTexture());
				this.player.setSurface(su);
				su.release();
				isSetSurface = true;
			}

		}
	}

	/**
	 * Runs each time the TextureView gets a new surface, including after the bar moves into the
	 * dialog or back. If this overlay is playing, it re-sizes the view, attaches the new surface
	 * and restarts the player that onSurfaceTextureDestroyed paused.
	 */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height)
	{
		isSurfaceCreated = true;
		if (player != null
				&& QPMediaPlayerManager.getMediaPlayer()
						.didPlayingMediaOverlay(overlayContext.overlay))
		{

			if (isFullScreenMode)
			{

				if (curScreenState.equals("landspace"))
				{
					setVideoSizeOnFullScreen(player, true);
				}
				else if (curScreenState.equals("portrait"))
				{
					setVideoSizeOnFullScreen(player, false);
				}
			}
			else
			{

				setVideoSize(player);
			}

			Surface s = new Surface(surface);
			player.setSurface(s);
			player.start();
			s.release();
		}

		// In full screen the decoration image is hidden over the enlarged video.
		if (isFullScreenMode)

		{

			decorationImage.setVisibility(View.GONE);

		}

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
	{
		// Pausing and stopping the timer here pairs with the start call in
		// onSurfaceTextureAvailable when the view is reattached.
		isSurfaceCreated = false;
		if (player != null
				&& QPMediaPlayerManager.getMediaPlayer()
						.didPlayingMediaOverlay(overlayContext.overlay))
		{

			player.pause();
			player.setDisplay(null);
		}
		surface.release();
		stopTimer();
		// Returning false leaves the SurfaceTexture to be released here rather than by the
		// TextureView, whether or not this overlay's player is the one playing.
		return false;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height)
	{

	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface)
	{

	}

	/**
	 * Root view that the controller adds to its superView and that full screen places in the
	 * dialog.
	 */
	public RelativeLayout getControlBarView()
	{
		return controlBarView;
	}

	/**
	 * Resets only the controls and the timer; the player and its surface are left alone.
	 */
	public void resetViewContext()
	{

		startPauseButton.setChecked(false);
		mediaProgressText.setText(context.getResources().getString(
				R.string.init_media_time));
		meidaProgress.setProgress(0);
		stopTimer();
	}

	/**
	 * Handles three messages: entering full screen, leaving it, and the periodic progress tick.
	 */
	public Handler handler = new Handler()
	{

		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			// A null obj keeps the previous passive flag while already in full screen.
			case QPConstants.SCALE_OUT:// 进入全屏
				if (msg.obj != null)
				{
					isPassiveFullScreen = (Boolean) msg.obj;
				}
				else if (!isFullScreenMode)
				{
					// a request from the button or a pinch is not passive
					isPassiveFullScreen = false;
				}
				// A showing dialog means full screen is already active, so nothing else is done.
				if (alertDialog != null && alertDialog.isShowing())
				{
					fullScreenButton.setChecked(false);
					break;
				}

				if (player == null
						|| !QPMediaPlayerManager.getMediaPlayer()
								.didPlayingMediaOverlay(overlayContext.overlay))
				{
					// 当前视频没有在播放，不进入全屏
					fullScreenButton.setChecked(false);
					break;
				}

				// A keyframe animation that is not reversed uses its own start routine; every
				// other case uses the generic one.
				if (controller.runningAnimType.equals("keyframe")
						&& !controller.isReverseKeyfram)
				{
					controller.startKeyframeInitAnim();
				}
				else
					controller.startInitAnimation();

				// Created once and reused. It is not cancelable, so only SCALE_IN dismisses it.
				if (alertDialog == null)
					alertDialog = new AlertDialog.Builder(context,
							R.style.slide_scale_out).setCancelable(false)
							.create();

				// Set before the bar moves into the dialog, so the surface callback that follows
				// takes the full-screen branch.
				isFullScreenMode = true;
				if (curScreenState.equals("landspace"))
				{
					setVideoSizeOnFullScreen(player, true);
				}
				else if (curScreenState.equals("portrait"))
				{
					setVideoSizeOnFullScreen(player, false);

				}
				// 全屏时MediaPlayer不循环播放
				if (player != null)
				{
					player.setLooping(false);
				}

				fullScreenButton.setChecked(true);

				// Runs before the bar is set as the dialog window's content below.
				controller.removeChild();

				alertDialog.show();

				mediaControllerLayout.setVisibility(View.VISIBLE);

				((QPPDFReaderActivity) context).handler.sendEmptyMessage(QPConstants.SCALE_OUT);

				Window win = alertDialog.getWindow();
				win.setContentView(controlBarView);
				
				// Asks the manager to push its current state back to the controls now that the bar
				// has moved.
				QPMediaPlayerManager.getMediaPlayer().updateControllerStateFromMedia();
				break;

			// Acts only while the dialog is showing. A passive full screen unloads the
			// controller's view. Otherwise the reverse animation runs, the bar returns to the
			// superView, and looping goes back to circularEnabled, which entering full screen
			// turned off.
			case QPConstants.SCALE_IN:// 退出全屏
				if (alertDialog != null && alertDialog.isShowing())
				{
					((QPPDFReaderActivity) context).handler.sendEmptyMessage(QPConstants.SCALE_IN);

					if (!overlayContext.sliderDisplayed)
					{
						mediaControllerLayout.setVisibility(View.GONE);

					}

					alertDialog.dismiss();
					isFullScreenMode = false;
					if (isPassiveFullScreen)
					{
						controller.unloadView();
					}

					else
					{
						if (controller.runningAnimType.equals("keyframe")
								&& !controller.isReverseKeyfram)
						{
							controller.startKeyframeReverseAnim();
						}
						else
							controller.startReverseAnimation();

						controller.removeChild();
						// Re-adding the bar gives the TextureView a new surface, so
						// onSurfaceTextureAvailable resumes playback inline.
						controller.superView.addView(controlBarView);
						if (player != null
								&& QPMediaPlayerManager.getMediaPlayer()
										.didPlayingMediaOverlay(
												overlayContext.overlay))
						{
							player.setLooping(overlayContext.circularEnabled);
							setVideoSize(player);

						}
						fullScreenButton.setChecked(false);
						
						QPMediaPlayerManager.getMediaPlayer().updateControllerStateFromMedia();

					}
				}

				break;
			// Sent every 100 ms by the timer. It also re-applies the sizing on each tick, so the
			// view picks up the video's dimensions once the player reports them.
			case QPConstants.MEDIA_TIME_UPDATE:

				if (player != null
						&& QPMediaPlayerManager.getMediaPlayer()
								.didPlayingMediaOverlay(overlayContext.overlay))
				{
					// The max is set 1000 below the player's duration on every tick.
					meidaProgress.setMax(player.getDuration() - 1000);
					meidaProgress.setProgress(player.getCurrentPosition());

					if (isFullScreenMode)
					{

						if (curScreenState.equals("landspace"))
						{
							setVideoSizeOnFullScreen(player, true);
						}
						else if (curScreenState.equals("portrait"))
						{
							setVideoSizeOnFullScreen(player, false);
						}
					}
					else
						setVideoSize(player);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * When dir is true, the window's width and height are swapped. For example, a 1080x1920 window
	 * and a 1920x1080 video give min(1920/1920, 1080/1080) = 1, so 1920x1080. When dir is false
	 * the scale is min(0.5625, 1.78) = 0.5625, giving 1080x607.
	 */
	public void setVideoSizeOnFullScreen(MediaPlayer mediaPlayer, boolean dir)
	{
		ViewGroup.LayoutParams lp = meidaContent.getLayoutParams();
		float videoWidth = mediaPlayer.getVideoWidth();
		float videoHeight = mediaPlayer.getVideoHeight();
		float viewWidth = 0;
		float viewHeight = 0;

		if (dir)
		{
			viewWidth = QPSingleton.getSinglton().windowHeight;
			viewHeight = QPSingleton.getSinglton().windowWidth;
		}
		else
		{
			viewWidth = QPSingleton.getSinglton().windowWidth;
			viewHeight = QPSingleton.getSinglton().windowHeight;
		}

		float scale = Math.min(viewWidth / videoWidth, viewHeight / videoHeight);

		lp.width = (int) (videoWidth * scale);
		lp.height = (int) (videoHeight * scale);
		meidaContent.setLayoutParams(lp);
	}

	/**
	 * Fits the video inside a box while keeping its aspect ratio. Inline, the box is the overlay's
	 * size in real pixels, minus the bar height when the slider shows. For example, 600x400 with a
	 * 48 px bar gives 600x352, and a 1280x720 video scales by min(0.46875, 0.4889) to 600x337.
	 */
	public void setVideoSize(MediaPlayer mediaPlayer)
	{
		ViewGroup.LayoutParams lp = meidaContent.getLayoutParams();
		float videoWidth = mediaPlayer.getVideoWidth();
		float videoHeight = mediaPlayer.getVideoHeight();
		float viewWidth = 0;
		float viewHeight = 0;

		if (isFullScreenMode)
		{
			viewWidth = QPSingleton.getSinglton().windowWidth;
			viewHeight = QPSingleton.getSinglton().windowHeight;
		}
		else
		{

			if (overlayContext.sliderDisplayed)
				viewHeight = (float) controller.context.getRealPixel(
						controller.context.overlay.height(),
						controller.overlayRootView.scale)
						- context.getResources().getDimension(
								R.dimen.video_controll_bar_height);
			else
				viewHeight = (float) controller.context.getRealPixel(
						controller.context.overlay.height(),
						controller.overlayRootView.scale);
			viewWidth = (float) controller.context.getRealPixel(
					controller.context.overlay.width(),
					controller.overlayRootView.scale);
		}
		float scale = Math.min(viewWidth / videoWidth, viewHeight / videoHeight);

		lp.width = (int) (videoWidth * scale);
		lp.height = (int) (videoHeight * scale);
		meidaContent.setLayoutParams(lp);
	}

	/**
	 * Clears the bitmaps, resets the controls and unregisters the receiver, so no further
	 * broadcasts reach this bar.
	 */
	public void clean()
	{

		if (coverImage != null)
		{
			coverImage.setImageBitmap(null);
		}
		if (decorationImage != null)
		{
			decorationImage.setImageBitmap(null);
		}

		if (fristFrameView != null)
		{
			fristFrameView.setImageBitmap(null);
		}
		resetViewContext();
		LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
	}

	private ScaleGestureDetector scaleGesture;

	/**
	 * The filter already matches the action, but the message's overlayId and page number are
	 * checked too. Play state then updates the controls, and screen state picks the sizing.
	 */
	@Override
	public void onReceive(Context ctx, Intent intent)
	{

		if (intent.getAction().equals(
				overlayContext.overlay.key))
		{
			QPMediaPlayerManager.QPMediaMessage message = (QPMediaPlayerManager.QPMediaMessage) intent
					.getSerializableExtra("overlayInfo");
			if (overlayContext.overlay.key
					.equals(message.overlayId))
			{
				if (overlayContext.overlay.getPage().getPageNumber() == message.pageNum)
				{
					if (message.playState == QPMediaPlayerManager.MediaState.PLAYING)
					{
						// Playing hides the first frame, cover and start flag, and starts the
						// progress timer.
						startPauseButton.setChecked(true);
						fristFrameView.setVisibility(View.GONE);
						startFlag.setVisibility(View.GONE);
						coverImage.setVisibility(View.GONE);
						startTimer();
					}
					else if (message.playState == QPMediaPlayerManager.MediaState.PAUSE)
					{
						// Pausing shows the start flag above the frozen video and stops the timer.
						startPauseButton.setChecked(false);
						startFlag.setVisibility(View.VISIBLE);
						fristFrameView.setVisibility(View.GONE);
						startFlag.bringToFront();
						stopTimer();
					}
					else if (message.playState == QPMediaPlayerManager.MediaState.STOP)
					{
						// Stopping restores the initial look. The cover returns only inline,
						// because full screen keeps the video view.
						startPauseButton.setChecked(false);
						meidaProgress.setProgress(0);
						mediaProgressText.setText(getMediaProgressText(0));
						fristFrameView.setVisibility(View.VISIBLE);
						startFlag.setVisibility(View.VISIBLE);
						startFlag.bringToFront();
						if (!isFullScreenMode)
						{
							coverImage.setVisibility(View.VISIBLE);
						}
						stopTimer();
						// TODO 有待改进怎么实现进入全屏的过程中停止播放
						player = null;
						// Cleared together with player so the next play attaches a fresh Surface.
						isSetSurface = false;
					}

					// LANDSCAPE and PORTRAIT size for full screen and record the state; any other
					// value sizes the view inline.
					if (message.screenState == QPMediaPlayerManager.ScreenState.LANDSCAPE)
					{
						if (player != null)
						{
							setVideoSizeOnFullScreen(player, true);
						}
						curScreenState = "landspace";
					}
					else if (message.screenState == QPMediaPlayerManager.ScreenState.PORTRAIT)
					{
						if (player != null)
						{
							setVideoSizeOnFullScreen(player, false);
						}
						curScreenState = "portrait";
					}
					else
					{
						if (player != null)
						{
							setVideoSize(player);
						}
					}
				}
			}
		}
	}

}
