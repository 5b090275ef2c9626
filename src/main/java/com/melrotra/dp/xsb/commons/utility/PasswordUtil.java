package com.melrotra.dp.xsb.commons.utility;

public class PasswordUtil {
	/** Password needs to be at least 15 characters long */
	private static final int MIN_PASSWORD_LENGTH = 15;
	/** Password needs to have at least 3 new characters compared to last password */
	private static final int NEW_CHAR_REQUIRED = 3;

	/**
	 * Password must follow password complexity rules. 
	 * 
	 * The minimum required length is 15 characters. It must contain characters from each of the following classes:
	 *  
	 * 1. Uppercase alphabetic characters (A through Z)
	 * 2. Lowercase alphabetic characters (a through z)
	 * 3. Numbers (0 through 9)
	 * 4. Any other characters (special characters)
	 * 
	 * @param password
	 * @return true if the password satisfies the rules above, false otherwise
	 */
	public static boolean isPasswordValid(String password) {
		if ((password == null) || password.isEmpty()) {
			return false;
		}

		// Length counts UTF-16 chars. An empty string already fails here as well.
		if (password.length() < MIN_PASSWORD_LENGTH) {
			return false;
		}

		boolean hasUpperCase = false;
		boolean hasLowerCase = false;
		boolean hasDigit = false;
		boolean hasOther = false;

		for (int i = 0; i < password.length(); i++) {
			char c = password.charAt(i);
			// Only ASCII ranges count as letters and digits. Characters such as 'é' or full-width
			// digits count as "other".
			if ('A' <= c && 'Z' >= c) {
				hasUpperCase = true;
			} else if ('a' <= c && 'z' >= c) {
				hasLowerCase = true;
			} else if ('0' <= c && '9' >= c) {
				hasDigit = true;
			} else {
				hasOther = true;
			}
		}

		if (hasUpperCase && hasLowerCase && hasDigit && hasOther) {
			return true;
		}

		return false;
	}
	
	/**
	 * 
	 * @param oldPassword
	 * @param newPassword
	 * @return True if newPassword has at least {@code NEW_CHAR_REQUIRED} characters that aren't located in oldPassword, 
	 * 			false otherwise
	 */
	public static boolean passwordHasNewChars(String oldPassword, String newPassword) {
		boolean hasEnoughNewCharacters = false;
		if ((newPassword == null) || (newPassword.isEmpty())) {
			return hasEnoughNewCharacters;
		}
		
		if ((oldPassword == null) || oldPassword.isEmpty()) {
			// Without an old password, any new one of at least NEW_CHAR_REQUIRED chars passes,
			// e.g. "abc".
			if (newPassword.length() >= NEW_CHAR_REQUIRED) {
				hasEnoughNewCharacters = true;
			}
		} else {
			int newCharCount = 0;
			for (int i = 0; i < newPassword.length(); i++) {
				char c = newPassword.charAt(i);
				// Counts occurrences, not distinct characters, and is case-sensitive. "xxx"
				// against old "abc" counts 3 and passes.
				if (oldPassword.indexOf(c) == -1) {
					// new character 
					newCharCount++;
				}
				
				// Stops scanning as soon as the threshold is reached.
				if (newCharCount >= NEW_CHAR_REQUIRED) {
					hasEnoughNewCharacters = true;
					break;
				}
			}
		}
		
		return hasEnoughNewCharacters;
	}
}
