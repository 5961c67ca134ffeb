/*
 * Drives a home screen that combines a rotating banner of school images, four shortcut tiles that
 * open other activities, and a paged, pull-to-refresh feed of class circle posts with inline
 * commenting. Banner image addresses come from a preferences cache in onCreate and are replaced by
 * a server query on every onStart. The feed is fetched page by page through loadCircleData, where
 * currentPage and mIsRefreshing decide whether results replace or extend mList. A comment starts
 * when a broadcast carrying the target post's details opens the input bar; sending posts the text,
 * and on success the new comment is appended to that post through a Handler message.
 */
package com.miritix.k12.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.R;
import com.miritix.k12.activty.AchievementsMainActivity;
import com.miritix.k12.activty.RemindActivity;
import com.miritix.k12.activty.SafetyActivity;
import com.miritix.k12.activty.TaskMainActivity;
import com.miritix.k12.adapter.CircleFriendsAdapter;
import com.miritix.k12.custom.CusLinearLayout;
import com.miritix.k12.custom.LodingDialog;
import com.miritix.k12.custom.RefreshListView;
import com.miritix.k12.custom.TitleBarView;
import com.miritix.k12.custom.ToastView;
import com.miritix.k12.db.DBHelper;
import com.miritix.k12.interfaces.ResultInterface;
import com.miritix.k12.model.FriendDynaComments;
import com.miritix.k12.model.FriendDynamics;
import com.miritix.k12.network.v1.WebServiceIf;
import com.miritix.k12.network.v1.protocol.RequestBody;
import com.miritix.k12.utils.SharedPreferencesInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ImageAdapter;
import org.taptwo.android.widget.ViewFlow;

/**
 * Lint's HandlerLeak warning is suppressed because mHdl is an anonymous Handler subclass that
 * keeps a reference to this fragment.
 */
@SuppressLint("HandlerLeak")
public class HomeFragment extends BasicFragment implements CusLinearLayout.MyOnClickListener,
RefreshListView.IHListViewListener,View.OnClickListener,View.OnTouchListener,TextWatcher,AbsListView.OnScrollListener
{	

	private TitleBarView titleBarView;
	private View rootview;
	private View headView;
	private Context mContext;
	private CusLinearLayout tasklin;
	private CusLinearLayout safetylin;
	private CusLinearLayout gradelin;
	private CusLinearLayout remindlin;
	private RefreshListView listView;
	private CircleFriendsAdapter cAdapter;
	private EditText mEditText;
	private LinearLayout mCommBackLayout;
	private TextView mCommBtn;
	private LodingDialog mLoadingDialog;
	private InputMethodManager mInputManager;
	public static final String CLICK_RECEIVED_ACTION ="click_action";
	private ActionClickReceiver mActionClickReceiver;
	private ViewFlow viewFlow;															//广告类
	private ImageAdapter bannerAdapter;
	/**
	 * True while the comment input is empty; the send button then closes the input bar instead of
	 * posting. imputTypeChange keeps it in step with the text.
	 */
	private boolean closeComm=true;
	private final int COMM_CALLBACK=100;
	/**
	 * The fields from circleid through viewholderItemType are filled by ActionClickReceiver and
	 * describe the post being commented on; publishComm and mHdl read them later.
	 */
	private String circleid;
	private String sclassid;
	private String schoolid;
	private String studentid;
	private String studentName;
	private String studentClassid;
	/**
	 * Holds the banner addresses; motionData fills it with four empty strings when no matching
	 * cache exists.
	 */
	private String[] imgArray=new String[4];
	private String replyids;
	private String replyRole;
	private String replyName;
	private String replyUserId;
	/**
	 * Position in mList of the post being commented on; -1 when the broadcast lacks the extra.
	 */
	private int arrayIndex;
	private int viewholderItemType;
	private ImageView returntop;
	/**
	 * Page numbers start at 1; onLoadMore advances the page before the request, and the response
	 * handlers step it back when nothing new arrives.
	 */
	private int currentPage=1;
	private int pageCountNum=10;
	private boolean mIsRefreshing=true;
	private List<FriendDynamics> mList=new ArrayList<FriendDynamics>();
	private String callBackCommid;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Tables are created before any other use, and the helper is closed straight after.
		DBHelper helper= new DBHelper(mContext);
		SQLiteDatabase database =helper.getWritableDatabase();
		helper.createTable(database);
		helper.close();
		initData();
		
		// 缓存格式：图片地址以#分隔，末尾以卍拼接学校id
		String imgs=SharedPreferencesInfo.getTagString(mContext, "elegant_appearance");
		// The cache is used only when the text after the first separator equals the stored school
		// id. For example, "a#b卍7" with school id "7" matches, so it is split on '#'. With no
		// separator, indexOf gives -1 and the whole string is compared.
		if (imgs!=null && !imgs.equals("")){
			try {
				int splitIndex=imgs.indexOf("卍");
				String schid=imgs.substring(splitIndex+1, imgs.length());
				if(schid!=null && schid.equals(schoolid)){
					imgArray=imgs.split("#");
				}else{
					motionData();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			motionData();
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,Bundle savedInstanceState)
	{
		((Activity)mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); 
		rootview=inflater.inflate(R.layout.activity_index, container,false);
		// The banner and tiles are inflated on their own so that onActivityCreated can add them as
		// a list header; they then scroll with the feed.
		headView=View.inflate(mContext, R.layout.home_main_headview, null);
		titleBarView = (TitleBarView) rootview.findViewById(R.id.home_frag_titlebar);
		titleBarView.setLeftIconVisibility(false);
		titleBarView.setRightIconVisibility(false);
		titleBarView.setTitle(R.string.in_home);
		viewFlow=(ViewFlow) headView.findViewById(R.id.viewflow);
		tasklin=(CusLinearLayout) headView.findViewById(R.id.homeworks_zy);
		safetylin=(CusLinearLayout) headView.findViewById(R.id.anquan);
		gradelin=(CusLinearLayout) headView.findViewById(R.id.grade);
		remindlin=(CusLinearLayout) headView.findViewById(R.id.tongzhi);
		listView=(RefreshListView) rootview.findViewById(R.id.home_circle_friend);
		returntop=(ImageView) rootview.findViewById(R.id.return_list_top_btn);
		mCommBackLayout=(LinearLayout) rootview.findViewById(R.id.comments_Reply_lay);
		mEditText=(EditText) rootview.findViewById(R.id.input_sms_cr);
		mCommBtn=(TextView) rootview.findViewById(R.id.send_sms_cr);
		return rootview;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Registered here and unregistered in onDestroy.
		registerMessageReceiver();
		mLoadingDialog= new LodingDialog(mContext);
		super.SetBarTintHeight(rootview.findViewById(R.id.home_frag_titlebar),mContext);
		mInputManager=(InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		bannerAdapter= new ImageAdapter(mContext, imgArray);							
        viewFlow.setAdapter(bannerAdapter);													//广告
        // The side buffer is set to the image count so that every slide is kept loaded;
        // serachSchoolSite resets it when the count changes.
        viewFlow.setmSideBuffer(imgArray.length); 
        CircleFlowIndicator indic =(CircleFlowIndicator)  headView.findViewById(R.id.viewflowindic);
        viewFlow.setFlowIndicator(indic);
        // Each banner slide stays for 4500 ms before the auto timer advances it.
        viewFlow.setTimeSpan(4500);
        viewFlow.setSelection(0);
        viewFlow.startAutoFlowTimer();   
        tasklin.setMyListener(this);  																	
        safetylin.setMyListener(this);
        gradelin.setMyListener(this);
        remindlin.setMyListener(this);
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headView);
        listView.setPullLoadEnable(true);
        listView.setHListViewListener(this);														//listview相关
        listView.setOnTouchListener(this);
        listView.setOnScrollListener(this);
        mEditText.setOnClickListener(this);
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.addTextChangedListener(this);
        mCommBtn.setOnClickListener(this);
        returntop.setOnClickListener(this);
        cAdapter= new CircleFriendsAdapter(getActivity(),mList,listView);
        listView.setAdapter(cAdapter);
        // The first page loads with mIsRefreshing at its initial true, so it replaces the list.
        loadCircleData();
	}
	
	@Override
	protected void lazyLoad() {
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// The banner is queried again every time the fragment starts, not only on creation.
		serachSchoolSite();
	}

	/**
	 * Callback from CusLinearLayout, separate from View.OnClickListener.onClick below; each tile
	 * id opens its own activity.
	 */
	@Override
	public void onclick(View view)
	{
		switch (view.getId())
		{
			case R.id.homeworks_zy:																// 我的作业
			{
				Intent mytaskinIntent = new Intent(mContext, TaskMainActivity.class);
				startActivity(mytaskinIntent);
			}
				break;
			
			case R.id.grade:																	      // 我的成绩
			{
				Intent achievementIntent = new Intent(mContext,	AchievementsMainActivity.class);
				startActivity(achievementIntent);
			}
				break;
				
			case R.id.tongzhi:																	// 通知提醒
			{
				Intent remindIntent = new Intent(mContext, RemindActivity.class);
				startActivity(remindIntent);
			}
				break;
				
			case R.id.anquan:																		//校园安全
			{
				Intent safetyIntent = new Intent(mContext, SafetyActivity.class);
				startActivity(safetyIntent);
			}
				break;

			default:
				break;
		}
	}
	
	@Override
	public void onRefresh()
	{
		// A refresh always restarts at page 1, and its results replace mList.
		currentPage=1;
		mIsRefreshing = true;
		loadCircleData();
	}

	@Override
	public void onLoadMore()
	{
		// The page is advanced before the request; loadCircleData steps it back if the page is
		// empty or the request fails.
		mIsRefreshing = false;
		currentPage++;
		loadCircleData();
	}

	/**
	 * 默认轮播图数据
	 * **/
	private void motionData()
	{
		imgArray[0]="";
		imgArray[1]="";
		imgArray[2]="";
		imgArray[3]="";
	}
	
	/**
	 * 初始化数据
	 * */
	private void initData()
	{
		studentid = SharedPreferencesInfo.getTagString(mContext, "id");
		studentClassid = SharedPreferencesInfo.getTagString(mContext, "classes_id");
		schoolid = SharedPreferencesInfo.getTagString(mContext,"school_id");
		studentName = SharedPreferencesInfo.getTagString(mContext, "student_name");
	}

	/**
	 * 查询家庭圈发布的消息
	 * **/
	private void loadCircleData()
	{
		final RequestBody requestBody= new RequestBody();
		requestBody.put("sclassId", studentClassid);
		requestBody.put("userId", studentid);
		// Page number and size are sent as strings; for example, page 3 of size 10 becomes "3" and
		// "10".
		Map<String,String> pager= requestBody.setPager(currentPage+"", pageCountNum+"");
		requestBody.put("pager", pager);
		WebServiceIf.serachCircleTrends(mContext, requestBody, 
				new ResultInterface<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				// Both indicators are stopped whichever gesture started the request.
				listView.stopLoadMore();
				listView.stopRefresh();
				String data= response.getString("result");
				List<FriendDynamics> list= JSON.parseArray(data, FriendDynamics.class);
				// An empty refresh only hides the footer text and leaves mList as it was. An empty
				// load-more steps the page back: if page 4 is empty, currentPage returns to 3, so
				// the next onLoadMore asks for page 4 again.
				if(mIsRefreshing&& list.size()==0){
					listView.hideFootText();
				}else if(!mIsRefreshing&& list.size()==0){
					if(currentPage>1){
						currentPage--;
					}
					ToastView.makeText(mContext,R.string.data_loding_down);
				}else {
					AssembleList(list);
					listView.displayFootText();
				}
			}
			
			@Override
			public void onErrorResponse(JSONObject errorMsg)
			{
				listView.stopLoadMore();
				listView.stopRefresh();
				// On failure, only a load-more past page 1 rolls the page back; a refresh keeps
				// page 1.
				if(!mIsRefreshing&& currentPage>1){
					currentPage--;
				}
				ToastView.makeText(mContext, R.string.no_data_database);
			}
		});
	}

	/**
	 * 组装列表
	 * **/
	private void AssembleList(List<FriendDynamics> list)
	{
		// A refresh replaces the list, while a load-more appends to it; the selection then keeps
		// the user near the point where the new rows join.
		if (mIsRefreshing){
			mList.clear();
		}
		mList.addAll(list);
		cAdapter.notifyDataSetChanged();			
		if (!mIsRefreshing){
			listView.setSelection(listView.getLastVisiblePosition());
		}
	}

	/**
	 * 查询学校宣传展示图片
	 * **/
	private void serachSchoolSite()
	{
		String schoolId= SharedPreferencesInfo.getTagString(mContext, "school_id");
		RequestBody requestBody= new RequestBody();
		requestBody.put("schoolId", schoolId);
		WebServiceIf.serachSchoolSite(mContext, requestBody, 
				new ResultInterface<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// A non-empty reply is cached with the separator and school id appended, so
				// onCreate can check the school next time. The banner adapter and side buffer are
				// then updated to the new count.
				String imgarray= response.getString("figure_show");
				if(imgarray!=null && !imgarray.equals("")){
					String schoolSuffix="卍"+SharedPreferencesInfo.getTagString(mContext,"school_id");
					imgarray+=schoolSuffix;
					SharedPreferencesInfo.saveTagString(mContext,
							"elegant_appearance",imgarray);
					imgArray=imgarray.split("#");
					bannerAdapter.update(imgArray);
					viewFlow.setmSideBuffer(imgArray.length);
				}
			}
			// Errors are ignored, and the banner keeps its current images.
			@Override
			public void onErrorResponse(JSONObject errorMsg) {
				
			}
		});
	}

	/**
	 * 评论操作
	 * **/
	private void publishComm()
	{
		// A non-empty replyids means a reply to an existing comment; otherwise it is a top-level
		// comment on circleid.
		if(replyids!=null && !replyids.equals("")){
			mLoadingDialog.setProgress("回复评论中..");
		}else{
			mLoadingDialog.setProgress("评论中..");
		}
		mLoadingDialog.show();
		RequestBody requestBody= new RequestBody();
		requestBody.put("content", mEditText.getText().toString());
		requestBody.put("circleId", circleid);
		requestBody.put("commentUserId", studentid);         
		requestBody.put("replyId",replyids);
		requestBody.put("sclassId", sclassid);
		requestBody.put("schoolId",schoolid);
		// The same role code is written onto the local comment built in mHdl.
		requestBody.put("publishRole", "02");
		WebServiceIf.trendsComment(mContext, requestBody, 
				new ResultInterface<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if(mLoadingDialog!=null && mLoadingDialog.isShowing()){
					mLoadingDialog.dismiss();
				}
				callBackCommid=response.getString("commentId");
				// The returned comment id is stored in a field, and the list update goes through
				// mHdl as a COMM_CALLBACK message.
				mHdl.sendEmptyMessage(COMM_CALLBACK);
			}
			
			@Override
			public void onErrorResponse(JSONObject errorMsg) {
				if(mLoadingDialog!=null && mLoadingDialog.isShowing()){
					mLoadingDialog.dismiss();
				}
				ToastView.makeText(mContext, R.string.no_data_database);
			}
		});
	}
	
	@Override
	public void onClick(View target)
	{
		switch (target.getId())
		{
			case R.id.return_list_top_btn:
				// Both branches scroll the feed back to the header.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO){
					listView.setSelection(0);
				}else{
					listView.setSelection(0);
				}
				break;
				
			case R.id.send_sms_cr:
				// An empty input closes the bar; any text posts it as a comment.
				if(closeComm){
			    	closeCommView();
				}else{
					publishComm();
				}
				break;
		}
	}
	
	private Handler mHdl=new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case COMM_CALLBACK:
					closeCommView();
					// Needs arrayIndex from the most recent broadcast. The comment is built from
					// the input text, which must still be present here; it is cleared only at the
					// end of this case.
					FriendDynamics friendDynamics=mList.get(arrayIndex);
					List<FriendDynaComments> comments=friendDynamics.getComments();
					FriendDynaComments friendc =new FriendDynaComments();
					friendc.setContent(mEditText.getText().toString());
					friendc.setReplayRole("02");
					friendc.setReplyName(studentName);
					friendc.setReplyUserId(studentid);
					friendc.setCommentId(callBackCommid);
					// The reply target fields are copied only when the comment answers another
					// one.
					if(replyids!=null && !replyids.equals("")){
						friendc.setByCommentId(replyids);
						friendc.setByReplayRole(replyRole);
						friendc.setByReplyName(replyName);
						friendc.setByReplyUserId(replyUserId);
					}
					comments.add(friendc);	
					cAdapter.updateView(arrayIndex,viewholderItemType,comments);
					// Clearing the text triggers afterTextChanged, which sets closeComm back to
					// true.
					mEditText.setText("");
					break;
					
				default:
					break;
			}
		}
	};
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (v.getId())
		{			
			case R.id.home_circle_friend:
				// Touching the feed while the bar is open discards the draft and closes it.
				// Returning false lets the list still handle the touch and scroll.
				if(mCommBackLayout.getVisibility()==View.VISIBLE){
					mEditText.getText().clear();
					closeCommView();			//评论UI消失
				}
				break;
			}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after){}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count){}

	@Override
	public void afterTextChanged(Editable s)
	{
		imputTypeChange(s);
	}
	
	private void imputTypeChange(Editable s)
	{
		// An empty input switches the button to its close label and mode; any text switches it to
		// its reply label and mode.
		if(s.toString().equals("")){
			mCommBtn.setText("关闭");
			closeComm=true;
		}else{
			mCommBtn.setText("回复");
			closeComm=false;
		}
	}
	public void registerMessageReceiver()
	{
		mActionClickReceiver = new ActionClickReceiver();  
		IntentFilter filter = new IntentFilter();  
		// The priority only affects ordered broadcasts, where it puts this receiver early.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(CLICK_RECEIVED_ACTION);  
		mContext.registerReceiver(mActionClickReceiver, filter);  
	}
	
	public class ActionClickReceiver extends BroadcastReceiver
	{  
	    @Override  
	    public void onReceive(Context context, Intent intent) 
	    {  
	        if (CLICK_RECEIVED_ACTION.equals(intent.getAction())) 
	        {  
	        	circleid=intent.getStringExtra("circleid");
	        	sclassid=intent.getStringExtra("sclassid");		
				// Missing integer extras default to -1.
				arrayIndex=intent.getIntExtra("poi", -1);
				viewholderItemType=intent.getIntExtra("itemtype",-1);
				replyids=intent.getStringExtra("replyid");
				replyRole=intent.getStringExtra("byReplayRole");
				replyName=intent.getStringExtra("byReplyName");
				replyUserId=intent.getStringExtra("byReplyUserId");
				mCommBackLayout.setVisibility(View.VISIBLE);
				// toggleSoftInput brings up the keyboard when it is hidden; the focus request then
				// directs typing to the comment input.
				mInputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				mEditText.requestFocus();
	        }  
	    }  
	}  
		
	private void closeCommView()
	{
		hideSoftInputView();
		mCommBackLayout.setVisibility(View.GONE);
	}
		
	public void hideSoftInputView()
	{
	   InputMethodManager manager = ((InputMethodManager)mContext.	getSystemService(Activity.INPUT_METHOD_SERVICE));
	    // Hiding is skipped when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN, and
	    // it needs a focused view to supply the window token.
	    if (((Activity)mContext).getWindow().getAttributes().softInputMode!=WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) 
	    {
	        if (((Activity)mContext).getCurrentFocus() != null)
	            manager.hideSoftInputFromWindow(((Activity)mContext).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}
	
	 @Override
	 public void onDestroy()
	 {
		 super.onDestroy();
		 // This guard keeps onDestroy from passing a null receiver when registration never ran.
		 if(mActionClickReceiver!=null){
			 mContext.unregisterReceiver(mActionClickReceiver);  
		 }
	 }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) 
	{
		// Positions include the header, so the button appears once firstVisibleItem reaches 6; for
		// example, 6 shows it and 5 hides it.
		if(firstVisibleItem>5){
			returntop.setVisibility(View.VISIBLE);
		}else{
			returntop.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	
	}	
}
