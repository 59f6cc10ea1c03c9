/*
 * Pins edge cases of the Validators checks: email needs an @ and Latin-1 text, passwords need
 * eight Latin-1 characters and reject null, blank text is not accepted as Latin-1, and numeric
 * text allows inner spaces but no sign or decimal point.
 */
package com.quanero.android.common.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sign-up and log-in forms rest on these checks. */
@RunWith(RobolectricTestRunner.class)
public class ValidatorsTest {
    @Test
    public void emailNeedsAtDotAndLatin1() {
        assertTrue(Validators.isEmail("anna@example.se"));
        assertFalse(Validators.isEmail("anna.example.se"));
        assertFalse(Validators.isEmail("a@.b"));
        // Cyrillic letters fall outside Latin-1, so an otherwise well-formed address fails.
        assertFalse(Validators.isEmail("анна@example.se"));
    }

    @Test
    public void passwordNeedsEightLatin1Characters() {
        assertTrue(Validators.isValidPassword("hemligt1"));
        assertFalse(Validators.isValidPassword("kort"));
        assertFalse(Validators.isValidPassword(null));
        // ö lies inside Latin-1 and € does not, so this nine-character text fails on the euro sign
        // alone.
        assertFalse(Validators.isValidPassword("lösenord€"));
    }

    @Test
    public void latin1RejectsBlankText() {
        assertFalse(Validators.isLatin1("   "));
        // Å lies inside Latin-1, so Swedish letters pass.
        assertTrue(Validators.isLatin1("Åsa"));
    }

    @Test
    public void numericAllowsInnerSpacesOnly() {
        assertTrue(Validators.isNumeric("123 45"));
        assertFalse(Validators.isNumeric("-1"));
        assertFalse(Validators.isNumeric("1.5"));
    }
}
