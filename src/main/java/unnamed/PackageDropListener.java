package unnamed;

import com.norromex.libview.DragSortListView;
import com.norromex.show.core.UI.EmStickerSettingActivity;
import com.norromex.show.sdk.StickerConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 拖动排序放下时保存新的包顺序
 */
public class PackageDropListener implements DragSortListView.DropListener
{
	final EmStickerSettingActivity activity;
	
	public PackageDropListener(EmStickerSettingActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void drop(int from, int to)
	{
		List packages = new ArrayList(StickerConfig.localPackages(this.activity));
		packages.add(to, packages.remove(from));
		StickerConfig.reorderPackage(this.activity, packages);
	}
}
