package stubserver;

/** The server methods of one group of screens. */
public class MeMethods {

	static void register(StubServer server) {
	}
}
