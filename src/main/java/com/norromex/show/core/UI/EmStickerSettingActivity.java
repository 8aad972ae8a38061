/*
 * Lists locally installed sticker packages in a DragSortListView so they can be reordered by
 * dragging. initViews fills StickerSettingAdapter from StickerConfig.localPackages, attaches the
 * drop listener, wires the back button and the order toggle, and registers an observer on the
 * local-packages key that onDestroy removes. refreshPackageList reloads the whole list from
 * StickerConfig. Static getters expose the activity and adapter to classes outside this one.
 */
package com.norromex.show.core.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ToggleButton;

import com.norromex.libview.DragSortListView;
import com.norromex.show.sdk.R;
import com.norromex.show.sdk.StickerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import unnamed.EventBus;
import unnamed.PackageDropListener;
import unnamed.PackageOrderToggleListener;
import unnamed.SettingBackClickListener;
import unnamed.SettingLocalPackagesObserver;
import unnamed.StickerPackage;
import unnamed.StickerSettingViewHolder;

public class EmStickerSettingActivity extends Activity {

	private Activity activity;
	private DragSortListView listView;

	private StickerSettingAdapter adapter;

	private Observer localPackagesObserver = null;
	private float density = 1.0f;

	private void initViews(Activity activity) {
		this.activity = activity;
		this.density = this.getResources().getDisplayMetrics().density;

		listView = (DragSortListView) findViewById(R.id.listview);
		adapter = new StickerSettingAdapter(StickerConfig.localPackages(this.activity));
		listView.setAdapter(adapter);

		// dropListener is a field initializer, so it is built during construction and already set
		// when onCreate reaches this line, even though it is declared last.
		listView.setDropListener(dropListener);

		Button leftButton = (Button) findViewById(R.id.btn_back);
		leftButton.setOnClickListener(new SettingBackClickListener(this));

		ToggleButton rightButton = (ToggleButton) findViewById(R.id.btn_order);
		rightButton
				.setOnCheckedChangeListener(new PackageOrderToggleListener(this));

		// ////// observers

		localPackagesObserver = new SettingLocalPackagesObserver(this);
		EventBus.getInstance().addObserver("kLocalPackagesUpdated",
				localPackagesObserver);
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, EmStickerSettingActivity.class);
		context.startActivity(intent);
	}

	public boolean orderEnabled = false;

	// inner classes

	public class StickerSettingAdapter extends BaseAdapter {
		List packages = new ArrayList();

		public StickerSettingAdapter(List packages) {
			this.packages = packages;
		}

		public void setPackages(List packages) {
			this.packages = packages;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return packages != null ? packages.size() : 0;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			StickerPackage stickerPackage = (StickerPackage) packages.get(position);
			View v = null;
			StickerSettingViewHolder holder = null;
			// New rows come from StickerSettingViewHolder.create. Recycled rows are expected to
			// carry their holder as tag, and that holder is rebound to this package.
			if (convertView == null) {
				holder = StickerSettingViewHolder.create(
						getActivity(EmStickerSettingActivity.this), stickerPackage);
			} else {
				holder = (StickerSettingViewHolder) convertView.getTag();
				holder.bind(stickerPackage);
			}
			// A null package yields a null row view.
			if (stickerPackage == null) {
				v = null;
			} else {
				v = holder.rootView;
			}
			return v;
		}
	}

	public static Activity getActivity(EmStickerSettingActivity activity) {
		return activity.activity;
	}

	private void updatePackageList() {
		// Replaces the whole list with StickerConfig's local packages, and setPackages notifies
		// the list view.
		adapter.setPackages(StickerConfig.localPackages(activity));
	}

	public static void refreshPackageList(EmStickerSettingActivity activity) {
		activity.updatePackageList();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sticker_sticker_setting_activity);
		initViews(EmStickerSettingActivity.this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getInstance().removeObserver("kLocalPackagesUpdated", localPackagesObserver);
		super.onDestroy();
	}

	public static StickerSettingAdapter getAdapter(
			EmStickerSettingActivity activity) {
		return activity.adapter;
	}

	/**
	 * Built with this during construction, before onCreate runs, so initViews can attach it to the
	 * list.
	 */
	private DragSortListView.DropListener dropListener = new PackageDropListener(this);
}
