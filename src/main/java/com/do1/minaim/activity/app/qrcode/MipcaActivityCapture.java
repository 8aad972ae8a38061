package com.do1.minaim.activity.app.qrcode;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.wapview.WapViewProActivity;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.ToastUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：摄像头预览中识别二维码，识别后提示音、震动并显示结果
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback {
	private CameraManager cameraManager;
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	private boolean hasSurface;
	private DialogResult dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		aq = new AQuery(this);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "扫一扫", 0, "", null, null);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		cameraManager = new CameraManager(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		cameraManager.closeDriver();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			cameraManager.openDriver(surfaceHolder);
		} catch (IOException e) {
			ToastUtil.showShortMsg(this, "无法打开摄像头");
			return;
		} catch (RuntimeException e) {
			ToastUtil.showShortMsg(this, "无法打开摄像头");
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, cameraManager);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/**
	 * 识别一帧YUV(NV21)预览数据，没有二维码时返回null
	 */
	public static Result decode(byte[] data, int width, int height) {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
		} catch (ReaderException e) {
			return null;
		}
	}

	/**
	 * 识别成功
	 */
	public void handleDecode(Result result) {
		playBeepSoundAndVibrate();
		showResult(result.getText());
	}

	/** 提示音和震动 */
	private void playBeepSoundAndVibrate() {
		MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.beep);
		if (mediaPlayer != null) {
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mediaPlayer.start();
		}
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(200L);
		}
	}

	/**
	 * 显示扫描结果：网址可打开，其他内容可复制
	 */
	void showResult(final String text) {
		dialog = new DialogResult(this, R.style.dialog);
		dialog.show();
		dialog.setMsg(text);
		final boolean isUrl = dialog.checkURL(text);
		dialog.findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setPrimaryClip(ClipData.newPlainText("qrcode", text));
				ToastUtil.showShortMsg(v.getContext(), "已复制");
				restartScan();
			}
		});
		dialog.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isUrl) {
					dialog.dismiss();
					Intent intent = new Intent(MipcaActivityCapture.this, WapViewProActivity.class);
					intent.putExtra("url", text.startsWith("http") ? text : "http://" + text);
					intent.putExtra("title", "扫描结果");
					startActivity(intent);
					finish();
				} else {
					restartScan();
				}
			}
		});
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restartScan();
			}
		});
	}

	/** 关闭结果并继续扫描 */
	private void restartScan() {
		dialog.dismiss();
		if (handler != null) {
			handler.sendEmptyMessage(R.id.restart_preview);
		}
	}
}
