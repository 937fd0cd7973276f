/*
 * Task run by the wait screen's TaskRunner that asks the APRS task to refresh its log, plus static
 * helpers for number formatting and sleeping.
 */
package APRS;

import unnamed.Task;

public class LogTaskListener implements Task {
    private AprsMidlet midlet;

    LogTaskListener(AprsMidlet midlet) {
        this.midlet = midlet;
    }

    public final void execute() {
        midlet.aprsTask.refreshLog();
    }

    public LogTaskListener() {
    }

    static String truncateDecimal(double doubleOriginal, int digitAfterDot) {
        String doubleString = String.valueOf(doubleOriginal);
        int dotposition = doubleString.indexOf(".");

        if (dotposition == -1) {
            doubleString = doubleString + ".0000";
            dotposition = doubleString.indexOf(".");
        } else {
            // Padding with zeros lets the substring below reach up to four digits past the dot:
            // 3.14159 with 2 digits gives "3.14", and 2.5 with 3 digits gives "2.500".
            doubleString = doubleString + "0000";
        }

        String truncated;
        if (digitAfterDot == 0) {
            truncated = doubleString.substring(0, dotposition);
        } else {
            if (digitAfterDot > 4) digitAfterDot = 4;
            truncated = doubleString.substring(0, dotposition + 1 + digitAfterDot);
        }

        return truncated;
    }

    static String formatRounded(double doubleOriginal) {
        // Rounds half up and zero-pads to three characters: 7.6 becomes "008" and 42.4 becomes
        // "042". 999.5 rounds to 1000, which has four digits, so it gives "---", as does any
        // negative input.
        double rounded = Math.floor(doubleOriginal + 0.5);

        String intDouble = String.valueOf((int) rounded);
        int digits = intDouble.length();
        String roundedOut;

        if (digits < 0 || digits >= 4 || doubleOriginal < 0.0) {
            roundedOut = "---";
        } else {
            int length = 3 - digits;
            String zeros = "000".substring(0, length);
            roundedOut = zeros + intDouble;
        }
        return roundedOut;
    }


    static void sleepMillis(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }
}
