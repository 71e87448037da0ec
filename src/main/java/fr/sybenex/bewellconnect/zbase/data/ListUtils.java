/*
 * Static helpers for raw lists, maps and emptiness checks.
 */
package fr.sybenex.bewellconnect.zbase.data;

import com.dralerio.utils.Logs;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ListUtils {

    /**
     * Removes slave's elements from master in place and returns that same list, so the caller's
     * master is changed.
     */
    public static List getDiff(List master, List slave) {
        master.removeAll(slave);
        return master;
    }

    /**
     * Works on copies, leaving both inputs untouched. For example, master [a, b, c] and slave [b]
     * gives 2.
     */
    public static int getDiffCount(List master, List slave) {
        List nMaster = new ArrayList(master);
        nMaster.removeAll(new ArrayList(slave));
        return nMaster.size();
    }

    /**
     * Appends each value to the given list in the map's iteration order, which HashMap does not
     * define.
     */
    public static List getListFromHashMap(List list, HashMap hashMap) {
        for (Object key: hashMap.keySet()) {
            list.add(hashMap.get(key));
        }
        return list;
    }

    /**
     * Calls keyMethod with no arguments on each item to get its key. A later item with an equal
     * key replaces the earlier one. An item whose call throws is logged and left out.
     */
    public static <T, K> void copyToHashMap(List<T> list, HashMap<K, T> hashMap, Method keyMethod) {
        for (T item : list) {
            try {
                hashMap.put((K) keyMethod.invoke(item), item);
            } catch (Exception e) {
                Logs.e(e);
            }
        }
    }

    public static boolean isEmpty(Set<?> set) {
        return (set == null || set.size() == 0);
    }

    public static boolean isEmpty(List<?> list) {
        return (list == null || list.size() == 0);
    }

    public static boolean isEmpty(Object[] array) {
        return (array == null || array.length == 0);
    }

}
