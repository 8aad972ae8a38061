/*
 * Shows the stored images of one conversation target in a swipeable Gallery, starting at the image
 * the user tapped. onCreate reads targetId and clickImgurl from the launching Intent, then
 * initItems queries the image rows for the logged-in user and that target, wires the selection and
 * click listeners, and finds the tapped image's index. Each gallery cell is filled through
 * handleItemView, which the adapter wrapper calls back, and the picture loads asynchronously.
 * About one second later the handler hides the progress layout and jumps to the found index.
 */
package com.do1.minaim.activity.chat.widght;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.pager.SimpleAdapterAdvance;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.widget.BaseAdapterWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShowImageActivity extends BaseActivity implements BaseAdapterWrapper.ItemViewHandler{
	private Context context;
	private Gallery gallery = null;
	private List<Map<String, Object>> imgList = new ArrayList<Map<String, Object>>();
	private String targetId;
	private String clickImgurl;
	/**
	 * Index of the tapped image in imgList; stays -1 when clickImgurl is null or matches no row's
	 * "content" value.
	 */
	private int location=-1;
	/**
	 * Last selected gallery position as reported by the selection listener; this class only writes
	 * it.
	 */
	public int sposition = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image);
		context = this;
		aq = new AQuery(this);
		targetId = getIntent().getStringExtra("targetId");
		clickImgurl=getIntent().getStringExtra("clickImgurl");
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "",
				0, "", null, null);
		initItems();
	}

	@SuppressWarnings("deprecation")
	public void initItems() {
		// Both the lookup below and handleItemView read the image URL from each row's "content"
		// entry through toString.
		imgList = Constants.dbManager.queryMapImage(uservo.userId, targetId);
		gallery = (Gallery) findViewById(R.id.mygallery);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				sposition = position;
				// Positions are taken modulo the list size for the 1-based counter: with 5 images,
				// position 7 gives 7 % 5 + 1 = 3, shown as "3/5".
				aq.id(R.id.centerTitle).text(
						"" + (position % imgList.size() + 1) + "/"
								+ imgList.size());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				View v = aq.id(R.id.headLayout).getView();
				// Tapping an image toggles the header: a visible header is animated out and taken
				// out of layout with GONE, and a hidden one is animated in and shown.
				if (v.getVisibility() == View.VISIBLE) {
					v.setVisibility(View.INVISIBLE);
					aq.id(R.id.headLayout).animate(R.anim.push_top_out);
					v.setVisibility(View.GONE);
				} else {
					aq.id(R.id.headLayout).animate(R.anim.push_top_in);
					v.setVisibility(View.VISIBLE);
				}
			}
		});
		// No columns are mapped here; the picture is set in handleItemView, which
		// BaseAdapterWrapper is given this activity to call.
		String[] mfrom = {};
		int[] mto = {};
		SimpleAdapterAdvance simpleAdapter = new SimpleAdapterAdvance(context, imgList, R.layout.image_item, mfrom, mto);;
		BaseAdapterWrapper mAdapter = new BaseAdapterWrapper(simpleAdapter, this);
		gallery.setAdapter(mAdapter);
		// Linear search for the first row whose URL equals the tapped one; the counter is set at
		// once so the title is right before the delayed jump.
		for (int i = 0; i < imgList.size(); i++) {
			if (clickImgurl!=null&&clickImgurl.equals(imgList.get(i).get("content").toString())) {
				aq.id(R.id.centerTitle).text(
						"" + (i+1)+ "/"+ imgList.size());
				location = i;
				break;
			}
		}
		// Selection is deferred by 1000 ms; the handler does not inspect the message code 1.
		handler.sendEmptyMessageDelayed(1,1000);
	}
	/**
	 * Created while the activity is constructed, so it runs on the main thread; it hides the
	 * loading layer and selects location.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			aq.id(R.id.progressLayout).gone();
			gallery.setSelection(location);
		};
	};

	/**
	 * Called for each cell the wrapper builds: shows the loading animation as a placeholder, then
	 * asks ImageViewTool to load the URL at position modulo the list size, with load_fail_hor as
	 * the failure image.
	 */
	@Override
	public void handleItemView(BaseAdapter adapter, int position, View itemView,
			ViewGroup parent) {
		ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(R.anim.wap_loading_anim);
		ImageViewTool.asynForShowImage(imgList.get((position % imgList.size())).get("content").toString(), imageView,R.drawable.load_fail_hor);
	}
}
