package unnamed;

/**
 * The Class DebugLog.
 */
public final class DebugLog {
	/**
	 * Formats a debug message; the result is not written anywhere.
	 *
	 * @param format the format
	 * @param args the args
	 */
	public static void logDebug(String format, Object...args) {
		// The format call is still run, so a bad pattern or bad arguments throw here and are
		// swallowed. A null format is skipped, and nothing ever reaches the caller.
		if (format != null) {
			try {
				String.format(format, args);
			} catch (Exception e) {}
		}            
	}

	/**
	 * Formats an info message; the result is not written anywhere.
	 *
	 * @param format the format
	 * @param args the args
	 */
	public static void logInfo(String format, Object...args) {
		if (format != null) {
			try {
				String.format(format, args);
			} catch (Exception e) {}
		}            
	}

	/**
	 * Formats a warning message; the result is not written anywhere.
	 *
	 * @param format the format
	 * @param args the args
	 */
	public static void logWarning(String format, Object...args) {
		if (format != null) {
			try {
				String.format(format, args);
			} catch (Exception e) {}
		}            
	}
}
