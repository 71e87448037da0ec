/*
 * Small static helpers for arrays: varargs to a new ArrayList, joining two int arrays, joining
 * ints into text, and max/min scans.
 */
package fr.sybenex.bewellconnect.util2;

import java.util.ArrayList;
import java.util.List;

public class ArrayUtils {

    /**
     * A null array gives an empty list. The list is a fresh ArrayList, so changing it does not
     * touch the array.
     */
    public static <T> List<T> asList(T... obj) {
        int len = (obj != null) ? obj.length : 0;
        List<T> result = new ArrayList<>(len);

        if (obj != null) {
            for (T i : obj) {
                result.add(i);
            }
        }
        return result;
    }

    /**
     * When exactly one argument is null, the other array is returned as is, not copied. Otherwise
     * a new array holds the first array followed by the second.
     */
    public static int[] concat(int[] aArgument1, int[] aArgument2) {
        if (aArgument1 != null && aArgument2 == null) {
            return aArgument1;
        }
        if (aArgument2 != null && aArgument1 == null) {
            return aArgument2;
        }

        int[] combined = new int[aArgument1.length + aArgument2.length];

        System.arraycopy(aArgument1, 0, combined, 0, aArgument1.length);
        System.arraycopy(aArgument2, 0, combined, aArgument1.length, aArgument2.length);

        return combined;
    }

    /**
     * Each element is followed by the delimiter and a space, the last one included: [1, 2] with
     * "," gives "1, 2, ". An empty array gives "".
     */
    public static String join(int[] array, String delimiter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            sb.append(array[i]).append(delimiter).append(' ');
        }
        return sb.toString();
    }

    public static int max(int[] array) {
        // An empty array returns Integer.MIN_VALUE.
        int result = Integer.MIN_VALUE;
        // i counts down, but array.length - i counts up, so the elements are read front to back.
        for (int i = array.length; i > 0; i--) {
            if (result < array[array.length - i]) {
                result = array[array.length - i];

            }
        }
        return result;
    }

    /**
     * An empty array returns Integer.MAX_VALUE.
     */
    public static int min(int[] array) {
        int result = Integer.MAX_VALUE;
        for (int i = array.length; i > 0; i--) {
            if (result > array[array.length - i]) {
                result = array[array.length - i];
            }
        }
        return result;
    }

}
