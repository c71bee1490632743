/*
 * Declares a media player API with track-type constants, two vendor version constants, and methods
 * for tracks, subtitles, timed text and listeners. The constructor and every method body,
 * including those of the nested KKTrackInfo, throw a RuntimeException, so any call fails. The
 * static final int constants still work, because they are compile-time values inlined into
 * callers.
 */
package com.selnolix.android.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

public class KKMediaPlayer {

	public KKMediaPlayer() { throw new RuntimeException("stub"); }
	/**
	 * The four track-type constants run from 0 to 3 without gaps, but getTrackType throws, so no
	 * instance ever reports one of them.
	 */
	public static class KKTrackInfo {

		public static final int MEDIA_TRACK_TYPE_UNKNOWN = 0;

		public static final int MEDIA_TRACK_TYPE_VIDEO = 1;

		public static final int MEDIA_TRACK_TYPE_AUDIO = 2;

		public static final int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;

		public int getTrackType() { throw new RuntimeException("stub"); }
	}

	/**
	 * VERSION_MSTAR and VERSION_REALTEK are the distinct ints 0 and 1. getMediaPlayerVersion, the
	 * int method for the version, throws instead of returning either value.
	 */
	public static final int VERSION_MSTAR = 0;

	public static final int VERSION_REALTEK = 1;

	public static void setContext(final Context context) { throw new RuntimeException("stub"); }

	public static void setAspectRatio(int ratio) { throw new RuntimeException("stub"); }

	public boolean isMVCSource() { throw new RuntimeException("stub"); }

	public void turnOffSubtitleTrack() { throw new RuntimeException("stub"); }

	public void turnOnSubtitleTrack() { throw new RuntimeException("stub"); }

	public void setSubtitleDisplay(SurfaceHolder holder) { throw new RuntimeException("stub"); }

	public void setAudioTrack(int track) { throw new RuntimeException("stub"); }

	public void setSubtitleTrack(int track) { throw new RuntimeException("stub"); }

	public MediaPlayer getMediaPlayer() { throw new RuntimeException("stub"); }

	public int getAudioTrackNumber() { throw new RuntimeException("stub"); }

	public int getSubtitleTrackNumber() { throw new RuntimeException("stub"); }

	public KKTrackInfo[] getTrackInfoArray() { throw new RuntimeException("stub"); }

	/**
	 * With a single abstract method this is a functional interface, so a caller may pass a lambda
	 * to setOnTimedTextListener. That setter throws, however.
	 */
	public interface OnTimedTextListener {

		public void onTimedText(MediaPlayer mp, String text);
	}

	public void addTimedTextSource(String path, String mimeType) { throw new RuntimeException("stub"); }

	public void setOnTimedTextListener(OnTimedTextListener listener) { throw new RuntimeException("stub"); }

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) { throw new RuntimeException("stub"); }

	public int getMediaPlayerVersion() { throw new RuntimeException("stub"); }

	public void selectTrack(int index) { throw new RuntimeException("stub"); }
}
