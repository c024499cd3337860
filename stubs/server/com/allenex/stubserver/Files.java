package com.allenex.stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.allenex.stubserver.Server.Reply;
import com.allenex.stubserver.Server.Request;

/**
 * Static files of the stand-in for the app's backend server (which can't be had): for each
 * courseware at its url (http://videodl.example/cw/ID/...) and download url (host downloaddl)
 * the playlist *.m3u8 with segments seg0.ts..seg2.ts, the lecture page *.htm with lecture.css and
 * images/figure1.png, the captions *.lrc (503 while the courseware has no url); the home banner
 * and the question images.
 */
class Files {
	private static final Pattern COURSEWARE = Pattern.compile("/cw/(\\d+)/(?:.*/)?([^/]+)");
	private static final double[] SEGMENTS = { 10, 10, 5 };

	static void routes() {
		Server.route("videodl.example", "*", Files::courseWare);
		Server.route("downloaddl.example", "*", Files::courseWare);
		Server.route("assets.example", "/app/aphone/ad.png", request -> new Reply("image/png", png(320, 120, 0x2e7d32)));
		Server.route("assets.example", "/app/apad/ad.png", request -> new Reply("image/png", png(640, 160, 0x2e7d32)));
		Server.route("img.app.example", "*", Files::questionImage);
	}

	/** A PNG in two colour bands, so that it shows. */
	static byte[] png(int width, int height, int rgb) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, y < height / 2 ? rgb : 0xffffff);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/** An MPEG transport stream segment of four null packets. */
	static byte[] segment(int courseWareId, int index) {
		byte[] data = new byte[188 * 4];
		Arrays.fill(data, (byte) (courseWareId + index));
		for (int packet = 0; packet < 4; packet++) {
			data[packet * 188] = 0x47;
			data[packet * 188 + 1] = 0x1f;
			data[packet * 188 + 2] = (byte) 0xff;
			data[packet * 188 + 3] = (byte) (0x10 | packet);
		}
		return data;
	}

	static Object courseWare(Request request) {
		Matcher matcher = COURSEWARE.matcher(request.path);
		if (!matcher.matches()) {
			return null;
		}
		int id = Integer.parseInt(matcher.group(1));
		JSONObject courseWare = Server.state().courseWare(id);
		String name = matcher.group(2);
		if (courseWare == null) {
			return null;
		}
		if (courseWare.getString("url").isEmpty()) {
			// its files are not up yet: unavailable for now, which the app retries later
			return new Reply(503, "text/plain", "unavailable".getBytes(StandardCharsets.UTF_8));
		}
		String title = courseWare.getString("name");
		if (name.endsWith(".m3u8")) {
			StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n");
			for (int i = 0; i < SEGMENTS.length; i++) {
				playlist.append("#EXTINF:").append(SEGMENTS[i]).append(",\nseg").append(i).append(".ts\n");
			}
			return new Reply("application/vnd.apple.mpegurl", playlist.append("#EXT-X-ENDLIST\n").toString());
		}
		Matcher segment = Pattern.compile("seg(\\d)\\.ts").matcher(name);
		if (segment.matches() && Integer.parseInt(segment.group(1)) < SEGMENTS.length) {
			return new Reply("video/mp2t", segment(id, Integer.parseInt(segment.group(1))));
		}
		if (name.endsWith(".htm") || name.endsWith(".html")) {
			return new Reply("text/html", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title
					+ "</title><link rel=\"stylesheet\" type=\"text/css\" href=\"lecture.css\"></head>\n<body><h1>"
					+ courseWare.getString("chapterNo") + " " + title + "</h1>\n<p>本讲讲义：" + title + "。</p>\n"
					+ "<p><img src=\"images/figure1.png\" alt=\"图1\"></p>\n</body></html>\n");
		}
		if (name.endsWith(".css")) {
			return new Reply("text/css", "body { font-size: 16px; color: #212121; }\nh1 { font-size: 20px; color: #1565c0; }\n");
		}
		if (name.endsWith(".lrc")) {
			return new Reply("text/plain", "00:00:00:000 00:00:10:000 欢迎学习" + title + "\r\n"
					+ "00:00:10:000 00:00:20:000 本讲内容：" + title + "\r\n"
					+ "00:00:20:000 00:00:25:000 谢谢观看\r\n");
		}
		if (name.endsWith(".png") || name.endsWith(".jpg")) {
			return new Reply("image/png", png(160, 90, 0x1565c0));
		}
		return null;
	}

	/** An image that a question or exercise names. */
	static Object questionImage(Request request) {
		String url = "http://" + request.host + request.path;
		String texts = JSON.toJSONString(Server.state().papers) + JSON.toJSONString(Server.state().exercises);
		if (!request.path.endsWith(".png") || !texts.contains(url)) {
			return null;
		}
		return new Reply("image/png", png(200, 80, 0x6a1b9a));
	}
}
