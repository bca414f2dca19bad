package stubserver;

/** The server methods of one group of screens. */
public class HomeMethods {

	static void register(StubServer server) {
	}
}
