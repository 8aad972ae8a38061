package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norromex.show.core.UI.EmStickerSettingActivity;
import com.norromex.show.sdk.R;
import com.norromex.show.sdk.StickerConfig;

/**
 * 贴纸设置列表的一行：图标、名称、删除按钮或拖动排序的手柄
 */
public class StickerSettingViewHolder implements View.OnClickListener
{
	public View rootView;
	
	private Activity activity;
	private StickerPackage stickerPackage;
	private ImageView iconImage;
	private TextView titleLabel;
	private View deleteButton;
	private View orderHandle;
	
	public static StickerSettingViewHolder create(Activity activity, StickerPackage stickerPackage)
	{
		StickerSettingViewHolder holder = new StickerSettingViewHolder();
		holder.activity = activity;
		holder.rootView = LayoutInflater.from(activity).inflate(R.layout.sticker_setting_item, null);
		holder.rootView.setTag(holder);
		holder.iconImage = (ImageView) holder.rootView.findViewById(R.id.item_img);
		holder.titleLabel = (TextView) holder.rootView.findViewById(R.id.item_title);
		holder.deleteButton = holder.rootView.findViewById(R.id.settings_emotion_btn_delete);
		holder.deleteButton.setOnClickListener(holder);
		holder.orderHandle = holder.rootView.findViewById(R.id.settings_emotion_btn_order);
		holder.bind(stickerPackage);
		return holder;
	}
	
	public void bind(StickerPackage stickerPackage)
	{
		this.stickerPackage = stickerPackage;
		if (stickerPackage == null)
			return;
		titleLabel.setText(stickerPackage.packageName);
		iconImage.setImageBitmap(stickerPackage.loadTabBitmap(activity));
		boolean ordering = ((EmStickerSettingActivity) activity).orderEnabled;
		deleteButton.setVisibility(ordering ? View.GONE : View.VISIBLE);
		orderHandle.setVisibility(ordering ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onClick(View v)
	{
		StickerConfig.deletePackage(activity, stickerPackage);
	}
}
