package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A multipart/form-data body split into its named parts. */
public class Multipart {
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
	private final Map<String, byte[]> parts = new LinkedHashMap<>();
	private final List<Call.Upload> files = new ArrayList<>();

	public Multipart(String contentType, byte[] body) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
		byte[] sep = boundary.getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, sep, 0);
		while (pos >= 0) {
			int start = pos + sep.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, sep, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			Matcher n = NAME.matcher(headers);
			if (n.find()) {
				Matcher f = FILENAME.matcher(headers);
				if (f.find()) {
					files.add(new Call.Upload(f.group(1), content));
				} else {
					parts.put(n.group(1), content);
				}
			}
			pos = next;
		}
	}

	public String text(String name) {
		byte[] b = parts.get(name);
		return b == null ? "" : new String(b, StandardCharsets.UTF_8);
	}

	public List<Call.Upload> files() {
		return files;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
