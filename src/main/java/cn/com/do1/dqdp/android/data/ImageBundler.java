/*
 * Pushes one value into every ImageView among the bound views.
 */
package cn.com.do1.dqdp.android.data;

import android.widget.ImageView;

import cn.com.do1.dqdp.android.control.BaseActivity;

import java.util.Map;

public class ImageBundler extends BaseDataBundler implements IDataBundler{

	public ImageBundler(String id, BaseActivity owner) {
		super(id,owner);
	}
	
	@Override
	public void onDataChange(int RValue, Object value) {
		
	}

	@Override
	public void setData(Object valueObject) {
		for(Map.Entry<String, Object> bind :super.getBindMap().entrySet()){
			// Entries whose value is not an ImageView are skipped, so other bound views keep their
			// content.
			if(bind.getValue() instanceof ImageView){
				super.setValue((ImageView)bind.getValue(), valueObject);
			}
		}	
	}	
}
