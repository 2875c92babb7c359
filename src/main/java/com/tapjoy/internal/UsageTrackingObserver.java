package com.tapjoy.internal;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * An {@code Observer} that, on every update, reapplies the usage tracking settings from the
 * owner's configuration to {@code UsageTracker}.
 */
final class UsageTrackingObserver implements Observer {
    final UsageTrackingConfigurator owner;

    UsageTrackingObserver(UsageTrackingConfigurator configurator) {
        owner = configurator;
    }

    @Override
    public final void update(Observable observable, Object obj) {
        // Tracking is turned off unless the configuration sets this flag.
        UsageTracker.setEnabled(owner.configuration.getBoolean("usage_tracking_enabled", false));

        // The first source that holds a list under this key wins.
        List list = null;
        Iterator it = owner.configuration.sources.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object value = ((Configuration.Source) it.next()).get("usage_tracking_exclude");
            // A value under the key that is not a list is skipped, and the search moves on to
            // later sources.
            if (value instanceof List) {
                list = (List) value;
                break;
            }
        }
        // When no source holds a list under this key, null is passed rather than an empty list.
        UsageTracker.setExcludedItems((Collection) list);
    }
}
