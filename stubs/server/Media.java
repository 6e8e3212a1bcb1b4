// Stand-in API server (part): the files it serves: placeholder PNGs, HLS playlists and segments, avatars, the APK, web pages.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class Media {

	private static final Map<String, byte[]> PNGS = new ConcurrentHashMap<>();

	private Media() {
	}

	static void serve(Store s, HttpExchange ex, String path) throws IOException {
		String[] p = path.split("/");
		if (p.length == 3 && "img".equals(p[1]) && p[2].endsWith(".png")) {
			ApiServer.send(ex, 200, "image/png", PNGS.computeIfAbsent(p[2], Media::png));
			return;
		}
		if (p.length == 4 && "sa".equals(p[1])) {
			JsonObject item = s.media(p[2]);
			if (item != null) {
				int n = Store.segments(item);
				if ("video.m3u8".equals(p[3])) {
					ApiServer.send(ex, 200, "application/vnd.apple.mpegurl", playlist(n, Store.seconds(Store.str(item, "video_time"))));
					return;
				}
				if (p[3].matches("video\\d+\\.ts") && Integer.parseInt(p[3].replaceAll("\\D", "")) < n) {
					ApiServer.send(ex, 200, "video/mp2t", segment());
					return;
				}
			}
		}
		if (p.length == 3 && "avatar".equals(p[1])) {
			byte[] img;
			synchronized (s) {
				Store.User u = s.users.get(p[2].split("-")[0]);
				img = u != null && p[2].equals(u.uid + "-" + u.avatarVersion + ".jpg") ? u.avatarImage : null;
			}
			if (img != null) {
				ApiServer.send(ex, 200, img.length > 1 && img[0] == (byte) 0x89 ? "image/png" : "image/jpeg", img);
				return;
			}
		}
		if (p.length == 3 && "apk".equals(p[1]) && p[2].equals(Store.str(s.seed.getAsJsonObject("version"), "apk"))) {
			ApiServer.send(ex, 200, "application/vnd.android.package-archive", apk());
			return;
		}
		if (p.length == 3 && "web".equals(p[1])) {
			String title = webTitle(s, p[2]);
			if (title != null) {
				String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
						+ title + "</h1></body></html>";
				ApiServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		ApiServer.send(ex, 404, "text/plain", new byte[0]);
	}

	/** A VOD media playlist whose segments are bare relative names video0.ts, video1.ts, ... */
	private static byte[] playlist(int n, int seconds) {
		StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
		int each = Math.max(1, (seconds + n - 1) / n);
		b.append("#EXT-X-TARGETDURATION:").append(each).append("\n#EXT-X-MEDIA-SEQUENCE:0\n");
		for (int i = 0; i < n; i++) {
			int len = i < n - 1 ? each : Math.max(1, seconds - each * (n - 1));
			b.append("#EXTINF:").append(len).append(".0,\nvideo").append(i).append(".ts\n");
		}
		return b.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.US_ASCII);
	}

	/** Placeholder segment bytes: MPEG-TS null packets (sync byte 0x47, PID 0x1FFF). */
	private static byte[] segment() {
		byte[] b = new byte[Store.SEGMENT_BYTES];
		java.util.Arrays.fill(b, (byte) 0xFF);
		for (int i = 0, k = 0; i < b.length; i += 188, k++) {
			b[i] = 0x47;
			b[i + 1] = 0x1F;
			b[i + 3] = (byte) (0x10 | (k & 0x0F));
		}
		return b;
	}

	/** Placeholder APK bytes: a zip local-header signature and filler. */
	private static byte[] apk() {
		byte[] b = new byte[64 * 1024];
		b[0] = 'P';
		b[1] = 'K';
		b[2] = 3;
		b[3] = 4;
		return b;
	}

	/** One solid colour per image key; icons and avatars square, other art 4:3. */
	private static byte[] png(String name) {
		boolean square = name.startsWith("icon-") || name.startsWith("avatar") || name.startsWith("teacher-");
		BufferedImage img = new BufferedImage(square ? 96 : 240, square ? 96 : 180, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0x7FFFFFFF) % 360 / 360f, 0.45f, 0.85f);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static String webTitle(Store s, String name) {
		for (String list : new String[] {"banners", "shop_banners"}) {
			for (JsonElement e : s.seed.getAsJsonArray(list)) {
				if (("web:" + name).equals(Store.str(e.getAsJsonObject(), "url"))) {
					return Store.str(e.getAsJsonObject(), "title");
				}
			}
		}
		return null;
	}
}
