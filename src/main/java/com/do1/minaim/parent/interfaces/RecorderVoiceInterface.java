package com.do1.minaim.parent.interfaces;

import android.media.MediaRecorder;

/**
 * 录音上传的回调
 */
public interface RecorderVoiceInterface {

	/** 录音中，定时回调 */
	void uploadingCallBack(MediaRecorder recorder);

	/** 上传成功：文件地址与秒数 */
	void uploadSuccessCallBack(String url, int seconds);

	/** 上传失败 */
	void uploadFailCallBack(String msg, int code);
}
