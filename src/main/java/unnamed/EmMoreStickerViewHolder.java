package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norromex.show.sdk.R;
import com.norromex.show.sdk.StickerConfig;

/**
 * 更多贴纸列表的一行：缩略图、名称、下载按钮或进度
 */
public class EmMoreStickerViewHolder implements View.OnClickListener
{
	public View rootView;
	public View clickArea;
	
	private Activity activity;
	private StickerPackage stickerPackage;
	private ImageView thumbImage;
	private TextView titleLabel;
	private Button downloadButton;
	private ProgressBar progressView;
	private ImageView markImage;
	
	public static EmMoreStickerViewHolder create(Activity activity, StickerPackage stickerPackage)
	{
		EmMoreStickerViewHolder holder = new EmMoreStickerViewHolder();
		holder.activity = activity;
		holder.rootView = LayoutInflater.from(activity).inflate(R.layout.sticker_more_item, null);
		holder.rootView.setTag(holder);
		holder.clickArea = holder.rootView;
		holder.thumbImage = (ImageView) holder.rootView.findViewById(R.id.item_img);
		holder.titleLabel = (TextView) holder.rootView.findViewById(R.id.item_title);
		holder.downloadButton = (Button) holder.rootView.findViewById(R.id.settings_emotion_btn_download);
		holder.downloadButton.setOnClickListener(holder);
		holder.progressView = (ProgressBar) holder.rootView.findViewById(R.id.downloadProgressView);
		holder.markImage = (ImageView) holder.rootView.findViewById(R.id.markImageView);
		holder.bind(stickerPackage);
		return holder;
	}
	
	public void bind(StickerPackage stickerPackage)
	{
		this.stickerPackage = stickerPackage;
		if (stickerPackage == null)
			return;
		titleLabel.setText(stickerPackage.packageName);
		FileHelper.displayImage(stickerPackage.thumbUrl, thumbImage);
		Float progress = StickerConfig.downloadProgress(activity, stickerPackage.packageId);
		if (StickerConfig.isDownloaded(activity, stickerPackage.packageId))
		{
			markImage.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
		}
		else if (progress != null)
		{
			markImage.setVisibility(View.GONE);
			downloadButton.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
			progressView.setProgress((int) (progress * 100f));
		}
		else
		{
			markImage.setVisibility(View.GONE);
			downloadButton.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		StickerConfig.downloadPackage(activity, stickerPackage);
	}
}
