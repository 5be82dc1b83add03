package unnamed;

/**
 * Utility methods for converting values into hex digits.
 */
final class HexUtil {

	/**
	 * Returns one digit of a hex value.
	 * @param value Value to convert into digit of, from 0 to 15
	 * @param digit Requested digit (not used)
	 * @return Hex digit, or 0 if the value is out of range
	 */
	public static char hexDigit(int value, int digit) {
		char digitChar = 0;

		// Values outside 0 to 15 give the zero character.
		if (value < 16 && value >= 0) {
			if (value < 10) {
				digitChar = (char) ('0' + value);
			} else {
				// 'W' equals 'a' - 10, so 10 gives 'a' and 15 gives 'f'.
				digitChar = (char) ('W' + value);  // 'a' - 10
			}
		}

		return digitChar;
	}
}
