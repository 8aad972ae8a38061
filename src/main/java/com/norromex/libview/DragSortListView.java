package com.norromex.libview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norromex.show.sdk.R;

import unnamed.AdapterDataObserver;
import unnamed.DragFloatViewBuilder;

/**
 * 可拖动排序的列表：按住拖动手柄拖到新位置，放下时通知DropListener
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		public void drop(int from, int to);
	}

	public interface FloatViewManager {
		public View onCreateFloatView(int position);

		public void onDragFloatView(View floatView, Point location, Point touch);

		public void onDestroyFloatView(View floatView);
	}

	private DropListener dropListener;
	private FloatViewManager floatViewManager;
	private AdapterWrapper adapterWrapper;
	private int dragHandleId;
	private boolean dragEnabled;
	private View floatView;
	private int srcPos = -1;
	private int floatY;
	private int touchOffsetY;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragSortListView);
		dragEnabled = a.getBoolean(R.styleable.DragSortListView_drag_enabled, true);
		dragHandleId = a.getResourceId(R.styleable.DragSortListView_drag_handle_id, 0);
		DragFloatViewBuilder builder = new DragFloatViewBuilder(this);
		builder.setBackgroundColor(a.getColor(R.styleable.DragSortListView_float_background_color, 0xFF000000));
		floatViewManager = builder;
		a.recycle();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		adapterWrapper = adapter == null ? null : new AdapterWrapper(adapter);
		super.setAdapter(adapterWrapper);
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY()))
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (srcPos < 0)
			return super.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			floatY = (int) ev.getY();
			if (floatView != null)
				floatViewManager.onDragFloatView(floatView, new Point(0, floatY - touchOffsetY),
						new Point((int) ev.getX(), floatY));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			stopDrag(true, (int) ev.getY());
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag(false, (int) ev.getY());
			break;
		}
		return true;
	}

	/** 按在可见的拖动手柄上时开始拖动 */
	private boolean startDrag(int x, int y) {
		if (!dragEnabled || dropListener == null)
			return false;
		int pos = pointToPosition(x, y);
		if (pos == INVALID_POSITION)
			return false;
		View item = getChildAt(pos - getFirstVisiblePosition());
		View handle = dragHandleId == 0 ? item : item.findViewById(dragHandleId);
		if (handle == null || handle.getVisibility() != View.VISIBLE)
			return false;
		Rect r = new Rect();
		handle.getDrawingRect(r);
		offsetDescendantRectToMyCoords(handle, r);
		if (!r.contains(x, y))
			return false;
		srcPos = pos - getHeaderViewsCount();
		touchOffsetY = y - item.getTop();
		floatY = y;
		floatView = floatViewManager.onCreateFloatView(srcPos);
		if (floatView != null) {
			floatView.measure(MeasureSpec.makeMeasureSpec(item.getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(item.getHeight(), MeasureSpec.EXACTLY));
			floatView.layout(0, 0, item.getWidth(), item.getHeight());
		}
		invalidate();
		return true;
	}

	private void stopDrag(boolean drop, int y) {
		int to = pointToPosition(getWidth() / 2, y);
		if (to == INVALID_POSITION)
			to = (getChildCount() > 0 && y < getChildAt(0).getTop()) ? getFirstVisiblePosition()
					: getCount() - 1;
		to = Math.max(0, Math.min(to - getHeaderViewsCount(), adapterWrapper.getCount() - 1));
		if (floatView != null)
			floatViewManager.onDestroyFloatView(floatView);
		floatView = null;
		int from = srcPos;
		srcPos = -1;
		invalidate();
		if (drop && to != from)
			dropListener.drop(from, to);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (floatView != null) {
			canvas.save();
			canvas.translate(0, floatY - touchOffsetY);
			floatView.draw(canvas);
			canvas.restore();
		}
	}

	/** 包装外部适配器，外部数据变化时一同通知列表 */
	public class AdapterWrapper extends BaseAdapter {
		private ListAdapter adapter;

		public AdapterWrapper(ListAdapter adapter) {
			super();
			this.adapter = adapter;
			adapter.registerDataSetObserver(new AdapterDataObserver(this));
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return adapter.getView(position, convertView, parent);
		}
	}
}
