/*
 * Pins the input rules of Utils: an email needs a local part, an at sign and a domain with a dot,
 * while a password may hold printable ASCII characters but no spaces.
 */
package com.dranodor.ypyt.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void emailNeedsANameAnAtAndADottedDomain() {
        assertTrue(Utils.isEmail("ann.lee+home@mail.example.com"));
        assertFalse(Utils.isEmail("ann.lee@example"));
        assertFalse(Utils.isEmail("@example.com"));
        assertFalse(Utils.isEmail("ann lee@example.com"));
        assertFalse(Utils.isEmail(null));
    }

    @Test
    public void passwordTakesPrintableCharactersButNoSpacesAndLeavesLengthToTheCaller() {
        assertTrue(Utils.isPassword("Abc123!#"));
        // An empty password passes here, because length is checked elsewhere, as the password
        // screen's length toast shows.
        assertTrue(Utils.isPassword(""));
        assertFalse(Utils.isPassword("abc 123"));
        // Non-ASCII characters fail even when the length would be acceptable.
        assertFalse(Utils.isPassword("密码123456"));
    }
}
