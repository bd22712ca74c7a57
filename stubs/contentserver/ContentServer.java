/*
 * Content stand-in for the sample playlists (src/main/res/values/arrays.xml): a small HTTP server
 * that the tests and the start example run on 127.0.0.1 in place of the real podcast and radio
 * hosts. It works from the files under its root folder:
 *
 *   GET /podcasts/<name>/feed.xml    RSS feed built from podcasts/<name>/*.mp3 (title, enclosure
 *                                    address and length, pubDate, itunes:duration)
 *   GET /podcasts/<name>/<file>.mp3  the audio file
 *   GET /radio/<channel>/            endless audio/mpeg stream looping radio/<channel>.mp3 at its
 *                                    bit rate
 *   GET /radio/<channel>/7.html      Shoutcast-style status line of that stream
 *
 * Usage: new ContentServer(new File("src/test/resources/content"), 8765).start(); ... stop();
 * or java contentserver.ContentServer <root> [port].
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContentServer {

	/** Listener limit of each radio channel; further listeners get 503. */
	public static final int MAX_LISTENERS = 32;

	private final File root;
	private final int port;
	private HttpServer server;
	private ExecutorService executor;
	/** Open stream connections by channel. */
	private final Map<String, Set<HttpExchange>> listeners = new HashMap<String, Set<HttpExchange>>();
	private final Map<String, Integer> peakListeners = new HashMap<String, Integer>();

	public ContentServer(File root, int port) {
		this.root = root;
		this.port = port;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
		new ContentServer(new File(args[0]), port).start();
		System.out.println("Serving " + args[0] + " on http://127.0.0.1:" + port + "/");
	}

	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					route(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			synchronized (listeners) {
				for (Set<HttpExchange> open : listeners.values()) {
					for (HttpExchange exchange : open) {
						exchange.close();
					}
				}
			}
			executor.shutdownNow();
			server = null;
		}
	}

	private void route(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		if (!"GET".equals(method) && !"HEAD".equals(method)) {
			send(exchange, 405, "text/plain", "Method not allowed\n");
			return;
		}
		List<String> parts = new ArrayList<String>();
		for (String part : exchange.getRequestURI().getPath().split("/")) {
			if (part.length() > 0) {
				parts.add(part);
			}
		}
		if (parts.contains("..")) {
			send(exchange, 404, "text/plain", "Not found\n");
		} else if (parts.size() == 3 && "podcasts".equals(parts.get(0)) && "feed.xml".equals(parts.get(2))) {
			sendFeed(exchange, parts.get(1));
		} else if (parts.size() == 3 && "podcasts".equals(parts.get(0))) {
			sendFile(exchange, new File(new File(new File(root, "podcasts"), parts.get(1)), parts.get(2)));
		} else if (parts.size() == 2 && "radio".equals(parts.get(0))) {
			stream(exchange, parts.get(1));
		} else if (parts.size() == 3 && "radio".equals(parts.get(0)) && "7.html".equals(parts.get(2))) {
			sendStatus(exchange, parts.get(1));
		} else {
			send(exchange, 404, "text/plain", "Not found\n");
		}
	}

	private void sendFeed(HttpExchange exchange, String name) throws IOException {
		File folder = new File(new File(root, "podcasts"), name);
		File[] files = folder.listFiles();
		if (files == null) {
			send(exchange, 404, "text/plain", "No such podcast\n");
			return;
		}
		Arrays.sort(files);
		String base = "http://" + host(exchange) + "/podcasts/" + encode(name) + "/";
		SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		rfc822.setTimeZone(TimeZone.getTimeZone("UTC"));
		StringBuilder rss = new StringBuilder();
		rss.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		rss.append("<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">\n<channel>\n");
		rss.append("<title>").append(xml(name)).append("</title>\n");
		rss.append("<link>").append(xml(base)).append("</link>\n");
		rss.append("<description>").append(xml("Audio files of " + name)).append("</description>\n");
		for (File file : files) {
			if (!file.isFile() || !file.getName().endsWith(".mp3")) {
				continue;
			}
			String url = base + encode(file.getName());
			Mp3Info info = Mp3Info.read(file);
			rss.append("<item>\n");
			rss.append("<title>").append(xml(title(file))).append("</title>\n");
			rss.append("<enclosure url=\"").append(xml(url)).append("\" length=\"").append(file.length())
					.append("\" type=\"audio/mpeg\"/>\n");
			rss.append("<guid>").append(xml(url)).append("</guid>\n");
			rss.append("<pubDate>").append(rfc822.format(new Date(file.lastModified()))).append("</pubDate>\n");
			if (info != null) {
				long seconds = Math.round(info.seconds);
				rss.append("<itunes:duration>").append(String.format(Locale.US, "%d:%02d:%02d",
						seconds / 3600, (seconds / 60) % 60, seconds % 60)).append("</itunes:duration>\n");
			}
			rss.append("</item>\n");
		}
		rss.append("</channel>\n</rss>\n");
		send(exchange, 200, "application/rss+xml; charset=UTF-8", rss.toString());
	}

	private void sendFile(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			send(exchange, 404, "text/plain", "Not found\n");
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.getResponseHeaders().set("Content-Length", Long.toString(file.length()));
			exchange.sendResponseHeaders(200, -1);
			return;
		}
		exchange.sendResponseHeaders(200, file.length());
		OutputStream out = exchange.getResponseBody();
		Files.copy(file.toPath(), out);
		out.close();
	}

	/**
	 * Sends the channel's audio frames over and over, paced at the file's bit rate, until the
	 * listener goes away or the server stops.
	 */
	private void stream(HttpExchange exchange, String channel) throws IOException {
		File file = new File(new File(root, "radio"), channel + ".mp3");
		Mp3Info info = file.isFile() ? Mp3Info.read(file) : null;
		if (info == null) {
			send(exchange, 404, "text/plain", "No such channel\n");
			return;
		}
		byte[] audio = Files.readAllBytes(file.toPath());
		synchronized (listeners) {
			Set<HttpExchange> open = listeners.get(channel);
			if (open == null) {
				open = new HashSet<HttpExchange>();
				listeners.put(channel, open);
			}
			if (open.size() >= MAX_LISTENERS) {
				send(exchange, 503, "text/plain", "Server full\n");
				return;
			}
			open.add(exchange);
			Integer peak = peakListeners.get(channel);
			peakListeners.put(channel, Math.max(open.size(), peak != null ? peak : 0));
		}
		try {
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			exchange.getResponseHeaders().set("icy-name", channel);
			exchange.getResponseHeaders().set("icy-br", Integer.toString(info.kbps));
			exchange.getResponseHeaders().set("Cache-Control", "no-cache");
			if ("HEAD".equals(exchange.getRequestMethod())) {
				exchange.sendResponseHeaders(200, -1);
				return;
			}
			// The stream never carries inline song metadata and sends no icy-metaint header, even
			// when the request asks for it with Icy-MetaData: 1, whereas a Shoutcast server
			// answering such a request inserts a metadata block after every icy-metaint bytes of
			// audio; the length 0 also makes the built-in HTTP server send the audio in chunked
			// encoding.
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			// A quarter second of audio per write.
			int chunk = Math.max(1, info.kbps * 1000 / 8 / 4);
			int position = info.firstFrame;
			while (!Thread.currentThread().isInterrupted()) {
				int count = Math.min(chunk, audio.length - position);
				out.write(audio, position, count);
				out.flush();
				position += count;
				if (position >= audio.length) {
					position = info.firstFrame;
				}
				Thread.sleep(250L * count / chunk);
			}
		} catch (InterruptedException e) {
			// The server is stopping.
		} catch (IOException e) {
			// The listener went away.
		} finally {
			synchronized (listeners) {
				listeners.get(channel).remove(exchange);
			}
		}
	}

	/**
	 * CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE
	 */
	private void sendStatus(HttpExchange exchange, String channel) throws IOException {
		File file = new File(new File(root, "radio"), channel + ".mp3");
		Mp3Info info = file.isFile() ? Mp3Info.read(file) : null;
		int current;
		int peak;
		Set<String> addresses = new HashSet<String>();
		synchronized (listeners) {
			Set<HttpExchange> open = listeners.get(channel);
			current = (open != null) ? open.size() : 0;
			if (open != null) {
				for (HttpExchange listener : open) {
					addresses.add(listener.getRemoteAddress().getAddress().getHostAddress());
				}
			}
			Integer peakValue = peakListeners.get(channel);
			peak = (peakValue != null) ? peakValue : 0;
		}
		String status = current + "," + (info != null ? 1 : 0) + "," + peak + "," + MAX_LISTENERS + ","
				+ addresses.size() + "," + (info != null ? info.kbps : 0) + "," + (info != null ? title(file) : "");
		send(exchange, 200, "text/html", "<html><body>" + status + "</body></html>");
	}

	private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(code, -1);
			return;
		}
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private String host(HttpExchange exchange) {
		String host = exchange.getRequestHeaders().getFirst("Host");
		return (host != null) ? host : "127.0.0.1:" + port;
	}

	/** The file name without its extension. */
	private static String title(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return (dot > 0) ? name.substring(0, dot) : name;
	}

	private static String encode(String segment) throws UnsupportedEncodingException {
		return URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * What the frame headers of an MPEG audio Layer III file tell: where the first frame starts
	 * (after an ID3v2 tag), the bit rate of the first frame and the length of all frames.
	 */
	static final class Mp3Info {
		private static final int[][] KBPS = {
			{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},	// MPEG 1
			{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}	// MPEG 2 and 2.5
		};
		private static final int[][] SAMPLE_RATES = {
			{11025, 12000, 8000},	// MPEG 2.5
			null,
			{22050, 24000, 16000},	// MPEG 2
			{44100, 48000, 32000}	// MPEG 1
		};

		int firstFrame;
		int kbps;
		double seconds;

		/**
		 * @return the file's information, or null when it holds no Layer III frame
		 */
		static Mp3Info read(File file) throws IOException {
			byte[] data = Files.readAllBytes(file.toPath());
			int position = 0;
			if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
				// Skip the ID3v2 tag: its size is four 7-bit bytes, after a 10-byte header.
				position = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
			}
			Mp3Info info = null;
			while (position + 4 <= data.length) {
				int b1 = data[position + 1] & 0xff;
				int b2 = data[position + 2] & 0xff;
				int version = (b1 >> 3) & 3;
				int bitrateIndex = b2 >> 4;
				int rateIndex = (b2 >> 2) & 3;
				boolean header = (data[position] & 0xff) == 0xff && (b1 & 0xe0) == 0xe0 && version != 1
						&& ((b1 >> 1) & 3) == 1 && bitrateIndex != 0 && bitrateIndex != 15 && rateIndex != 3;
				if (!header) {
					if (info != null) {
						break;
					}
					position++;
					continue;
				}
				int kbps = KBPS[version == 3 ? 0 : 1][bitrateIndex];
				int sampleRate = SAMPLE_RATES[version][rateIndex];
				int samples = (version == 3) ? 1152 : 576;
				int length = samples / 8 * kbps * 1000 / sampleRate + ((b2 >> 1) & 1);
				if (info == null) {
					info = new Mp3Info();
					info.firstFrame = position;
					info.kbps = kbps;
				}
				info.seconds += (double) samples / sampleRate;
				position += length;
			}
			return info;
		}
	}
}
