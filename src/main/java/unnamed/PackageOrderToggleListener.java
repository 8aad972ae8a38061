package unnamed;

import android.widget.CompoundButton;

import com.norromex.show.core.UI.EmStickerSettingActivity;

public class PackageOrderToggleListener implements CompoundButton.OnCheckedChangeListener
{
	final EmStickerSettingActivity activity;
	
	public PackageOrderToggleListener(EmStickerSettingActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked)
	{
		this.activity.orderEnabled = checked;
		EmStickerSettingActivity.getAdapter(this.activity).notifyDataSetChanged();
	}
}
