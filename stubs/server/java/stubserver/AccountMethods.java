package stubserver;

/** The server methods of one group of screens. */
public class AccountMethods {

	static void register(StubServer server) {
	}
}
