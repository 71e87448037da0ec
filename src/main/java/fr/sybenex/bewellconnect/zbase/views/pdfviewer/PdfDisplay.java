/*
 * Empty type that PdfView implements, so a data source receives the view through it.
 */
package fr.sybenex.bewellconnect.zbase.views.pdfviewer;

public interface PdfDisplay {

}
