/*
 * Checks, with accepted and rejected examples, the format rules of InputCheck and the
 * country-code-aware comparison of PhoneNumberUtils.
 */
package com.obsalin.watch2.GuangChuang.Utility.LocalUtil;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The input rules the account screens check before they ask the server. */
@RunWith(RobolectricTestRunner.class)
public class InputCheckTest {

    @Test
    public void phoneAndCodeRules() {
        assertTrue(InputCheck.isPhoneNumber("13800000000"));
        assertTrue(InputCheck.isPhoneNumber("+8613800000000"));
        assertFalse(InputCheck.isPhoneNumber("138-0000-0000"));
        assertFalse(InputCheck.isPhoneNumber("86+138"));
        // An empty string is not a phone number.
        assertFalse(InputCheck.isPhoneNumber(""));
        assertTrue(InputCheck.isNumber("0427"));
        assertFalse(InputCheck.isNumber("+427"));
        // A null is rejected without throwing.
        assertFalse(InputCheck.isNumber(null));
    }

    @Test
    public void passwordNameAndRelationRules() {
        assertTrue(InputCheck.isEnglishOrNumber("Secret12"));
        // A space is enough to fail.
        assertFalse(InputCheck.isEnglishOrNumber("secret 12"));
        assertFalse(InputCheck.isEnglishOrNumber("密码123"));
        assertTrue(InputCheck.isChineseEnglishOrNumber("妈妈Mum2"));
        assertFalse(InputCheck.isChineseEnglishOrNumber("Mum_2"));
        assertTrue(InputCheck.isChinese("妈妈"));
        assertFalse(InputCheck.isChinese("Mom"));
        // Full-width punctuation fails even after Chinese characters.
        assertFalse(InputCheck.isChinese("妈妈！"));
    }

    @Test
    public void phoneNumbersEqualIgnoringCountryCode() {
        assertTrue(PhoneNumberUtils.isPhoneNumbersEqual("13812345678", "13812345678"));
        // A +86 prefix on either side is ignored.
        assertTrue(PhoneNumberUtils.isPhoneNumbersEqual("13812345678", "+8613812345678"));
        assertTrue(PhoneNumberUtils.isPhoneNumbersEqual("+8613812345678", "13812345678"));
        assertFalse(PhoneNumberUtils.isPhoneNumbersEqual("13812345678", "13812345679"));
        assertFalse(PhoneNumberUtils.isPhoneNumbersEqual("13812345678", "+8613812345670"));
        // Empty and null numbers are never equal, not even to each other.
        assertFalse(PhoneNumberUtils.isPhoneNumbersEqual("", ""));
        assertFalse(PhoneNumberUtils.isPhoneNumbersEqual(null, "13812345678"));
    }
}
