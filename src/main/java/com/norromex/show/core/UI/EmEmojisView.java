/*
 * Shows emoji as a horizontally paged grid. initView loads the emoji list from the shared
 * EmojiManager and gives it to EmojiPagerAdapter, which cuts the list into pages and backs each
 * page with a GridView using EmojiGridAdapter. Each page holds pageSize - 1 emoji plus one
 * trailing backspace cell. onSizeChanged picks the page size from the view's height in dp and asks
 * the pager to rebuild its pages. Cell clicks go to listener objects built around the grid
 * adapter, and the view's EmojiInputListener can be read through the static getInputListener.
 */
package com.norromex.show.core.UI;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norromex.show.core.EmojiInfo;
import com.norromex.show.core.EmojiManager;
import com.norromex.show.sdk.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.EmojiBackspaceClickListener;
import unnamed.EmojiCallbackAdapter;
import unnamed.EmojiItemClickListener;

public class EmEmojisView extends ViewPager {

	public static interface EmojiInputListener {
		public void onEmojiSelected(String key);
		public void onBackspace();
	}
	
	/**
	 * Display density, used to turn the pixel height into dp and the dp grid height into pixels.
	 */
	float density = 1.0f;
	Context context;
	private EmojiInputListener inputListener = null;
	
	public EmEmojisView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * Requires an Activity context, because both the manager lookup and the pager adapter cast it.
	 * It runs from the constructor, so pagerAdapter exists before the first onSizeChanged uses it.
	 */
	public void initView(Context context) {
		this.context = context;
		this.density = getResources().getDisplayMetrics().density;
		
		EmojiManager mgr = EmojiManager.sharedManager((Activity)context);
		List emojis = mgr.emojisWithFile("emoji.json");
		pagerAdapter = new EmojiPagerAdapter((Activity)context, emojis, new EmojiCallbackAdapter(this));
		this.setAdapter(pagerAdapter);
	}
	
	/**
	 * columns and pageSize are always updated together in onSizeChanged. pageSize counts the
	 * backspace cell, so a page shows pageSize - 1 emoji.
	 */
	private int columns = 3;
	private int pageSize = columns * 6;
	private EmojiPagerAdapter pagerAdapter;
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Height in dp: more than 200 dp gives 4 columns and a page size of 24, otherwise 3 and
		// 18. Example: 480 px at density 2.0 is 240 dp, so 4 columns.
		float hh = h/density;
		if(hh>200){
			columns = 4;
		}else{
			columns = 3;
		}
		pageSize = columns*6;
		// getItemPosition returns POSITION_NONE, so this makes the pager drop and re-create every
		// page with the new page size.
		pagerAdapter.notifyDataSetChanged();
	}
	
	public void setEmojiInputListener(EmojiInputListener listener) {
		this.inputListener = listener;
	}
	
	public interface EmojiGridListener {

		public void onEmojiSelected(String key);
		
		public void onBackspace();
	}
	
	public class EmojiPagerAdapter extends PagerAdapter {
		
		List emojis;
		Activity activity;
		EmojiGridListener listener;

		public EmojiPagerAdapter(Activity activity,
				List emojis,
				EmojiGridListener listener) {

			this.emojis = emojis;
			this.activity = activity;
			this.listener = listener;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			// One slot per page is kept for backspace. Example: 50 emoji with pageSize 18 gives
			// ceil(50 / 17) = 3 pages; an empty list gives 0 pages.
			return (int) Math
					.ceil((double) emojis.size() / (pageSize - 1));
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = activity.getLayoutInflater().inflate(
					R.layout.sticker_emoji_grid, null);
			
			// Copies this page's slice, and the bound on emojis.size() trims the last page. With
			// 50 emoji and 17 per page, page 2 takes indexes 34 to 49.
			int start = position * (pageSize - 1);
			List emojisList = new ArrayList();
			for (int n = start; n < start + (pageSize - 1)
					&& n < emojis.size(); n++) {
				emojisList.add((EmojiInfo) emojis.get(n));
			}
			
			GridView grid = (GridView) view.findViewById(R.id.emoticons_grid);
			grid.setAdapter(new EmojiGridAdapter(activity, emojisList,
					position, listener));
			
			// Grid height is columns * 50 dp converted to pixels, e.g. 4 * 50 * 2.0 = 400 px.
			int daleH = (int)(columns*50*density);
			grid.getLayoutParams().height = daleH;
			grid.setLayoutParams(grid.getLayoutParams());
			
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}
	}
	
	/**
	 * Static accessor for the listener stored by setEmojiInputListener; returns null if none was
	 * set.
	 */
	public static EmojiInputListener getInputListener(EmEmojisView view) {
		return view.inputListener;
	}

	public class EmojiGridAdapter extends BaseAdapter {

		private List emojis;
		private int pageSize;
		public EmojiGridListener listener;
		Activity context;

		public EmojiGridAdapter(Activity context, List emojis,
				int pageSize, EmojiGridListener listener) {
			this.context = context;
			this.emojis = emojis;
			this.pageSize = pageSize;
			this.listener = listener;
		}

		/**
		 * The position one past the last emoji is the backspace cell, matching the extra item
		 * counted in getCount.
		 */
		public String getEmojiFileName(int position) {
			if(position==emojis.size()){
				return "backspace";
			}
			EmojiInfo emoji = (EmojiInfo) emojis.get(position);
			return emoji.emojiFileName;
		}

		@Override
		public int getCount() {
			return emojis.size()+1;
		}

		@Override
		public Object getItem(int position) {
			return getEmojiFileName(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.sticker_emoji_item, null);
			}
			// The cell at emojis.size() gets the backspace image, a text label and a backspace
			// click handler; every other cell shows its emoji bitmap with an empty label. Label,
			// image and listener are set on every call, since convertView may come from the other
			// kind of cell.
			ImageView emoticon = (ImageView) v.findViewById(R.id.item);
			View itemRoot = v.findViewById(R.id.item_root);	
			((TextView) v.findViewById(R.id.item_title)).setText(position == emojis.size() ? "删除" : "");
			
			if(position==emojis.size()){
				emoticon.setImageResource(R.drawable.sticker_emoji_backspace_selector);
				itemRoot.setOnClickListener(new EmojiBackspaceClickListener(this));
			}else{
				final EmojiInfo emojiInfo = (EmojiInfo) emojis.get(position);
				Bitmap bmp = emojiInfo.stickerBitmap(context);
				emoticon.setImageBitmap(bmp);	
				itemRoot.setOnClickListener(new EmojiItemClickListener(this, emojiInfo));
			}
			
			
			
			return v;
		}

	}
}
