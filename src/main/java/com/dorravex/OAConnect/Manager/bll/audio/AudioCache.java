/*
 * Copies a sound from the app's assets/sound folder to AppConfig.MEDIA_DIR for TYPE_VOICE, or to
 * AppConfig.FILE_DIR for any other type. The copy is skipped when the target file already exists.
 */
package com.dorravex.OAConnect.Manager.bll.audio;

import android.content.Context;

import com.dorravex.OAConnect.Data.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies bundled sounds (assets/sound/) into the media folder so they play like downloaded clips. */
public class AudioCache {

	public static final int TYPE_VOICE = 1;
	private final Context context;

	private AudioCache(Context context) {
		// Holding the application context means no activity is kept alive by this object.
		this.context = context.getApplicationContext();
	}

	public static AudioCache getInstance(Context context) {
		return new AudioCache(context);
	}

	public void cache(String assetName, int type) throws IOException {
		File dir = new File(type == TYPE_VOICE ? AppConfig.MEDIA_DIR : AppConfig.FILE_DIR);
		File target = new File(dir, assetName);
		// An existing file is taken as complete, because a failed copy deletes its partial file in
		// the finally block.
		if (target.exists()) return;
		dir.mkdirs();
		InputStream in = context.getAssets().open("sound/" + assetName);
		OutputStream out = null;
		boolean done = false;
		try {
			out = new FileOutputStream(target);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
			// Closing inside the try lets a failed final flush count as a failure, so the partial
			// file is removed.
			out.close();
			done = true;
		} finally {
			if (!done) target.delete();
			try {
				if (out != null) out.close();
			} finally {
				in.close();
			}
		}
	}
}
