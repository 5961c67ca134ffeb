/*
 * Homework list with three query modes chosen by the course and date fields: latest homework when
 * both are null, one subject when a subject tab sets course, and one day when the date picker sets
 * date. Choosing one mode clears the other field. prepareData first shows the cached latest list
 * for the logged-in id, builds the subject tabs from SubjectManager, then refreshes. onRefresh and
 * onLoadMore set the refreshing flag and page number that load and its callback read. A refresh
 * replaces works, a load-more appends to it, and only subject queries are paged. Non-empty latest
 * results are written back to the cache.
 */
package com.miritix.k12.activty;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.R;
import com.miritix.k12.adapter.ResultsAdapter;
import com.miritix.k12.custom.RefreshListView;
import com.miritix.k12.custom.TitleBarView;
import com.miritix.k12.custom.ToastView;
import com.miritix.k12.db.HomeWorkCacheDao;
import com.miritix.k12.interfaces.ResultInterface;
import com.miritix.k12.manager.SubjectManager;
import com.miritix.k12.model.HomeWorkBody;
import com.miritix.k12.model.SubjectBody;
import com.miritix.k12.network.v1.HttpResponseCallBackError;
import com.miritix.k12.network.v1.VolleyRequest;
import com.miritix.k12.network.v1.WebServiceIf;
import com.miritix.k12.network.v1.protocol.RequestBody;
import com.miritix.k12.utils.AppUtil;
import com.miritix.k12.utils.SharedPreferencesInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 我的作业: 最新作业 (先显示缓存再刷新), 科目标签按科目分页查询, 标题栏右键按日期查询
 */
public class TaskMainActivity extends BasicActivity implements View.OnClickListener,
        RefreshListView.IHListViewListener, DatePickerDialog.OnDateSetListener {

    private TitleBarView titleBar;
    private LinearLayout mCourses;
    private RefreshListView listView;
    private ResultsAdapter adapter;
    private HomeWorkCacheDao cacheDao;
    /**
     * Not final because prepareData may replace it with the cached list before the adapter is
     * built around it.
     */
    private List<HomeWorkBody> works = new ArrayList<HomeWorkBody>();
    /** 当前科目代码与日期, 都为 null 时查最新作业 */
    private String course, date;
    /**
     * Chooses between replacing and appending in the load callback; it is set before every load.
     */
    private boolean refreshing = true;
    /**
     * 1-based page number, sent only for subject queries.
     */
    private int currentPage = 1;

    @Override
    protected void getIntentParams() {
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_task_main);
        titleBar = setTitleBar(R.id.task_titlebar, R.string.homework);
        titleBar.setLeftIconClickListener(this);
        titleBar.setRightIconText(R.string.homework_by_date);
        titleBar.setRightIconVisibility(true);
        titleBar.setRightIconClickListener(this);
        mCourses = (LinearLayout) findViewById(R.id.task_courses);
        listView = (RefreshListView) findViewById(R.id.task_lists);
        listView.setPullLoadEnable(true);
        listView.setHListViewListener(this);
    }

    @Override
    protected void initVolley() {
    }

    @Override
    protected void prepareData() {
        cacheDao = HomeWorkCacheDao.getInstance(this);
        String cache = cacheDao.getHomeworkCache(SharedPreferencesInfo.getTagString(this, "id"));
        if (cache != null) {
            // The cache holds the raw result JSON saved by load for the latest query.
            works = JSON.parseArray(cache, HomeWorkBody.class);
        }
        adapter = new ResultsAdapter(this, works, SubjectManager.getInstance().initParse(this));
        listView.setAdapter(adapter);
        // The first tab has a null code, so selecting it returns to the latest-homework query.
        addCourse(getString(R.string.homework_latest), null);
        for (SubjectBody subject : SubjectManager.getInstance().getSubjectList()) {
            addCourse(subject.getName(), subject.getId());
        }
        // Selects the latest tab before the first refresh, matching course and date both null.
        select(mCourses.getChildAt(0));
        onRefresh();
    }

    private void addCourse(String name, final String code) {
        TextView tab = new TextView(this);
        tab.setText(name);
        tab.setTextSize(16);
        tab.setPadding(24, 5, 24, 5);
        tab.setTextColor(AppUtil.getColorStateList(this, R.color.top_category_scroll_text_color_day));
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(v);
                course = code;
                // Clears any picked date and restores the title that the date picker replaced.
                date = null;
                titleBar.setTitle(R.string.homework);
                onRefresh();
            }
        });
        mCourses.addView(tab);
    }

    private void select(View tab) {
        for (int i = 0; i < mCourses.getChildCount(); i++) {
            mCourses.getChildAt(i).setSelected(mCourses.getChildAt(i) == tab);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivMenu_titlebar_layout) {
            Calendar c = Calendar.getInstance();
            new DatePickerDialog(this, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH)).show();
        } else {
            // Pending requests are cancelled before leaving through the left icon.
            VolleyRequest.getInstance().cancelAll();
            finish();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months are 0-based, hence month + 1; for example, month 0 and day 5 end in
        // -01-05.
        date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
        course = null;
        // No child equals null, so every subject tab is shown as unselected.
        select(null);
        titleBar.setTitle(date);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        refreshing = true;
        currentPage = 1;
        load();
    }

    @Override
    public void onLoadMore() {
        // 只有按科目查询分页
        if (course == null) {
            // Latest and date queries have no paging, so the footer is stopped at once without a
            // request.
            listView.stopLoadMore();
            return;
        }
        refreshing = false;
        currentPage++;
        load();
    }

    private void load() {
        // Captured when the request is built, so the callback caches only responses to a latest
        // query.
        final boolean latest = course == null && date == null;
        RequestBody body = new RequestBody();
        body.put("studentId", SharedPreferencesInfo.getTagString(this, "student_id"));
        ResultInterface<JSONObject> callback = new ResultInterface<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listView.stopRefresh();
                listView.stopLoadMore();
                String data = response.getString("result");
                List<HomeWorkBody> list = JSON.parseArray(data, HomeWorkBody.class);
                if (list.isEmpty()) {
                    // An empty page undoes the increment from onLoadMore, so the next load-more
                    // asks for the same page again; for example, an empty page 3 sets currentPage
                    // back to 2.
                    if (!refreshing && currentPage > 1) {
                        currentPage--;
                    }
                    // An empty refresh shows the no-message toast; an empty load-more shows the
                    // end-of-data toast.
                    ToastView.makeText(TaskMainActivity.this, refreshing ? R.string.none_message : R.string.data_loding_down);
                } else if (latest) {
                    // Only non-empty latest results are cached, keyed by the logged-in id.
                    cacheDao.saveHomeworkCache(SharedPreferencesInfo.getTagString(TaskMainActivity.this, "id"), data);
                }
                // A refresh clears the list even when the response is empty, so an empty refresh
                // leaves no rows.
                if (refreshing) {
                    works.clear();
                }
                works.addAll(list);
                adapter.updataAdapter(works);
            }

            @Override
            public void onErrorResponse(JSONObject errorMsg) {
                listView.stopRefresh();
                listView.stopLoadMore();
                // A failed load-more also rolls the page back, so retrying asks for the same page.
                if (!refreshing && currentPage > 1) {
                    currentPage--;
                }
                HttpResponseCallBackError.doException(errorMsg, TaskMainActivity.this);
            }
        };
        // course is checked before date, so a set course always wins.
        if (course != null) {
            body.put("course", course);
            // Page size is 15, sent with the current page number under the pager key.
            body.put("pager", body.setPager(String.valueOf(currentPage), "15"));
            WebServiceIf.getResultsByCourse(this, body, callback);
        } else if (date != null) {
            body.put("date", date);
            WebServiceIf.getHomeWorkByDate(this, body, callback);
        } else {
            WebServiceIf.getResultsByNow(this, body, callback);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
