package stubserver;

/** The server methods of one group of screens. */
public class BrowseMethods {

	static void register(StubServer server) {
	}
}
