/*
 * Backs a photo grid of local image paths where the user picks up to a set number of photos.
 * updSelectPhoto toggles a tapped path in selectPhotos and refreshes the grid in a mode where
 * getView redraws only the changed row, then updBottomView updates the confirm button and the
 * count label. clearSelectedPhotos and isRollStop switch back to redrawing every visible row.
 * Bitmaps come from the shared ImageLocalLoader, sized to a third of the screen width.
 */
package com.miritix.k12.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.k12.R;
import com.miritix.k12.custom.ToastView;
import com.miritix.k12.utils.AppUtil;
import com.miritix.k12.utils.ScreenUtils;
import com.miritix.k12.utils.loadLocalImg.ImageLocalLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: PhotoWallAdapter.java
 * @Description: 图片墙适配器
 */
public class PhotoWallAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private Resources mResources;
    private List<String> mDatas;

    private TextView tv_count;
    private Button btn_cfm;

    /**
     * Upper bound on selections; the constructor replaces this default with maxSelenum or, on a
     * mobile data connection, with 6.
     */
    private int maxPrintCount = 9;

    private int maxWidth;

    /**
     * Starts true so the first layout draws every row; updSelectPhoto clears it.
     */
    private boolean isLoadView;
    private String clickPath;

    private ImageLocalLoader imgLoader;

    /**
     * Selected paths in tap order. Membership is by path string, so two grid entries with the same
     * path show as selected together.
     */
    private List<String> selectPhotos = new ArrayList<String>();

    /**
     * @MethodName PhotoWallAdapter
     * @Description 图片墙适配器
     * @param context 根据自己需要传递参数
     * @param datas  图片路径集合
     * @param btnCfm 确认按钮
     * @param tvCount 说明控件
     */
    public PhotoWallAdapter(Context context, List<String> datas,
                            Button btnCfm, TextView tvCount,int maxSelenum) {
        mContext = context;
        imgLoader = ImageLocalLoader.getInstance();
        mInflater = LayoutInflater.from(context);
        mResources = context.getResources();
        mDatas = datas;
        btn_cfm = btnCfm;
        tv_count = tvCount;
        maxPrintCount=maxSelenum;
        int conneType=AppUtil.getConnectedType(mContext);
        // The mobile limit overrides maxSelenum whatever its value, e.g. a caller asking for 9
        // gets 6 while on mobile data.
        if (conneType == ConnectivityManager.TYPE_MOBILE) {
            maxPrintCount = 6;
        }
        isLoadView = true;
        // e.g. a 1080-pixel-wide screen passes 360 to the loader for every thumbnail.
        maxWidth = ScreenUtils.getScreenWidth(context) / 3;

        // Called here so the button and label reflect an empty selection from the start; btnCfm
        // and tvCount must therefore be non-null.
        updBottomView();
    }

    @Override
    public int getCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDatas != null ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final String filePath = mDatas.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_photo_wall, null);
            holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.iv_select = (ImageView) convertView
                    .findViewById(R.id.iv_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
            // After a single tap, isLoadView is false and only the tapped path's row, or a recycled
            // row that showed another path, is redrawn; other rows keep the bitmap and overlay they
            // already show. isRollStop or clearSelectedPhotos sets the flag back so that every
            // visible row redraws.
            if(filePath.equals(clickPath) || isLoadView || !filePath.equals(holder.path)) {
                holder.path = filePath;
                // 图片
                holder.iv_img.setImageResource(R.drawable.empty_photo);
                imgLoader.loadImageView(filePath,holder.iv_img,maxWidth);

                if (selectPhotos.contains(filePath)) {// 选中
                    // A semi-transparent black filter dims selected photos under the check mark.
                    holder.iv_img
                            .setColorFilter(Color.parseColor("#77000000"));
                    holder.iv_select.setVisibility(View.VISIBLE);
                } else {// 未选中
                    holder.iv_img.setColorFilter(null);
                    holder.iv_select.setVisibility(View.GONE);
                }
            }
        return convertView;
    }

    /**
     * @MethodName getSelectedPhotos
     * @Description 获取被选中的图片的路径
     */
    public List<String> getSelectedPhotos() {
        // Returns the adapter's own list, not a copy, so changes by the caller alter the selection
        // and the count used here.
        return selectPhotos;
    }

    /**
     * @MethodName isRollStop
     * @Description 滚动结束时，加载可视图片
     */
    public void isRollStop() {
        // Only resets the flag; the full redraw happens on the next getView calls, since no
        // notifyDataSetChanged is issued here.
        if (!isLoadView) {
            isLoadView = true;
        }
    }

    /**
     * @MethodName updSelectPhoto
     * @Description 更新选中的图片路径
     * @param position
     */
    public void updSelectPhoto(int position) {
        // 表明只更新被点击的图片
        isLoadView = false;

        clickPath = mDatas.get(position);

        if (selectPhotos.contains(clickPath)) {
            selectPhotos.remove(clickPath);
            // 刷新图片区域，加载新的图片
            notifyDataSetChanged();
        } else if (selectPhotos.size() < maxPrintCount) {
            selectPhotos.add(clickPath);
            // 刷新图片区域，加载新的图片
            notifyDataSetChanged();
        } else {
            // At the limit the tap is refused: the selection is unchanged and no refresh is
            // issued. For example, with maxPrintCount 9 and nine paths selected, a tap on a tenth
            // shows the toast with 9 formatted into max_print_photo_count.
            ToastView.makeText(
                    mContext,
                    String.format(
                            mResources.getString(R.string.max_print_photo_count),
                            maxPrintCount)
            );
        }

        // Runs on every branch, including the refused one, so the label matches selectPhotos.
        updBottomView();
    }

    /**
     * @MethodName clearSelectedPhotos
     * @Description 清除选中图片
     */
    public void clearSelectedPhotos() {
        isLoadView = true;
        selectPhotos.clear();

        updBottomView();

        // 刷新图片区域，加载新的图片
        notifyDataSetChanged();
    }

    /**
     * @MethodName updBottomView
     * @Description 更新确认按钮及说明控件区域
     */
    private void updBottomView() {
        // 确认按钮
        if (selectPhotos.isEmpty()) {
            // With nothing selected the confirm button stops responding to clicks and is greyed.
            btn_cfm.setClickable(false);
            btn_cfm.setTextColor(mResources.getColor(R.color.darkgray));
        } else {
            btn_cfm.setClickable(true);
            btn_cfm.setTextColor(mResources.getColor(R.drawable.btn_selector_white));
        }

        // 图片数量说明
        tv_count.setText(
                String.format(
                        mResources.getString(R.string.safety),
                        selectPhotos.size() + "",
                        maxPrintCount + ""
                )
        );
    }

    private class ViewHolder {
        ImageView iv_img;
        ImageView iv_select;
        String path;
    }
}
