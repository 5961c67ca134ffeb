/*
 * Shows the user center screen: the student's name and header image from shared preferences, plus
 * rows that open the profile, feedback, settings and about screens or clear cached data. Tapping
 * the header image starts a chain across callbacks. A picker dialog leads to the camera or an
 * album pick, and onActivityResult routes each result into a crop. The cropped image is then saved
 * as a PNG, shown, stored under user_head_icon and uploaded. mTempDir holds the camera and crop
 * outputs, and mCurrentPhotoPath carries the camera file path from the capture request to its
 * result.
 */
package com.miritix.k12.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.Globals;
import com.miritix.k12.R;
import com.miritix.k12.activty.AboutWeActivity;
import com.miritix.k12.activty.FeedbackActivity;
import com.miritix.k12.activty.MyPersonalActivity;
import com.miritix.k12.activty.UserCenterSettingActivity;
import com.miritix.k12.custom.DialogPhoto;
import com.miritix.k12.custom.LodingDialog;
import com.miritix.k12.custom.TitleBarView;
import com.miritix.k12.custom.ToastView;
import com.miritix.k12.db.AchievementCacheDao;
import com.miritix.k12.db.DictionariesCacheDao;
import com.miritix.k12.db.HomeWorkCacheDao;
import com.miritix.k12.db.RemindCacheDao;
import com.miritix.k12.db.SafetyCacheDao;
import com.miritix.k12.db.SchoolGradeCourseDao;
import com.miritix.k12.db.SubjectCacheDao;
import com.miritix.k12.db.TeacherListCacheDao;
import com.miritix.k12.interfaces.PhotoSelectCallback;
import com.miritix.k12.interfaces.ResultInterface;
import com.miritix.k12.network.v1.WebServiceIf;
import com.miritix.k12.network.v1.protocol.RequestBody;
import com.miritix.k12.utils.SharedPreferencesInfo;
import com.miritix.k12.utils.imgCut.Crop;
import com.miritix.k12.utils.loadLocalImg.ImageLocalLoader;
import com.miritix.k12.utils.loadLocalImg.LruImageCache;
import com.miritix.k12.utils.networkImgLoader.BitmapUtil;
import com.miritix.k12.utils.networkImgLoader.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;

public class UserCenterFragment extends BasicFragment implements View.OnClickListener {

	/**
	 * Request code for the camera capture; onActivityResult tells it apart from the Crop pick and
	 * crop request codes.
	 */
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 0;

	private View rootview;
	private ImageLoader mImageLoader;// 图片加载器
	private TitleBarView mBarView;
	private ImageView userLogo;
	private TextView userName;
	private TextView userSignature;
	private LinearLayout userMsg;
	private LinearLayout opinion;
	private LinearLayout clearCache;
	private LinearLayout settingCenter;
	private LinearLayout aboutWe;
	/**
	 * Set in getImageFromCamera and read when the capture result arrives, because the crop source
	 * is built from this path rather than from the returned intent.
	 */
	private String mCurrentPhotoPath;
	private File mTempDir;// 存放缓存文件的根目录
	private LodingDialog lodingDialog;
	private DialogPhoto dialogPhoto;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lodingDialog = new LodingDialog(getActivity());
		// 获取图片加载实例
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		// 保存Crop裁剪的图片
		mTempDir = new File(Globals.HEAD_SAVE_DIR, "headTemp");
		// Created up front so the camera and crop outputs written into this directory have
		// somewhere to go; mkdirs also creates any missing parent directories.
		if (!mTempDir.exists()) {
			mTempDir.mkdirs();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.activity_my, container, false);
		return rootview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SetBarTintHeight(
				rootview.findViewById(R.id.user_center_frag_title_bar),
				getActivity());
		mBarView = (TitleBarView) rootview
				.findViewById(R.id.user_center_frag_title_bar);
		mBarView.setLeftIconVisibility(false);
		mBarView.setRightIconVisibility(false);
		mBarView.setTitle(R.string.user_center_my_item_frag);
		userName = (TextView) rootview.findViewById(R.id.student_name);
		userSignature = (TextView) rootview
				.findViewById(R.id.student_signature);
		userLogo = (ImageView) rootview.findViewById(R.id.user_center_img_logo);
		userName.setText(SharedPreferencesInfo.getTagString(getActivity(),
				"student_name"));
		userMsg = (LinearLayout) rootview.findViewById(R.id.uc_teach_msg_ll1);
		opinion = (LinearLayout) rootview.findViewById(R.id.uc_teach_msg_ll3);
		clearCache = (LinearLayout) rootview
				.findViewById(R.id.uc_teach_msg_ll5);
		settingCenter = (LinearLayout) rootview
				.findViewById(R.id.uc_teach_msg_ll7);
		aboutWe = (LinearLayout) rootview.findViewById(R.id.uc_teach_msg_ll8);

		String headImg = SharedPreferencesInfo.getTagString(getActivity(),
				"user_head_icon");
		// Skips the load when the stored path is blank or the literal text "[]", leaving the image
		// view as inflated.
		if (!headImg.equals("") && !headImg.equals("[]")) {
			mImageLoader.loadImage(headImg, userLogo, true);
		}

		userLogo.setOnClickListener(this);
		userMsg.setOnClickListener(this);
		opinion.setOnClickListener(this);
		clearCache.setOnClickListener(this);
		settingCenter.setOnClickListener(this);
		aboutWe.setOnClickListener(this);
	}

	@Override
	protected void lazyLoad() {
	}

	@Override
	public void onClick(View view) {
		// Built for every click but used only by the navigation cases.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.user_center_img_logo:
			// A new dialog is built on each tap; its callbacks dismiss it after starting the
			// camera or album request, and that request's result comes back through
			// onActivityResult.
			dialogPhoto = new DialogPhoto(getActivity(),
					new PhotoSelectCallback() {

						@Override
						public void onPhotograph() {
							getImageFromCamera();
							dialogPhoto.dismiss();
						}

						@Override
						public void onAlbum() {
							Crop.pickImage(UserCenterFragment.this);
							dialogPhoto.dismiss();
						}
					});
			dialogPhoto.show();
			dialogPhoto.setCanceledOnTouchOutside(true);
			break;
		case R.id.uc_teach_msg_ll1:// 我的信息
			intent.setClass(getActivity(), MyPersonalActivity.class);
			startActivity(intent);
			break;

		case R.id.uc_teach_msg_ll3:// 意见反馈
			intent.setClass(getActivity(), FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.uc_teach_msg_ll5:// 清除缓存
			// The caches are cleared synchronously, so the toast appears only after every clear
			// call has returned.
			clearCache();
			ToastView.makeText(getActivity(), "清除成功");
			break;

		case R.id.uc_teach_msg_ll7:// 设置
			intent.setClass(getActivity(), UserCenterSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.uc_teach_msg_ll8:// 关于我们
			intent.setClass(getActivity(), AboutWeActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 清除各页的数据缓存 (数据字典的 clearCache 保留字典) 和图片的内存缓存
	 */
	private void clearCache() {
		// Clears each screen's cache through its DAO singleton, then the memory caches of the two
		// local image loaders and of Universal Image Loader.
		Context c = getActivity();
		AchievementCacheDao.getInstance(c).clearCache();
		DictionariesCacheDao.getInstance(c).clearCache();
		HomeWorkCacheDao.getInstance(c).clearCache();
		RemindCacheDao.getInstance(c).clearCache();
		SafetyCacheDao.getInstance(c).clearCache();
		SchoolGradeCourseDao.getInstance(c).clearCache();
		SubjectCacheDao.getInstance(c).clearCache();
		TeacherListCacheDao.getInstance(c).clearCache();
		ImageLocalLoader.getInstance().clearMemory();
		LruImageCache.getInstance().clearCache();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// Crop results pass this check even when they are not RESULT_OK, so that handleCrop can
		// report a crop error; pick and camera results are handled only on success, and a camera
		// result with no recorded path is ignored.
		if (resultCode == Activity.RESULT_OK || requestCode == Crop.REQUEST_CROP) {
			if (requestCode == Crop.REQUEST_PICK) {
				beginCrop(result.getData());
			} else if (requestCode == Crop.REQUEST_CROP) {
				handleCrop(resultCode, result);
			} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA
					&& mCurrentPhotoPath != null) {
				beginCrop(Uri.fromFile(new File(mCurrentPhotoPath)));
			}
		}
	}

	/**
	 * 拍照获取大图
	 */
	protected void getImageFromCamera() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// 设定大图的保存位置
		String fileName = "Temp_camera"
				+ String.valueOf(System.currentTimeMillis());
		// The timestamp keeps each capture distinct; for example, at time 123 ms the file is
		// mTempDir/Temp_camera123.
		File outPutFile = new File(mTempDir, fileName);
		Uri mUri = Uri.fromFile(outPutFile);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		mCurrentPhotoPath = mUri.getPath();
		startActivityForResult(takePictureIntent, REQUEST_CODE_CAPTURE_CAMEIA);
	}

	private void beginCrop(Uri source) {
		// Crop writes its output to a new timestamped file in mTempDir, such as Temp_123, and the
		// result returns through onActivityResult with Crop.REQUEST_CROP.
		String fileName = "Temp_" + String.valueOf(System.currentTimeMillis());
		File outPutFile = new File(mTempDir, fileName);
		Uri outPutUri = Uri.fromFile(outPutFile);
		Crop crop = new Crop(source).output(outPutUri).setCropType(false);
		crop.start(UserCenterFragment.this);
	}

	private void handleCrop(int resultCode, Intent result) {
		// On success the cropped bitmap is decoded, saved again as a PNG, shown, stored as
		// user_head_icon and set as the view tag, which saveImg then reads for the upload. A
		// decode failure or Crop.RESULT_ERROR shows the crop error toast, while a cancel does
		// nothing.
		if (resultCode == Activity.RESULT_OK) {
			System.out.println(" handleCrop: Crop.getOutput(result) "
					+ Crop.getOutput(result));
			Uri uri = Crop.getOutput(result);
			if (uri != null) {
				try {
					Bitmap bmpHead = BitmapUtil.getPathBitmap(getActivity(),
							uri);
					// A null bitmap ends the flow silently: nothing is shown, saved or uploaded.
					if (null != bmpHead) {
						String filePath = BitmapUtil
								.saveToLocalPNG(bmpHead);
						mImageLoader.loadImage(filePath, userLogo, false);
						SharedPreferencesInfo.saveTagString(getActivity(),
								"user_head_icon", filePath);
						userLogo.setTag(filePath);
						saveImg();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					ToastView.makeText(getActivity(), R.string.crop__error_cut);
				}
			}
		} else if (resultCode == Crop.RESULT_ERROR) {
			ToastView
					.makeText(getActivity(), R.string.crop__error_cut);
		}
	}

	/**
	 * 上传图片
	 */
	private void saveImg() {
		// headFile stays null when the view has no tag; when called from handleCrop, the tag has
		// just been set to the saved PNG path.
		File headFile = null;
		if (userLogo.getTag() != null) {
			headFile = new File(userLogo.getTag().toString());
		}
		lodingDialog.setProgress("上传头像中请稍后..");
		lodingDialog.show();
		RequestBody reqData = new RequestBody();
		reqData.put("memberId",
				SharedPreferencesInfo.getTagString(getActivity(), "id"));

		// The loading dialog shown above is dismissed on both success and error, and the response
		// content is not used.
		WebServiceIf.saveHead(getActivity(), headFile, reqData,
				new ResultInterface<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						lodingDialog.dismiss();
					}

					@Override
					public void onErrorResponse(JSONObject errorMsg) {
						lodingDialog.dismiss();
					}
				});
	}

}
