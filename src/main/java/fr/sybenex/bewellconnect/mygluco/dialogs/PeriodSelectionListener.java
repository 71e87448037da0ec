/*
 * Callback that receives a chosen period as its start and end dates.
 */
package fr.sybenex.bewellconnect.mygluco.dialogs;

import java.util.Date;

public interface PeriodSelectionListener {
    void onPeriodSelected(Date from, Date to);
}
