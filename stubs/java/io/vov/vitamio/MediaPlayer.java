// Stand-in for the Vitamio player library, which no registry here serves: hands on to
// android.media.MediaPlayer and passes this player to the listeners.
package io.vov.vitamio;

import android.content.Context;

import java.io.IOException;

public class MediaPlayer {

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public static final int MEDIA_INFO_BUFFERING_END = 702;

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	private final android.media.MediaPlayer player;

	/** The context is not needed by android's player. */
	public MediaPlayer(Context context) {
		player = new android.media.MediaPlayer();
	}

	public void setOnPreparedListener(final OnPreparedListener listener) {
		player.setOnPreparedListener(listener == null ? null
				: new android.media.MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(android.media.MediaPlayer mp) {
						listener.onPrepared(MediaPlayer.this);
					}
				});
	}

	public void setOnErrorListener(final OnErrorListener listener) {
		player.setOnErrorListener(listener == null ? null
				: new android.media.MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
						return listener.onError(MediaPlayer.this, what, extra);
					}
				});
	}

	public void setOnCompletionListener(final OnCompletionListener listener) {
		player.setOnCompletionListener(listener == null ? null
				: new android.media.MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(android.media.MediaPlayer mp) {
						listener.onCompletion(MediaPlayer.this);
					}
				});
	}

	public void setOnInfoListener(final OnInfoListener listener) {
		player.setOnInfoListener(listener == null ? null
				: new android.media.MediaPlayer.OnInfoListener() {
					@Override
					public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
						return listener.onInfo(MediaPlayer.this, what, extra);
					}
				});
	}

	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
		player.setOnBufferingUpdateListener(listener == null ? null
				: new android.media.MediaPlayer.OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
						listener.onBufferingUpdate(MediaPlayer.this, percent);
					}
				});
	}

	public void setDataSource(String path) throws IOException, IllegalArgumentException,
			SecurityException, IllegalStateException {
		player.setDataSource(path);
	}

	public void prepareAsync() throws IllegalStateException {
		player.prepareAsync();
	}

	public void start() throws IllegalStateException {
		player.start();
	}

	public void stop() throws IllegalStateException {
		player.stop();
	}

	public void pause() throws IllegalStateException {
		player.pause();
	}

	public void release() {
		player.release();
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	/** Length in milliseconds. */
	public long getDuration() {
		return player.getDuration();
	}

	/** Position in milliseconds. */
	public long getCurrentPosition() {
		return player.getCurrentPosition();
	}

	/** Positions past what android's int milliseconds can hold are clamped. */
	public void seekTo(long msec) throws IllegalStateException {
		player.seekTo((int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, msec)));
	}
}
