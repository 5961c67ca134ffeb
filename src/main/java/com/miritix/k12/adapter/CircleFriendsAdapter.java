/*
 * Binds a list of class-circle posts to a ListView using three row layouts: text only, text with
 * one picture, and a grid of several pictures, chosen from each post's ImgType. getView inflates
 * or recycles a row, fills it from the FriendDynamics at that index, and wires up likes, comment
 * links and picture taps. Like toggles and comment edits change the shared model first. They then
 * patch the visible row directly or call notifyDataSetChanged, and finally send a server request
 * whose reply is ignored. Comments are rendered from HTML whose link hrefs are comment indexes;
 * circleCommClick turns those links into spans that delete, reply or offer both. Replies and new
 * comments leave the adapter as "click_action" broadcasts.
 */
package com.miritix.k12.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.Globals;
import com.miritix.k12.R;
import com.miritix.k12.activty.ImgPageActivity;
import com.miritix.k12.custom.DialogUtilPool;
import com.miritix.k12.custom.ExpandableTextView;
import com.miritix.k12.custom.RefreshListView;
import com.miritix.k12.custom.RoundImageView;
import com.miritix.k12.interfaces.DialogCallbackIf;
import com.miritix.k12.interfaces.ResultInterface;
import com.miritix.k12.model.FriendDynaComments;
import com.miritix.k12.model.FriendDynamics;
import com.miritix.k12.model.LikeUser;
import com.miritix.k12.network.v1.WebServiceIf;
import com.miritix.k12.network.v1.protocol.RequestBody;
import com.miritix.k12.utils.DateUtil;
import com.miritix.k12.utils.SharedPreferencesInfo;
import com.miritix.k12.utils.networkImgLoader.ImageLoader;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class CircleFriendsAdapter extends BaseAdapter {
	private Context mContext;// 上下文
	/**
	 * Scratch list for the single-picture viewer in PostClickListener case 0. It is cleared and
	 * refilled on every tap, so it never holds more than one URL.
	 */
	private ArrayList<String> contentImg = new ArrayList<String>();
	/**
	 * The constructor replaces this with the caller's own list object. Like flags, like users and
	 * removed comments changed here are therefore visible to the caller, and the caller's
	 * additions show up after notifyDataSetChanged.
	 */
	private List<FriendDynamics> mList = new ArrayList<FriendDynamics>();// 列表数据源
	private ImageLoader mImageLoader;// 异步加载用户头像、图片
	private RefreshListView mlistView;
	/**
	 * Read once in the constructor from shared preferences. It is the current user's identity for
	 * likes and for deciding whether a tapped comment is the user's own.
	 */
	private String studentId;
	private String studentName;


	public CircleFriendsAdapter(Context context, List<FriendDynamics> list,
			RefreshListView listView) {
		mContext = context;
		mList = list;
		mlistView = listView;
		// Only head images go through this loader; post pictures are loaded with Glide.
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		studentId = SharedPreferencesInfo.getTagString(mContext,
				"id");
		studentName = SharedPreferencesInfo.getTagString(mContext,
				"student_name");
	}

	/**
	 * These values are returned by getItemViewType and used as switch labels everywhere. They must
	 * stay within 0..getViewTypeCount()-1 so ListView recycles each row only into a row of the
	 * same layout.
	 */
	public interface IMsgViewType {
		int IMVT_CONTENT_MSG = 0;// view1
		int IMVT_CONTENT_IMG_MSG = 1;// view2
		int IMVT_IMG_ARRAY_MSG = 2;// view3
	}

	/**
	 * Stores a new comment list on the post at index and, if that row is on screen, rewrites its
	 * comment text in place without a full refresh. viewTypes must match the row's real layout,
	 * because it decides which holder class the row tag is cast to.
	 */
	public void updateView(int index, int viewTypes, List<FriendDynaComments> commlist) {
		FriendDynamics friendDynamics = mList.get(index);
		friendDynamics.setComments(commlist);
		StringBuilder circleComm = getCircleComm(commlist);
		// Data index i is assumed to sit at list position i + 2. Example: the first visible
		// position is 5 and index is 4, so visiblePos is 3, offset is 1, and the second child is
		// patched. A negative offset means the row is scrolled above the screen and only the model
		// is updated.
		int visiblePos = mlistView.getFirstVisiblePosition() - 2;
		int offset = index - visiblePos;
		if (offset >= 0) {
			View view = mlistView.getChildAt(offset);
			if (view != null) {
				switch (viewTypes) {
				case IMsgViewType.IMVT_CONTENT_MSG:
					TextViewHolder textHolder = (TextViewHolder) view.getTag();
					// The text must be set and the movement method installed before
					// circleCommClick, which reads this text back and swaps its URL spans for
					// clickable ones.
					textHolder.circleComm.setText(Html.fromHtml(circleComm.toString()));
					textHolder.circleComm.setMovementMethod(LinkMovementMethod.getInstance());
					circleCommClick(textHolder, null, null, viewTypes, friendDynamics, index);
					break;
				case IMsgViewType.IMVT_CONTENT_IMG_MSG:
					TextImgViewHolder textImgHolder = (TextImgViewHolder) view.getTag();
					textImgHolder.circleComm.setText(Html.fromHtml(circleComm.toString()));
					textImgHolder.circleComm.setMovementMethod(LinkMovementMethod.getInstance());
					circleCommClick(null, textImgHolder, null, viewTypes, friendDynamics, index);
					break;
				case IMsgViewType.IMVT_IMG_ARRAY_MSG:
					ImgArrayViewHolder imgArrayHolder = (ImgArrayViewHolder) view.getTag();
					imgArrayHolder.circleComm.setText(Html.fromHtml(circleComm.toString()));
					imgArrayHolder.circleComm.setMovementMethod(LinkMovementMethod.getInstance());
					circleCommClick(null, null, imgArrayHolder, viewTypes, friendDynamics, index);
					break;
				default:
					break;
				}
			}
		}

	}

	/**
	 * Toggles the current user's like on the post at poi. It updates the model, the visible row's
	 * icon and name line, and then the server. friendDynamics is expected to be the same object as
	 * mList.get(poi), as getView passes it.
	 */
	private void likeClick(int poi, int itemViewType, FriendDynamics friendDynamics) {
		// Only the exact string "0" counts as not liked; any other value takes the unlike path.
		if (friendDynamics.getIsLike().equals("0")) {
			mList.get(poi).setIsLike("1");
			LikeUser likeUser = new LikeUser();
			likeUser.setLikeName(studentName);
			likeUser.setUserId(studentId);
			// The model is updated before the row, so GetLikeUser below already includes the new
			// name.
			friendDynamics.AddLike(likeUser);
			int visiblePos = mlistView.getFirstVisiblePosition() - 2;
			int offset = poi - visiblePos;// 移除偏移
			if (offset >= 0) {
				View view = mlistView.getChildAt(offset);
				if (view != null) {
					switch (itemViewType) {
					case IMsgViewType.IMVT_CONTENT_MSG:
						TextViewHolder textHolder = (TextViewHolder) view.getTag();
						int visibility = textHolder.likeMark.getVisibility();
						// A hidden like line means the post had no likes before this one, so the
						// current user's name alone is shown instead of rebuilding the whole list.
						if (visibility == View.INVISIBLE || visibility == View.GONE) {
							textHolder.likeMark.setVisibility(View.VISIBLE);
							textHolder.likeNames.setVisibility(View.VISIBLE);
							textHolder.likeNames.setText(studentName);
						} else {
							String likeUserArray = friendDynamics.GetLikeUser();
							textHolder.likeNames.setText(likeUserArray);
						}							
						textHolder.likeIcon.setBackgroundResource(R.drawable.bingos);
						break;
					case IMsgViewType.IMVT_CONTENT_IMG_MSG:
						TextImgViewHolder textImgHolder = (TextImgViewHolder) view.getTag();
						int visibilityTextImg = textImgHolder.likeMark.getVisibility();
						if (visibilityTextImg == View.INVISIBLE || visibilityTextImg == View.GONE) {
							textImgHolder.likeMark.setVisibility(View.VISIBLE);
							textImgHolder.likeNames.setVisibility(View.VISIBLE);
							textImgHolder.likeNames.setText(studentName);
						} else {
							String likeUserArray = friendDynamics.GetLikeUser();
							textImgHolder.likeNames.setText(likeUserArray);
						}							
						textImgHolder.likeIcon.setBackgroundResource(R.drawable.bingos);
						break;
					case IMsgViewType.IMVT_IMG_ARRAY_MSG:
						ImgArrayViewHolder imgArrayHolder = (ImgArrayViewHolder) view.getTag();
						int visibilityImgArray = imgArrayHolder.likeMark.getVisibility();
						if (visibilityImgArray == View.INVISIBLE || visibilityImgArray == View.GONE) {
							imgArrayHolder.likeMark.setVisibility(View.VISIBLE);
							imgArrayHolder.likeNames.setVisibility(View.VISIBLE);
							imgArrayHolder.likeNames.setText(studentName);
						} else {
							String likeUserArray = friendDynamics.GetLikeUser();
							imgArrayHolder.likeNames.setText(likeUserArray);
						}							
						imgArrayHolder.likeIcon.setBackgroundResource(R.drawable.bingos);
						break;
					default:
						break;
					}
					// This request sits inside the on-screen and non-null view checks, so it is
					// sent only when the row is visible.
					likeCircle(studentId, friendDynamics.getCircleId());
				}
			}
		} else {
			mList.get(poi).setIsLike("0");
			friendDynamics.removeLike(studentId);
			// Checked after removal: if the current user was the only liker, the like line is
			// hidden instead of showing an empty name list.
			boolean likesNull = friendDynamics.LikesNull();
			int visiblePos = mlistView.getFirstVisiblePosition() - 2;// 第一个可见行的postion
			int offset = poi - visiblePos;// 移除偏移
			if (offset >= 0) {
				View view = mlistView.getChildAt(offset);
				switch (itemViewType) {
				case IMsgViewType.IMVT_CONTENT_MSG:
					TextViewHolder textHolder = (TextViewHolder) view.getTag();
					if (likesNull) {
						textHolder.likeMark.setVisibility(View.GONE);
						textHolder.likeNames.setVisibility(View.GONE);
					} else {
						String likeUserArray = friendDynamics.GetLikeUser();
						textHolder.likeNames.setText(likeUserArray);
					}
					textHolder.likeIcon.setBackgroundResource(R.drawable.bingo);
					break;
				case IMsgViewType.IMVT_CONTENT_IMG_MSG:
					TextImgViewHolder textImgHolder = (TextImgViewHolder) view.getTag();
					if (likesNull) {
						textImgHolder.likeMark.setVisibility(View.GONE);
						textImgHolder.likeNames.setVisibility(View.GONE);
					} else {
						String likeUserArray = friendDynamics.GetLikeUser();
						textImgHolder.likeNames.setText(likeUserArray);
					}
					textImgHolder.likeIcon.setBackgroundResource(R.drawable.bingo);
					break;
				case IMsgViewType.IMVT_IMG_ARRAY_MSG:
					ImgArrayViewHolder imgArrayHolder = (ImgArrayViewHolder) view.getTag();
					if (likesNull) {
						imgArrayHolder.likeMark.setVisibility(View.GONE);
						imgArrayHolder.likeNames.setVisibility(View.GONE);
					} else {
						String likeUserArray = friendDynamics.GetLikeUser();
						imgArrayHolder.likeNames.setText(likeUserArray);
					}
					imgArrayHolder.likeIcon.setBackgroundResource(R.drawable.bingo);
					break;
				default:
					break;
				}
				// As in the like branch, the unlike request is sent only when offset is not
				// negative.
				removeLikeCircle(studentId, friendDynamics.getCircleId());
			}
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * Returns the position itself, not the FriendDynamics, so callers cannot get the post through
	 * getItem.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * ImgType 0, 1 and 2 map to the three layouts. Any other value yields -1, which matches no
	 * case in getView or the click handlers.
	 */
	@Override
	public int getItemViewType(int position) {
		int colType = -1;
		FriendDynamics friendDynamics = mList.get(position);
		int imgType = friendDynamics.ImgType();
		if (imgType == 0) {
			colType = IMsgViewType.IMVT_CONTENT_MSG;
		} else if (imgType == 1) {
			colType = IMsgViewType.IMVT_CONTENT_IMG_MSG;
		} else if (imgType == 2) {
			colType = IMsgViewType.IMVT_IMG_ARRAY_MSG;
		}
		return colType;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Rows are not clickable or selectable as a whole; taps reach only the inner views that have
	 * their own listeners.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * Uses the view-holder pattern. A new row is inflated and its holder is stored as the tag; a
	 * recycled row's tag is cast back by view type. Every field is then rebound, including hiding
	 * and clearing, because a recycled row still shows the previous post's state.
	 */
	@Override
	public View getView(final int poi, View convertView, ViewGroup parent) {
		final int itemViewType = getItemViewType(poi);
		TextViewHolder textViewHolder = null;
		TextImgViewHolder textImgViewHolder = null;
		ImgArrayViewHolder imgArrayViewHolder = null;

		// Rows are inflated with a null parent, so layout parameters from the item XML roots are
		// not applied by the inflater.
		if (convertView == null) {
			switch (itemViewType) {
			case IMsgViewType.IMVT_CONTENT_MSG:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.circlef_text_item, null);
				textViewHolder = new TextViewHolder();
				textViewHolder.userHead = (RoundImageView) convertView
						.findViewById(R.id.cf_head_img_v1);
				textViewHolder.userName = (TextView) convertView
						.findViewById(R.id.cf_teacher_names_v1);
				textViewHolder.userMsg = (TextView) convertView
						.findViewById(R.id.cf_teacher_msg_v1);
				textViewHolder.sendTime = (TextView) convertView
						.findViewById(R.id.cf_send_time_v1);
				textViewHolder.textContent = (ExpandableTextView) convertView
						.findViewById(R.id.cf_content_text_v1);
				textViewHolder.likeIcon = (ImageView) convertView
						.findViewById(R.id.sf_bingo_v1);
				textViewHolder.likeButton = (LinearLayout) convertView
						.findViewById(R.id.sf_bingo_comm_zan_v1);
				textViewHolder.likeMark = (ImageView) convertView
						.findViewById(R.id.cf_zan_ll_v1);
				textViewHolder.likeNames = (TextView) convertView
						.findViewById(R.id.cf_zan_username_v1);
				textViewHolder.commImg = (LinearLayout) convertView
						.findViewById(R.id.sf_bingo_comm_v1);
				textViewHolder.circleComm = (TextView) convertView
						.findViewById(R.id.circlef_comm_list_v1);
				convertView.setTag(textViewHolder);
				Log.e("v1", "v1");
				break;
			case IMsgViewType.IMVT_CONTENT_IMG_MSG:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.circlef_text_img_item, null);
				textImgViewHolder = new TextImgViewHolder();
				textImgViewHolder.userHead = (RoundImageView) convertView
						.findViewById(R.id.cf_head_img_v2);
				textImgViewHolder.userName = (TextView) convertView
						.findViewById(R.id.cf_teacher_names_v2);
				textImgViewHolder.userMsg = (TextView) convertView
						.findViewById(R.id.cf_teacher_msg_v2);
				textImgViewHolder.sendTime = (TextView) convertView
						.findViewById(R.id.cf_send_time_v2);
				textImgViewHolder.textContent = (ExpandableTextView) convertView
						.findViewById(R.id.cf_content_text_v2);
				textImgViewHolder.likeIcon = (ImageView) convertView
						.findViewById(R.id.sf_bingo_v2);
				textImgViewHolder.likeButton = (LinearLayout) convertView
						.findViewById(R.id.sf_bingo_comm_zan_v2);
				textImgViewHolder.likeMark = (ImageView) convertView
						.findViewById(R.id.cf_zan_ll_v2);
				textImgViewHolder.likeNames = (TextView) convertView
						.findViewById(R.id.cf_zan_username_v2);
				textImgViewHolder.commImg = (LinearLayout) convertView
						.findViewById(R.id.sf_bingo_comm_v2);
				textImgViewHolder.circleComm = (TextView) convertView
						.findViewById(R.id.circlef_comm_list_v2);
				textImgViewHolder.userImgContent = (ImageView) convertView
						.findViewById(R.id.cf_user_img_content_v2);

				convertView.setTag(textImgViewHolder);
				Log.e("v2", "v2");
				break;
			case IMsgViewType.IMVT_IMG_ARRAY_MSG:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.circlef_img_array_item, null);
				imgArrayViewHolder = new ImgArrayViewHolder();
				imgArrayViewHolder.userHead = (RoundImageView) convertView
						.findViewById(R.id.cf_head_img_v3);
				imgArrayViewHolder.userName = (TextView) convertView
						.findViewById(R.id.cf_teacher_names_v3);
				imgArrayViewHolder.userMsg = (TextView) convertView
						.findViewById(R.id.cf_teacher_msg_v3);
				imgArrayViewHolder.sendTime = (TextView) convertView
						.findViewById(R.id.cf_send_time_v3);
				imgArrayViewHolder.textContent = (ExpandableTextView) convertView
						.findViewById(R.id.cf_content_text_v3);

				imgArrayViewHolder.imgarray1 = (LinearLayout) convertView
						.findViewById(R.id.circle_imgarray_item1);
				imgArrayViewHolder.imgarray2 = (LinearLayout) convertView
						.findViewById(R.id.circle_imgarray_item2);

				imgArrayViewHolder.imgitem1 = (ImageView) convertView
						.findViewById(R.id.circle_iv_img_01);
				imgArrayViewHolder.imgitem2 = (ImageView) convertView
						.findViewById(R.id.circle_iv_img_02);
				imgArrayViewHolder.imgitem3 = (ImageView) convertView
						.findViewById(R.id.circle_iv_img_03);
				imgArrayViewHolder.imgitem4 = (ImageView) convertView
						.findViewById(R.id.circle_iv_img_04);
				imgArrayViewHolder.imgitem5 = (ImageView) convertView
						.findViewById(R.id.circle_iv_img_05);
				imgArrayViewHolder.imgitem6 = (ImageView) convertView
						.findViewById(R.id.circle_iv_img_06);
				imgArrayViewHolder.img_item_endstr = (TextView) convertView
						.findViewById(R.id.circle_iv_img_end_str);
				imgArrayViewHolder.img_item_end_rl = (RelativeLayout) convertView
						.findViewById(R.id.circle_iv_img_end_rl);

				imgArrayViewHolder.likeIcon = (ImageView) convertView
						.findViewById(R.id.sf_bingo_v3);
				imgArrayViewHolder.likeButton = (LinearLayout) convertView
						.findViewById(R.id.sf_bingo_comm_zan_v3);
				imgArrayViewHolder.likeMark = (ImageView) convertView
						.findViewById(R.id.cf_zan_ll_v3);
				imgArrayViewHolder.likeNames = (TextView) convertView
						.findViewById(R.id.cf_zan_username_v3);
				imgArrayViewHolder.commImg = (LinearLayout) convertView
						.findViewById(R.id.sf_bingo_comm_v3);
				imgArrayViewHolder.circleComm = (TextView) convertView
						.findViewById(R.id.circlef_comm_list_v3);
				Log.e("v3", "v3");

				convertView.setTag(imgArrayViewHolder);
				break;
			default:
				break;
			}
		} else {
			switch (itemViewType) {
			case IMsgViewType.IMVT_CONTENT_MSG:
				textViewHolder = (TextViewHolder) convertView.getTag();
				break;
			case IMsgViewType.IMVT_CONTENT_IMG_MSG:
				textImgViewHolder = (TextImgViewHolder) convertView.getTag();
				break;
			case IMsgViewType.IMVT_IMG_ARRAY_MSG:
				imgArrayViewHolder = (ImgArrayViewHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}
		// Binding reads the post fresh from mList, so changes made by likeClick, updateView or a
		// comment deletion appear on the next getView.
		final FriendDynamics friendDynamics = mList.get(poi);
		boolean commIsNull = friendDynamics.CommIsNull();
		boolean likesIsNull = friendDynamics.LikesNull();
		String headIcon = friendDynamics.getCircleUserHead();
		switch (itemViewType) {
		case IMsgViewType.IMVT_CONTENT_MSG:
			if (!commIsNull) {
				textViewHolder.circleComm.setText(Html.fromHtml(friendDynamics.getCircleComm().toString()));
				textViewHolder.circleComm.setMovementMethod(LinkMovementMethod.getInstance());
				circleCommClick(textViewHolder, null, null, itemViewType, friendDynamics, poi);
			} else {
				// Cleared explicitly so a recycled row does not keep another post's comments.
				textViewHolder.circleComm.setText("");
			}
			// The name text is set only when likes exist. Otherwise the line is hidden below, so
			// stale text from a recycled row is never visible.
			if(!likesIsNull){
				String likeUserArray = friendDynamics.GetLikeUser();
				textViewHolder.likeNames.setText(likeUserArray);
			}			
			// A missing or empty head path falls back to a bundled image. A server path is
			// prefixed with Globals.SERVER_URL.
			if (headIcon != null && !headIcon.equals("")) {
				mImageLoader.loadImage(Globals.SERVER_URL + headIcon,
						textViewHolder.userHead, true);
			} else {
				textViewHolder.userHead.setImageResource(R.drawable.teamail);
			}
			// Appending "" makes a null content show as the text "null" rather than throwing.
			textViewHolder.textContent.setText(friendDynamics.getContent() + "");
			textViewHolder.userName.setText(friendDynamics.getUserName() + "老师");
			textViewHolder.sendTime.setText(DateUtil.setCircleTime(friendDynamics.getCreateDate()));

			// Circle id and class id are packed into one string with "#" and split back apart in
			// PostClickListener case 2.
			textViewHolder.commImg.setOnClickListener(new PostClickListener(2, poi, friendDynamics.getCircleId()+"#"+friendDynamics.getSclassId(), itemViewType));
			// The listener is recreated on every bind so it captures this row's position, type and
			// post, not those of a recycled row's previous owner.
			textViewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					likeClick(poi, itemViewType, friendDynamics);
				}
			});
			if (!likesIsNull) {
				textViewHolder.likeMark.setVisibility(View.VISIBLE);
				textViewHolder.likeNames.setVisibility(View.VISIBLE);
			} else {
				textViewHolder.likeMark.setVisibility(View.GONE);
				textViewHolder.likeNames.setVisibility(View.GONE);
			}		
			// The icon is reset in both directions because recycled rows may carry the other
			// state.
			if (friendDynamics.getIsLike().equals("0")) {
				textViewHolder.likeIcon.setBackgroundResource(R.drawable.bingo);
			} else {
				textViewHolder.likeIcon.setBackgroundResource(R.drawable.bingos);
			}
			break;
		case IMsgViewType.IMVT_CONTENT_IMG_MSG:
			// This layout shows only the first URL in the picture list. It needs at least one
			// entry, or get(0) throws.
			String textimg = friendDynamics.getImgArray().get(0);
			Glide.with(mContext)
					.load(textimg)
					.centerCrop()
					.placeholder(R.drawable.loading_before)
					.crossFade()
					.into(textImgViewHolder.userImgContent);
			if (!commIsNull) {
				textImgViewHolder.circleComm.setText(Html.fromHtml(friendDynamics.getCircleComm().toString()));
				textImgViewHolder.circleComm.setMovementMethod(LinkMovementMethod.getInstance());
				circleCommClick(null,textImgViewHolder,null,itemViewType,friendDynamics,poi);				
			}else {
				textImgViewHolder.circleComm.setText("");
			}

			if(!likesIsNull){
				String likeUserArray = friendDynamics.GetLikeUser();
				textImgViewHolder.likeNames.setText(likeUserArray);
			}			
			if (headIcon != null && !headIcon.equals("")) {
				mImageLoader.loadImage(Globals.SERVER_URL + headIcon,
						textImgViewHolder.userHead, true);
			} else {
				textImgViewHolder.userHead.setImageResource(R.drawable.teamail);
			}
			textImgViewHolder.textContent.setText(friendDynamics.getContent() + "");
			textImgViewHolder.userName.setText(friendDynamics.getUserName() + "老师");
			textImgViewHolder.sendTime.setText(DateUtil.setCircleTime(friendDynamics.getCreateDate()));
			// Code 0 opens the viewer with just this picture; the -1 view type is unused by that
			// branch.
			textImgViewHolder.userImgContent.setOnClickListener(new PostClickListener(0, poi,textimg, -1));
			textImgViewHolder.commImg.setOnClickListener(new PostClickListener(2, poi, friendDynamics.getCircleId()+"#"+friendDynamics.getSclassId(), itemViewType));
			textImgViewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					likeClick(poi, itemViewType, friendDynamics);
				}
			});

			if (!likesIsNull) {
				textImgViewHolder.likeMark.setVisibility(View.VISIBLE);
				textImgViewHolder.likeNames.setVisibility(View.VISIBLE);
			} else {
				textImgViewHolder.likeMark.setVisibility(View.GONE);
				textImgViewHolder.likeNames.setVisibility(View.GONE);
			}
			if (friendDynamics.getIsLike().equals("0")) {
				textImgViewHolder.likeIcon.setBackgroundResource(R.drawable.bingo);
			} else {
				textImgViewHolder.likeIcon.setBackgroundResource(R.drawable.bingos);
			}
			break;
		case IMsgViewType.IMVT_IMG_ARRAY_MSG:
			if (!commIsNull) {
				imgArrayViewHolder.circleComm.setText(Html.fromHtml(friendDynamics.getCircleComm().toString()));
				imgArrayViewHolder.circleComm.setMovementMethod(LinkMovementMethod.getInstance());
				circleCommClick(null, null, imgArrayViewHolder, itemViewType, friendDynamics, poi);
			}else {
				imgArrayViewHolder.circleComm.setText("");
			}
			// The count decides how many grid cells setGridView fills and which of them are
			// hidden.
			List<String> imgarray = friendDynamics.getImgArray();
			int count = imgarray.size();
			setGridView(imgArrayViewHolder, imgarray, count);			
			if(!likesIsNull){
				String likeUserArray = friendDynamics.GetLikeUser();
				imgArrayViewHolder.likeNames.setText(likeUserArray);
			}			
			if (headIcon != null && !headIcon.equals("")) {
				mImageLoader.loadImage(Globals.SERVER_URL + headIcon,
						imgArrayViewHolder.userHead, true);
			} else {
				imgArrayViewHolder.userHead.setImageResource(R.drawable.teamail);
			}
			imgArrayViewHolder.textContent.setText(friendDynamics.getContent() + "");
			imgArrayViewHolder.userName.setText(friendDynamics.getUserName() + "老师");
			imgArrayViewHolder.sendTime.setText(DateUtil.setCircleTime(friendDynamics.getCreateDate()));

			imgArrayViewHolder.commImg.setOnClickListener(new PostClickListener(2, poi, friendDynamics.getCircleId()+"#"+friendDynamics.getSclassId(), itemViewType));
			imgArrayViewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					likeClick(poi, itemViewType, friendDynamics);	
				}
			});

			if(!likesIsNull){
				imgArrayViewHolder.likeMark.setVisibility(View.VISIBLE);
				imgArrayViewHolder.likeNames.setVisibility(View.VISIBLE);
			}else {
				imgArrayViewHolder.likeMark.setVisibility(View.GONE);
				imgArrayViewHolder.likeNames.setVisibility(View.GONE);
			}
			if (friendDynamics.getIsLike().equals("0")) {
				imgArrayViewHolder.likeIcon.setBackgroundResource(R.drawable.bingo);
			}else {
				imgArrayViewHolder.likeIcon.setBackgroundResource(R.drawable.bingos);
			}
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Lays out up to six cells in two rows. Cells 1 and 2 are always loaded, so this layout needs
	 * at least two URLs. Example: count 3 hides the second row and shows cell 3. Count 5 shows
	 * cells 1 to 5 and hides the overlay. Count 9 fills all six cells and shows "3 >" over the
	 * sixth.
	 */
	private void setGridView(ImgArrayViewHolder imgArrayViewHolder,
			List<String> imgarray, int count) {
		
		// A copy is passed to every cell, so the viewer receives the post's full picture list
		// whichever cell is tapped.
		ArrayList<String> arrayli=new ArrayList<String>();
		arrayli.addAll(imgarray);
		setGridViewImg(imgArrayViewHolder.imgitem1, 0,arrayli);
		setGridViewImg(imgArrayViewHolder.imgitem2, 1,arrayli);

		if (count <= 3) {
			imgArrayViewHolder.imgarray2.setVisibility(View.GONE);
			if (count == 3) {
				imgArrayViewHolder.imgitem3.setVisibility(View.VISIBLE);
				setGridViewImg(imgArrayViewHolder.imgitem3, 2,arrayli);
			} else {
				imgArrayViewHolder.imgitem3.setVisibility(View.GONE);
			}
		} else {
			imgArrayViewHolder.imgarray2.setVisibility(View.VISIBLE);
			imgArrayViewHolder.imgitem3.setVisibility(View.VISIBLE);
			setGridViewImg(imgArrayViewHolder.imgitem3, 2,arrayli);
			setGridViewImg(imgArrayViewHolder.imgitem4, 3,arrayli);
			if (count == 4) {
				imgArrayViewHolder.imgitem5.setVisibility(View.GONE);
				imgArrayViewHolder.img_item_end_rl.setVisibility(View.GONE);
			}else if (count == 5) {
				imgArrayViewHolder.imgitem5.setVisibility(View.VISIBLE);
				imgArrayViewHolder.img_item_end_rl.setVisibility(View.GONE);
				setGridViewImg(imgArrayViewHolder.imgitem5, 4,arrayli);
			}else{
				imgArrayViewHolder.img_item_end_rl.setVisibility(View.VISIBLE);
				imgArrayViewHolder.imgitem5.setVisibility(View.VISIBLE);
				setGridViewImg(imgArrayViewHolder.imgitem5, 4,arrayli);
				setGridViewImg(imgArrayViewHolder.imgitem6, 5,arrayli);
				// Extra pictures beyond six are not shown; cell 6 gets a translucent dark filter
				// and the overlay text shows how many are left. The filter and text are reset
				// otherwise, because recycled cells may still carry them.
				if ((count - 6) > 0) {
					imgArrayViewHolder.imgitem6.setColorFilter(Color.parseColor("#77000000"));	
					imgArrayViewHolder.img_item_endstr.setText((count-6)+" >");
				}else {
					imgArrayViewHolder.imgitem6.setColorFilter(null);
					imgArrayViewHolder.img_item_endstr.setText("");
				}
			}
		}
	}

	/**
	 * Loads the URL at index into the cell. A tap opens ImgPageActivity with that URL as the
	 * current one and the whole list to page through. index must be less than imglist.size().
	 */
	private void setGridViewImg(ImageView imgView, final int index, final ArrayList<String> imglist) {
		final String url = imglist.get(index);
		Glide.with(mContext)
				.load(url)
				.centerCrop()
				.placeholder(R.drawable.loading_before)
				.error(R.drawable.loading_before)
				.crossFade()
				.into(imgView);

		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentImg = new Intent(mContext, ImgPageActivity.class);
				intentImg.putExtra("curenturl", url);
				intentImg.putStringArrayListExtra("url", imglist);
				mContext.startActivity(intentImg);
			}
		});
	}
	/**
	 * 评论点击：删除、回复
	 */
	private void circleCommClick(final TextViewHolder viewHolder, final TextImgViewHolder textImgViewHolder, final ImgArrayViewHolder imgArrayViewHolder, final int itemViewType, final FriendDynamics friendDynamics, final int position) {
		// Reads back the comment text already set on the row's TextView. The holder for the given
		// type must be non-null; the other two may be null. Each URL span from the HTML is
		// replaced by a clickable span over the same range. The span's href is parsed as the index
		// of the comment in commArray.
		CharSequence text = null;
		final List<FriendDynaComments> commArray = friendDynamics.getComments();
		switch (itemViewType) {
		case IMsgViewType.IMVT_CONTENT_MSG:
			text = viewHolder.circleComm.getText();
			break;
		case IMsgViewType.IMVT_CONTENT_IMG_MSG:
			text = textImgViewHolder.circleComm.getText();
			break;
		case IMsgViewType.IMVT_IMG_ARRAY_MSG:
			text = imgArrayViewHolder.circleComm.getText();
			break;
		}

		int ends = text.length();
		// The cast relies on the TextView storing its text as a Spannable once a movement method
		// is installed. That is why callers set the movement method before calling this.
		Spannable spannable = (Spannable) text;
		URLSpan[] urlspan = spannable.getSpans(0, ends,URLSpan.class);
		SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
		// clearSpans drops the original URL spans and all HTML styling, leaving only the clickable
		// spans added below.
		stylesBuilder.clearSpans();
		for (final URLSpan url : urlspan) {
			stylesBuilder.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View v) {
					// The href is the loop index written by the HTML builder. Example: the third
					// comment's links carry "2", so commArray.get(2) is chosen. Both the reply
					// link and the content link of one comment carry the same index and act the
					// same way.
					int clickCommIndex=Integer.parseInt(url.getURL());
					final FriendDynaComments comms = commArray.get(clickCommIndex);					
					// The user's own comment goes straight to the delete dialog. On the user's own
					// post, any other comment offers reply or delete. Everywhere else a tap can
					// only start a reply.
					if (comms.getReplyUserId().equals(studentId)) {
						deleteCircleCommDialog(commArray, comms);							
					} else if(friendDynamics.getUserId().equals(studentId)){
						commentsOrDelete(itemViewType, friendDynamics, position, commArray, comms);
					}else{
						replyComms(friendDynamics, comms, itemViewType, position);
					}
				}
				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(mContext.getResources().getColor(
							R.color.text_bg));
					ds.setUnderlineText(false);
				}
			}, spannable.getSpanStart(url), spannable.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// Setting the rebuilt text replaces the HTML links with these spans; without this step the
		// original URL spans would still handle taps.
		switch (itemViewType) {
		case IMsgViewType.IMVT_CONTENT_MSG:
			viewHolder.circleComm.setText(stylesBuilder);
			break;
		case IMsgViewType.IMVT_CONTENT_IMG_MSG:
			textImgViewHolder.circleComm.setText(stylesBuilder);
			break;
		case IMsgViewType.IMVT_IMG_ARRAY_MSG:
			imgArrayViewHolder.circleComm.setText(stylesBuilder);
			break;
		}

	}

	/**
	 * 删除、回复选择布局
	 * 
	 * @param itemViewType
	 * @param friendDynamics
	 * @param poi
	 * @param commArray
	 * @param comms
	 */
	private void commentsOrDelete(final int itemViewType,
			final FriendDynamics friendDynamics, final int poi,
			final List<FriendDynaComments> commArray,
			final FriendDynaComments comms) {
		// The confirm callback starts a reply. The cancel callback deletes: the comment is removed
		// from the model and the list redrawn before the server call, and the server reply is
		// ignored.
		DialogCallbackIf callbackIf = new DialogCallbackIf() {
			@Override
			public void onConfirm() {
				replyComms(friendDynamics, comms, itemViewType, poi);				
			}
			@Override
			public void onCancel() {
				commArray.remove(comms);
				notifyDataSetChanged();
				deleteCircleComm(comms.getCommentId());
			}
		};
		DialogUtilPool.AlertConfirmDialog(mContext, R.string.app_title_prompt, R.string.circle_sure_comm_callback, "删除评论", "回复评论", callbackIf);
	}

	/**
	 * 回复评论
	 * 
	 * @param friendDynamics
	 * @param friendDynaComments
	 * @param itemViewtype
	 * @param pindex
	 */
	private void replyComms(final FriendDynamics friendDynamics,
			final FriendDynaComments friendDynaComments, final int itemViewtype,
			final int pindex) {
		// A broadcast with action "click_action" hands the reply to a receiver elsewhere. Unlike
		// the plain comment broadcast in PostClickListener, it carries the replied comment's id,
		// author, name and role.
		Intent intent = new Intent("click_action");
		intent.putExtra("poi", pindex);
		intent.putExtra("circleid", friendDynamics.getCircleId());
		intent.putExtra("sclassid", friendDynamics.getSclassId());
		intent.putExtra("itemtype", itemViewtype);
		intent.putExtra("replyid", friendDynaComments.getCommentId());
		intent.putExtra("byReplayRole", friendDynaComments.getReplayRole());
		intent.putExtra("byReplyName", friendDynaComments.getReplyName());
		intent.putExtra("byReplyUserId", friendDynaComments.getReplyUserId());
		mContext.sendBroadcast(intent);
	}

	/**
	 * 删除评论
	 * 
	 * @param commlist
	 * @param comm
	 */
	private void deleteCircleCommDialog(final List<FriendDynaComments> commlist, final FriendDynaComments comm) {
		 // Only the confirm callback acts. It removes the comment from the post's own list,
		 // redraws, then asks the server to delete by comment id.
		 DialogCallbackIf callbackIf = new DialogCallbackIf() {
			   @Override  
			   public void onConfirm() {
					commlist.remove(comm);
					notifyDataSetChanged();
					deleteCircleComm(comm.getCommentId());
			   }
			   @Override  
			   public void onCancel() {
			   }
		};
		DialogUtilPool.AlertConfirmDialog(mContext, R.string.app_title_prompt, R.string.circle_dlete_sure_comm, callbackIf);
	}
	
	// 删除圈子评论
	private void deleteCircleComm(String commentId) {
		// Both callbacks are empty, so a failed delete is neither reported nor undone in the
		// model.
		RequestBody requestBody = new RequestBody();
		requestBody.put("id", commentId);
		WebServiceIf.deleteComments(mContext, requestBody,
				new ResultInterface<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
					}

					@Override
					public void onErrorResponse(JSONObject errorMsg) {
					}
				});
	}

	// 点赞
	private void likeCircle(String studentId, String circleId) {
		RequestBody requestBody = new RequestBody();
		requestBody.put("userId", studentId);
		requestBody.put("circleId", circleId);
		// The publishRole value is fixed for every like sent from this adapter.
		requestBody.put("publishRole", "02");
		WebServiceIf.TrendsCircleLike(mContext, requestBody,
				new ResultInterface<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
					}

					@Override
					public void onErrorResponse(JSONObject errorMsg) {
					}
				});
	}

	// 取消赞
	private void removeLikeCircle(String studentId, String circleId) {
		// Sends only user and circle ids, without the publishRole that likeCircle adds.
		RequestBody requestBody = new RequestBody();
		requestBody.put("userId", studentId);
		requestBody.put("circleId", circleId);
		WebServiceIf.removeCircleLike(mContext, requestBody,
				new ResultInterface<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
					}

					@Override
					public void onErrorResponse(JSONObject errorMsg) {
					}
				});
	}

	/**
	 * Builds the comment HTML that circleCommClick relies on. Each comment's links have an href
	 * equal to its index in commlist. A reply reads "name reply-link target:", and any other
	 * comment reads "name:". The content link follows, then two line breaks. An empty list gives
	 * an empty builder.
	 */
	public StringBuilder getCircleComm(List<FriendDynaComments> commlist) {
		StringBuilder actionText = new StringBuilder();
		// Starts at -1 and is incremented first in each loop, so the first comment gets href 0.
		int index = -1;
		for (FriendDynaComments comment : commlist) {
			index++;
			if(comment.byReplyIsExist()){
				// Names and content are HTML-escaped, so tag characters in user text are not
				// parsed as HTML. String.valueOf turns a null into "null".
				actionText.append(TextUtils.htmlEncode(String.valueOf(comment.getReplyName())));
				actionText.append( "<a href='"+ index+"'> 回复  </a>");
				actionText.append(TextUtils.htmlEncode(String.valueOf(comment.getByReplyName()))+":");
			}else {
				actionText.append(TextUtils.htmlEncode(String.valueOf(comment.getReplyName()))+":");
			}
			actionText.append("&nbsp;");
			actionText.append("<a href='"+ index+"'>"+TextUtils.htmlEncode(String.valueOf(comment.getContent()))+" </a>");
			actionText.append("<br>");
			actionText.append("<br>");
		}
		return actionText;
	}

	/**
	 * Views of the text-only row, cached as the row tag.
	 */
	static class TextViewHolder {
		RoundImageView userHead;// 教师头像
		TextView userName;// 教师名字
		TextView userMsg;// 来自，班级
		TextView sendTime;// 发布时间
		ExpandableTextView textContent;// 内容
		ImageView likeIcon;// 点赞
		LinearLayout likeButton;// 点赞布局点击
		ImageView likeMark;// 赞的父布局
		TextView likeNames;// 点赞用户
		LinearLayout commImg;// 评论
		TextView circleComm;// 评论
		boolean clike = false;
	}

	/**
	 * Views of the one-picture row: the text row's fields plus the picture view.
	 */
	static class TextImgViewHolder {
		RoundImageView userHead;
		TextView userName;
		TextView userMsg;
		TextView sendTime;
		ExpandableTextView textContent;
		ImageView userImgContent;
		ImageView likeIcon;// 点赞
		LinearLayout likeButton;// 点赞布局点击
		ImageView likeMark;// 赞的父布局
		TextView likeNames;// 点赞用户
		LinearLayout commImg;// 评论
		TextView circleComm;// 评论
		boolean clike = false;
	}

	/**
	 * Views of the picture-grid row: two row containers, six picture cells, and the overlay for
	 * the count of extra pictures.
	 */
	static class ImgArrayViewHolder {
		RoundImageView userHead;
		TextView userName;
		TextView userMsg;
		TextView sendTime;
		ExpandableTextView textContent;

		/**
		 * imgarray2 is the second grid row. setGridView hides it when there are three or fewer
		 * pictures.
		 */
		public LinearLayout imgarray1;
		public LinearLayout imgarray2;
		
		public ImageView imgitem1;
		public ImageView imgitem2;
		public ImageView imgitem3;
		public ImageView imgitem4;
		public ImageView imgitem5;
		public ImageView imgitem6;
		public TextView img_item_endstr;
		public RelativeLayout img_item_end_rl;
		
		ImageView likeIcon;// 点赞
		LinearLayout likeButton;// 点赞布局点击
		ImageView likeMark;// 赞的父布局
		TextView likeNames;// 点赞用户
		LinearLayout commImg;// 评论
		TextView circleComm;// 评论
		boolean clike = false;
	}
	
	/**
	 * Click handler whose meaning depends on code. Code 0 opens the picture viewer with objstr as
	 * its only URL. Code 2 broadcasts a "click_action" to start a new comment, with objstr holding
	 * circle id and class id joined by "#". Other codes do nothing.
	 */
	class PostClickListener implements View.OnClickListener {
		private String objstr;
		private int code;
		private int poistion;
		private int itemViewtype;

		public PostClickListener(int code, int poi, String object, int itemViewtypes) {
			this.objstr = object;
			this.code = code;
			this.poistion = poi;
			this.itemViewtype = itemViewtypes;
		}

		@Override
		public void onClick(View v) {
			Intent intent;			
			switch (code) {
			case 0:									
				Intent intentImg = new Intent(mContext, ImgPageActivity.class);
				intentImg.putExtra("curenturl", objstr);
				contentImg.clear();// 单图：只带被点的这一张
				contentImg.add(objstr);
				intentImg.putStringArrayListExtra("url", contentImg);
				mContext.startActivity(intentImg);
				break;
			case 2:
				// split[0] is the circle id and split[1] the class id. This works only when the
				// circle id contains no "#" and the string has at least one "#".
				String[] split = objstr.split("#");
				intent = new Intent("click_action");
				intent.putExtra("circleid", split[0]);
				intent.putExtra("sclassid", split[1]);
				intent.putExtra("poi", poistion);
				intent.putExtra("itemtype", itemViewtype);
				mContext.sendBroadcast(intent);
				break;
			default:
				break;
			}
		}
	}
}
