package com.do1.minaim.activity.app.qrcode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.do1.minaim.R;
import com.google.zxing.Result;

/**
 * 扫码流程：预览取帧，在解码线程解码，成功交给界面，失败再取下一帧
 */
public class CaptureActivityHandler extends Handler {
	private final MipcaActivityCapture activity;
	private final CameraManager cameraManager;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private boolean scanning;

	public CaptureActivityHandler(MipcaActivityCapture activity, CameraManager cameraManager) {
		super(Looper.getMainLooper());
		this.activity = activity;
		this.cameraManager = cameraManager;
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					Result result = MipcaActivityCapture.decode((byte[]) msg.obj, msg.arg1, msg.arg2);
					if (result != null) {
						CaptureActivityHandler.this.obtainMessage(R.id.decode_succeeded, result).sendToTarget();
					} else {
						CaptureActivityHandler.this.sendEmptyMessage(R.id.decode_failed);
					}
				}
			}
		};
		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.auto_focus) {
			if (scanning) {
				cameraManager.requestAutoFocus(this, R.id.auto_focus);
			}
		} else if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_succeeded) {
			scanning = false;
			activity.handleDecode((Result) message.obj);
		} else if (message.what == R.id.decode_failed) {
			if (scanning) {
				cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
			}
		}
	}

	/** 停止预览和解码线程 */
	public void quitSynchronously() {
		scanning = false;
		cameraManager.stopPreview();
		decodeThread.quit();
		try {
			decodeThread.join(500);
		} catch (InterruptedException e) {
			// 继续退出
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.auto_focus);
	}

	/** 重新开始扫描 */
	private void restartPreviewAndDecode() {
		if (!scanning) {
			scanning = true;
			cameraManager.startPreview();
			cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
			removeMessages(R.id.auto_focus);
			cameraManager.requestAutoFocus(this, R.id.auto_focus);
			activity.drawViewfinder();
		}
	}
}
