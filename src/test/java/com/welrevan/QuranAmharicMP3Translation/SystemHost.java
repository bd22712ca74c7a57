package com.welrevan.QuranAmharicMP3Translation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import contentserver.ContentServer;

/**
 * Plays the system's part under Robolectric, as a device would: started services are created once
 * and get their intents, the bound services connect, external storage is mounted, and the media
 * player plays (and the metadata retriever reads) whatever file or address answers.
 * The tests and the Launch example share it.
 */
public class SystemHost {
	public static final int PORT = 8765;
	public static final File CONTENT = new File("src/test/resources/content");

	final Application app = RuntimeEnvironment.getApplication();
	final Map<Class<?>, Service> services = new HashMap<>();
	private int startId;

	public SystemHost() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(SystemHost::mediaInfo);
		// The cache service is bound with its START action; every other bind reaches the player.
		Intent cacheIntent = new Intent(AudioCacheService.ACTION_START, null, app, AudioCacheService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cacheIntent, cacheIntent.getComponent(),
				service(AudioCacheService.class).onBind(cacheIntent));
		Intent audioIntent = new Intent(app, AudioService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(audioIntent.getComponent(),
				service(AudioService.class).onBind(audioIntent));
	}

	/** Starts the content stand-in on this machine; the caller stops it. */
	public static ContentServer startContent() throws Exception {
		ContentServer server = new ContentServer(CONTENT, PORT);
		server.start();
		return server;
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> cls) {
		Service service = services.get(cls);
		if (service == null) {
			service = Robolectric.buildService(cls).create().get();
			services.put(cls, service);
		}
		return (T) service;
	}

	/** Runs what is due on the main looper and hands every started service its intents. */
	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			try {
				Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				service(cls).onStartCommand(intent, 0, ++startId);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets time pass (the clock moves with it) until the condition holds; false when it never did. */
	public boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** A source plays when its file exists or its address answers; its length gives the duration. */
	static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
		String path = sourcePath(source);
		long bytes = -1;
		if (path.startsWith("http")) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
				if (connection.getResponseCode() == 200) {
					bytes = connection.getContentLengthLong();
					bytes = bytes < 0 ? Integer.MAX_VALUE / 2 : bytes;
				}
				connection.disconnect();
			} catch (Exception e) {
				bytes = -1;
			}
		} else if (new File(path).isFile()) {
			bytes = new File(path).length();
		}
		if (bytes < 0) {
			return null;
		}
		// The placeholders are 8 kbit/s: a byte is a millisecond.
		readMetadata(path, bytes);
		return new ShadowMediaPlayer.MediaInfo((int) Math.min(bytes, Integer.MAX_VALUE / 2), 100);
	}

	/** What the device's retriever reads of a source: its name as title, its length as duration. */
	static void readMetadata(String path, long bytes) {
		String name = path.replaceAll("/+$", "");
		name = name.substring(name.lastIndexOf('/') + 1).replaceAll("\\.mp3$", "");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, name);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(bytes));
	}

	static String sourcePath(DataSource source) {
		try {
			Field field = DataSource.class.getDeclaredField("dataSource");
			field.setAccessible(true);
			return (String) field.get(source);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
