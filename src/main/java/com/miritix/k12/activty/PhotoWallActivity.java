/*
 * Lets the user pick up to a limited number of local photos from a grid, grouped into album
 * folders listed in a side drawer, and returns their paths to the caller. prepareData queues a
 * background task that loads all folders and the first folder's paths. That task then posts a
 * message whose handler builds both adapters on the main thread via initView. The folder list and
 * the grid share crtCatalogPhotos: picking another folder refills that list and clears the
 * selection. The confirm button sends the chosen paths back under "seleImg" with RESULT_OK.
 */
package com.miritix.k12.activty;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.miritix.k12.R;
import com.miritix.k12.adapter.PhotoCatalogListAdapter;
import com.miritix.k12.adapter.PhotoWallAdapter;
import com.miritix.k12.custom.TitleBarView;
import com.miritix.k12.model.PhotoCatalogEntity;
import com.miritix.k12.utils.ThreadPool;
import com.miritix.k12.utils.loadLocalImg.PhotoUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoWallActivity extends BasicActivity implements View.OnClickListener {

    /** 抽屉栏 */
    private DrawerLayout drawerlayout;
    /** 目录显示 */
    private ListView listView;

    private GridView gridView;
    /** 当前目录的图片路径 */
    private List<String> crtCatalogPhotos = new ArrayList<String>();
    /** 图片适配器 */
    private PhotoWallAdapter wallAdapter;

    private Button btn_album;

    private Button btn_cfm;

    private TextView tv_count;
    /** 总相册目录 */
    private List<PhotoCatalogEntity> catalogs;
    /** 图片目录适配器 */
    private PhotoCatalogListAdapter directAdapter;

    private static PhotoWallActivity instance;
    /** 最多可选择的图片数 */
    private int maxSeleNum;
    /** 当前已选择的照片目录 */
    private int crtCatalog;

    // 单例
    public static PhotoWallActivity getInstance() {
        if (instance == null) {
            instance = new PhotoWallActivity();
        }
        return instance;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            initView();
        }
    };

    @Override
    protected void initVolley() {

    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.frag_leyprint_photo_wall);

        TitleBarView bar = setTitleBar(R.id.localimg_title, R.string.btn_photo);
        bar.setLeftIconClickListener(this);
        drawerlayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        listView = (ListView) findViewById(R.id.listView);
        gridView = (GridView) findViewById(R.id.gridView);
        tv_count = (TextView) findViewById(R.id.tv_count);

        btn_album = (Button) findViewById(R.id.btn_album);
        btn_album.setOnClickListener(this);

        btn_cfm = (Button) findViewById(R.id.btn_cfm);
        btn_cfm.setOnClickListener(this);

    }

    @Override
    protected void getIntentParams() {
        maxSeleNum = getIntent().getIntExtra("maxNum", 9);
    }

    @Override
    protected void prepareData() {
        startThread();
    }

    private void startThread() {
        ThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // 目录列表
                catalogs = PhotoUtils.getPhotoCatalogs(PhotoWallActivity.this);
                // 当前目录包含的照片 (no folder when the device has no photos)
                if (!catalogs.isEmpty())
                    crtCatalogPhotos.addAll(catalogs.get(crtCatalog).getAllPhotoPath());
                mHandler.sendMessage(Message.obtain());
            }
        });

    }

    private void initView() {
        // The adapter also gets the confirm button, the count label and the limit, so selection
        // feedback is driven from inside the adapter.
        wallAdapter = new PhotoWallAdapter(this, crtCatalogPhotos, btn_cfm, tv_count, maxSeleNum);
        gridView.setAdapter(wallAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped grid position is handed to the adapter, which keeps the selection
                // state.
                wallAdapter.updSelectPhoto(position);
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The adapter is told on every scroll state change, whatever the new state is.
                wallAdapter.isRollStop();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        directAdapter = new PhotoCatalogListAdapter(this, catalogs);
        listView.setAdapter(directAdapter);
        listView.setLayoutAnimation(getListAnim());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a different folder replaces the grid contents; tapping the current folder
                // just closes the drawer.
                if (crtCatalog != position) {
                    crtCatalog = position;
                    // 清除之前相册内容
                    crtCatalogPhotos.clear();
                    crtCatalogPhotos.addAll(catalogs.get(position).getAllPhotoPath());
                    // Selections belong to one folder, so they are dropped when the folder
                    // changes.
                    wallAdapter.clearSelectedPhotos();
                    toggleDrawer();
                } else {
                    // 存在则不做任何操作
                    toggleDrawer();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack_titlebar_layout:
                finish();
                break;
            case R.id.btn_album:
                toggleDrawer();
                break;
            case R.id.btn_cfm:
                // 直接将值传递给上一个页面
                List<String> selectedPath = wallAdapter == null ? null : wallAdapter.getSelectedPhotos();
                if (null != selectedPath && selectedPath.size() > 0) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("seleImg", (ArrayList<String>) selectedPath);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    private void toggleDrawer() {
        // isDrawerVisible is also true while the drawer is only partly open, so a half-open drawer
        // gets closed rather than opened.
        if (drawerlayout.isDrawerVisible(Gravity.START)) {
            drawerlayout.closeDrawer(Gravity.START);
        } else {
            drawerlayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Builds the entry animation for the folder rows: each row fades from transparent to opaque
     * while sliding down from one own height above its place. Both parts run over 200 ms and share
     * one interpolator.
     */
    private LayoutAnimationController getListAnim() {
        AnimationSet set = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(200);
        set.addAnimation(animation);

        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(200);

        set.addAnimation(animation);
        return new LayoutAnimationController(set);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
