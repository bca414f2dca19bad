package stubserver;

/** The server methods of one group of screens. */
public class SettingMethods {

	static void register(StubServer server) {
	}
}
