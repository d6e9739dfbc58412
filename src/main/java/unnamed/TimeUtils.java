/*
 * Parses the integer inside text that has non-digits around it, and formats a millisecond duration
 * as mm:ss, or as hh:mm:ss once it reaches an hour.
 */
package unnamed;

public final class TimeUtils {

	/**
	 * Parse number.
	 */
	public static int parseNumber(String text) throws NumberFormatException {
		// Trims non-digits from both ends only. "Ch 12." gives start 3 and end 5, so it parses
		// "12". A leading minus is dropped, so "-5" gives 5. "1-2" still fails, and empty or
		// digitless text throws.
		int selectionStart, selectionEnd;
		for (selectionStart = 0; selectionStart < text.length(); selectionStart++) {
			char c = text.charAt(selectionStart);
			if(Character.isDigit(c)) break;
		}
		for (selectionEnd = text.length(); selectionEnd > 0; selectionEnd--) {
			char c = text.charAt(selectionEnd - 1);
			if(Character.isDigit(c)) break;
		}
		if(selectionEnd <= selectionStart) throw new NumberFormatException();
		try {
			return Integer.parseInt(text.substring(selectionStart, selectionEnd));
		} catch (NumberFormatException ex) {
			throw new NumberFormatException();
		}
	}
	
    /**
     * Format duration.
     *
     * @param duration the duration
     * @return the string
     */
    public static String formatDuration(long duration) {
    	// Fractions of a second are dropped. For example, 3725000 ms is 3725 s, which gives
    	// "01:02:05", while 125000 ms gives "02:05". Hours are not wrapped at 24.
    	int secondsTotal = (int) (duration / 1000);
        int seconds = (secondsTotal % 60);
        int minutes = (secondsTotal / 60) % 60;
        int hours = (secondsTotal / 3600);
        if (hours > 0) {
        	return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
        	return String.format("%02d:%02d", minutes, seconds);
        }
    }
}
