/*
 * Input checks for user-entered text. The email, password and Latin-1 checks all require the text
 * to be encodable as ISO-8859-1.
 */
package com.quanero.android.common.ui;

import android.text.TextUtils;

import java.nio.charset.Charset;

public class Validators {
    /**
     * Rejects null, empty and whitespace-only text before the charset test, so "   " is false even
     * though spaces are Latin-1.
     */
    public static boolean isLatin1(String sequence) {
        return !TextUtils.isEmpty(sequence)
                && !TextUtils.isEmpty(sequence.trim())
                && Charset.forName("ISO-8859-1").newEncoder().canEncode(sequence);
    }

    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email) && email.contains("@") && email.contains(".")
                && email.trim().length() > 4
                && Charset.forName("ISO-8859-1").newEncoder().canEncode(email);
    }

    /**
     * Length counts UTF-16 chars, so any 8 Latin-1 characters, spaces included, are enough.
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= 8
                && Charset.forName("ISO-8859-1").newEncoder().canEncode(password);
    }

    /**
     * Digits and inner spaces after trimming: "12 34" is true, while "-1" and "1.5" are false.
     */
    public static boolean isNumeric(String text) {
        return !TextUtils.isEmpty(text) && text.trim().matches("^[0-9 ]+$");
    }
}
