/*
 * Receives a download's outcome: onSuccess gets the saved file's absolute path, and onError gets
 * no detail.
 */
package fr.sybenex.bewellconnect.download;

public interface DownloadCallback {
	
	public void onSuccess(String filePath);
	public void onError();

}
