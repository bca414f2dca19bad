package stubserver;

/** The server methods of one group of screens. */
public class PeriodMethods {

	static void register(StubServer server) {
	}
}
