/*
 * Gives fragments the single shared progress dialog, shown on the host activity, so getActivity
 * must be non-null when showProgress or updateProgressMessage runs.
 */
package com.melvovio.base;

import android.support.v4.app.Fragment;

import com.melvovio.util.CustomDialogProgressHandler;

/**
 * Fragment基类：所在Activity的进度对话框
 */
public class BaseFragment extends Fragment {

	public void showProgress(String message) {
		CustomDialogProgressHandler.getInstance().showCustomCircleProgressDialog(getActivity(), null, message);
	}

	public void dismissProgress() {
		// Closes whichever progress dialog the singleton holds, even one another screen showed.
		CustomDialogProgressHandler.getInstance().closeCustomCircleProgressDialog();
	}

	/**
	 * 更换进度提示文字，并允许取消（网络未连接时）
	 */
	public void updateProgressMessage(String message) {
		CustomDialogProgressHandler.getInstance().setCustomDialog(getActivity(), message, true);
	}
}
