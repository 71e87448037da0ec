/*
 * Abstract source that loads a PDF for a display inside an Activity and can cancel that work.
 */
package fr.sybenex.bewellconnect.zbase.views.pdfviewer;

import android.app.Activity;

public abstract class PdfDataSource {

    public abstract void load(Activity activity, PdfDisplay display);

    public abstract void cancel();

}
