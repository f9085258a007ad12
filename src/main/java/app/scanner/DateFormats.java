/*
 * Converts between the compact 12-digit timestamp form (year, month, day, hour, minute) and
 * display strings, using US-locale formatters built fresh on each call.
 */
package app.scanner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormats {

    // 202010281309 to 28 Oct 2020
    public static String reformatDate(String date) {
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmm",Locale.US);
        SimpleDateFormat newSimpleDate = new SimpleDateFormat("dd MMM yyyy",Locale.US);
        // Stays empty when the input does not match the 12-digit pattern; the parse error is only
        // printed.
        String formatted = "";
        try {
            formatted = newSimpleDate.format(simpleDate.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatted;
    }

    public static String formatTimestamp(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
        return sdf.format(date);
    }
}
