package stubserver;

/** The server methods of one group of screens. */
public class CartMethods {

	static void register(StubServer server) {
	}
}
