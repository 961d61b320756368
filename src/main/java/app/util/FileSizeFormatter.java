/*
 * Formats a byte count as B, KB or MB in steps of 1024. Bytes and kilobytes are whole numbers, and
 * megabytes show at most one decimal.
 */
package app.util;

import java.text.NumberFormat;

public class FileSizeFormatter {
  private final NumberFormat numberFormat = NumberFormat.getInstance();

  public FileSizeFormatter() {
    // Don't show more than one digit after the decimal.
    numberFormat.setMaximumFractionDigits(1);
  }

  public String formatSize(long size) {
    if (size < 1024) {
      return size + " B";
    }

    long sizeKb = size / 1024;
    if (sizeKb < 1024) {
      return sizeKb + " KB";
    }

    // Built from truncated kilobytes, so 1536000 bytes gives 1500 KB and then 1.5 MB.
    float sizeMb = sizeKb / 1024.0F;
    return numberFormat.format(sizeMb) + " MB";
  }
}
