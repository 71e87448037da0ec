/*
 * Contract for loading a paged, date-bounded oxygen distribution, and for cancelling it.
 */
package fr.sybenex.bewellconnect.myoxy.distributiongraphic;

import java.util.Date;

interface DistributionPresenter {

    void load(String profileId, Date startDate, Date endDate, int page, int pageSize);

    void cancel();
}
