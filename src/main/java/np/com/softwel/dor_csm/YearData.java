/*
 * Month lengths of the Bikram Sambat calendar for the years 2000 to 2090 BS, used by
 * DateConversion. Row i holds {2000 + i, days of month 1, ..., days of month 12}. The figures are
 * taken from the data table of the npm package bikram-sambat 1.8.1 and agree row for row with
 * @sbmdkl/nepali-date-converter 2.0.5. Rows for years still ahead are the packages' projections
 * and have been revised between their releases.
 */
package np.com.softwel.dor_csm;

/**
 * Has no fields: nepYearData writes only into the array it is given, so every call rebuilds the
 * same 91 rows, and a caller may reuse one array or pass a fresh one.
 */
public class YearData {

    /**
     * Fills the 91 rows of calendarData, one per year from 2000 to 2090 BS. The array must have
     * at least 91 rows; the row objects are replaced.
     */
    public void nepYearData(int[][] calendarData) {
        // Each row holds 13 ints: the year in slot 0, then the lengths of months 1 to 12 in slots
        // 1 to 12. So month m of row i is calendarData[i][m], and the row index is always the year
        // minus 2000. Summing this row gives the year's length:
        // 30+32+31+32+31+30+30+30+29+30+29+31 = 365.
        calendarData[0] = new int[]{2000, 30, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31};
        // Month lengths run from 29 to 32, and nearby years differ mainly in where those days
        // fall. This row also sums to 365, but only month 3 has 32 days, where 2000 gave 32 to
        // months 2 and 4.
        calendarData[1] = new int[]{2001, 31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30};
        calendarData[2] = new int[]{2002, 31, 31, 32, 32, 31, 30, 30, 29, 30, 29, 30, 30};
        // Not every year has 365 days: 31+32+31+32+31+30+30+30+29+29+30+31 = 366. A day count
        // across years therefore has to add up each row's months rather than use a fixed year
        // length.
        calendarData[3] = new int[]{2003, 31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31};
        // Rows repeat: this row is identical to 2000, as are 2027, 2031 and 2058 further down. The
        // table still spells every year out, so a change to one of these rows does not carry over
        // to the others.
        calendarData[4] = new int[]{2004, 30, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31};
        calendarData[5] = new int[]{2005, 31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30};
        calendarData[6] = new int[]{2006, 31, 31, 32, 32, 31, 30, 30, 29, 30, 29, 30, 30};
        calendarData[7] = new int[]{2007, 31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31};
        // First row with 29 days in month 7. Its total stays 365 because month 12 rises to 31:
        // 31+31+31+32+31+31+29+30+30+29+29+31.
        calendarData[8] = new int[]{2008, 31, 31, 31, 32, 31, 31, 29, 30, 30, 29, 29, 31};
        calendarData[9] = new int[]{2009, 31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30};
        calendarData[10] = new int[]{2010, 31, 31, 32, 32, 31, 30, 30, 29, 30, 29, 30, 30};
        calendarData[11] = new int[]{2011, 31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31};
        calendarData[12] = new int[]{2012, 31, 31, 31, 32, 31, 31, 29, 30, 30, 29, 30, 30};
        calendarData[13] = new int[]{2013, 31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30};
        calendarData[14] = new int[]{2014, 31, 31, 32, 32, 31, 30, 30, 29, 30, 29, 30, 30};
        calendarData[15] = new int[]{2015, 31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31};
        calendarData[16] = new int[]{2016, 31, 31, 31, 32, 31, 31, 29, 30, 30, 29, 30, 30};
        calendarData[17] = new int[]{2017, 31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30};
        calendarData[18] = new int[]{2018, 31, 32, 31, 32, 31, 30, 30, 29, 30, 29, 30, 30};
        calendarData[19] = new int[]{2019, 31, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31};
        calendarData[20] = new int[]{2020, 31, 31, 31, 32, 31, 31, 30, 29, 30, 29, 30, 30};
        calendarData[21] = new int[]{2021, 31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30};
        calendarData[22] = new int[]{2022, 31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 30};
        calendarData[23] = new int[]{2023, 31, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31};
        calendarData[24] = new int[]{2024, 31, 31, 31, 32, 31, 31, 30, 29, 30, 29, 30, 30};
        calendarData[25] = new int[]{2025, 31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30};
        calendarData[26] = new int[]{2026, 31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31};
        calendarData[27] = new int[]{2027, 30, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31};
        calendarData[28] = new int[]{2028, 31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30};
        // Month 5 has 32 days here, as it also does in 2056. The year still totals 365, since
        // month 4 drops to 31.
        calendarData[29] = new int[]{2029, 31, 31, 32, 31, 32, 30, 30, 29, 30, 29, 30, 30};
        calendarData[30] = new int[]{2030, 31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31};
        calendarData[31] = new int[]{2031, 30, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31};
        calendarData[32] = new int[]{2032, 31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30};
        calendarData[33] = new int[]{2033, 31, 31, 32, 32, 31, 30, 30, 29, 30, 29, 30, 30};
        calendarData[34] = new int[]{2034, 31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31};
        calendarData[35] = new int[]{2035, 30, 32, 31, 32, 31, 31, 29, 30, 30, 29, 29, 31};
        calendarData[36] = new int[]{2036, 31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30};
        calendarData[37] = new int[]{2037, 31, 31, 32, 32, 31, 30, 30, 29, 30, 29, 30, 30};
        calendarData[38] = new int[]{2038, 31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31};
        calendarData[39] = new int[]{2039, 31, 31, 31, 32, 31, 31, 29, 30, 30, 29, 30, 30};
        calendarData[40] = new int[]{2040, 31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30};
        calendarData[41] = new int[]{2041, 31, 31, 32, 32, 31, 30, 30, 29, 30, 29, 30, 30};
        calendarData[42] = new int[]{2042, 31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31};
        calendarData[43] = new int[]{2043, 31, 31, 31, 32, 31, 31, 29, 30, 30, 29, 30, 30};
        calendarData[44] = new int[]{2044, 31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30};
        calendarData[45] = new int[]{2045, 31, 32, 31, 32, 31, 30, 30, 29, 30, 29, 30, 30};
        calendarData[46] = new int[]{2046, 31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31};
        calendarData[47] = new int[]{2047, 31, 31, 31, 32, 31, 31, 30, 29, 30, 29, 30, 30};
        calendarData[48] = new int[]{2048, 31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30};
        calendarData[49] = new int[]{2049, 31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 30};
        calendarData[50] = new int[]{2050, 31, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31};
        calendarData[51] = new int[]{2051, 31, 31, 31, 32, 31, 31, 30, 29, 30, 29, 30, 30};
        calendarData[52] = new int[]{2052, 31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30};
        calendarData[53] = new int[]{2053, 31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 30};
        calendarData[54] = new int[]{2054, 31, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31};
        calendarData[55] = new int[]{2055, 31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30};
        calendarData[56] = new int[]{2056, 31, 31, 32, 31, 32, 30, 30, 29, 30, 29, 30, 30};
        calendarData[57] = new int[]{2057, 31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31};
        calendarData[58] = new int[]{2058, 30, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31};
        calendarData[59] = new int[]{2059, 31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30};
        calendarData[60] = new int[]{2060, 31, 31, 32, 32, 31, 30, 30, 29, 30, 29, 30, 30};
        calendarData[61] = new int[]{2061, 31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31};
        calendarData[62] = new int[]{2062, 30, 32, 31, 32, 31, 31, 29, 30, 29, 30, 29, 31};
        calendarData[63] = new int[]{2063, 31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30};
        calendarData[64] = new int[]{2064, 31, 31, 32, 32, 31, 30, 30, 29, 30, 29, 30, 30};
        calendarData[65] = new int[]{2065, 31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31};
        calendarData[66] = new int[]{2066, 31, 31, 31, 32, 31, 31, 29, 30, 30, 29, 29, 31};
        calendarData[67] = new int[]{2067, 31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30};
        calendarData[68] = new int[]{2068, 31, 31, 32, 32, 31, 30, 30, 29, 30, 29, 30, 30};
        calendarData[69] = new int[]{2069, 31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31};
        calendarData[70] = new int[]{2070, 31, 31, 31, 32, 31, 31, 29, 30, 30, 29, 30, 30};
        calendarData[71] = new int[]{2071, 31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30};
        calendarData[72] = new int[]{2072, 31, 32, 31, 32, 31, 30, 30, 29, 30, 29, 30, 30};
        calendarData[73] = new int[]{2073, 31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31};
        calendarData[74] = new int[]{2074, 31, 31, 31, 32, 31, 31, 30, 29, 30, 29, 30, 30};
        calendarData[75] = new int[]{2075, 31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30};
        calendarData[76] = new int[]{2076, 31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 30};
        calendarData[77] = new int[]{2077, 31, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31};
        calendarData[78] = new int[]{2078, 31, 31, 31, 32, 31, 31, 30, 29, 30, 29, 30, 30};
        calendarData[79] = new int[]{2079, 31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30};
        calendarData[80] = new int[]{2080, 31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 30};
        calendarData[81] = new int[]{2081, 31, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31};
        calendarData[82] = new int[]{2082, 31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30};
        calendarData[83] = new int[]{2083, 31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30};
        // From 2084 to 2090, every row ends with months 10 to 12 at 30, 30, 30. This row still
        // totals 365, with month 6 shortened to 30.
        calendarData[84] = new int[]{2084, 31, 31, 32, 31, 31, 30, 30, 30, 29, 30, 30, 30};
        // Sums to 366, with month 5 cut to 30 and months 6 to 8 at 31, 30, 30.
        calendarData[85] = new int[]{2085, 31, 32, 31, 32, 30, 31, 30, 30, 29, 30, 30, 30};
        calendarData[86] = new int[]{2086, 30, 32, 31, 32, 31, 30, 30, 30, 29, 30, 30, 30};
        calendarData[87] = new int[]{2087, 31, 31, 32, 31, 31, 31, 30, 30, 29, 30, 30, 30};
        // Month 2 has 31 days here, against 32 in the rows around it; the total is 365.
        calendarData[88] = new int[]{2088, 30, 31, 32, 32, 30, 31, 30, 30, 29, 30, 30, 30};
        calendarData[89] = new int[]{2089, 30, 32, 31, 32, 31, 30, 30, 30, 29, 30, 30, 30};
        // Index 90 is the last write. With fewer than 91 rows, the array throws
        // ArrayIndexOutOfBoundsException here or earlier, after the lower rows have already been
        // replaced. Each year added past 2090 needs one more row here and one more row in the
        // caller's array.
        calendarData[90] = new int[]{2090, 30, 32, 31, 32, 31, 30, 30, 30, 29, 30, 30, 30};
    }
}
