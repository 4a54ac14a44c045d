/*
 * Keeps one shared MediaPlayer for a book's media overlays and tracks which overlay it holds: the
 * page number and key of the loaded resource, its play state, what triggered it, and whether it is
 * video. The entry points for auto-play, the control bar and handler messages compare the
 * requested overlay with the loaded one. They then either toggle play and pause, or stop, clear
 * and load the new resource through startPlayWithContext. Each state change goes out as a local
 * broadcast whose action is the overlay key and which carries a QPMediaMessage. A page of -1 with
 * an empty key means nothing is loaded, and then no broadcast is sent.
 */
package com.zallato.reader.view.book.common;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zallato.reader.infrastructure.App;
import com.zallato.reader.model.book.core.QPOverlay;
import com.zallato.reader.view.book.overlay.QPMeidaOverlayContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;

public class QPMediaPlayerManager {
    public MediaPlayer mediaPlayer;

    /**
     * Null when nothing is loaded, as resetPreOverlayResource leaves it; then pause() and stop()
     * do nothing, while play() still starts the player.
     */
    public MediaState playState;
    /**
     * Read by shouldAutoPlayNewMediaResource to decide whether auto-play may replace the current
     * resource; stop() sets it back to INIT.
     */
    public TriggerType mediaTriggerType;
    /**
     * Last orientation reported through updateScreenStateFromMedia; it is copied into every
     * play-state message.
     */
    public ScreenState screenState;
    public boolean isVideo;
    public boolean isCoverVideo;
    public String  playingOverlayID=""; // represent the overlay the player manager is playing
    /**
     * -1 together with an empty playingOverlayID marks that no overlay is loaded; the broadcast
     * helpers check both.
     */
    public int     playingPageNumber = -1;

    /**
     * Handed out by getMediaPlayer and cleared by cleanMediaPlayer.
     */
    private static QPMediaPlayerManager instance;

    public QPMediaPlayerManager() {
        // Field initialisers run before this constructor body, so the listener fields are already
        // set when the first player is built.
        createMediaPlayer();
    }

    public void createMediaPlayer()
    {
        if (mediaPlayer != null)
        {
            // Only one native player is kept: the old one is released before its replacement is
            // built, so any resource it held is dropped.
            mediaPlayer.release();
        }
        mediaPlayer =new MediaPlayer();
        mediaPlayer.setOnCompletionListener(completeListener);
        mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangeListener);
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnSeekCompleteListener(seekListener);
    }

    /**
     * Builds the instance on first use; after cleanMediaPlayer the next call builds a fresh one.
     */
    public static QPMediaPlayerManager getMediaPlayer()
    {
        if (instance == null)
        {
            instance = new QPMediaPlayerManager();
        }
        return instance;
    }

    public MediaPlayer shouldAutoPlayNewMediaResource(QPMeidaOverlayContext context)
    {
        // if is same page
        if (playingPageNumber==context.overlay.getPage().getPageNumber())
        {
            // if is same overlay
            if (playingOverlayID.equals(context.overlay.key))
            {
                // The same overlay is already loaded, so the player is left alone and PLAYING is
                // only broadcast again for the view to refresh.
                postNotificatonForUpdateView(MediaState.PLAYING);
            }
            else
            {
                //if the current resource state is playing and is triggerd by controller play
                //and page is not reload, should not switch resource.
                if (playState==MediaState.PLAYING && (mediaTriggerType==TriggerType.CONTROLLER_PLAY || mediaTriggerType==TriggerType.INDEX_PLAY))
                {
                    // A resource started from the control bar or index keeps playing when another
                    // overlay on this page asks to auto-play; an AUTO_PLAY resource is replaced.
                    return mediaPlayer;
                }

                stop();
                resetPreOverlayResource();
                startPlayWithContext(context,TriggerType.AUTO_PLAY);
            }
        }
        else
        {
            // On another page the loaded resource is always stopped, and the new overlay is loaded
            // as AUTO_PLAY.
            stop();
            resetPreOverlayResource();
            startPlayWithContext(context,TriggerType.AUTO_PLAY);
        }

        return mediaPlayer;
    }

    public MediaPlayer shouldOperateMediaPlayerByControlBarWithResource(QPMeidaOverlayContext context, TriggerType triggerType)
    {
        if (playingPageNumber==context.overlay.getPage().getPageNumber() && playingOverlayID.equals(context.overlay.key))
        {
            // The trigger is recorded even for a toggle, so a later auto-play request on this page
            // sees the user's action.
            mediaTriggerType = triggerType;
            // PLAYING is paused; any other state, including STOP or null, goes to play().
            if (playState==MediaState.PLAYING)
                pause();
            else
                play();
        }
        else
        {
            // A different overlay replaces the loaded one and keeps the caller's trigger.
            stop();
            resetPreOverlayResource();
            startPlayWithContext(context,triggerType);
        }

        return mediaPlayer;
    }

    /**
     * Resumes whatever is loaded, without checking which overlay asks.
     */
    public MediaPlayer shouldOperateMediaPlayerByControlBarWithResource()
    {
        play();
        return mediaPlayer;
    }

    public MediaPlayer shouldOperateMediaPlayerByHandleMessage(QPMeidaOverlayContext context, String handlerMessage)
    {
        // only play actions hand back the player; others return null
        MediaPlayer player = null;
        // Messages are matched exactly; an unknown message changes nothing and returns null.
        if(handlerMessage.equals("play"))
        {
            mediaTriggerType = TriggerType.CONTROLLER_PLAY;
            // if the controller play
            if (playState==MediaState.PLAYING && playingPageNumber==context.overlay.getPage().getPageNumber() && playingOverlayID.equals(context.overlay.key))
            {
                //continue to play
                player = mediaPlayer;
            }
            else if (playState==MediaState.PAUSE && playingPageNumber==context.overlay.getPage().getPageNumber() && playingOverlayID.equals(context.overlay.key))
            {
               // Same overlay but paused: resume it and hand the player back.
               play();
               player = mediaPlayer;
            }
            else
            {
                //play other new resource
                stop();
                resetPreOverlayResource();
                startPlayWithContext(context,TriggerType.CONTROLLER_PLAY);
                player = mediaPlayer;
            }
        }
        else if(handlerMessage.equals("pause"))
        {
            // Acts only on the overlay that is loaded and playing; the returned player stays null.
            mediaTriggerType = TriggerType.CONTROLLER_PLAY;
            if (playState==MediaState.PLAYING && playingPageNumber==context.overlay.getPage().getPageNumber() && playingOverlayID.equals(context.overlay.key))
            {
                // should pause
                pause();
            }
        }
        else if(handlerMessage.equals("fullScreenPlay"))
        {
            // Unlike play, a paused matching overlay is not resumed here but stopped and loaded
            // again from the start.
            mediaTriggerType=TriggerType.CONTROLLER_PLAY;
            // if the controller play
            if (playState==MediaState.PLAYING && playingPageNumber==context.overlay.getPage().getPageNumber() && playingOverlayID.equals(context.overlay.key))
            {
                //continue to play
                player = mediaPlayer;
            }
            else
            {
                //play other new resource
                stop();
                resetPreOverlayResource();
                startPlayWithContext(context,TriggerType.CONTROLLER_PLAY);
                player = mediaPlayer;
            }

        }
        else if (handlerMessage.equals("close"))
        {
            // Acts only while this overlay is PLAYING; a paused one stays loaded.
            if (playState==MediaState.PLAYING && playingPageNumber==context.overlay.getPage().getPageNumber() && playingOverlayID.equals(context.overlay.key))
            {
                stop();
                resetPreOverlayResource();
            }
        }

        return player;
    }

    /**
     * The page, key and trigger are set before prepare(); if loading fails they are reset, so no
     * overlay is taken as loaded.
     */
    private void startPlayWithContext(QPMeidaOverlayContext context, TriggerType triggerType)
    {
        try {
            playingPageNumber = context.overlay.getPage().getPageNumber();
            playingOverlayID  = context.overlay.key;
            this.mediaTriggerType = triggerType;
            // coverVideo counts as video too; isCoverVideo is only set true here and is cleared by
            // resetPreOverlayResource, which every caller runs first.
            if (context.overlay.getType().equals("video") || context.overlay.getType().equals("coverVideo")) {
                isVideo =  true;
                if (context.overlay.getType().equals("coverVideo"))
                {
                    isCoverVideo = true;
                }
            }
            else {
                isVideo = false;
            }

            // A new player is built for each resource, which also releases the previous one.
            createMediaPlayer();
            Log.d("test", "open media: " + context.resourceURL);
            if (context.isOnlineSource) {
                mediaPlayer.setDataSource(context.resourceURL);
            }
            else
            {
                File file = new File(context.resourceURL);
                FileInputStream fis = new FileInputStream(file);
                // Local files are passed by descriptor; the player keeps its own copy of it.
                mediaPlayer.setDataSource(fis.getFD());
                fis.close();
            }
            // With looping on, the resource restarts at its end instead of reaching the completion
            // listener.
            mediaPlayer.setLooping(context.circularEnabled);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();

            // Reached only when setDataSource and the blocking prepare() succeed; PLAYING is
            // recorded here, while playback itself is started by preparedListener.
            playState = MediaState.PLAYING;
            postNotificatonForUpdateView(MediaState.PLAYING);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            resetPreOverlayResource();
        } catch (SecurityException e) {
            e.printStackTrace();
            resetPreOverlayResource();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            resetPreOverlayResource();
        } catch (IOException e) {
            e.printStackTrace();
            resetPreOverlayResource();
        }
    }

    /**
     * Resumes after the progress bar is dragged; unlike play() it sends no broadcast.
     */
    public void playForDrageProgressBar()
    {
        if (mediaPlayer != null && playState!= MediaState.PLAYING)
        {
            mediaPlayer.start();
            playState = MediaState.PLAYING;
        }
    }

    public boolean didPlayingMediaOverlay(QPOverlay overlay)
    {
        boolean didPlaying = false;
        // True only when this exact page and key are loaded and playing; a paused overlay gives
        // false.
        if (playingPageNumber==overlay.getPage().getPageNumber() && playingOverlayID.equals(overlay.key) && playState == MediaState.PLAYING)
        {
            didPlaying = true;
        }
        return didPlaying;
    }

    public boolean didPlayingMediaOverlay(boolean didMediaPlaying)
    {
        // Returns its argument unchanged.
        return didMediaPlaying;
    }

    public void pause(){
        if (mediaPlayer != null && playState == MediaState.PLAYING ){
            playState = MediaState.PAUSE;
            // sendBroadcastSync runs the receivers before returning, so they see PAUSE before the
            // player is actually paused.
            postNotificatonForUpdateView(MediaState.PAUSE);
            mediaPlayer.pause();
        }
    }

    public void play(){
        // With a null state no broadcast is sent, because nothing is marked as loaded, but the
        // player is still started.
        if (mediaPlayer != null && playState != MediaState.PLAYING){
            playState = MediaState.PLAYING;
            postNotificatonForUpdateView(MediaState.PLAYING);
            mediaPlayer.start();
        }
    }

    public void stop(){
        if(mediaPlayer !=null && (playState ==MediaState.PLAYING || playState==MediaState.PAUSE) )
        {
            // STOP is broadcast before resetPreOverlayResource clears the key; in the reverse
            // order the guard in postNotificatonForUpdateView would drop the message.
            playState= MediaState.STOP;
            postNotificatonForUpdateView(MediaState.STOP);
            mediaTriggerType = TriggerType.INIT;
            mediaPlayer.stop();
            resetPreOverlayResource();
        }
    }

    /**
     * Returns the manager to the nothing-loaded state without touching the native player.
     */
    public void resetPreOverlayResource()
    {
        playingPageNumber = -1;
        playingOverlayID = "";
        playState = null;
        isCoverVideo = false;
        isVideo = false;
    }

    private void postNotificatonForUpdateView(MediaState needPushNewState)
    {
        // With no loaded overlay there is no action to address, so nothing is sent.
        if (playingPageNumber==-1 || playingOverlayID.isEmpty())
            return;

        QPMediaMessage message = new QPMediaMessage();
        message.overlayId = playingOverlayID;
        message.pageNum   = playingPageNumber;
        message.playState = needPushNewState;
        // Carries the last reported orientation along with every play-state change.
        message.screenState = screenState;

        Intent intent = new Intent(playingOverlayID);//相对应的广播接收器的intentFilter中应有该action
        Bundle bundle = new Bundle();
        bundle.putSerializable(QPMediaMessage.FLAG, message);
        intent.putExtras(bundle);
        // sendBroadcastSync delivers to the matching receivers on this thread before it returns.
        LocalBroadcastManager.getInstance(App.getContext()).sendBroadcastSync(intent);
    }

    private void postNotificationForScreenState( ScreenState state)
    {
        // The orientation is stored even when nothing is loaded, so the next play-state message
        // still carries it.
        this.screenState = state;
        if (playingPageNumber==-1 || playingOverlayID.isEmpty())
            return;

        QPMediaMessage message = new QPMediaMessage();
        message.overlayId = playingOverlayID;
        message.pageNum   = playingPageNumber;
        // A null play state marks this message as an orientation change only.
        message.playState = null;
        message.screenState = state;

        Intent intent = new Intent(playingOverlayID);//相对应的广播接收器的intentFilter中应有该action
        Bundle bundle = new Bundle();
        bundle.putSerializable(QPMediaMessage.FLAG, message);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(App.getContext()).sendBroadcastSync(intent);
    }

    public void updateControllerStateFromMedia(){
        // Re-sends the current state, which may be null, to the loaded overlay's receivers.
        postNotificatonForUpdateView(playState);
    }

    public void updateScreenStateFromMedia(ScreenState state)
    {
        postNotificationForScreenState(state);
    }

    public void cleanMediaPlayer()
    {
        // stop() only acts in PLAYING or PAUSE, so the state is cleared again here for the other
        // cases before the native player is released.
        this.stop();
        resetPreOverlayResource();
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        // The next getMediaPlayer call then builds a new manager and player.
        instance = null;
    }

    MediaPlayer.OnCompletionListener completeListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Handled like stop(): STOP is broadcast while the key is still set, then the state is
            // cleared.
            playState = MediaState.STOP;
            postNotificatonForUpdateView(MediaState.STOP);
            mediaPlayer.stop();
            resetPreOverlayResource();
        }
    };


    MediaPlayer.OnVideoSizeChangedListener videoSizeChangeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

        }
    };

    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Starts playback as soon as the player reports that it is prepared.
            mp.start();
        }
    };


    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning false leaves the error unhandled, so the player goes on to call the
            // completion listener, which clears the state.
            return false;
        }
    };

    MediaPlayer.OnSeekCompleteListener seekListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // After a stop, a finished seek detaches the display surface.
            if(playState==MediaState.STOP) {
                mediaPlayer.setDisplay(null);
            }
        }
    };

    /**
     * A null value, rather than one of these, means no resource is loaded.
     */
    public enum MediaState {
        PLAYING,
        STOP,
        PAUSE
    }

    public enum TriggerType{
        INIT,
        CONTROLLER_PLAY,
        INDEX_PLAY,
        AUTO_PLAY
    }

    public enum ScreenState{
        LANDSCAPE,
        PORTRAIT
    }

    public class QPMediaMessage implements Serializable {
        /**
         * Bundle key under which the message is stored.
         */
        public static final String   FLAG = "overlayInfo";
        private static final long serialVersionUID = 1L;

        public String overlayId;
        public int    pageNum;
        public MediaState playState;
        public ScreenState screenState;
    }
}
