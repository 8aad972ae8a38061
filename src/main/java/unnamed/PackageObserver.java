package unnamed;

import com.norromex.show.sdk.StickerInputView;

import java.util.Observable;
import java.util.Observer;

public class PackageObserver implements Observer
{
	final StickerInputView view;
	
	public PackageObserver(StickerInputView view)
	{
		super();
		this.view = view;
	}
	
	@Override
	public void update(Observable observable, Object data)
	{
		StickerInputView.reloadPackages(this.view);
	}
}
