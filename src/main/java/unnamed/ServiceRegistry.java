/*
 * Lazily created singleton whose static getPlatform returns the LogForm instance typed as a
 * PawnBoard.
 */
package unnamed;

public final class ServiceRegistry {
	private static ServiceRegistry instance = null;

	private ServiceRegistry() {
	}

	public static PawnBoard getPlatform() {
		LogForm form;
		return form = LogForm.getInstance();
	}

	public static ServiceRegistry getInstance() {
		if (instance == null) {
			instance = new ServiceRegistry();
		}

		return instance;
	}
}
