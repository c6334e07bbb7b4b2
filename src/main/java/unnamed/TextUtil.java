/*
 * Fits strings to a pixel width, masks them, and splits them into pieces on '&' or into wrapped
 * lines. The splitters start with a small array, grow it through resizeArray when it is full and
 * trim it at the end, so the returned length equals the number of pieces.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class TextUtil {
    /**
     * A count of zero or less gives an empty string.
     */
    public static String stars(int count) {
        StringBuffer result = new StringBuffer();

        for (int i = 0; i < count; ++i) {
            result.append('*');
        }

        return result.toString();
    }

    /**
     * Keeps characters while the running width stays within maxWidth, inclusive; with 6-pixel
     * characters and a limit of 20, three fit (18) and the fourth (24) stops the loop.
     */
    public static String truncateToWidth(String text, int maxWidth, Font font) {
        char[] chars = text.toCharArray();
        StringBuffer sb = new StringBuffer();
        int width = 0;

        for (int i = 0; i < chars.length && (width += font.charWidth(chars[i])) <= maxWidth; ++i) {
            sb.append(chars[i]);
        }

        return sb.toString();
    }

    /**
     * Empty pieces are skipped, so leading, trailing or repeated '&' add nothing: "a&&b&" gives
     * {"a", "b"}, and an empty source gives an empty array.
     */
    public static String[] splitAmpersand(String source, char unused) {
        String[] result = new String[6];
        char[] chars = source.toCharArray();
        int counter = 0;
        StringBuffer sb = new StringBuffer();

        int i;
        for (i = 0; i < chars.length; ++i) {
            if (chars[i] == '&') {
                if (sb.length() > 0) {
                    if (counter == result.length) {
                        result = resizeArray(result, counter + 3);
                    }

                    result[counter] = sb.toString();
                    ++counter;
                    sb.delete(0, sb.length());
                }
            } else {
                sb.append(chars[i]);
            }
        }

        if (sb.length() > 0) {
            if (counter == result.length) {
                result = resizeArray(result, counter + 1);
            }

            result[counter] = sb.toString();
            ++counter;
        }

        if (counter < result.length) {
            result = resizeArray(result, counter);
        }

        return result;
    }

    /**
     * Unlike truncateToWidth, a line must stay strictly below maxWidth; with 6-pixel characters
     * and a limit of 20, "abcde" wraps as "abc" and "de". Returns null if any character alone is
     * wider than the limit; an empty text gives an empty array.
     */
    public static String[] wrapText(String text, Font font, int maxWidth) {
        String[] result = new String[3];
        char[] chars = text.toCharArray();
        int counter = 0;
        int lineWidth = 0;
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < chars.length; ++i) {
            if ((lineWidth += font.charWidth(chars[i])) < maxWidth) {
                sb.append(chars[i]);
            } else {
                // A single character wider than a line cannot be wrapped
                if ((lineWidth = font.charWidth(chars[i])) > maxWidth) {
                    return null;
                }

                // A first character as wide as a line starts no empty line before it
                if (sb.length() > 0) {
                    if (counter == result.length) {
                        result = resizeArray(result, counter + 3);
                    }

                    result[counter] = sb.toString();
                    ++counter;
                }
                sb.delete(0, sb.length());
                sb.append(chars[i]);
            }
        }

        if (sb.length() > 0) {
            if (counter == result.length) {
                result = resizeArray(result, counter + 1);
            }

            result[counter] = sb.toString();
            ++counter;
        }

        if (counter < result.length) {
            result = resizeArray(result, counter);
        }

        return result;
    }

    /**
     * Copies into a new array of newSize, dropping entries past it or leaving the new slots null;
     * the same array comes back when the size already matches.
     */
    private static String[] resizeArray(String[] arr, int newSize) {
        String[] copy;
        if (newSize < arr.length) {
            copy = new String[newSize];

            for (int i = 0; i < newSize; ++i) {
                copy[i] = arr[i];
            }

            arr = new String[copy.length];

            for (int i = 0; i < newSize; ++i) {
                arr[i] = copy[i];
            }
        } else if (newSize > arr.length) {
            copy = new String[arr.length];

            for (int i = 0; i < arr.length; ++i) {
                copy[i] = arr[i];
            }

            arr = new String[newSize];

            for (int i = 0; i < copy.length; ++i) {
                arr[i] = copy[i];
            }
        }

        return arr;
    }
}
