/*
 * Unit-tests two ActionClass text helpers. SetNumberFa swaps every ASCII digit for its Persian
 * digit and keeps everything else. GetformatInteger groups whole numbers by thousands, keeps a
 * minus sign and returns a decimal unchanged.
 */
package com.galvotor.taxiquickdriveronline.Action;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ActionClassTest {

    @Test
    public void digitsBecomePersianAndOtherCharactersStay() {
        assertEquals("کد : ۰۱۲۳۴۵۶۷۸۹", ActionClass.SetNumberFa("کد : 0123456789"));
        assertEquals("۱۴۰۳/۰۵/۰۱", ActionClass.SetNumberFa("1403/05/01"));
    }

    @Test
    public void wholeNumbersAreGroupedByThousandsAndOtherTextIsKept() {
        assertEquals("1,250,000", ActionClass.GetformatInteger("1250000"));
        assertEquals("999", ActionClass.GetformatInteger("999"));
        assertEquals("-1,000", ActionClass.GetformatInteger("-1000"));
        assertEquals("12.5", ActionClass.GetformatInteger("12.5"));
    }
}
