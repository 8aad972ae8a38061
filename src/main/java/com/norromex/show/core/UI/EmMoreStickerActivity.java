/*
 * Lists online sticker packages, with an optional banner row on top, and keeps the list in step
 * with the event bus. initViews fills PackageListAdapter from StickerConfig, wires the back and
 * settings buttons, and registers three observers on download-status, online-package and
 * local-package keys; onDestroy removes the same three. The adapter reads the activity's
 * bannerPackage to decide whether row 0 is a banner image, which shifts package rows down by one.
 * Static accessors give classes outside this one the private activity, the banner and the refresh
 * methods.
 */
package com.norromex.show.core.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.norromex.show.sdk.R;
import com.norromex.show.sdk.StickerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import unnamed.BannerClickListener;
import unnamed.EmMoreStickerViewHolder;
import unnamed.EventBus;
import unnamed.FileHelper;
import unnamed.MoreStickerBackClickListener;
import unnamed.MoreStickerDownloadStatusObserver;
import unnamed.MoreStickerLocalPackagesObserver;
import unnamed.MoreStickerOnlinePackageObserver;
import unnamed.MoreStickerSettingClickListener;
import unnamed.PackageItemClickListener;
import unnamed.StickerManager;
import unnamed.StickerPackage;

public class EmMoreStickerActivity extends Activity {

	private Activity activity;
	private ListView listView;

	private PackageListAdapter adapter;

	/**
	 * Banner entry from StickerConfig. When it is non-null and the list is not empty, the adapter
	 * adds a banner row at position 0.
	 */
	private StickerPackage bannerPackage;

	private void updatePackageList() {
		// Replaces the package list, which notifies the list view, and then re-reads the banner
		// from StickerConfig.
		adapter.setPackages(StickerConfig.onlinePackages(activity));
		bannerPackage = StickerConfig.bannerPackage(activity);
	}

	private Observer localPackagesObserver = null;
	private Observer onlinePackageObserver = null;
	private Observer downloadStatusObserver = null;
	/**
	 * Display density, used for the banner row's 160 dp height.
	 */
	private float density = 1.0f;

	private void initViews(Activity activity) {
		this.activity = activity;
		this.density = this.getResources().getDisplayMetrics().density;

		listView = (ListView) findViewById(R.id.listview);
		adapter = new PackageListAdapter(StickerConfig.onlinePackages(
				this.activity));
		listView.setAdapter(adapter);

		bannerPackage = StickerConfig.bannerPackage(this.activity);

		Button leftButton = (Button) findViewById(R.id.btn_back);
		leftButton.setOnClickListener(new MoreStickerBackClickListener(this));

		Button rightButton = (Button) findViewById(R.id.btn_setting);
		rightButton.setOnClickListener(new MoreStickerSettingClickListener(this));

		// ////// observers

		downloadStatusObserver = new MoreStickerDownloadStatusObserver(this);
		// Each observer is kept in a field so onDestroy can remove it under the same key.
		EventBus.getInstance().addObserver("kDownloadStatusUpdated",
				downloadStatusObserver);

		onlinePackageObserver = new MoreStickerOnlinePackageObserver(this);
		EventBus.getInstance().addObserver("kOnlinePackageUpdated",
				onlinePackageObserver);

		localPackagesObserver = new MoreStickerLocalPackagesObserver(this);
		EventBus.getInstance().addObserver("kLocalPackagesUpdated",
				localPackagesObserver);
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, EmMoreStickerActivity.class);
		context.startActivity(intent);
	}

	// inner classes

	public class PackageListAdapter extends BaseAdapter {
		List packages = new ArrayList();

		public PackageListAdapter(List packages) {
			this.packages = packages;
		}

		/**
		 * Returns the activity that owns the given adapter.
		 */
		public static EmMoreStickerActivity getOuterActivity(PackageListAdapter adapter) {
			return adapter.outerActivity();
		}

		public void setPackages(List packages) {
			this.packages = packages;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as empty, and the banner row is added only when there is at least
			// one package. Example: 5 packages plus a banner give 6 rows; 0 packages give 0 rows
			// even with a banner.
			int n = packages==null?0:packages.size();
			if(getBannerPackage(EmMoreStickerActivity.this)!=null && n!=0){
				n++;
			}
			return n;
		}

		@Override
		public Object getItem(int position) {
			return packages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return ((StickerPackage) packages.get(position)).hashCode();
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Two view types keep the banner ImageView and package rows from being recycled into each
		 * other; the banner is type 0 and every package row is type 1.
		 */
		@Override
		public int getItemViewType(int position) {
			if (position == 0 && bannerPackage != null) {
				return 0;
			}
			return 1;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// With a banner, row n shows package n - 1. At row 0 this still looks up package 0,
			// but that value is used only by the non-banner branch.
			StickerPackage stickerPackage = null;
			if (position > 0 && bannerPackage != null) {
				stickerPackage = (StickerPackage) packages.get(position - 1);
			} else {
				stickerPackage = (StickerPackage) packages.get(position);
			}
			View v = null;
			if (position == 0 && bannerPackage != null) {
				// Reuses convertView only if it is already an ImageView. A new one is sized to
				// full width and 160 dp and gets its click listener once, while the banner image
				// is loaded on every call.
				if (convertView instanceof ImageView) {
					v = (ImageView) convertView;
				}
				ImageView imgView = (ImageView) v;
				if (v==null) {
					imgView = new ImageView(getActivity(EmMoreStickerActivity.this));
					v = imgView;
					imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imgView.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.FILL_PARENT,
							(int) (160.0f * density)));

					imgView.setOnClickListener(new BannerClickListener(this));
				}
				FileHelper.displayImage(getBannerPackage(EmMoreStickerActivity.this).bannerUrl, imgView);
				

			} else {
				EmMoreStickerViewHolder holder = null;
				// A recycled row is expected to carry its view holder as tag, and that holder is
				// rebound to the new package.
				if (convertView == null) {
					holder = EmMoreStickerViewHolder.create(getActivity(EmMoreStickerActivity.this),
							stickerPackage);
				} else {
					holder = (EmMoreStickerViewHolder) convertView.getTag();
					holder.bind(stickerPackage);
				}
				// A null package yields a null view. Otherwise the click area gets a fresh
				// listener for this package on each call.
				if (stickerPackage == null) {
					v = null;
				} else {
					holder.clickArea.setOnClickListener(new PackageItemClickListener(this, stickerPackage));
					v = holder.rootView;
				}
			}
			return v;
		}

		private EmMoreStickerActivity outerActivity() {
			return EmMoreStickerActivity.this;
		}
	}

	public static StickerPackage getBannerPackage(
			EmMoreStickerActivity activity) {
		return activity.bannerPackage;
	}

	public static Activity getActivity(EmMoreStickerActivity activity) {
		return activity.activity;
	}

	/**
	 * Same steps as updatePackageList: the list is replaced from StickerConfig first, then the
	 * banner is re-read.
	 */
	private void reloadPackageList() {
		adapter.setPackages(StickerConfig.onlinePackages(activity));

		bannerPackage = StickerConfig.bannerPackage(activity);

	}

	public static void reloadPackageListFrom(EmMoreStickerActivity activity) {
		activity.reloadPackageList();
	}

	public static void refreshPackageList(EmMoreStickerActivity activity) {
		activity.updatePackageList();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sticker_more_sticker_activity);
		initViews(EmMoreStickerActivity.this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Asks StickerManager to fetch online packages each time the activity stops.
		StickerManager.getInstance(this).fetchOnlinePackages(this);
	}

	@Override
	public void onDestroy() {
		// Removes each observer that initViews registered, under the key it was added with, before
		// the activity is torn down.
		EventBus.getInstance().removeObserver("kDownloadStatusUpdated",
				downloadStatusObserver);
		EventBus.getInstance().removeObserver("kOnlinePackageUpdated",
				onlinePackageObserver);
		EventBus.getInstance().removeObserver("kLocalPackagesUpdated",
				localPackagesObserver);
		super.onDestroy();
	}

}
