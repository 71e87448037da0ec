/*
 * Serializable bundle of parameters for a history data request: a profile id, a start and end
 * date, paging by page and limit, a filter string and a request tag. It only carries values. The
 * no-argument constructor leaves the strings and dates null and page and limit at 0, while the
 * full constructor sets all seven at once.
 */
package fr.sybenex.bewellconnect.mybabyscale.data.holders;

import java.io.Serializable;
import java.util.Date;

public class BabyScaleHistoryDataRequestHolder implements Serializable {

    private String profileId;
    private Date   startDate;
    private Date   endDate;
    private int    page;
    private int    limit;
    private String filter;
    private String requestTag;

    public BabyScaleHistoryDataRequestHolder() {
    }

    /**
     * Parameter order is profileId, startDate, endDate, page, limit, filter, requestTag. Swapping
     * page and limit still compiles, since both are int.
     */
    public BabyScaleHistoryDataRequestHolder(String profileId, Date startDate, Date endDate, int page, int limit, String filter, String requestTag) {
        this.profileId = profileId;
        // The Date references are kept as passed, so mutating the caller's Date later also changes
        // this request.
        this.startDate = startDate;
        this.endDate = endDate;
        this.page = page;
        this.limit = limit;
        this.filter = filter;
        this.requestTag = requestTag;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getFilter() {
        return filter;
    }

    public int getLimit() {
        return limit;
    }

    public int getPage() {
        return page;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getRequestTag() {
        return requestTag;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
}
