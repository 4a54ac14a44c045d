/*
 * Drives the play/pause toggle, seek bar and time label for one audio overlay, while
 * QPMediaPlayerManager runs the playback. The button asks the manager to play. State changes come
 * back as local broadcasts whose action is the overlay key, and onReceive turns them into UI
 * changes and starts or stops a 100 ms timer. Timer ticks reach the handler, which copies the
 * player's duration and position into the seek bar. clean must be called to unregister the
 * receiver.
 */
package com.zallato.reader.view.book.common;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zallato.reader.R;
import com.zallato.reader.util.QPConstants;
import com.zallato.reader.view.book.overlay.QPAudioOverlayContext;
import com.zallato.reader.view.book.overlay.QPAudioOverlayController;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class QPAudioControlBar extends BroadcastReceiver {
	private QPAudioOverlayContext overlayContext;
	private RelativeLayout controlBarView;
	private ToggleButton startPauseButton;
	private SeekBar meidaProgress;
	private TextView mediaProgressText;
	private Timer progressUpdateTimer;
	private MediaPlayer player;
	private Context context;
	/**
	 * Total length in milliseconds read from metadata; it stays 0 if reading fails.
	 */
	private long audioLength;

	public QPAudioControlBar(Context context, QPAudioOverlayController controller) {
		this.context = context;
		overlayContext = (QPAudioOverlayContext) controller.context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		controlBarView = (RelativeLayout) inflater.inflate(R.layout.audio_controller_bar_layout, null);
		initControlBar();
		
		LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(overlayContext.overlay.key));
	}

	private void initControlBar() {
		startPauseButton = (ToggleButton) controlBarView.findViewById(R.id.start_audio_btn);
		meidaProgress = (SeekBar) controlBarView.findViewById(R.id.audio_progress);
		mediaProgressText = (TextView) controlBarView.findViewById(R.id.audio_progress_text);
		startPauseButton.setOnClickListener(buttonClick);
		meidaProgress.setOnSeekBarChangeListener(seekListener);
		// Any failure here is only logged and leaves audioLength 0, such as a source that can't be
		// read or missing duration metadata making parseLong throw.
		try {
			MediaMetadataRetriever retr = new MediaMetadataRetriever();
			retr.setDataSource(overlayContext.resourceURL);
			String timeStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			audioLength = Long.parseLong(timeStr);
			mediaProgressText.setText(getMediaProgressText(0));
			retr.release();
		} catch (Exception ex) {
			Log.d("test", "invilid URL " + overlayContext.resourceURL);
		}

	}

	View.OnClickListener buttonClick = new View.OnClickListener() {

		public void onClick(View v) {
			// Keeps whatever player the manager returns so seeking and timer ticks can use it.
			player = QPMediaPlayerManager.getMediaPlayer().shouldOperateMediaPlayerByControlBarWithResource(overlayContext, QPMediaPlayerManager.TriggerType.CONTROLLER_PLAY);
		}
	};

	SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		// Restarts updates and seeks; progress is in milliseconds because the handler sets the
		// bar's max to the player's duration.
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (player != null && QPMediaPlayerManager.getMediaPlayer().didPlayingMediaOverlay(overlayContext.overlay)) {
				startTimer();
				player.seekTo(seekBar.getProgress());
			}

		}

		// Pauses timer updates while the user drags, so ticks don't overwrite the thumb position.
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (player != null && QPMediaPlayerManager.getMediaPlayer().didPlayingMediaOverlay(overlayContext.overlay)) {
				stopTimer();
			}

		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (player != null && QPMediaPlayerManager.getMediaPlayer().didPlayingMediaOverlay(overlayContext.overlay)) {
				mediaProgressText.setText(getMediaProgressText(progress));
			}

		}
	};

	@SuppressLint("SimpleDateFormat")
	public String getMediaProgressText(int currentPosition) {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		String currentStr = formatter.format(currentPosition);
		String totalStr = formatter.format(audioLength);
		return currentStr + "/" + totalStr;
	}

	public void startTimer() {
		if (progressUpdateTimer != null) {
			progressUpdateTimer.cancel();
		}
		// Any earlier timer is cancelled first so only one posts updates. The timer ticks at once
		// and then every 100 ms on its own thread, and the handler does the UI work.
		progressUpdateTimer = new Timer();
		progressUpdateTimer.schedule(new TimerTask() {

			public void run() {
				Message msg = handler.obtainMessage(QPConstants.MEDIA_TIME_UPDATE);
				handler.sendMessage(msg);
			}

		}, 0, 100);
	}

	/**
	 * Built with no looper argument, so it runs on the thread that created this bar. A tick
	 * touches the bar only while this overlay is the one playing. Setting the progress also fires
	 * onProgressChanged, which updates the label.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case QPConstants.MEDIA_TIME_UPDATE:{
				if (QPMediaPlayerManager.getMediaPlayer().didPlayingMediaOverlay(overlayContext.overlay)){
					if (player == null) {
						// Picks up the manager's player when playback didn't start from this
						// button or after a STOP cleared it.
						player = QPMediaPlayerManager.getMediaPlayer().mediaPlayer;
					}
					meidaProgress.setMax(player.getDuration());
					meidaProgress.setProgress(player.getCurrentPosition());
				}
			}
			break;
			}
		}
	};

	public void stopTimer() {
		if (progressUpdateTimer != null) {
			progressUpdateTimer.cancel();
		}
	}

	public void setMediaPlayer(MediaPlayer player) {
		this.player = player;
	}

	public RelativeLayout getControlBarView() {
		
		return controlBarView;
	}

	public void resetViewContext() {
		startPauseButton.setChecked(false);
		mediaProgressText.setText(context.getResources().getString(R.string.init_media_time));
		stopTimer();
	}

	public void clean() {
		resetViewContext();
		LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
	}

	public void onReceive(Context ctx, Intent intent) {
		if (intent.getAction().equals(overlayContext.overlay.key)) {
			QPMediaPlayerManager.QPMediaMessage message = (QPMediaPlayerManager.QPMediaMessage) intent.getSerializableExtra("overlayInfo");
			// Acts only when both the overlay id and the page number in the message match this
			// overlay.
			if (overlayContext.overlay.key.equals(message.overlayId) && overlayContext.overlay.getPage().getPageNumber() == message.pageNum) {
				if (message.playState == QPMediaPlayerManager.MediaState.PLAYING) {
					startPauseButton.setChecked(true);
					startTimer();
				} else if (message.playState == QPMediaPlayerManager.MediaState.PAUSE) {
					startPauseButton.setChecked(false);
					stopTimer();
				} else if (message.playState == QPMediaPlayerManager.MediaState.STOP) {
					startPauseButton.setChecked(false);
					meidaProgress.setProgress(0);
					mediaProgressText.setText(getMediaProgressText(0));
					stopTimer();
					// Dropping the player makes the seek listeners ignore input until a click or a
					// tick sets it again.
					player = null;
				}
			}
		}

	}
}
