/*
 * Control passes from checkUpdate's dialog to showDownloadDialog on the main thread, then to a
 * DownloadApk worker thread. The worker posts its progress and final result back through mHandler,
 * so every view change and the install start run on the main thread. The cancelUpdate flag is the
 * only state the two threads share. mContext must be able to show an AlertDialog, as an Activity
 * can.
 */
package com.bribetia.letisgoagent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.comm.util.http.ServerSetting;
import com.comm.util.tools.Logs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Updates the app once the server has said that the installed version is not the latest:
 * checkUpdate asks whether to update (soft_update_title / soft_update_info); "update" downloads
 * the app file from APK_URL (through ServerSetting) in a background thread, showing its progress
 * in a dialog (softupdate_progress) whose cancel button stops the download; the file is saved as
 * LetIsGoAgent.apk in the app's external files folder (its files folder when there is none) and
 * handed to the installer: ACTION_VIEW of the file with the type
 * application/vnd.android.package-archive. A failed download shows a toast.
 */
public class UpdateManager {
	public static final String APK_URL = "http://api.example/download/LetIsGoOA/LetIsGoAgent.apk";
	public static final String APK_NAME = "LetIsGoAgent.apk";
	public static final String APK_TYPE = "application/vnd.android.package-archive";

	private final Context mContext;
	/**
	 * Bound to the main looper, so posts from the download thread reach the UI thread whatever
	 * thread created this object.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	/**
	 * Written by the cancel button on the main thread and read by the download loop; volatile
	 * makes the write visible to the loop at its next check.
	 */
	private volatile boolean cancelUpdate = false;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Asks the user whether to update now.
	 */
	public void checkUpdate() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// Started after the dialog exists, so mProgress and mDownloadDialog are set before the
		// worker posts to them.
		new Thread(new DownloadApk()).start();
	}

	private File apkFile() {
		// Null when shared storage is unavailable; the app's internal files folder is used then.
		File dir = mContext.getExternalFilesDir(null);
		if (dir == null) {
			dir = mContext.getFilesDir();
		}
		return new File(dir, APK_NAME);
	}

	private class DownloadApk implements Runnable {
		@Override
		public void run() {
			final File file = apkFile();
			boolean done = false;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(ServerSetting.at(APK_URL)).openConnection();
				conn.setConnectTimeout(15000);
				// This is -1 when the server sends no length, and the bar is then not moved during
				// the download.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(file);
				try {
					byte[] buf = new byte[4096];
					int count = 0;
					int n;
					// Stops at end of stream (read returns -1), or before the next read once
					// cancel is set.
					while (!cancelUpdate && (n = is.read(buf)) > 0) {
						fos.write(buf, 0, n);
						count += n;
						if (length > 0) {
							// Multiplied as a long so that large files don't overflow an int:
							// 30,000,000 bytes times 100 is beyond int's range. For length
							// 2,000,000 and count 500,000 the bar shows 25.
							final int progress = (int) (count * 100L / length);
							mHandler.post(new Runnable() {
								public void run() {
									mProgress.setProgress(progress);
								}
							});
						}
					}
					// True only when the loop ended at end of stream rather than on cancel.
					done = !cancelUpdate;
				} finally {
					fos.close();
					is.close();
				}
			} catch (Exception e) {
				// Any failure (connect, an HTTP error raised by getInputStream, a write) leaves
				// done false, so a toast is shown unless the user cancelled.
				Logs.p(e);
			}
			final boolean ok = done;
			mHandler.post(new Runnable() {
				public void run() {
					mDownloadDialog.dismiss();
					if (ok) {
						mProgress.setProgress(100);
						installApk(file);
					} else if (!cancelUpdate) {
						Toast.makeText(mContext, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	private void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), APK_TYPE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
