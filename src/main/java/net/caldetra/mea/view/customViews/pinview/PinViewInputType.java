/*
 * Lists the three pin input modes and maps the integer ordinal stored by XML attributes back to a
 * constant.
 */
package net.caldetra.mea.view.customViews.pinview;

import java.util.HashMap;
import java.util.Map;

/**
 * Ordinals for PinView Builder to identify which input is provided
 *
 */

public enum PinViewInputType {
    textOnly, numberOnly, textAndNumbers;

    /**
     * Filled once in the static block; lookups return null for any ordinal other than 0, 1 or 2.
     */
    private static Map<Integer, PinViewInputType> map = new HashMap<>();

    static {
        for(PinViewInputType curr : PinViewInputType.values()) {
            map.put(curr.ordinal(), curr);
        }
    }

    public static PinViewInputType getInputTypeByOrdinal(int ordinal) {
        return map.get(ordinal);
    }
}
