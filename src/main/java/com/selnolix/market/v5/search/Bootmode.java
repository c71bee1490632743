/*
 * Decides how the market was launched from the intent extras, and copies the hot keyword and
 * package name into the caller's array.
 */
package com.selnolix.market.v5.search;

import android.content.Intent;
import android.os.Bundle;

public class Bootmode {
    public static final String HOT_KEYWORD = "hot.keyword";
    public static final String PACKAGENAME = "Packagename";
    public static final String SEARCH_TYPE = "search.type";
    public static final String SEARCH_ID = "search.id";
    public static final String SEARCH_KEY = "search.key";

    /**
     * Precondition: ret has room for at least two entries; ret[0] gets the hot keyword and ret[1]
     * the package name, and either may be null when its extra is absent.
     */
    public static BootType checkBootMode(Intent intent, String[] ret) {
        try {
            Bundle bd = intent.getExtras();
            ret[0] = bd.getString(HOT_KEYWORD);
            ret[1] = bd.getString(PACKAGENAME);
            String type = bd.getString(SEARCH_TYPE);
            // Example: search.type "search.id" gives COMMODITY and "search.key" gives KEY; any
            // other value falls through to NORMAL, with ret keeping the extras.
            if (type.equals(SEARCH_ID)) {
                return BootType.COMMODITY;
            } else if (type.equals(SEARCH_KEY)) {
                return BootType.KEY;
            }
        } catch (Exception e) {
            // With no extras or no search.type, the lookup throws, and ret is overwritten with
            // fixed fallback values before NORMAL is returned.
            ret[0] = new String("QQ");
            ret[1] = new String("com.selnolix.market.main");
        }
        return BootType.NORMAL;
    }
}
