/*
 * Reads the play length of a media file at a local path through the platform metadata retriever
 * and wraps it in a MediaInfo. It returns null whenever setting the source or parsing fails, and
 * it releases the retriever on every path out.
 */
package com.dorravex.OAConnect.Util;

import android.media.MediaMetadataRetriever;

import com.dorravex.OAConnect.Model.MediaInfo;

public class MediaInfoUtils {

	/** The duration (ms) of a recorded video; null when the file cannot be read. */
	public static MediaInfo getMediaInfoFromPath(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			MediaInfo info = new MediaInfo();
			// Some files carry no duration key; they get 0 instead of failing in parseLong.
			info.setDuration(duration == null ? 0 : Long.parseLong(duration));
			return info;
		} catch (Exception e) {
			AppLog.error("MediaInfoUtils " + path + ": " + e);
			return null;
		} finally {
			try {
				// The retriever holds native resources, so it is released even after a failure; an
				// error while releasing is dropped so the earlier return value stands.
				retriever.release();
			} catch (Exception ignored) {
			}
		}
	}
}
