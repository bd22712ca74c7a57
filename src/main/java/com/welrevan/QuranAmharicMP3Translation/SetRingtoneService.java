package com.welrevan.QuranAmharicMP3Translation;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes a track the default ringtone, notification or alarm sound (RINGTONE_TYPE, a
 * RingtoneManager type): copies its audio into the public folder for that kind of sound, adds the
 * copy to MediaStore and sets it as the default. Answers with RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
	public final static String EXTRA_AUDIO_ITEM = "com.welrevan.QuranAmharicMP3Translation.SetRingtoneService.AUDIO_ITEM";
	public final static String EXTRA_AUDIO_FOLDER = "com.welrevan.QuranAmharicMP3Translation.SetRingtoneService.AUDIO_FOLDER";
	public final static String EXTRA_RINGTONE_TYPE = "com.welrevan.QuranAmharicMP3Translation.SetRingtoneService.RINGTONE_TYPE";
	public final static String BROADCAST_RINGTONE_SET = "com.welrevan.QuranAmharicMP3Translation.SetRingtoneService.RINGTONE_SET";
	public final static String BROADCAST_ERROR = "com.welrevan.QuranAmharicMP3Translation.SetRingtoneService.ERROR";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	/**
	 * Setting a default sound needs the WRITE_SETTINGS permission; without it the answer is ERROR.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
				: type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
		try {
			InputStream in = open(item, folder);
			String name = Uri.parse(item.getUri()).getLastPathSegment();
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
			Uri sound;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// From Android 10 on, MediaStore places the file itself and the app writes it through the resolver.
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
				sound = getContentResolver().insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
				copy(in, getContentResolver().openOutputStream(sound));
			} else {
				File dir = Environment.getExternalStoragePublicDirectory(directory);
				dir.mkdirs();
				File file = new File(dir, name);
				copy(in, new FileOutputStream(file));

				String path = file.getAbsolutePath();
				values.put(MediaStore.MediaColumns.DATA, path);
				Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
				// An earlier copy at the same path is replaced.
				getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
				sound = getContentResolver().insert(table, values);
			}
			RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
			sendBroadcast(new Intent(BROADCAST_RINGTONE_SET));
		} catch (IOException | RuntimeException e) {
			sendBroadcast(new Intent(BROADCAST_ERROR));
		}
	}

	/**
	 * An asset is looked up under the playlist's folder; a remote item is downloaded.
	 */
	private InputStream open(AudioItem item, String folder) throws IOException {
		String uri = item.getUri();
		if (item.isAsset()) {
			return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
		}
		if (item.isLocalFile()) {
			return new FileInputStream(Uri.parse(uri).getPath());
		}
		return new URL(uri).openStream();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
