/*
 * Shows a list of image URLs as swipeable, zoomable full-screen pages. getIntentParams reads the
 * URL list and the URL to open first, and initLayout binds the pager and the back area.
 * prepareData then builds one page per URL, starts every image load at once through the shared
 * ImageLoader, and hands the prebuilt pages to ImgPagerAdapter. Each page shows its own progress
 * overlay and percentage until its load completes, fails or is cancelled.
 */
package com.miritix.k12.activty;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miritix.k12.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.polites.android.GestureImageView;

import java.util.ArrayList;
import java.util.List;

public class ImgPageActivity extends BasicActivity  implements
								                    ViewPager.OnPageChangeListener,View.OnClickListener{

	private ViewPager viewPager;
	private View item;
	private GestureImageView img;
	private LayoutInflater inflater;
	/**
	 * Holds the prebuilt page views in the same order as imgUrl, so a pager position is also an
	 * index into imgUrl; the adapter reads this same list.
	 */
	private List<View> list = new ArrayList<View>();
	private LinearLayout mLayout;
	private String curUrl; //当前显示的图片Url
	private ArrayList<String> imgUrl = new ArrayList<String>();
	
	// 相关设置
	private ImageLoader imageLoader;
	DisplayImageOptions options;
	@Override
	protected void initVolley() {
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_img_page);
		mLayout = (LinearLayout)findViewById(R.id.ivBack_img_vp);
		viewPager = (ViewPager) findViewById(R.id.imgloder_viewpager);
		inflater = LayoutInflater.from(this);

		mLayout.setOnClickListener(this);
}

	@Override
	protected void getIntentParams() {
		Intent intent = getIntent();
		curUrl = intent.getStringExtra("curenturl");
		// Both extras are read by key. curUrl only picks the starting page and need not be in the
		// list.
		imgUrl = intent.getStringArrayListExtra("url");
	}

	@Override
	protected void prepareData() {
		imageLoader = ImageLoader.getInstance();

		// RGB_565 uses two bytes per pixel instead of four, and EXACTLY scales to the target view
		// size. EXIF orientation is honoured, and a zero-length fade shows the bitmap with no
		// visible animation.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(0))
				.build();
		// Has to run before setAdapter, because the adapter keeps a reference to list and reads
		// its count from it.
		initViewGroup();												    // 加载图片
		viewPager.setAdapter(new ImgPagerAdapter(list));										// 设置适配器
		viewPager.setOnPageChangeListener(this);
		viewPager.setOnClickListener(new android.view.View.OnClickListener() {
																					// 放大image点击事件
			public void onClick(View v) {
				finish();
			}
		});
		// Falls back to the first page when curUrl is not found. For example, urls [a, b, c] with
		// curUrl b opens page 1, and with curUrl d opens page 0.
		viewPager.setCurrentItem((imgUrl.indexOf(curUrl) >= 0 ? imgUrl.indexOf(curUrl) : 0));		// 图片放大定位到点击的位置
	}

	private void initViewGroup() {
		for (int i = 0; i < imgUrl.size(); i++) {
			// The item and img fields are overwritten on every pass, so initData has to run inside
			// the loop to bind the view inflated for index i.
			item = inflater.inflate(R.layout.img_viewpager, null);
			img = (GestureImageView) item.findViewById(R.id.img);
			TextView loadingText = (TextView)item.findViewById(R.id.loadingText);
			RelativeLayout loading_progress = (RelativeLayout)item.findViewById(R.id.loading_progress);
			initData(i,loadingText,loading_progress);
			list.add(item);
		}

	}

	/**
	 * Starts loading imgUrl[i] into the current img view. The page's overlay and label are passed
	 * in as finals, so each page's listeners update only that page even after the fields move on.
	 */
	private void initData(int i,final TextView loadingText,
			final RelativeLayout loading_progress) {
		imageLoader.displayImage(imgUrl.get(i), img, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						loading_progress.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						String message = null;
						switch (failReason.getType()) {
						case IO_ERROR:
							message = "网络异常";
							break;
						case DECODING_ERROR:
							message = "图片解析失败";
							break;
						case NETWORK_DENIED:
							message = "图片加载失败";
							break;
						case OUT_OF_MEMORY:
							message = "内存溢出";
							break;
						case UNKNOWN:
							message = "未知错误";
							break;
						}
						
						// The overlay is also hidden on failure, so the page does not keep showing
						// progress.
						Toast.makeText(ImgPageActivity.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
							loading_progress.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
							loading_progress.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						super.onLoadingCancelled(imageUri, view);
							loading_progress.setVisibility(View.GONE);
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
						// Skips a zero update and any report where current exceeds total. For
						// example, 512 of 2048 gives 0.25 × 100 = 25, shown as 25%.
						if(current!=0&&current<=total){
							int factProgress = (int) (((float) current / total) * 100) ;
							loadingText.setText(factProgress+"%");
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Serves the prebuilt views instead of creating them, so every page stays referenced by the
	 * list.
	 */
	private class ImgPagerAdapter extends PagerAdapter {

		private List<View> mList;

		public ImgPagerAdapter(List<View> list){
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			view.removeView(mList.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Detaches the view first so that a page still attached to the pager is not added a
			// second time, which addView rejects for a child that already has a parent.
			view.removeView(mList.get(position));
			view.addView(mList.get(position));
			return mList.get(position);
		}
		
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack_img_vp:
			finish();
			break;

		default:
			break;
		}
	}

}
