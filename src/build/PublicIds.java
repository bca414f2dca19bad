/*
 * Reads the ids fixed in a committed R.java, walks the res directories to learn which names each
 * resource type defines, and writes public.xml pinning every name found in both to its R.java id.
 * main fills rIds from R.java, then defined and newIds from the res trees, with readValues adding
 * the names declared inside values XML. The sorted maps and sets keep the output order stable
 * between runs.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: writes public.xml so that aapt gives every resource that res/ defines the id of the committed R.java.
 * Ids that exist only as "@+id/x" are declared too, since aapt counts them as undefined for public.xml.
 * Usage: java PublicIds.java R.java out-values-dir res-dir...
 */
public class PublicIds {
	private static final Pattern R_CLASS = Pattern.compile("public static final class (\\w+)");
	/**
	 * Only decimal values match; a field written as a hex literal is not recorded.
	 */
	private static final Pattern R_FIELD = Pattern.compile("public static final int (\\w+) = (\\d+);");
	private static final Pattern VALUE = Pattern.compile("<(string|color|dimen|style|integer|bool|array|string-array|integer-array|attr|drawable|item|plurals)\\b([^>]*)>");
	private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]+)\"");
	private static final Pattern TYPE = Pattern.compile("\\btype=\"([^\"]+)\"");
	private static final Pattern NEW_ID = Pattern.compile("@\\+id/(\\w+)");

	public static void main(String[] args) throws IOException {
		Map<String, Map<String, Integer>> rIds = new TreeMap<>();
		String cls = null;
		for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
			Matcher c = R_CLASS.matcher(line);
			if (c.find()) {
				cls = c.group(1);
				continue;
			}
			Matcher f = R_FIELD.matcher(line);
			// R.styleable ints are attribute indexes, not resource ids, so they are skipped.
			if (f.find() && !"styleable".equals(cls)) {
				rIds.computeIfAbsent(cls, k -> new TreeMap<>()).put(f.group(1), Integer.parseInt(f.group(2)));
			}
		}
		Map<String, Set<String>> defined = new TreeMap<>();
		Set<String> newIds = new TreeSet<>();
		for (int i = 2; i < args.length; i++) {
			try (Stream<Path> files = Files.walk(Paths.get(args[i]))) {
				for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
					// Type is the folder name up to its first dash, so drawable-hdpi and values-zh
					// count as drawable and values.
					String dir = p.getParent().getFileName().toString().split("-")[0];
					String file = p.getFileName().toString();
					if (file.endsWith(".xml")) {
						String text = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
						Matcher m = NEW_ID.matcher(text);
						while (m.find()) newIds.add(m.group(1));
						if (dir.equals("values")) {
							readValues(text, defined);
							continue;
						}
					}
					// Name is the file name up to its first dot: icon.9.png in drawable-hdpi is
					// recorded as drawable icon.
					defined.computeIfAbsent(dir, k -> new TreeSet<>()).add(file.substring(0, file.indexOf('.')));
				}
			}
		}
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		for (String id : newIds) {
			// An id already declared in values gets no item, which would define it twice.
			if (!defined.getOrDefault("id", Set.of()).contains(id)) out.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
		}
		// From here on the @+id names count as defined ids, so they also get public entries.
		defined.computeIfAbsent("id", k -> new TreeSet<>()).addAll(newIds);
		for (Map.Entry<String, Set<String>> type : defined.entrySet()) {
			Map<String, Integer> ids = rIds.getOrDefault(type.getKey(), Map.of());
			for (String name : type.getValue()) {
				// R.java field names use underscores where resource names have dots, e.g. style
				// Theme.App is field Theme_App; names with no R.java id are left out.
				Integer id = ids.get(name.replace('.', '_'));
				if (id != null) {
					// Id is printed as eight hex digits: 2130837504 becomes 0x7f020000.
					out.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type.getKey(), name, id));
				}
			}
		}
		out.append("</resources>\n");
		Files.write(Paths.get(args[1], "public.xml"), out.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void readValues(String text, Map<String, Set<String>> defined) {
		Matcher m = VALUE.matcher(text);
		while (m.find()) {
			Matcher n = NAME.matcher(m.group(2));
			if (!n.find() || n.group(1).startsWith("android:")) continue;
			String type = m.group(1);
			// An item tag takes its type from its type attribute; one without it, such as an item
			// inside a style, is skipped.
			if (type.equals("item")) {
				Matcher t = TYPE.matcher(m.group(2));
				if (!t.find()) continue;
				type = t.group(1);
			} else if (type.endsWith("-array")) {
				type = "array";
			}
			defined.computeIfAbsent(type, k -> new TreeSet<>()).add(n.group(1));
		}
	}
}
