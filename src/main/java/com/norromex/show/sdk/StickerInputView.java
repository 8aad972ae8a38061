/*
 * Builds a sticker and emoji picker from a panel inflated into this layout and a PopupWindow that
 * holds an emoji pager, a sticker pager, a page indicator and a horizontal tab strip. The host
 * must call setRootView and setStickerButton before popup, and setRootView before dismiss, because
 * those calls use the stored views. Tabs are indexed with emoji at 0, local packages at 1 to n and
 * the "more" tab at n+1. selectTab maps a tag to that index, shows the matching pager and saves
 * the tag in preferences so the next popup reopens it.
 */
package com.norromex.show.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norromex.libview.CirclePageIndicator;
import com.norromex.libview.CustomHorizontalListView;
import com.norromex.show.core.StickerInfo;
import com.norromex.show.core.UI.EmEmojisView;
import com.norromex.show.core.UI.EmMoreStickerActivity;
import com.norromex.show.core.UI.EmStickersView;

import java.util.List;
import java.util.Observer;

import unnamed.EventBus;
import unnamed.EmojiInputListener;
import unnamed.MoreClickListener;
import unnamed.PackageClickListener;
import unnamed.PackageObserver;
import unnamed.PreferenceHelper;
import unnamed.StickerDismissListener;
import unnamed.StickerLayoutListener;
import unnamed.StickerPackage;
import unnamed.StickerTouchListener;
import unnamed.TabClickListener;

/**
 * 贴纸输入弹出窗口视图
 */
public class StickerInputView extends RelativeLayout {
	/**
	 * Preference key under which the last focused tab tag (a package id or "TAG_EMOJI") is saved
	 * and read back in init.
	 */
	public static final String FOCUSED_PKG_KEY = "FOCUSED_PKG_KEY";

	public RelativeLayout panel;
	public View rootView;
	public StickerButton stickerButton;
	public StickerEditText editText;
	public PopupWindow popupWindow;

	/**
	 * When true, popup hides the inline panel and isPopup reports true even while the popup window
	 * is not showing.
	 */
	private boolean fullScreen;
	Activity activity;
	View popupView;
	List packages;
	EmStickersView stickersView;
	EmEmojisView emojisView;
	CirclePageIndicator pageIndicator;
	private Observer packageObserver = null;
	/**
	 * Tag of the focused tab; stays "" until init loads the saved value, and selectTab treats null
	 * or "" as "TAG_EMOJI".
	 */
	private String focusedTag = "";
	private CustomHorizontalListView tabList = null;
	private TabAdapter tabAdapter = null;
	/**
	 * Height in pixels shared by the inline panel and the popup window; resizePanel only replaces
	 * it with values above 100dp.
	 */
	private int panelHeight = 0;
	private int keyboardHeight = 0;
	private float density = 1.0f;
	/**
	 * The context is cast to Activity, so this view must be inflated with an Activity context.
	 */
	public StickerInputView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		init((Activity) ctx);
	}

	/**
	 * These static helpers give code outside this class access to private state and methods.
	 */
	public static int selectTab(StickerInputView view, String tag) {
		return view.selectTab(tag);
	}

	public static void setKeyboardHeight(StickerInputView view, int height) {
		view.keyboardHeight = height;
	}

	public static void setFullScreen(StickerInputView view, boolean fullScreen) {
		view.fullScreen = fullScreen;
	}

	public static void reloadPackages(StickerInputView view) {
		view.reloadPackages();
	}

	public static void resizePanel(StickerInputView view, int newHeight) {
		view.resizePanel(newHeight);
	}

	public static int getKeyboardHeight(StickerInputView view) {
		return view.keyboardHeight;
	}

	public static float getDensity(StickerInputView view) {
		return view.density;
	}

	public static boolean isFullScreen(StickerInputView view) {
		return view.fullScreen;
	}

	/**
	 * Order matters: density is read first because the default height of 200dp (400px at density
	 * 2.0) is computed from it, and the package list must be loaded before the tab adapter is
	 * built from it.
	 */
	public void init(Activity act) {

		activity = act;
		density = getResources().getDisplayMetrics().density;
		panelHeight = (int) (200 * density);
		focusedTag = PreferenceHelper.getInstance().getString(activity, FOCUSED_PKG_KEY);

		LayoutInflater.from(activity).inflate(R.layout.sticker_panel, this,
				true);
		panel = this;
		// Layout params may still be null here, in which case only panelHeight is stored.
		resizePanel(panelHeight);

		// popup
		popupView = LayoutInflater.from(activity).inflate(
				R.layout.sticker_panel_popup, null);
		// The last argument false makes the popup non-focusable.
		popupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT, panelHeight, false);
		popupWindow.setOnDismissListener(new StickerDismissListener(this));
		emojisView = (EmEmojisView) popupView.findViewById(R.id.emojis_pager);
		emojisView.setOffscreenPageLimit(1);
		emojisView.setEmojiInputListener(new EmojiInputListener(this));
		stickersView = (EmStickersView) popupView
				.findViewById(R.id.stickers_pager);
		stickersView.setOffscreenPageLimit(1);
		pageIndicator = (CirclePageIndicator) popupView
				.findViewById(R.id.indicator);
		packages = StickerConfig.localPackages(activity);
		tabAdapter = new TabAdapter(LayoutInflater.from(activity), packages);
		tabList = (CustomHorizontalListView) popupView
				.findViewById(R.id.listview);
		tabList.setAdapter(tabAdapter);
		packageObserver = new PackageObserver(this);
		// Registered under a string key and removed in onDetachedFromWindow with the same key and
		// observer.
		EventBus.getInstance().addObserver("kLocalPackagesUpdated", packageObserver);

	}

	@Override
	protected void onDetachedFromWindow() {
		EventBus.getInstance().removeObserver("kLocalPackagesUpdated", packageObserver);
		super.onDetachedFromWindow();
	}

	/**
	 * True in full-screen mode even when the popup window is closed.
	 */
	public boolean isPopup() {
		return fullScreen || popupWindow.isShowing();
	}

	public boolean isPopupWithoutSKB() {
		return popupWindow.isShowing();
	}

	public void setRootView(View view) {
		rootView = view;
		stickersView.setActivityRootView(rootView);
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new StickerLayoutListener(this));
	}

	public void setStickerButton(StickerButton button) {
		stickerButton = button;
	}

	public void setStickerEditText(StickerEditText text) {
		editText = text;
		editText.setOnTouchListener(new StickerTouchListener(this));
	}

	public void setStickerInputListener(StickerInputListener listener) {
		stickersView.setStickerInputListener(listener);
	}

	/**
	 * The height is reapplied on every call so a resize done since the last popup takes effect.
	 */
	public void popup() {

		popupWindow.setHeight(panelHeight);
		stickerButton.setChecked(true);
		if (fullScreen) {
			panel.setVisibility(View.GONE);
		} else {
			panel.setVisibility(View.VISIBLE);
		}
		popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		// Reselecting the saved tag also writes it back to preferences and refreshes tab focus.
		selectTab(focusedTag);

	}

	/**
	 * Hides the soft keyboard using the root view's window token before closing the popup;
	 * dismissWithoutSKB skips the keyboard step.
	 */
	public void dismiss() {
		((InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
		popupWindow.dismiss();
	}

	public void dismissWithoutSKB() {
		popupWindow.dismiss();
	}

	/**
	 * Returns the tab index for the tag. Example with packages [a, b, c] and tag "b": the loop
	 * finds b at list index 1, showPackage shows it and the result is 2. "TAG_MORE" opens the
	 * more-stickers screen and returns 4 but leaves focusedTag unchanged, so the previous tab is
	 * what gets saved.
	 */
	private int selectTab(String tag) {

		if (tag == null || tag.length() == 0)
			tag = "TAG_EMOJI";

		if (0 != tag.compareTo("TAG_MORE")) {
			focusedTag = tag;
		}

		int focusIndex = 0;
		if (0 == tag.compareTo("TAG_EMOJI")) {
			showEmojis();
			focusIndex = 0;
		} else if (0 == tag.compareTo("TAG_MORE")) {
			openMoreStickers();
			focusIndex = packages.size() + 1;
		} else {
			StickerPackage focusedPackage = null;
			for (int i = 0, l = packages.size(); i < l; i++) {
				StickerPackage p = (StickerPackage) packages.get(i);
				// Packages without an id are skipped so they can never match.
				if (p.packageId == null)
					continue;
				if (0 == p.packageId.compareTo(focusedTag)) {
					focusedPackage = p;
					break;
				}
			}
			// The saved id is no longer among the local packages, so focus falls back to the first
			// package, or to emoji when the list is empty.
			if (focusedPackage == null) {
				// 找到默认显示的packge
				if (packages.size() > 0) {
					StickerPackage firstPackage = (StickerPackage) packages
							.get(0);
					focusedTag = firstPackage.packageId;
					showPackage(firstPackage);
					focusIndex = 1;
				} else {
					// 所有的packge都没有了，就显示emoji
					focusedTag = "TAG_EMOJI";
					showEmojis();
					focusIndex = 0;
				}
			} else {
				showPackage(focusedPackage);
				focusIndex = packages.indexOf(focusedPackage) + 1;
			}
		}
		// The fallback choice is saved too, so a removed package is not looked up again next time.
		PreferenceHelper.getInstance().putString(activity, FOCUSED_PKG_KEY, focusedTag);
		PreferenceHelper.getInstance().commit();
		return focusIndex;
	}

	private void showEmojis() {
		emojisView.setVisibility(View.VISIBLE);
		stickersView.setVisibility(View.INVISIBLE);
		// The indicator is rebound to whichever pager is visible and reset to its first page.
		pageIndicator.setViewPager(emojisView);
		pageIndicator.setCurrentItem(0);
		setTabFocus(0);
	}

	private void openMoreStickers() {
		EmMoreStickerActivity.start(activity);
	}

	private void showPackage(StickerPackage p) {
		emojisView.setVisibility(View.INVISIBLE);
		stickersView.setVisibility(View.VISIBLE);
		stickersView.setStickerPackage(p);
		pageIndicator.setViewPager(stickersView);
		pageIndicator.setCurrentItem(0);
		// Package tabs are offset by one because index 0 is the emoji tab.
		setTabFocus(packages.indexOf(p) + 1);
	}

	/**
	 * The adapter gets the new list before selectTab runs, so a focused package that was removed
	 * falls back as described in selectTab.
	 */
	private void reloadPackages() {
		packages = StickerConfig.localPackages(activity);
		tabAdapter.setPackages(packages);
		selectTab(focusedTag);
	}

	private void resizePanel(int newHeight) {
		// Heights of 100dp or less are ignored; at density 2.0 a request of 150px leaves the panel
		// unchanged, while 450px is applied.
		if (newHeight > 100 * density) {
			this.panelHeight = newHeight;
			ViewGroup.LayoutParams pp = panel.getLayoutParams();
			// Layout params are rewritten only when attached and different, which avoids an extra
			// layout pass.
			if (pp != null && pp.height != panelHeight) {
				pp.height = panelHeight;
				panel.setLayoutParams(pp);
			}
		}
	}

	/**
	 * 设置底部Tab选中状态
	 */
	private void setTabFocus(int index) {
		tabList.setFocusIndex(index);
		tabAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds the tab strip: position 0 is the emoji tab, positions 1 to n map to packages[position
	 * - 1], and the last position is the "more" tab.
	 */
	public class TabAdapter extends BaseAdapter {
		LayoutInflater inflater;
		/**
		 * Separate from the outer list field; setPackages keeps it in step with reloadPackages.
		 */
		List packages;

		public TabAdapter(LayoutInflater inflater, List packages) {
			this.inflater = inflater;
			this.packages = packages;
		}

		public static StickerInputView outerOf(TabAdapter adapter) {
			return adapter.getOuterView();
		}

		private StickerInputView getOuterView() {
			return StickerInputView.this;
		}

		public void setPackages(List packages) {
			this.packages = packages;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			if (packages != null) {
				// With three packages the count is 5: emoji, three packages, "more".
				return packages.size() + 2;// 首位为Emoji标签，末位为更多标签
			}
			return 2;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rv = null;
			if (inflater == null) {
				return rv;
			}

			// The emoji and "more" tabs are inflated fresh and never tagged, so a recycled view is
			// reused only for package tabs, where the TabHolder tag check passes.
			if (position == 0) {

				rv = inflater.inflate(R.layout.sticker_tab_item, null);
				rv.setOnClickListener(new TabClickListener(this));
				ImageView img = (ImageView) rv.findViewById(R.id.item_img);
				if (img != null) {
					img.setImageResource(R.drawable.sticker_tab_emoji);
				}
				((TextView) rv.findViewById(R.id.item_title)).setText("表情");
				rv.setId(position + 1);

				// set seprater
				ViewGroup seprater = (ViewGroup) rv
						.findViewById(R.id.tabitem_seprater);
				int curIndex = tabList.getFocusIndex();
				if (seprater != null) {
					// A separator is hidden on the focused tab and on the tab just before it; a
					// freshly inflated view keeps its layout default otherwise.
					if (position + 1 == curIndex || position == curIndex) {
						seprater.setVisibility(View.INVISIBLE);
					}
				}
				return rv;
			}

			if (position == this.getCount() - 1) {
				rv = inflater.inflate(R.layout.sticker_tab_item, null);
				rv.setOnClickListener(new MoreClickListener(this));
				ImageView img = (ImageView) rv.findViewById(R.id.item_img);
				if (img != null) {
					img.setImageResource(R.drawable.sticker_tab_more);
				}
				((TextView) rv.findViewById(R.id.item_title)).setText("更多");
				rv.setId(position + 1);

				// set seprater
				ViewGroup seprater = (ViewGroup) rv
						.findViewById(R.id.tabitem_seprater);
				int curIndex = tabList.getFocusIndex();
				if (seprater != null) {
					seprater.setVisibility(View.INVISIBLE);
				}
				return rv;
			}

			// Guards package positions outside 1 to n; returns null when the list is empty.
			if (packages.size() == 0 || packages.size() < position) {
				return rv;
			}
			final StickerPackage p = (StickerPackage) packages.get(position - 1);
			TabHolder holder = null;
			// Reuses a recycled package view only when it carries a TabHolder tag.
			if (convertView != null && convertView.getTag() instanceof TabHolder) {
				rv = convertView;
				holder = (TabHolder)convertView.getTag();
			} else {
				rv = inflater.inflate(R.layout.sticker_tab_item, null);
				holder = new TabHolder();
				holder.icon = (ImageView) rv.findViewById(R.id.item_img);
				holder.separator = (ViewGroup) rv
				.findViewById(R.id.tabitem_seprater);
				rv.setTag(holder);
			}
			

			if (rv != null) {
				rv.setOnClickListener(new PackageClickListener(this, p));
			}
			ImageView img = (ImageView) rv.findViewById(R.id.item_img);
			if (null != img) {
				// Errors while loading the tab icon are printed and swallowed so one bad package
				// cannot break the tab strip.
				try {
					Bitmap bmp = p.loadTabBitmap(activity);
					img.setImageBitmap(bmp);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			rv.setId(position + 1);

			ViewGroup separator = holder.separator;
			int curIndex = tabList.getFocusIndex();
			if (separator != null) {
				// Recycled views may carry a hidden separator, so visibility is set in both
				// branches here.
				if (position + 1 == curIndex || position == curIndex) {
					separator.setVisibility(View.INVISIBLE);
				}else {
					separator.setVisibility(View.VISIBLE);
				}
			}
			return rv;
		}

		class TabHolder {
			public ImageView icon;

			public ViewGroup separator;

			private TabHolder() {
			}
		}

	}

	public interface StickerInputListener {
		/**
		 * 点贴纸
		 */
		public void didSelectSticker(StickerInfo sticker);

	}

}
