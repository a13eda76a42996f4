/*
 * Runs CrashUploader.upload() on a background thread, then on the main thread records a success,
 * dismisses the progress dialog found by its tag and shows the matching result dialog with the
 * same bean.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;

public class UploadTask extends AsyncTask {
	public Activity activity;
	public CrashBean bean;

	public UploadTask(Activity activity, CrashBean bean) {
		this.activity = activity;
		this.bean = bean;
	}

	@Override
	public Object doInBackground(Object[] params) {
		return doUpload((Void[]) params);
	}

	@Override
	public void onPostExecute(Object result) {
		onUploadFinished((Boolean) result);
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
	}

	public Boolean doUpload(Void... params) {
		return new CrashUploader(activity, bean).upload();
	}

	public void onUploadFinished(Boolean result) {
		super.onPostExecute(result);
		try {
			int nextId = result ? UploadDialogFragment.DIALOG_UPLOAD_OK : UploadDialogFragment.DIALOG_UPLOAD_ERROR;
			if (result) {
				UploadState.markSuccess(activity);
			}

			// A finishing activity, as after the progress dialog's hide button, kills the process
			// instead of showing a result; any exception on this path also finishes the activity
			// and kills the process.
			if (activity.isFinishing()) {
				android.os.Process.killProcess(android.os.Process.myPid());
				return;
			}

			Fragment process = activity.getFragmentManager()
					.findFragmentByTag(UploadDialogFragment.UPLOADDIALOG_TAG_PREFIX + UploadDialogFragment.DIALOG_PROGRESS);
			if (null != process) {
				if (process instanceof UploadDialogFragment) {
					((UploadDialogFragment) process).dismiss();
				}
			}
			UploadDialogFragment.show(activity, nextId, bean);

		} catch (Exception e) {
			activity.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
