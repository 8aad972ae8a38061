/*
 * Shows a sticker package as swipeable pages of eight stickers, each page a GridView filled by
 * StickerGridAdapter and created by StickerPagerAdapter. setStickerPackage must be called before
 * any page appears, since the pager starts with no package and zero pages. Touching a cell sets a
 * per-page TouchState and posts a 500 ms runnable. If the finger stays down, the runnable shows a
 * popup preview above the cell. Lifting the finger while pressed or long-pressed passes the
 * sticker to stickerInputListener. The popup needs activityRootView to be set before a long press.
 */
package com.norromex.show.core.UI;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norromex.show.core.StickerInfo;
import com.norromex.show.sdk.R;
import com.norromex.show.sdk.StickerImageView;
import com.norromex.show.sdk.StickerInputView;

import unnamed.StickerPackage;

public class EmStickersView extends ViewPager {
	
    /**
     * Supplies one page of the grid: position 0 here is sticker page * pageSize in the whole
     * package.
     */
    public class StickerGridAdapter extends BaseAdapter {
    	/**
    	 * Cell under the current press; showTouchedPreview uses it to place the popup.
    	 */
    	private View touchedView;
    	
		Activity activity;
	    private StickerPackage stickerPackage;
        private int page, pageSize;
        
	    public StickerGridAdapter(Activity activity, StickerPackage stickerPackage, int page, int pageSize) {
			this.activity = activity;
			this.stickerPackage = stickerPackage;
			this.page = page;
			this.pageSize = pageSize;
			touchState = TouchState.IDLE;
    	    // Runs 500 ms after a press and only acts if the state is still PRESSED. Any cancel or
    	    // release sets CANCELED first, so a late run does nothing.
    	    longPressRunnable = new Runnable() {
                @Override
                public void run() {
                	if (touchState == TouchState.PRESSED) {
                		showTouchedPreview();
                		touchState = TouchState.LONG_PRESSED;
                	}
                }
        	};
		}
        

        private Bitmap loadThumbnail(int position) {
        	StickerInfo sticker = getSticker(position);
        	Bitmap thumb = sticker.stickerThumb(activity);
            return thumb;
        }
        

        
        public String getStickerId(int position) {
        	return getSticker(position).stickerID();
		}
        
        /**
         * Converts a page-local position to a package index, e.g. page 1, pageSize 8, position 3
         * gives index 11.
         */
        public StickerInfo getSticker(int position) {
        	return (StickerInfo) stickerPackage.getStickers(activity).get(position + pageSize * page);
		}


		/**
		 * Stickers left from this page's start, capped at pageSize, e.g. 19 stickers on page 2
		 * gives min(19, 24) - 16 = 3.
		 */
		@Override
		public int getCount() {
			return Math.min(stickerPackage.getStickers(activity).size(), pageSize * (page + 1)) - pageSize * page;
		}


		@Override
		public Object getItem(int position) {
			return getStickerId(position);
		}


		@Override
		public long getItemId(int position) {
			return getSticker(position).hashCode();
		}


		/**
		 * Type 1 picks the layout with a name label, for any sticker whose name is non-empty;
		 * getViewTypeCount reports two types so recycled views keep the matching layout.
		 */
		@Override
		public int getItemViewType(int position) {
			StickerInfo sticker = getSticker(position);
			return (sticker.name != null && sticker.name.length() > 0) ? 1 : 0;
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				if (getItemViewType(position) == 0) {
					convertView = inflater.inflate(R.layout.sticker_sticker_item, null);
				} else {
					convertView = inflater.inflate(R.layout.sticker_sticker_item_withtext, null);
				}
			}
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.item);
			Bitmap thumbBitmap = loadThumbnail(position);
			imageView.setImageBitmap(thumbBitmap);

			
			// Only the text layout has nameLabel, so the null check covers cells with no label.
			TextView nameLabel = (TextView) convertView.findViewById(R.id.nameLabel);
			String name = getSticker(position).name;
			if (name != null && nameLabel != null) {
				nameLabel.setText(name);
			}

			// A new listener is set each time the view is bound, so a recycled cell reports the
			// sticker at its current position.
			convertView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						StickerGridAdapter.this.touchedView = v;
						touchedSticker = getSticker(position);
						touchState = TouchState.PRESSED;
						EmStickersView.this.postDelayed(longPressRunnable, 500);
						break;
					case MotionEvent.ACTION_MOVE: 
					case MotionEvent.ACTION_HOVER_MOVE: 
						// A move that leaves the cell bounds, or that carries four or more batched
						// samples, cancels a plain press; a long press stays active.
						if (event.getX() < 0 || event.getX() > v.getWidth() || event.getY() < 0 || event.getY() > v.getHeight() || 
                        				event.getHistorySize() >= 4) {
							if (touchState == TouchState.PRESSED)
								touchState = TouchState.CANCELED;
							break;
						}
						break;
					// Both states select the same sticker, so a quick tap and a release after the
					// preview give the same result.
					case MotionEvent.ACTION_UP:
						if (touchState == TouchState.LONG_PRESSED && touchedSticker != null) {
							if (stickerInputListener != null)
								stickerInputListener.didSelectSticker(touchedSticker);
						} else if (touchState == TouchState.PRESSED && touchedSticker != null){
							if (stickerInputListener != null)
								stickerInputListener.didSelectSticker(touchedSticker);
						}
						touchState = TouchState.CANCELED;
						dismissPreview();
						break;
					case MotionEvent.ACTION_HOVER_ENTER:
					case MotionEvent.ACTION_HOVER_EXIT:
						if (touchState == TouchState.PRESSED)
							touchState = TouchState.CANCELED;
						break;
					case MotionEvent.ACTION_CANCEL:
						touchState = TouchState.CANCELED;
						dismissPreview();
						break;
					}
					// Returning false lets the view's own touch handling still run after this
					// listener.
					return false;
				}
			});
			
			// itemHeight is in dp, so the row height is scaled to pixels here, e.g. 90 dp at
			// density 2 gives 180 px.
			convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, (int)(itemHeight * density)));
			
			return convertView;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
        
        
        private TouchState touchState;
        private Runnable longPressRunnable;
        private StickerInfo touchedSticker;
        
        private void showTouchedPreview() {
        	int[] location = new int[2];
        	touchedView.getLocationOnScreen(location);
        	// use the parent's location when the cell is close to the top of the screen
        	if (location[1] < 20) {
        		ViewParent parent = touchedView.getParent();
        		((View)parent).getLocationOnScreen(location);
        	}
        	// The preview's horizontal centre is the middle of the cell, and its anchor height is
        	// the top of the cell.
        	EmStickersView.this.showPreview(touchedSticker, location[0] + touchedView.getWidth() / 2, location[1]);
        }
        
    }
    
    /**
     * Builds one grid page per group of eight stickers.
     */
    public class StickerPagerAdapter extends PagerAdapter {

	    Activity activity;
	    StickerPackage stickerPackage;
	    
	    /**
	     * The data change is sent first and then the pager returns to page 0, so a smaller new
	     * package does not leave it on a page that no longer exists.
	     */
	    public void setStickerPackage(StickerPackage stickerPackage) {
	    	this.stickerPackage = stickerPackage;
	    	notifyDataSetChanged();
	    	EmStickersView.this.setCurrentItem(0);
	    }
	    
		public StickerPagerAdapter(Activity activity, StickerPackage stickerPackage) {
			this.stickerPackage = stickerPackage;
			this.activity = activity;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			// Rounds up so a partly filled last page still counts, e.g. 19 stickers give 3 pages.
			return stickerPackage == null ? 0 : (int) Math.ceil(stickerPackage.getStickers(activity).size() / (double) 8);
		}

		
		/**
		 * Compares the object with the first sticker of each page, i.e. indexes 0, 8, 16 and so
		 * on. When nothing matches it returns POSITION_NONE, which makes ViewPager remove and
		 * rebuild that page after notifyDataSetChanged.
		 */
		@Override
		public int getItemPosition(Object object)
		{
		    int index = 0;
		    for (int i = 0; i < stickerPackage.getStickers(activity).size(); i = i + 8) {
		    	if (object == stickerPackage.getStickers(activity).get(i)) {
		    		return index;
		    	}
		    	++index;
		    }
		    return POSITION_NONE;
		}
		
		
		@Override
		public Object instantiateItem(View container, int position) {
			View view = activity.getLayoutInflater().inflate(
					R.layout.sticker_sticker_grid, null);
			GridView emojisGrid = (GridView) view
					.findViewById(R.id.emoticons_grid);
			// The page size here matches the 8 used in getCount and getItemPosition.
			StickerGridAdapter adapter = new StickerGridAdapter(activity, stickerPackage, position, 8) ;
			emojisGrid.setAdapter(adapter);
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View container, Object object) {
			// instantiateItem returns the page view itself, so an identity check is enough.
			return container == object;
		}		
    }

    View previewView;
    public StickerImageView previewImageView;
    PopupWindow previewPopup;

    public Activity activity;
    public View activityRootView;

    StickerPagerAdapter pagerAdapter;
    
    /**
     * Starts at 1.0 and is replaced in initialize; it is used to convert dp to px.
     */
    float density = 1.0f;
    /**
     * Full display height in pixels; showPreview uses it to turn a top-based y into an offset from
     * the bottom.
     */
    int screenHeight = 0;
    
    public StickerInputView.StickerInputListener stickerInputListener = null;
    
    /**
     * The context must be an Activity, or the cast fails when the view is inflated.
     */
    public EmStickersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize((Activity) context);
    }

    private void dismissPreview() {
    	previewPopup.dismiss();
    }
    
    private void showPreview(StickerInfo sticker, int locX, int locY) {
	    int width = previewPopup.getWidth();
	    // With BOTTOM gravity, the y value is the distance from the screen bottom, so the popup's
	    // bottom edge sits at locY. For example, screenHeight 1920 and a cell top at 1500 give an
	    // offset of 420. Subtracting half the 120 dp width centres the popup on locX.
	    previewPopup.showAtLocation(activityRootView, Gravity.BOTTOM|Gravity.LEFT, locX - width / 2, screenHeight - locY);
	    previewImageView.setSticker(sticker);
    }
    
    public static void dismissPreviewOf(EmStickersView view) {
    	view.dismissPreview();
    }

    public void initialize(Activity activity) {
    	
    	this.activity = activity;
    	density = this.getResources().getDisplayMetrics().density;
    	
    	Display display = this.activity.getWindowManager().getDefaultDisplay();
    	DisplayMetrics displayMetrics = new DisplayMetrics();
    	display.getMetrics(displayMetrics);
    	screenHeight = displayMetrics.heightPixels;
    	
    	// A null package gives zero pages until setStickerPackage is called.
    	pagerAdapter = new StickerPagerAdapter(activity, null);
        this.setAdapter(pagerAdapter);

        previewView = LayoutInflater.from(activity).inflate(R.layout.sticker_sticker_preview, null);
        previewImageView = (StickerImageView) previewView.findViewById(R.id.imgGif);
        // The last argument is false, so the popup does not take focus and the grid keeps
        // receiving the touch stream.
        previewPopup = new PopupWindow(previewView, (int)(density * 120), LayoutParams.WRAP_CONTENT, false);
        previewPopup.setOnDismissListener(new PopupWindow.OnDismissListener(){

			@Override
			public void onDismiss() {
				// Clears the sticker on every dismissal, so the preview image does not keep
				// showing the last sticker.
				previewImageView.setSticker(null);
			}
        });
    }

    public void setStickerPackage(StickerPackage stickerPackage) {
    	pagerAdapter.setStickerPackage(stickerPackage);
    }
    
    /**
     * Row height in dp, used until onSizeChanged first runs.
     */
    float itemHeight = 80;
    
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Half the view's height in dp, so two rows fit, with 10% taken off for spacing. For
		// example, h = 400 px at density 2 gives 200 dp, then 100 dp, then 90 dp.
		itemHeight = (h / density) / 2;
		itemHeight *= 0.9f;
	}

	public void setActivityRootView(View activityRootView) {
		this.activityRootView = activityRootView;
	}
    
    public void setStickerInputListener(StickerInputView.StickerInputListener listener) {
    	stickerInputListener = listener;
    }

    /**
     * IDLE is only the initial value; after each release or cancel the state goes to CANCELED
     * until the next press sets it to PRESSED.
     */
    public enum TouchState {
    	IDLE,
    	PRESSED,
    	LONG_PRESSED,
    	CANCELED
    }

}
