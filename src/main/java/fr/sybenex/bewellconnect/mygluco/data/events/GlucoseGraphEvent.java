/*
 * Graph request event for glucose data; it passes the tag and date switcher straight to
 * Events.GraphRequestEvent and adds nothing.
 */
package fr.sybenex.bewellconnect.mygluco.data.events;

import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherV3;

public class GlucoseGraphEvent extends Events.GraphRequestEvent {

    public GlucoseGraphEvent(String tag, DateSwitcherV3 dateSwitcherV3) {
        super(tag, dateSwitcherV3);
    }
}
