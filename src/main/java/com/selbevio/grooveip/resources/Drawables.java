/*
 * Constants that name the resource ids for the small notification icon and the default large icon.
 */
package com.selbevio.grooveip.resources;

import com.selbevio.grooveip.R;

public final class Drawables {
    public static final int smallIcon = R.drawable.ic_small;
    public static final int defaultLargeIcon = R.drawable.default_large_icon;
}
