package kd.tmc.fbp.common.util;

import java.util.Collection;

/** Stand-in for the treasury library's emptiness checks: null, empty text or an empty collection. */
public final class EmptyUtil {

    public static boolean isEmpty(Object value) {
        return value == null
                || value instanceof CharSequence && ((CharSequence) value).length() == 0
                || value instanceof Collection && ((Collection<?>) value).isEmpty();
    }

    public static boolean isNoEmpty(Object value) {
        return !isEmpty(value);
    }

    private EmptyUtil() {}
}
