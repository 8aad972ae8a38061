/*
 * Forwards each change and invalidation that an observed adapter reports to the wrapped
 * DragSortListView adapter, so that the wrapper notifies its own observers in turn.
 */
package unnamed;

import android.database.DataSetObserver;

import com.norromex.libview.DragSortListView;

public class AdapterDataObserver extends DataSetObserver
{
	final DragSortListView.AdapterWrapper adapter;
	
	public AdapterDataObserver(DragSortListView.AdapterWrapper adapter)
	{
		super();
		this.adapter = adapter;
	}
	
	@Override
	public void onChanged()
	{
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public void onInvalidated()
	{
		this.adapter.notifyDataSetInvalidated();
	}
}
