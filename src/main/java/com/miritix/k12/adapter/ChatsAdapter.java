/*
 * Renders a chat conversation using six row layouts: text, image and voice, each either on the
 * left (isComing 0) or the right (any other value). getItemViewType picks the layout, getView
 * inflates or reuses a matching holder, and the handle methods fill it; location messages are
 * drawn as image rows showing a static map. allimg collects the image URLs drawn so far for the
 * picture viewer. The MediaPlayer passed in, together with viewanim and formerlyPoi, tracks which
 * voice row is playing.
 */
package com.miritix.k12.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miritix.k12.AppManager;
import com.miritix.k12.R;
import com.miritix.k12.activty.ImgPageActivity;
import com.miritix.k12.custom.GifTextView;
import com.miritix.k12.custom.ToastView;
import com.miritix.k12.map.MapLocation;
import com.miritix.k12.model.MsgBody;
import com.miritix.k12.view.CircleImageView;
import com.baidu.location.BDLocation;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天消息adapter
 */
public class ChatsAdapter extends BaseAdapter {

	/**
	 * Row kinds returned by getItemViewType; the valid values 0 to 5 must stay below
	 * VIEW_TYPE_COUNT for ListView recycling to work.
	 */
	public static final int MESSAGE_TYPE_LEFT_TEXT = 0;
	public static final int MESSAGE_TYPE_LEFT_IMAGE = 1;
	public static final int MESSAGE_TYPE_LEFT_AUDIO = 2;
	public static final int MESSAGE_TYPE_RIGHT_TEXT = 3;
	public static final int MESSAGE_TYPE_RIGHT_IMAGE = 4;
	public static final int MESSAGE_TYPE_RIGHT_AUDIO = 5;
	public static final int MESSAGE_TYPE_INVALID = -1;
	/**
	 * Matches bracketed tokens non-greedily, so "[a][b]" yields two tokens rather than one.
	 */
	public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");
	private static final int VIEW_TYPE_COUNT = 6;

	private Context mContext;
	private List<MsgBody> list;
	private LayoutInflater mInflater;
	/**
	 * Voice bubble widths in pixels, 70% and 15% of the screen width, measured in the constructor.
	 */
	private int mMaxItemWith;
	private int mMinItemWith;
	private BDLocation bdLocation;
	/**
	 * The voice indicator view currently animating, kept so the next tap can return it to its
	 * still image.
	 */
	private View viewanim;
	private MediaPlayer mMediaPlayer;
	/**
	 * isComing flag of the last voice message whose playback was prepared, finished or failed, or
	 * -1 before that; it selects the left or right still image when viewanim is reset.
	 */
	private int formerlyPoi = -1;
	/**
	 * Distinct image URLs in the order their rows were first drawn, handed to ImgPageActivity as
	 * the pages to swipe through; the list only grows.
	 */
	private ArrayList<String> allimg = new ArrayList<String>();

	public ChatsAdapter(Context context, MediaPlayer mp, List<MsgBody> list) {
		this.mContext = context;
		this.list = list;
		this.mMediaPlayer = mp;
		mInflater = LayoutInflater.from(context);
		bdLocation = MapLocation.getInstance().getLocation();
		WindowManager wManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wManager.getDefaultDisplay().getMetrics(outMetrics);
		mMaxItemWith = (int) (outMetrics.widthPixels * 0.7f);
		mMinItemWith = (int) (outMetrics.widthPixels * 0.15f);
	}

	/**
	 * Only replaces the list; the caller must call notifyDataSetChanged for the change to show.
	 */
	public void setList(List<MsgBody> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return this.list.size();

	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycling relies on this type: ListView only hands back a convertView inflated for the
		// same type, so the cast of its tag to a specific holder below matches.
		int type = getItemViewType(position);
		HolderBase holder = null;
		if (convertView == null && mInflater != null) {
			holder = new HolderBase();
			switch (type) {
			case MESSAGE_TYPE_LEFT_TEXT:// 左边文本消息
				convertView = mInflater.inflate(R.layout.chat_left_content, parent, false);
				holder = new TextMessageHolder();
				convertView.setTag(holder);
				fillTextMessageHolder((TextMessageHolder) holder, convertView);
				break;
			case MESSAGE_TYPE_LEFT_IMAGE:// 左边图片消息
				convertView = mInflater.inflate(R.layout.chat_left_imgs, parent, false);
				holder = new ImageMessageHolder();
				convertView.setTag(holder);
				fillImageMessageHolder((ImageMessageHolder) holder, convertView);
				break;
			case MESSAGE_TYPE_LEFT_AUDIO:// 左边音频消息
				convertView = mInflater.inflate(R.layout.chat_left_voices, parent, false);
				holder = new AudioMessageHolder();
				convertView.setTag(holder);
				fillAudioMessageHolder((AudioMessageHolder) holder, convertView);
				break;

			case MESSAGE_TYPE_RIGHT_TEXT:// 右边文本消息
				convertView = mInflater.inflate(R.layout.chat_right_content, parent, false);
				holder = new TextMessageHolder();
				convertView.setTag(holder);
				fillTextMessageHolder((TextMessageHolder) holder, convertView);
				break;
			case MESSAGE_TYPE_RIGHT_IMAGE:// 右边图片消息
				convertView = mInflater.inflate(R.layout.chat_right_imgs, parent, false);
				holder = new ImageMessageHolder();
				convertView.setTag(holder);
				fillImageMessageHolder((ImageMessageHolder) holder, convertView);
				break;
			case MESSAGE_TYPE_RIGHT_AUDIO:// 右边音频消息
				convertView = mInflater.inflate(R.layout.chat_right_voices, parent, false);
				holder = new AudioMessageHolder();
				convertView.setTag(holder);
				fillAudioMessageHolder((AudioMessageHolder) holder, convertView);
				break;
			}
		} else {
			holder = (HolderBase) convertView.getTag();
		}
		// The handler is chosen with the same type tests as getItemViewType, so each holder cast
		// matches the inflated layout.
		MsgBody body = list.get(position);
		if (body != null) {
			if (body.getType().equals("msg_type_text")) {
				handleTextMessage((TextMessageHolder) holder, body, parent, position);
			} else if (body.getType().equals("msg_type_img") || body.getType().equals("msg_type_location")) {
				handleImageMessage((ImageMessageHolder) holder, body, parent, position);
			} else if (body.getType().equals("msg_type_voice")) {
				handleAudioMessage((AudioMessageHolder) holder, body, parent, position);
			}
		}

		return convertView;
	}

	/**
	 * 音频消息渲染
	 */
	private void handleAudioMessage(AudioMessageHolder holder, MsgBody body, View parent, int poi) {
		handleBaseMessage(holder, body, poi);
		// Stays 0 if bak2 has no number before its quote mark, which gives the narrowest bubble.
		int votimes = 0;
		try {
			String vtimes = body.getBak2();
			// bak2 holds the duration followed by a quote mark; the part before the first quote is
			// parsed, so 12" gives 12.
			String tiems = vtimes.substring(0, vtimes.indexOf("\""));
			votimes = Integer.parseInt(tiems);
			holder.voiceTime.setText(vtimes);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		ViewGroup.LayoutParams lParams = holder.voiceLength.getLayoutParams();
		// On a 1080-pixel screen min is 162 and max is 756, so 12 seconds gives 162 + 756 / 60 *
		// 12 = 313.2, stored as 313.
		lParams.width = (int) (mMinItemWith + mMaxItemWith / 60f * votimes);
		holder.voiceLength.setLayoutParams(lParams);
		// For voice rows the listener's position argument is the isComing flag, not the row index;
		// onClick uses it to choose left or right drawables.
		holder.voiceLength.setOnClickListener(new MsgClickListener(body.getIsComing(), body, holder.voiceImg));
	}

	/**
	 * 图片消息渲染
	 */
	private void handleImageMessage(ImageMessageHolder holder, MsgBody body, View parent, int poi) {
		handleBaseMessage(holder, body, poi);
		String imgUrl;
		if (body.getType().equals("msg_type_img")) {
			imgUrl = body.getContent();
			Glide.with(mContext).load(body.getContent()).centerCrop().placeholder(R.drawable.loading_before).crossFade().into(holder.chatImg);
		} else {
			// The message content is the sent "longitude,latitude"; an empty one falls back to a
			// default place, as onClick does.
			String lngLat = body.getContent();
			if (TextUtils.isEmpty(lngLat)) {
				lngLat = "104.07339,30.552487";
			}
			// The same point is used as both map center and marker, so the pin sits in the middle
			// of a 320 by 240 picture at zoom 17.
			imgUrl = "http://api.map.baidu.com/staticimage?width=320&height=240&zoom=17&center=" + lngLat + "&markers=|" + lngLat + "&markerStyles=l,A,0xFF0000";
			loadImg(holder.chatImg, imgUrl);
		}
		if (!allimg.contains(imgUrl)) {
			allimg.add(imgUrl);
		}
		// Image rows pass their row index here, which onClick does not read for images or
		// locations.
		holder.chatImg.setOnClickListener(new MsgClickListener(poi, body, null));
	}

	/**
	 * 文本消息渲染
	 */
	private void handleTextMessage(TextMessageHolder holder, MsgBody body, View parent, int poi) {
		handleBaseMessage(holder, body, poi);
		// A space is appended before emotion tokens are replaced. Linkify then turns URLs, emails,
		// phone numbers and addresses in the shown text into links.
		holder.chatContent.insertGif(convertNormalStringToSpannableString(new StringBuilder(String.valueOf(body.getContent())).append(" ").toString()));
		Linkify.addLinks(holder.chatContent, Linkify.ALL);
	}

	/**
	 * 基本消息体渲染
	 */
	private void handleBaseMessage(HolderBase holder, MsgBody body, int poi) {
		// A time label appears only on rows 10, 20 and so on; position 0 and every other row get
		// an empty label, so reused rows lose old times.
		if (poi % 10 == 0 && poi != 0) {
			holder.chatTime.setText(body.getDate());
		} else {
			holder.chatTime.setText("");
		}
		// The spinner shows while bak1 is "uploading" and hides otherwise; visibility is changed
		// only when it differs.
		if (body.getBak1() != null && body.getBak1().equals("uploading")) {// 上传进度
			if (holder.pBar.getVisibility() == View.GONE) {
				holder.pBar.setVisibility(View.VISIBLE);
			}
		} else if (holder.pBar.getVisibility() == View.VISIBLE) {
			holder.pBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 返回图片
	 */
	void loadImg(ImageView iv, String path) {
		// An empty or null path shows the launcher icon instead of calling Glide.
		if (!TextUtils.isEmpty(path)) {
			Glide.with(mContext).load(path).centerCrop().placeholder(R.drawable.loading_before).crossFade().into(iv);
		} else {
			iv.setImageResource(R.drawable.ic_launcher);
		}
	}

	/**
	 * 渲染音频消息对象
	 */
	private void fillAudioMessageHolder(AudioMessageHolder holder, View convertView) {
		fillBaseMessageholder(holder, convertView);
		holder.voiceLength = (LinearLayout) convertView.findViewById(R.id.recorder_length_voice);
		holder.voiceTime = (TextView) convertView.findViewById(R.id.recorder_time_voice);
		holder.voiceImg = convertView.findViewById(R.id.id_recorder_voice);
	}

	/**
	 * 渲染图片消息对象
	 */
	private void fillImageMessageHolder(ImageMessageHolder holder, View convertView) {
		fillBaseMessageholder(holder, convertView);
		holder.chatImg = (ImageView) convertView.findViewById(R.id.chat_img);
	}

	/**
	 * 渲染文本消息对象
	 */
	private void fillTextMessageHolder(TextMessageHolder holder, View convertView) {
		fillBaseMessageholder(holder, convertView);
		holder.chatContent = (GifTextView) convertView.findViewById(R.id.chat_content);
	}

	/**
	 * 渲染 消息 基本对象
	 */
	private void fillBaseMessageholder(HolderBase holder, View convertView) {
		holder.head = (CircleImageView) convertView.findViewById(R.id.chat_icon);
		holder.chatTime = (TextView) convertView.findViewById(R.id.chat_time);
		holder.pBar = (ProgressBar) convertView.findViewById(R.id.chat_loading);
	}

	/**
	 * 聊天表情拼装
	 */
	private String convertNormalStringToSpannableString(String message) {
		String matchText;
		// A message that is a single bracketed token gets a trailing space for matching only;
		// replacements still apply to the original message, which is what is returned.
		if (message.startsWith("[") && message.endsWith("]")) {
			matchText = new StringBuilder(message).append(" ").toString();
		} else {
			matchText = message;
		}
		Matcher matcher = EMOTION_URL.matcher(matchText);
		// Each token found in the app's face map is replaced throughout the message by the base
		// name of its resource string; unknown tokens stay as typed.
		while (matcher.find()) {
			String faceKey = matcher.group(0);
			if (AppManager.getInstance().getFaceMap().containsKey(faceKey)) {
				String faceName = mContext.getResources().getString(AppManager.getInstance().getFaceMap().get(faceKey));
				CharSequence name = faceBaseName(faceName);
				message = message.replace(faceKey, name);
			}
		}
		return message;

	}

	private CharSequence faceBaseName(String faceName) {
		// Keeps the text after the last slash and drops the final four characters, so
		// "faces/smile.gif" gives "smile".
		int start = faceName.lastIndexOf("/");
		return faceName.subSequence(start + 1, faceName.length() - 4);
	}

	@Override
	public int getItemViewType(int position) {
		// Stays -1 for a position past the list end, a null message, an unknown type, or any
		// caught exception such as a null type.
		int viewType = MESSAGE_TYPE_INVALID;
		try {
			if (position < list.size()) {
				MsgBody msgBody = list.get(position);
				if (msgBody != null) {
					if (msgBody.getIsComing() == 0) {// 左边消息
						if (msgBody.getType().equals("msg_type_text")) {
							viewType = MESSAGE_TYPE_LEFT_TEXT;
						} else if (msgBody.getType().equals("msg_type_img") || msgBody.getType().equals("msg_type_location")) {
							viewType = MESSAGE_TYPE_LEFT_IMAGE;
						} else if (msgBody.getType().equals("msg_type_voice")) {
							viewType = MESSAGE_TYPE_LEFT_AUDIO;
						}

					} else {// 右边消息
						if (msgBody.getType().equals("msg_type_text")) {
							viewType = MESSAGE_TYPE_RIGHT_TEXT;
						} else if (msgBody.getType().equals("msg_type_img") || msgBody.getType().equals("msg_type_location")) {
							viewType = MESSAGE_TYPE_RIGHT_IMAGE;
						} else if (msgBody.getType().equals("msg_type_voice")) {
							viewType = MESSAGE_TYPE_RIGHT_AUDIO;
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	private static class HolderBase {
		CircleImageView head;
		TextView chatTime;
		ProgressBar pBar;
	}

	private static class TextMessageHolder extends HolderBase {
		GifTextView chatContent;
	}

	private static class ImageMessageHolder extends HolderBase {
		ImageView chatImg;

	}

	private static class AudioMessageHolder extends HolderBase {
		LinearLayout voiceLength;
		TextView voiceTime;
		View voiceImg;

	}

	/**
	 * A new listener is made for each row on each getView call and holds that message and, for
	 * voice rows, the indicator view to animate; mContext, allimg, mMediaPlayer, viewanim and
	 * formerlyPoi belong to the adapter and are shared by all listeners.
	 */
	class MsgClickListener implements View.OnClickListener {
		private int position;
		private MsgBody msg;
		private View view;

		public MsgClickListener(int position, MsgBody msg, View currentView) {
			this.position = position;
			this.msg = msg;
			this.view = currentView;
		}

		@Override
		public void onClick(View v) {
			String content = msg.getContent();
			if (msg.getType().equals("msg_type_img")) {
				// Only an outgoing picture (isComing 1) that is still uploading is blocked with a
				// toast; any other picture opens the viewer at its own URL.
				if (msg.getIsComing() == 1 && msg.getBak1() != null && msg.getBak1().equals("uploading")) {
					ToastView.makeText(mContext, R.string.chat_img_uploading);
				} else {
					Intent intentImg = new Intent(mContext, ImgPageActivity.class);
					intentImg.putExtra("curenturl", content);
					intentImg.putStringArrayListExtra("url", allimg);
					mContext.startActivity(intentImg);
				}
			} else if (msg.getType().equals("msg_type_location")) {
				String address = msg.getContent();
				if (TextUtils.isEmpty(address)) {
					address = "104.07339,30.552487";
				}
				Intent intentMap = new Intent(mContext, ImgPageActivity.class);
				// The viewer opens a taller 480 by 800 map of the same point than the row shows.
				intentMap.putExtra("curenturl", "http://api.map.baidu.com/staticimage?width=480&height=800&zoom=17&center=" + address + "&markers=|" + address + "&markerStyles=l,A,0xFF0000");
				intentMap.putStringArrayListExtra("url", allimg);
				mContext.startActivity(intentMap);
			} else if (msg.getType().equals("msg_type_voice")) {
				if (msg.getBak1() != null && msg.getBak1().equals("uploading")) {
					ToastView.makeText(mContext, R.string.message_sending);
				} else {
					try {
						// One player serves every voice row, so a new tap stops any clip still
						// playing.
						if (mMediaPlayer.isPlaying()) {
							mMediaPlayer.stop();
						}
						// The previously animated indicator is set back to its still image, left
						// or right according to formerlyPoi.
						if (formerlyPoi >= 0 && viewanim != null) {
							if (formerlyPoi == 1) {
								viewanim.setBackgroundResource(R.drawable.v_anim3);
							} else {
								viewanim.setBackgroundResource(R.drawable.v_anim3left);

							}
						}
						viewanim = view;
						if (position == 1) {
							viewanim.setBackgroundResource(R.drawable.play);
						} else {
							viewanim.setBackgroundResource(R.drawable.playleft);
						}
						// The play and playleft drawables must be animation lists, because the
						// background is cast to AnimationDrawable.
						AnimationDrawable drawable = (AnimationDrawable) viewanim.getBackground();
						drawable.start();
						// reset returns the player to idle so setDataSource can be called again
						// after an earlier clip; prepareAsync loads the content URL, and
						// onPrepared starts playback.
						mMediaPlayer.reset();
						mMediaPlayer.setDataSource(msg.getContent());
						mMediaPlayer.prepareAsync();
						// Listeners are set again on each tap and replace the earlier ones, so
						// their callbacks act on the latest viewanim and side.
						mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mplayer) {
								mplayer.start();
								formerlyPoi = position;
							}

						});
						mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								if (position == 1) {
									viewanim.setBackgroundResource(R.drawable.v_anim3);
								} else {
									viewanim.setBackgroundResource(R.drawable.v_anim3left);
								}
								formerlyPoi = position;
							}
						});
						mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

							@Override
							public boolean onError(MediaPlayer mplayer, int what, int extra) {
								// The shared player is reset, not released, so the next tap can
								// use it again.
								mplayer.reset();
								formerlyPoi = position;
								if (position == 1) {
									viewanim.setBackgroundResource(R.drawable.v_anim3);
								} else {
									viewanim.setBackgroundResource(R.drawable.v_anim3left);
								}
								return false;
							}
						});
					} catch (Exception e) {
						// A failure during setup, such as a rejected data source, returns this
						// row's indicator to its still image.
						view.setBackgroundResource(position == 1 ? R.drawable.v_anim3 : R.drawable.v_anim3left);
					}
				}
			}
		}
	}

}
