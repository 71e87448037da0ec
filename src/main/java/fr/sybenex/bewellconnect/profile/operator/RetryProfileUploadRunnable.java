/*
 * Runs one delayed retry of a profile upload, reusing the callback's profile, listener and
 * measurements with one attempt fewer.
 */
package fr.sybenex.bewellconnect.profile.operator;

class RetryProfileUploadRunnable implements Runnable{
	final ProfileUpdateCallback callback;

	RetryProfileUploadRunnable(ProfileUpdateCallback callback){
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.operator.uploadProfile(callback.response, callback.listener, callback.retries - 1, callback.measurements);

	}
}
