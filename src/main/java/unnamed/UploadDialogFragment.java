/*
 * Shows four dialog stages from one DialogFragment, chosen by an integer id: upload confirmation,
 * progress, and a success or error result. show() packs the CrashBean and id into arguments and
 * tags the fragment "uploadDialog_" plus the id, which is how UploadTask finds the progress
 * dialog. Confirming starts an UploadTask whose completion opens the result dialog; declining, or
 * either result button, ends the process. onCreate restores the bean and id from arguments or
 * saved state before onCreateDialog picks the dialog.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import org.hera.crash.upload.HeraCrashDetailsActivity;

/**
 * 上传崩溃dialog业务类
 *
 */
public class UploadDialogFragment extends DialogFragment {
	/**
	 * UploadTask picks 3 or 4 from the upload result; any id other than 1 or 2 builds a result
	 * dialog, showing success only for 3.
	 */
	static final int DIALOG_UPLOAD = 1;
	static final int DIALOG_PROGRESS = 2;
	static final int DIALOG_UPLOAD_OK = 3;
	static final int DIALOG_UPLOAD_ERROR = 4;
	/**
	 * For example the progress dialog is tagged "uploadDialog_2".
	 */
	static final String UPLOADDIALOG_TAG_PREFIX = "uploadDialog_";
	private static final String KEY_BEAN = "bean";
	/**
	 * onSaveInstanceState nests a copy of the arguments under this key.
	 */
	private static final String KEY_FRAGMENT_ARGUMENTS = "fragment_arguments";

	public CrashBean bean;
	public int dialogId;

	/**
	 * 开始上传的流程
	 *
	 * @param activity
	 * @param bean
	 */
	public static void showUploadDialog(final Activity activity, CrashBean bean) {
		show(activity, DIALOG_UPLOAD, bean);
	}

	/**
	 * 弹出上传过程中的对话框
	 *
	 * @param activity
	 * @param bean
	 */
	public static void showProgressDialog(final Activity activity, CrashBean bean) {
		show(activity, DIALOG_PROGRESS, bean);
	}

	public static void show(final Activity activity,
			final int dialogId, final CrashBean bean) {
		// Without a live activity nothing is shown, so no dialog and no upload start.
		if (activity == null || activity.isFinishing()) {
			return;
		}

		DialogFragment dialog = new UploadDialogFragment();
		
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_BEAN, bean);
		bundle.putInt("dialogID", dialogId);
		dialog.setArguments(bundle);
		dialog.show(activity.getFragmentManager(), UPLOADDIALOG_TAG_PREFIX
				+ dialogId);
	}

	public static CrashBean getBean(UploadDialogFragment dialog) {
		return dialog.bean;
	}

	public static void exitDialogApp(UploadDialogFragment dialog) {
		dialog.exitApp();
	}

	public static void killAfterCleanup(final Context context,
			final CrashSource source) {
		// 后台清理日志后结束进程
		final Thread dieNow = new Thread(new Runnable() {
			public void run() {
				if (null != source) {
					source.clear();
				}
				LogFileManager.clearStaleFiles(context);
				UploadState.clear(context);
				try {
					Thread.sleep(2000);
				} catch (InterruptedException ex) {
					// ignore
				}
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		dieNow.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arg = getArguments();
		if (arg != null) {
			bean = (CrashBean) arg.getSerializable(KEY_BEAN);
			dialogId = arg.getInt("dialogID");
		}
		// Saved state is consulted only when the arguments yielded no bean.
		if (bean == null && savedInstanceState != null) {
			Bundle state = savedInstanceState
					.getBundle(KEY_FRAGMENT_ARGUMENTS);
			if (state != null) {
				bean = (CrashBean) state.getSerializable(KEY_BEAN);
				dialogId = state.getInt("dialogID");
			}
		}

		// Every dialog text needs the bean, so without one the host activity is closed, or the
		// process exits when there is none.
		if (bean == null) {
			// 处理数据为空的状况
			Activity activity = getActivity();
			if (activity != null) {
				// 仅在包含Activity数据宿主情况下，关闭此Activity
				activity.finish();
			} else {
				System.exit(0);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The nested bundle uses the argument keys, so onCreate reads both sources the same way.
		Bundle state = new Bundle();
		state.putSerializable(KEY_BEAN, bean);
		state.putInt("dialogID", dialogId);
		outState.putBundle(KEY_FRAGMENT_ARGUMENTS, state);
	}

	/**
	 * 创建上传确认对话框
	 *
	 * @return
	 */
	private Dialog createUploadDialog() {
		final Activity activity = getActivity();
		// A null dialog here makes onCreateDialog exit the process.
		if (activity == null) {
			return null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// 设置标题
		builder.setTitle(R.string.cr_title);
		// 设置Message
		builder.setMessage(getString(R.string.cr_upload_description, bean.description));
		// 设置确认按钮
		builder.setPositiveButton(R.string.cr_btn_upload,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						// The order matters: the progress dialog, tagged uploadDialog_2, is shown
						// before the task starts, so the task can find and dismiss it when it
						// finishes.
						UploadState.update(getActivity(), true);
						showProgressDialog(activity, getBean(UploadDialogFragment.this));
						UploadTask uploadTask = new UploadTask(activity, getBean(UploadDialogFragment.this));
						uploadTask.execute(new Void[0]);
					}
				});
		// 设置查看详情按钮
		builder.setNeutralButton(getString(R.string.cr_btn_detail),
				new android.content.DialogInterface.OnClickListener() {
					@SuppressLint("NewApi")
					public void onClick(DialogInterface dialog, int which) {
						// 跳转有日志的详情页面
						Intent intent = new Intent(getActivity(),
								HeraCrashDetailsActivity.class);
						// The details screen gets the bean description under the extra "label".
						intent.putExtra("label", getBean(UploadDialogFragment.this).description);
						startActivity(intent);
					}
				});
		// 设置取消按钮
		builder.setNegativeButton(R.string.cr_btn_cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						// 点击不发送按钮
						// 退出应用
						killAfterCleanup(activity,
								getBean(UploadDialogFragment.this).source);
						getActivity().finish();
					}
				});
		return builder.create();
	}

	private Dialog createProgressDialog() {
		final Activity activity = getActivity();
		if (activity == null) {
			return null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// 设置标题
		builder.setTitle(R.string.cr_title);
		// 设置Message
		builder.setMessage(R.string.cr_upload_progress);
		builder.setNegativeButton(R.string.crash_button_hide,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						// With the activity finishing, UploadTask kills the process on completion
						// instead of showing a result dialog.
						getActivity().finish();
					}
				});

		return builder.create();
	}

	private Dialog createResultDialog(boolean success) {
		final Activity activity = getActivity();
		if (activity == null) {
			return null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// 设置标题
		builder.setTitle(R.string.cr_title);
		// 设置Message
		builder.setMessage(getString(success ? R.string.cr_upload_ok
				: R.string.cr_upload_error, bean.description));
		builder.setPositiveButton(R.string.cr_btn_start,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 重新打开应用
						dismiss();
						Context ctx = activity;
						try {
							// getLaunchIntentForPackage can return null; the resulting exception
							// is ignored and the process exits either way.
							Intent intent = ctx.getPackageManager()
									.getLaunchIntentForPackage(
											ctx.getPackageName());
							// The relaunch runs in a new task, since this process is killed right
							// afterwards.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ctx.startActivity(intent);
						} catch (Exception ex) {
						}
						exitDialogApp(UploadDialogFragment.this);
					}
				});
		builder.setNegativeButton(R.string.cr_btn_nostart,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						exitDialogApp(UploadDialogFragment.this);
					}
				});

		return builder.create();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = null;
		if (DIALOG_UPLOAD == dialogId) {
			dialog = createUploadDialog();
		} else if (DIALOG_PROGRESS == dialogId) {
			dialog = createProgressDialog();
		} else {
			dialog = createResultDialog(DIALOG_UPLOAD_OK == dialogId);
		}

		// Not cancelable, so back presses and outside touches cannot dismiss it and one of the
		// buttons must be chosen.
		setCancelable(false);
		if (dialog == null) {
			System.exit(0);
		}

		return dialog;
	}

	private void exitApp() {
		final Activity activity = getActivity();
		// Finishing the activity first, then killing the process, ends the app without returning
		// to the crashed screen.
		activity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
