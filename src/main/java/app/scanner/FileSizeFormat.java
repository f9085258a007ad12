/*
 * Formats a byte count as a readable size in base-1024 units.
 */
package app.scanner;

import java.text.DecimalFormat;

public class FileSizeFormat {

    public static String formatSize(long sizeBytes) {
        if (sizeBytes <= 0) {
            return "0 B";
        }
        final String[] SIZE_PFXS = {"B", "KB", "MB", "GB", "TB"};
        // Number of whole 1024 steps, e.g. 1536 gives 1, so 1536 / 1024 = 1.5 is shown as "1.5
        // KB".
        int digitGroups = (int) (Math.log10(sizeBytes) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(sizeBytes / Math.pow(1024, digitGroups)) + " " +
                SIZE_PFXS[digitGroups];
    }
}
