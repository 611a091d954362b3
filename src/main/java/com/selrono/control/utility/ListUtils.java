package com.selrono.control.utility;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListUtils {
    public static final String TAG = "ListUtils";

    /**
     * Tests to see if a list is empty.
     *
     * @param list The list.
     * @return True if the list is null or if it is empty.
     */
    public static boolean isEmpty(List list) {
        return (list == null || list.isEmpty());
    }

    /**
     * Converts a list to a list of type specified by classOfT.
     * <p/>
     * Note: the current implementation does not cover the application of
     * castClass.cast() for the nested structure, denoted by array or a map.
     *
     * @param list     List to be converted.
     * @param classOfT The type to convert to.
     * @return List of converted items. Returned list is empty if conversion fails.
     */
    public static <T> List<T> convert(List list, Class<T> classOfT) {
        // All or nothing: the first element that fails the cast empties the result. Null elements
        // pass the cast as null, and a null list gives an empty list.
        List<T> tmp = new ArrayList<T>();
        if (list != null) {
            try {
                for (Object obj : list) {
                    tmp.add(classOfT.cast(obj));
                }
            } catch (Exception e) {
                tmp.clear();
                Log.w(TAG, "Cannot covert array of objects to array of " + classOfT.getSimpleName()
                        + "\n" + e.toString());
            }
        }
        return tmp;
    }

    /**
     * Joins a Collection (e.g. List<>) to string containing each item separeted with
     * given delimiter.
     *
     * @param coll                 Collection to process.
     * @param start                Number of items to list before the rest is summarized.
     * @param delim                Delimiter to use.
     * @param delimLast            Last delimiter to use.
     * @param descriptionForOthers Text following the count of the summarized items.
     * @return The string version of processed items.
     */
    public static String join(Collection<?> coll, int start, String delim, String delimLast, String descriptionForOthers) {
        // Lists up to start - 1 items, then the count of the rest. For example, a, b, c, d with
        // start 3, ", ", " and " and "others" gives "a, b and 2 others". With start equal to the
        // size every item is listed and delimLast goes before the final one. A start of zero or
        // above the size also lists everything.
        StringBuilder sb = new StringBuilder();
        if (coll != null) {
            List<?> lst = new ArrayList<Object>(coll);
            int size = lst.size();
            String delimStr = "";
            for (int i = 0; i < size; i++) {
                Object o = lst.get(i);
                sb.append(delimStr);
                if (i == start - 1) {
                    int rmn = size - i;
                    String description;
                    // When only one item remains it is shown itself instead of "1 others".
                    if (rmn == 1) {
                        description = o.toString();
                    } else {
                        description = rmn + " " + descriptionForOthers;
                    }
                    sb.append(description);
                    break;
                } else {
                    sb.append(o.toString());
                    delimStr = (i == size - 2 || i == start - 2) ? delimLast : delim;
                }
            }
        }
        return sb.toString();
    }

    /**
     * Joins a Collection (e.g. List<>) to string containing each item separeted with
     * given delimiter.
     *
     * @param coll      Collection to process.
     * @param delim     Delimiter to use.
     * @param delimLast Last delimiter to use.
     * @return The string version of processed items.
     */
    public static String join(Collection<?> coll, String delim, String delimLast) {
        // Unlike the five-argument overload, coll must not be null here.
        int start = coll.size();
        return join(coll, start, delim, delimLast, "");
    }
}
