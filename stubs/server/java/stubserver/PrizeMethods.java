package stubserver;

/** The server methods of one group of screens. */
public class PrizeMethods {

	static void register(StubServer server) {
	}
}
