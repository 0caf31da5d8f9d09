/*
 * Part of the API stand-in (see ApiStandIn): reads query strings, form and multipart bodies, and
 * draws the solid-colour PNG placeholders the stand-in serves for its images.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class Forms {

	/** One multipart part that carried a file. */
	static class Part {
		String type;
		byte[] bytes;
	}

	/** Placeholder colours, far enough apart to tell images apart. */
	static final int[] PALETTE = { 0x3F51B5, 0xE91E63, 0x4CAF50, 0xFF9800, 0x009688, 0x9C27B0,
			0x795548, 0x2196F3 };

	/** URL-decodes s, or answers it as it is when it is not validly encoded; '+' stays '+' in paths. */
	static String decode(String s, String charset) {
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), charset);
		} catch (IllegalArgumentException e) {
			return s;
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/** Adds the pairs of a query string or form body ("a=1&b=2", leading '&' allowed) to params. */
	static void parseQuery(String q, String charset, Map<String, String> params) {
		if (q == null) {
			return;
		}
		for (String pair : q.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			if (!name.isEmpty()) {
				params.put(decodeForm(name, charset), decodeForm(value, charset));
			}
		}
	}

	private static String decodeForm(String s, String charset) {
		try {
			return URLDecoder.decode(s, charset);
		} catch (IllegalArgumentException e) {
			return s;
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	private static String headerParam(String header, String name) {
		Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + name + "=\"?([^\";]*)\"?").matcher(header);
		return m.find() ? m.group(1) : null;
	}

	/** Reads a form or multipart body into params (text fields) and files (parts with a filename). */
	static void parseBody(String contentType, byte[] body, Map<String, String> params,
			Map<String, Part> files) {
		if (contentType == null || body.length == 0) {
			return;
		}
		String charset = headerParam(contentType, "charset");
		if (charset == null || !Charset.isSupported(charset)) {
			charset = "UTF-8";
		}
		String boundary = headerParam(contentType, "boundary");
		if (!contentType.toLowerCase().startsWith("multipart/") || boundary == null) {
			parseQuery(new String(body, StandardCharsets.ISO_8859_1), charset, params);
			return;
		}
		// ISO-8859-1 maps bytes to chars one to one, so file bytes survive the round trip.
		String all = new String(body, StandardCharsets.ISO_8859_1);
		String[] parts = all.split(Pattern.quote("--" + boundary));
		for (int i = 1; i < parts.length; i++) {
			String part = parts[i];
			int end = part.indexOf("\r\n\r\n");
			if (part.startsWith("--") || end < 0) {
				continue;
			}
			String headers = part.substring(0, end);
			String content = part.substring(end + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = null, filename = null, type = "application/octet-stream";
			for (String h : headers.split("\r\n")) {
				if (h.toLowerCase().startsWith("content-disposition:")) {
					name = headerParam(h, "name");
					filename = headerParam(h, "filename");
				} else if (h.toLowerCase().startsWith("content-type:")) {
					type = h.substring(13).trim();
				}
			}
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (name == null || name.isEmpty()) {
				continue;
			} else if (filename != null) {
				Part p = new Part();
				p.type = type;
				p.bytes = bytes;
				files.put(name, p);
			} else {
				String cs = headerParam(type, "charset");
				params.put(name, new String(bytes, cs != null && Charset.isSupported(cs)
						? Charset.forName(cs) : StandardCharsets.UTF_8));
			}
		}
	}

	/** A w x h PNG of one colour (0xRRGGBB). */
	static byte[] solidPng(int w, int h, int rgb) {
		byte[] raw = new byte[(w * 3 + 1) * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int o = y * (w * 3 + 1) + 1 + x * 3;
				raw[o] = (byte) (rgb >> 16);
				raw[o + 1] = (byte) (rgb >> 8);
				raw[o + 2] = (byte) rgb;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!d.finished()) {
			z.write(buf, 0, d.deflate(buf));
		}
		d.end();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' }, 0, 8);
		byte[] ihdr = { 0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0 };
		putInt(ihdr, 0, w);
		putInt(ihdr, 4, h);
		chunk(png, "IHDR", ihdr);
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void putInt(byte[] b, int at, int v) {
		b[at] = (byte) (v >> 24);
		b[at + 1] = (byte) (v >> 16);
		b[at + 2] = (byte) (v >> 8);
		b[at + 3] = (byte) v;
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] head = new byte[8];
		putInt(head, 0, data.length);
		System.arraycopy(type.getBytes(StandardCharsets.US_ASCII), 0, head, 4, 4);
		CRC32 crc = new CRC32();
		crc.update(head, 4, 4);
		crc.update(data, 0, data.length);
		byte[] sum = new byte[4];
		putInt(sum, 0, (int) crc.getValue());
		out.write(head, 0, 8);
		out.write(data, 0, data.length);
		out.write(sum, 0, 4);
	}
}
