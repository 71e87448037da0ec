/*
 * Downloads a PDF with a Volley request queued on RequestManager. When the response arrives, a new
 * thread writes the bytes to a timestamp-named file in the app's files folder, and the outcome is
 * posted back to a DownloadCallback. One shared instance holds the target folder, the Handler used
 * to post results and a cancelled flag. The flag is checked before writing and before each posted
 * callback. downloadPdf must run first, since it sets folder and handler; clearFiles then empties
 * that folder.
 */
package fr.sybenex.bewellconnect.download;

import android.app.Activity;
import android.os.Handler;

import com.android.volleyV2.InputStreamVolleyRequest;
import com.android.volleyV2.Request;
import com.android.volleyV2.Response;
import com.android.volleyV2.VolleyError;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.zbase.network.RequestManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Download pdfs from the given url and store them
 *
 */
@Deprecated
public class PdfDownloader {

	private static final String TAG = "b";

	private static final PdfDownloader INSTANCE = new PdfDownloader();
	private File folder;
	private Handler handler;
	private boolean cancelled = false;

	private PdfDownloader() { }

	public static PdfDownloader getInstance() {
		return INSTANCE;
	}

	public void clearFiles() {
		if (folder!= null) {
			deleteDirectory(folder);
		}
	}

	/**
	 * Recurses into subdirectories and deletes every file, but no directory itself is deleted.
	 * Returns true in all cases, including a missing path or one that cannot be listed.
	 */
	public static boolean deleteDirectory(File path) {
		if( path.exists() ) {
			File[] files = path.listFiles();
			if (files == null) {
				return true;
			}
			for(int i=0; i<files.length; i++) {
				if(files[i].isDirectory()) {
					deleteDirectory(files[i]);
				}
				else {
					files[i].delete();
				}
			}
		}
		return true;
	}

	public void downloadPdf(String url, int method, Activity activity, final DownloadCallback callback) {

		folder = AppUtils.getBwcFilesFolderPath(activity);

		// A no-argument Handler binds to the calling thread's Looper, so save results are posted
		// back to the thread that called downloadPdf. That thread must therefore have a Looper.
		handler = new Handler();

		Request<byte[]> request = new InputStreamVolleyRequest(method, url,
				new Response.Listener<byte[]>() {
					@Override
					public void onResponse(byte[] response) {
						// handle success
						Logs.d(TAG, "onResponse() ");
						// Writing happens on its own thread, so the delivery thread is never
						// blocked by disk I/O; the folder is read from the field when the response
						// arrives.
						Thread pdfSaveThread = new Thread(new PdfSaveTask(new ByteArrayInputStream(response), folder, callback));
						pdfSaveThread.start();
					}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Logs.d(TAG, "onErrorResponse() ");
				// Network failures reach the callback directly, without the cancelled check that
				// the save path applies.
				callback.onError();
			}
		}, new HashMap<String, String>()
		);

		request.setRetryPolicy(InputStreamVolleyRequest.defaultRetryPolicy());
		RequestManager.Instance.addRequest(request);
	}

	class PdfSaveTask implements Runnable {

		private InputStream input;
		private File targetFolder;
		private DownloadCallback callback;

		public PdfSaveTask(InputStream input, File targetFolder, DownloadCallback callback) {
			super();
			this.input = input;
			this.targetFolder = targetFolder;
			this.callback = callback;
		}

		@Override
		public void run() {
			// When cancelled is set, nothing is written and no callback is made.
			if (cancelled) {
				return;
			}


			// mkdir creates only the last path segment, and its result is ignored, so an existing
			// folder is fine.
			targetFolder.mkdir();
			// The name is the current millisecond count, giving for example "1234567890123.pdf".
			String fileName = String.valueOf(System.currentTimeMillis());

			final File file = new File(targetFolder, fileName + ".pdf");
			FileOutputStream output = null;

			try {
				file.createNewFile();
				output = new FileOutputStream(file);

				// Uses a 1 MiB buffer; the loop ends when read returns -1, which a
				// ByteArrayInputStream does once its bytes are used up.
				final int bufferSize = 1024 * 1024;
				byte[] buffer = new byte[bufferSize];
				int len;

				while ((len = input.read(buffer)) > 0) {
					output.write(buffer, 0, len);
				}
			} catch (IOException e) {
				Logs.e(e);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (cancelled) {
							return;
						}
						callback.onError();
					}
				});
				// Returns here so that, after an error, the success post below never runs.
				return;
			} finally {
				// Close failures are only logged and do not change which callback is posted.
				try {
					if (output != null) {
						output.close();
					}
					if (input != null) {
						input.close();
					}
				} catch (IOException e2) {
					Logs.e(e2);
				}
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					if (cancelled) {
						return;
					}
					callback.onSuccess(file.getAbsolutePath());
				}
			});
		}
	}

}
