/*
 * Offers an app update based on CommonUtil.STATUS, downloads the APK from
 * CommonUtil.NEW_DOWNLOADURL on a background thread and opens the installer. The notice's update
 * button opens a progress dialog and starts a DownloadTask, which posts progress, completion or
 * failure to the main-thread handler, with itself as msg.obj. progressBar, downloadDialog and
 * apkFile are shared by the dialogs, the handler and the download thread, and each new download
 * replaces them. When STATUS is "2" the user cannot get past the notice: cancelling or failing the
 * download brings it back.
 */
package com.melvovio.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melvovio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：提示更新、下载安装包并打开安装
 */
public class UpdateManager {

	/** 下载进度，arg1 为百分比 */
	private static final int DOWNLOAD_PROGRESS = 1;

	private Context context;
	private ProgressBar progressBar;
	private Dialog downloadDialog;
	private File apkFile;

	/** msg.obj 为发出消息的下载；已取消的下载不再更新进度、不再安装 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DownloadTask task = (DownloadTask) msg.obj;
			if (task.cancelled) {
				return;
			}
			switch (msg.what) {
			case DOWNLOAD_PROGRESS:
				// arg1 is the percentage computed in DownloadTask, e.g. 2048 of 8192 bytes gives
				// 25.
				progressBar.setProgress(msg.arg1);
				break;
			case 100:
				downloadDialog.dismiss();
				// installApk reads apkFile, which the download thread set before writing the file.
				installApk();
				break;
			case -99999:
				downloadDialog.dismiss();
				DialogUtils.showToastMsg(context, context.getString(R.string.common_toast_net_down_data_fail), Toast.LENGTH_SHORT);
				if (task.force) {
					showNoticeDialog(true);
				}
				break;
			default:
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.context = context;
	}

	/**
	 * 关闭“初始化数据...”进度框；STATUS 为 "1"（有新版本）或 "2"（必须更新）时提示更新，"0" 不提示
	 */
	public void checkUpdate() {
		CustomDialogProgressHandler.getInstance().closeCustomCircleProgressDialog();
		CommonUtil.log("版本检查 status:" + CommonUtil.STATUS + " new_version:" + CommonUtil.NEW_VERSION);
		// Any other STATUS value, including null, shows no notice.
		if ("1".equals(CommonUtil.STATUS) || "2".equals(CommonUtil.STATUS)) {
			showNoticeDialog("2".equals(CommonUtil.STATUS));
		}
	}

	private void showNoticeDialog(final boolean force) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(force ? R.string.soft_force_update_info : R.string.soft_update_info);
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog(force);
			}
		});
		// A forced notice has no later button and cannot be cancelled, so update is the only way
		// out of it.
		if (!force) {
			builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.setCancelable(!force);
		builder.create().show();
	}

	/** 取消只停这次下载；必须更新时取消或下载失败都重新提示更新，应用停在提示之后 */
	private void showDownloadDialog(final boolean force) {
		// A new task for each dialog means the cancel button flags only this download. A cancelled
		// task's thread can still end, but the handler ignores its messages.
		final DownloadTask task = new DownloadTask(force);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.soft_updating);
		View view = LayoutInflater.from(context).inflate(R.layout.softupdate_progress, null);
		// The handler's progress updates go to this dialog's bar.
		progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
		builder.setView(view);
		builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Setting the flag stops the read loop at its next check and suppresses the 100
				// message.
				task.cancelled = true;
				if (force) {
					showNoticeDialog(true);
				}
			}
		});
		// Back cannot close the dialog, so only the cancel button stops the download.
		builder.setCancelable(false);
		downloadDialog = builder.create();
		downloadDialog.show();
		new Thread(task).start();
	}

	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK is needed to start an activity from a context that may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 下载 NEW_DOWNLOADURL 到 update.apk；完成发 100，出错发 -99999，消息带着这次下载；取消后不再写文件，它的消息一概不处理
	 */
	final class DownloadTask implements Runnable {
		/** 只属于这次下载的取消标志 */
		volatile boolean cancelled = false;
		final boolean force;

		DownloadTask(boolean force) {
			this.force = force;
		}

		@Override
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(CommonUtil.NEW_DOWNLOADURL).openConnection();
				// getContentLength returns -1 when the server sends no length. In that case no
				// progress messages are sent and the bar stays put.
				int length = conn.getContentLength();
				InputStream in = conn.getInputStream();
				// A cancel during the connect returns before the file is created, and no message
				// is sent.
				if (cancelled) {
					conn.disconnect();
					return;
				}
				apkFile = new File(context.getExternalFilesDir(null), "update.apk");
				FileOutputStream out = new FileOutputStream(apkFile);
				byte[] buffer = new byte[4096];
				long total = 0;
				int count;
				// The read happens before the cancelled check, so after a cancel the last chunk
				// read is dropped, not written.
				while ((count = in.read(buffer)) != -1 && !cancelled) {
					out.write(buffer, 0, count);
					total += count;
					if (length > 0) {
						// total is a long, so total * 100 cannot overflow for large files:
						// 3,000,000 of 6,000,000 bytes gives 50.
						handler.obtainMessage(DOWNLOAD_PROGRESS, (int) (total * 100 / length), 0, this).sendToTarget();
					}
				}
				out.close();
				in.close();
				conn.disconnect();
				if (!cancelled) {
					handler.obtainMessage(100, this).sendToTarget();
				}
			} catch (IOException e) {
				CommonUtil.logE("下载更新失败：" + e);
				// Any IOException, including an HTTP error status raised by getInputStream, is
				// reported as -99999.
				handler.obtainMessage(-99999, this).sendToTarget();
			}
		}
	}
}
