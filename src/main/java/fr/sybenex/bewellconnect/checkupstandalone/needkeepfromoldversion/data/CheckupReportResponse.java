/*
 * Read-only holder for a checkup report's contents, error message and report id; nothing shown
 * sets these fields, so they start null.
 */
package fr.sybenex.bewellconnect.checkupstandalone.needkeepfromoldversion.data;

public class CheckupReportResponse {
    private String contents;
    private String errorMessage;
    private String reportId;


    public String getContents() {
        return contents;
    }

    public String getErrorMessage() {
        return errorMessage;
    }


    public String getReportId() {
        return reportId;
    }
}
