/*
 * Feeds a pager with one results page per subject entry: the page count follows the list size, and
 * each page is built from its entry's id.
 */
package com.miritix.k12.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.miritix.k12.fragment.ResultsMainFragment;
import com.miritix.k12.model.SubjectBody;

import java.util.List;

/**
 * 成绩科目页: 第 i 页为第 i 个科目标签 ("lately" 或科目代码) 的 ResultsMainFragment。
 * 排序后会在同一 FragmentManager 上新建适配器, 用 State 版本使旧页面被移除而不是按位置复用。
 */
public class NewsFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private final List<SubjectBody> list;

    public NewsFragmentPagerAdapter(FragmentManager fm, List<SubjectBody> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built each time the pager asks for this position; only the entry's id
        // is passed to it.
        return ResultsMainFragment.newInstance(list.get(position).getId());
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }
}
