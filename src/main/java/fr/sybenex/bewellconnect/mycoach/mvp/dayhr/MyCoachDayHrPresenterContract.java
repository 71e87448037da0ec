package fr.sybenex.bewellconnect.mycoach.mvp.dayhr;

import java.util.Date;

/**
 * Coach day heart rate Presenter
 */

public interface MyCoachDayHrPresenterContract {
    /**
     * Call before loadDayHr; results are delivered to this view.
     */
    void setView(MyCoachDayHrView view);

    /**
     * Returns at once; the measurements arrive later through the view.
     */
    void loadDayHr(Date date);
}
