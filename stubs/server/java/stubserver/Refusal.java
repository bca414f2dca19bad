package stubserver;

/** The server refuses a request: the app gets result 0 and this message. */
public class Refusal extends Exception {
	public Refusal(String message) {
		super(message);
	}
}
