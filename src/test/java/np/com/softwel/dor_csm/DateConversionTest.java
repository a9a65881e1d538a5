/*
 * Checks DateConversion's two directions, Gregorian to Bikram Sambat with toBS and back with toAD,
 * against fixed date pairs; each result is a zero-padded year/month/day string joined by slashes.
 */
package np.com.softwel.dor_csm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Bikram Sambat and Gregorian dates both ways, on the YearData table. */
public class DateConversionTest {

    @Test
    public void knownDatesConvertBothWays() {
        DateConversion conversion = new DateConversion();
        assertEquals("2000/09/17", conversion.toBS(1944, 1, 1));
        assertEquals("1943/04/14", conversion.toAD(2000, 1, 1));
        // This pair and the next are one round trip, so 2026/12/18 and 2083/09/03 must map onto
        // each other both ways.
        assertEquals("2083/09/03", conversion.toBS(2026, 12, 18));
        assertEquals("2026/12/18", conversion.toAD(2083, 9, 3));
        assertEquals("2076/11/18", conversion.toBS(2020, 3, 1));
        // Month 1 day 1 is the first day of a Bikram Sambat year.
        assertEquals("2081/01/01", conversion.toBS(2024, 4, 13));
        // Both day 30 of month 12 cases land on April 13.
        assertEquals("2023/04/13", conversion.toAD(2079, 12, 30));
        assertEquals("2034/04/13", conversion.toAD(2090, 12, 30));
    }
}
