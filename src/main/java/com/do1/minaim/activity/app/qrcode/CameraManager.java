package com.do1.minaim.activity.app.qrcode;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 扫码摄像头：打开、预览、单帧取图和自动对焦
 */
public class CameraManager {
	private Context context;
	private Camera camera;
	private boolean previewing;

	public CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * 打开摄像头并把预览显示到holder上
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("没有可用的摄像头");
			}
			setPreviewSize();
			// 竖屏显示
			camera.setDisplayOrientation(90);
		}
		camera.setPreviewDisplay(holder);
	}

	/** 选用与屏幕面积最接近的预览尺寸 */
	private void setPreviewSize() {
		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes == null || sizes.size() == 0) {
			return;
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		long screenArea = (long) dm.widthPixels * dm.heightPixels;
		Camera.Size best = sizes.get(0);
		for (Camera.Size size : sizes) {
			if (Math.abs((long) size.width * size.height - screenArea) < Math.abs((long) best.width * best.height - screenArea)) {
				best = size;
			}
		}
		parameters.setPreviewSize(best.width, best.height);
		camera.setParameters(parameters);
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * 取下一帧预览数据，以消息what(arg1宽，arg2高，obj为YUV数据)发给handler
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					Camera.Size size = camera.getParameters().getPreviewSize();
					handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}

	/**
	 * 自动对焦，完成后以消息what通知handler
	 */
	public void requestAutoFocus(final Handler handler, final int what) {
		if (camera != null && previewing) {
			try {
				camera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						// 隔一段时间再次对焦
						handler.sendEmptyMessageDelayed(what, 1500);
					}
				});
			} catch (RuntimeException e) {
				// 部分摄像头不支持自动对焦
			}
		}
	}
}
