/*
 * Callback that receives an unread message count as an int.
 */
package com.melvovio.bean;

/**
 * 未读消息数回调
 */
public interface CallBackHandler_UnReadMeeage {

	void doHandler(int unReadCount);
}
