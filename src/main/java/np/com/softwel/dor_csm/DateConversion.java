package np.com.softwel.dor_csm;

public class DateConversion {

    int bsStartYear;
    int adStartMonth, adStartDay, adStartYear;
    int bsStartMonth, bsStartDay;
    int dayOfMonth;
    int monthLength;
    int remainingDays;
    int year, month;
    int yearCounter;
    int monthCounter;
    int yearIndex;
    String dayText, monthText;
    int[][] calendarData = new int[91][];
    YearData yearData = new YearData();


    int weekDay, weekDayResult;
    /**
     * Gregorian rule: divisible by 4, except centuries unless divisible by 400. For example, 2000
     * is leap and 1900 is not.
     */
    public final boolean IsLeapYear(int adYear) {
        if ((adYear % 100 == 0)) {
            if ((adYear % 400 == 0))
                return true;
            else
                return false;
        } else if ((adYear % 4 == 0))
            return true;
        else
            return false;
    }
    public String toAD(int bsYear, int bsMonth, int bsDay) {

        // Both conversions reset the shared fields at the start, so one instance must not run them
        // concurrently.
        yearData.nepYearData(calendarData);
        // Declarations
        adStartYear = 1943;
        adStartMonth = 4;
        adStartDay = 13;
        bsStartYear = 2000;
        bsStartMonth = 1;
        bsStartDay = 1;
        dayOfMonth = 0;
        remainingDays = 0;
        monthLength = 0;
        weekDay = 3;

        // Number of days per month
        int normYearDays[] = {0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int leapYearDays[] = {0, 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

        month = 0;
        yearCounter = 0;
        yearIndex = 0;
        weekDayResult = 0;

        // Sums twelve months of calendarData per year from row 0. Month lengths sit at indices
        // 1..12, and bsYear - 2000 must stay within the 91 rows.
        while (yearCounter < (bsYear - this.bsStartYear)) {
            for (monthCounter = 1; monthCounter <= 12; monthCounter++) {
                remainingDays += this.calendarData[yearIndex][monthCounter];
            }
            yearCounter++;
            yearIndex++;
        }

        for (monthCounter = 1; monthCounter < bsMonth; monthCounter++) {
            remainingDays += this.calendarData[yearIndex][monthCounter];
        }

        // The total counts the target day inclusively, so toAD(2000, 1, 1) gives 1 day.
        remainingDays += bsDay;
        dayOfMonth = adStartDay;
        month = adStartMonth;
        year = this.adStartYear;



        // Walks the day count forward from 1943/04/13. One day gives "1943/04/14".
        while (remainingDays != 0) {

            if (this.IsLeapYear(year)) {
                monthLength = leapYearDays[month];
            } else {
                monthLength = normYearDays[month];
            }

            dayOfMonth++;
            weekDay++;

            if (dayOfMonth > monthLength) {
                month++;
                dayOfMonth = 1;

                if (month > 12) {
                    year++;
                    month = 1;
                }
            }

            // weekDay cycles 1..7 and is left in weekDayResult for the caller.
            if (weekDay > 7) {
                weekDay = 1;
            }
            remainingDays--;
        }

        weekDayResult = weekDay;

        this.monthText = String.format("%02d", month);
        this.dayText = String.format("%02d", dayOfMonth);
        String adDateString = String.valueOf(year) + "/" + this.monthText + "/" + this.dayText;
        return adDateString ;
    }

    public String toBS(int adYear, int adMonth, int adDay) {

        yearData.nepYearData(calendarData);
        // Declarations
        int[] normYearDays = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int[] leapYearDays = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        adStartYear = 1944;
        bsStartYear = 2000;
        bsStartMonth = 9;
        bsStartDay = 16;
        dayOfMonth = 0;
        remainingDays = 0;
        monthLength = 0;
        weekDay = 6;

        month = 0;
        yearCounter = 0;
        monthCounter = 0;
        int countedYear = 0;
        weekDayResult = 0;


        // Counts days from January 1 of 1944 using Gregorian month lengths. adYear below 1944 adds
        // no whole years.
        while (yearCounter < (adYear - adStartYear)) {
            monthCounter = 0;
            countedYear = yearCounter + adStartYear;
            if (this.IsLeapYear(countedYear)) {
                while (monthCounter < 12) {
                    remainingDays += leapYearDays[monthCounter];
                    monthCounter++;
                }
            } else {
                while (monthCounter < 12) {
                    remainingDays += normYearDays[monthCounter];
                    monthCounter++;
                }
            }

            yearCounter++;
        }




        for (yearCounter = 0; yearCounter < (adMonth - 1); yearCounter++) {
            if (this.IsLeapYear(adYear)) {
                remainingDays += leapYearDays[yearCounter];
            } else {
                remainingDays += normYearDays[yearCounter];
            }
        }

        remainingDays += adDay;




        yearCounter=monthCounter =0;
        monthCounter = bsStartMonth;
        dayOfMonth = bsStartDay;
        month = bsStartMonth;
        year = this.bsStartYear;

        while (remainingDays != 0) {


            // The walk stops at the last table row, leaving any days still uncounted out of the
            // result.
            if (yearCounter == (this.calendarData.length - 1)) {
                break;
            }

            // Starts at month 9, day 16, in row 0. The month-length row advances when monthCounter
            // wraps past 12.
            monthLength = this.calendarData[yearCounter][monthCounter];
            dayOfMonth++;
            weekDay++;

            if (dayOfMonth > monthLength) {
                month++;
                dayOfMonth = 1;
                monthCounter++;
            }

            if (weekDay > 7) {
                weekDay = 1;
            }

            if (month > 12) {
                year++;
                month = 1;
            }

            if (monthCounter > 12) {
                monthCounter = 1;
                yearCounter++;
            }

            remainingDays--;



        }


        weekDayResult = weekDay;

        this.monthText = String.format("%02d", month);
        this.dayText = String.format("%02d", dayOfMonth);
        String bsDateString = String.valueOf(year) + "/" + this.monthText + "/" + this.dayText;

        return bsDateString ;
    }

}
