/*
 * Shows one sticker package's banner, preview, name and description, with a download button whose
 * text and enabled state follow that package's download status. The package arrives through a
 * static field that start() sets and initViews() reads once; on recreation it is found again among
 * the online packages by the id saved in onSaveInstanceState(). Observers are registered on the
 * event bus in initViews() and removed in onDestroy(). Static helpers let code holding the
 * instance update the button or read its activity and package.
 */
package com.norromex.show.core.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norromex.show.sdk.R;
import com.norromex.show.sdk.StickerConfig;

import java.util.Observer;

import unnamed.DetailBackClickListener;
import unnamed.DetailDownloadProgressObserver;
import unnamed.DetailDownloadStatusObserver;
import unnamed.DownloadButtonClickListener;
import unnamed.EventBus;
import unnamed.FileHelper;
import unnamed.StickerPackage;

public class EmStickerDetailActivity extends Activity {
	private Activity activity;
	private Observer statusObserver =  null;
	private Observer progressObserver = null;
	private float density = 1.0f;
	private ImageView bannerImage = null;
	private TextView descLabel = null;
	private TextView nameLabel = null;
	private Button downloadButton = null;
	private ImageView previewImage = null;
	/**
	 * Static handoff slot between start() and the new instance, because only the Intent crosses to
	 * the new activity and it carries no package.
	 */
	private static StickerPackage pendingPackage;
	private StickerPackage stickerPackage;

	private void initViews(Activity activity) {
		this.activity = activity;
		this.density = getResources().getDisplayMetrics().density;
		
		// The slot is cleared right after it is read, so a later instance never picks up a package
		// that was meant for an earlier one.
		stickerPackage = pendingPackage;
		pendingPackage = null;
		
		// user interface
		
		bannerImage = (ImageView) findViewById(R.id.bannerImage);
		FileHelper.displayImage(stickerPackage.bannerUrl, bannerImage);
		
		descLabel = (TextView) findViewById(R.id.descLabel);
		descLabel.setText(stickerPackage.description);

		nameLabel = (TextView) findViewById(R.id.nameLabel);
		nameLabel.setText(stickerPackage.packageName);

		downloadButton = (Button) findViewById(R.id.downloadButton);
		downloadButton.setOnClickListener(new DownloadButtonClickListener(this));
		
		previewImage = (ImageView) findViewById(R.id.previewImage);
		FileHelper.displayImage(stickerPackage.previewUrl, previewImage);
		
		TextView titleLabel = (TextView) findViewById(R.id.textTitle);
		titleLabel.setText(stickerPackage.packageName);	
		
		// Sets the button from the stored state at once, rather than waiting for the first
		// download event.
		updateDownloadButton(stickerPackage.packageId);
		
		Button leftButton=(Button)findViewById(R.id.btn_back);
		leftButton.setOnClickListener(new DetailBackClickListener(this));
		
		// observers
		
		statusObserver = new DetailDownloadStatusObserver(this);
		EventBus.getInstance().addObserver("kDownloadStatusUpdated", statusObserver);

		progressObserver = new DetailDownloadProgressObserver(this);
		EventBus.getInstance().addObserver("kDownloadProgressUpdated", progressObserver);
	}

	public static void start(Context context, StickerPackage stickerPackage) {
		pendingPackage = stickerPackage;
		Intent intent = new Intent(context, EmStickerDetailActivity.class);
		context.startActivity(intent);
	}

	
	public static void updateDownloadStatus(
			EmStickerDetailActivity activity, String packageID) {
		activity.updateDownloadButton(packageID);
	}

	/**
	 * Events for other packages, and a null id, leave the button unchanged.
	 */
	private void updateDownloadButton(String packageID) {
		if(packageID!=null){
			if (packageID.compareTo(stickerPackage.packageId) == 0) {
				// Downloaded is checked before progress, so a finished package shows as done even
				// if a progress value is still stored.
				if (StickerConfig.isDownloaded(activity, stickerPackage.packageId)) {
					downloadButton.setText("已下载");
					downloadButton.setEnabled(false);
				} else if (StickerConfig.downloadProgress(activity,
						stickerPackage.packageId) != null) {
					// The progress fraction is scaled and truncated, so 0.456 shows as 45%.
					downloadButton.setText("下载中 "
							+ (int) (StickerConfig.downloadProgress(activity,
									stickerPackage.packageId) * 100f) + "%");
					downloadButton.setEnabled(false);
				} else {
					downloadButton.setText("下载");
					downloadButton.setEnabled(true);
				}
			}
		}
	}

	public static Activity getActivity(EmStickerDetailActivity activity) {
		return activity.activity;
	}

	public static StickerPackage getStickerPackage(
			EmStickerDetailActivity activity) {
		return activity.stickerPackage;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sticker_sticker_detail_activity);
		// Runs only when start() left nothing pending and there is saved state. If several
		// packages match, the last match wins.
		if (pendingPackage == null && savedInstanceState != null) {
			// 重建（旋转、进程恢复）时按保存的packageId在在线表情包中找回
			for (Object p : StickerConfig.onlinePackages(this)) {
				if (((StickerPackage) p).packageId.equals(savedInstanceState.getString("packageId")))
					pendingPackage = (StickerPackage) p;
			}
		}
		initViews(EmStickerDetailActivity.this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read in onCreate().
		outState.putString("packageId", stickerPackage.packageId);
	}

	@Override
	protected void onDestroy() {
		// Uses the same keys and observer instances that were registered, so the bus stops
		// notifying this destroyed activity.
		EventBus.getInstance().removeObserver("kDownloadStatusUpdated", statusObserver);
		EventBus.getInstance().removeObserver("kDownloadProgressUpdated", progressObserver);
		super.onDestroy();
	}
}
