/*
 * Checks login input: an email against Android's EMAIL_ADDRESS pattern, and a password for length
 * and character mix.
 */
package com.selrono.controlapp.launch;

import android.text.TextUtils;
import android.util.Patterns;

public class LoginUtils {

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Passes only with at least 8 characters that include an uppercase letter, a lowercase letter
     * and a digit; for example "Abcdefg1" passes, while "abcdefg1" fails for lack of a capital.
     */
    public static boolean isValidPassword(String password) {

        if (TextUtils.isEmpty(password)) {
            return false;
        }

        int MINIMUM_PASSWORD_LENGTH = 8;
        if (password.length() < MINIMUM_PASSWORD_LENGTH) {
            return false;
        }

        boolean containsCapitalLetter = false;
        boolean containsLowercaseLetter = false;
        boolean containsDigit = false;

        for (int i = 0; i < password.length(); i++) {
            // Each flag stays true once set, so later characters cannot clear it.
            if (!containsCapitalLetter) {
                containsCapitalLetter = Character.isUpperCase(password.charAt(i));
            }
            if (!containsLowercaseLetter) {
                containsLowercaseLetter = Character.isLowerCase(password.charAt(i));
            }
            if (!containsDigit) {
                containsDigit = Character.isDigit(password.charAt(i));
            }
        }

        return (containsCapitalLetter && containsLowercaseLetter && containsDigit);
    }
}
