/*
 * Supplies the floating image that a drag-sort list shows while a row is dragged.
 * onCreateFloatView snapshots the visible row into a bitmap and shows it in a reused ImageView
 * sized to that row. onDestroyFloatView clears that image and recycles the bitmap, so each create
 * must come before its destroy.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.norromex.libview.DragSortListView;

public class DragFloatViewBuilder implements DragSortListView.FloatViewManager
{
	private ListView listView;
	private ImageView floatView;
	private Bitmap dragBitmap;
	private int backgroundColor = 0xFF000000;
	
	public DragFloatViewBuilder(ListView listView)
	{
		super();
		this.listView = listView;
	}
	
	@Override
	public void onDestroyFloatView(View floatView)
	{
		ImageView view = (ImageView) floatView;
		view.setImageDrawable(null);
		// The ImageView's drawable is cleared first, so the view no longer draws the bitmap once
		// its pixel memory is freed here.
		dragBitmap.recycle();
		dragBitmap = null;
	}

	@Override
	public void onDragFloatView(View floatView, Point location, Point touch)
	{
	}

	@Override
	public View onCreateFloatView(int position)
	{
		// Maps the adapter position to a child index: position 5 with 1 header and first visible
		// position 3 gives child 3; an off-screen row yields null.
		View item = this.listView.getChildAt(position + this.listView.getHeaderViewsCount() - this.listView.getFirstVisiblePosition());
		ImageView r = null;
		if (item != null)
		{
			// Clears the pressed state so the snapshot does not capture the touch highlight.
			item.setPressed(false);
			item.setDrawingCacheEnabled(true);
			// Copies the cache, because disabling the cache on the next line releases it.
			dragBitmap = Bitmap.createBitmap(item.getDrawingCache());
			item.setDrawingCacheEnabled(false);
			// One ImageView is built once and reused for every later drag.
			if (this.floatView == null)
			{
				this.floatView = new ImageView(listView.getContext());
			}
			this.floatView.setBackgroundColor(backgroundColor);
			this.floatView.setPadding(0, 0, 0, 0);
			this.floatView.setImageBitmap(dragBitmap);
			this.floatView.setLayoutParams(new ViewGroup.LayoutParams(item.getWidth(), item.getHeight()));
			
			r = this.floatView;
		}
		return r;
	}
	
	public void setBackgroundColor(int color)
	{
		this.backgroundColor = color;
	}

}
