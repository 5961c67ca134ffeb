/*
 * Reorders the subject list passed in the subject bundle. getIntentParams copies the list, the
 * adapter shows that copy, and each tap moves the tapped subject to index 0. The done icon returns
 * the whole reordered list with RESULT_OK. Back or the left icon finish without setting a result,
 * so the caller receives RESULT_CANCELED and keeps its order.
 */
package com.miritix.k12.activty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miritix.k12.R;
import com.miritix.k12.adapter.SubjectAdapter;
import com.miritix.k12.custom.TitleBarView;
import com.miritix.k12.model.SubjectBody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 科目排序: 点击科目将其移到最前, "完成" 把新顺序 ("sortBundle" → "sortArray") 交回成绩页
 */
public class SubjectCustomizedActivity extends BasicActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private List<SubjectBody> subjects;
    private SubjectAdapter adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void getIntentParams() {
        Bundle bundle = getIntent().getBundleExtra("subject");
        // Copied into a new ArrayList, which the adapter and onItemClick share and which supports
        // remove and add at any index.
        subjects = new ArrayList<SubjectBody>((List<SubjectBody>) bundle.getSerializable("subjectList"));
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_subject_customized);
        TitleBarView titleBar = setTitleBar(R.id.subject_customized_titlebar, R.string.subject_customized);
        titleBar.setLeftIconClickListener(this);
        titleBar.setRightIconText(R.string.subject_customized_done);
        titleBar.setRightIconVisibility(true);
        titleBar.setRightIconClickListener(this);
        ListView listView = (ListView) findViewById(R.id.subject_customized_list);
        adapter = new SubjectAdapter(this, subjects);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initVolley() {
    }

    @Override
    protected void prepareData() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // remove returns the tapped element, and add puts it back at the front; for example,
        // tapping position 2 in [A, B, C] gives [C, A, B].
        subjects.add(0, subjects.remove(position));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the right title icon sets a result; every other click, including the left icon,
        // just finishes.
        if (v.getId() == R.id.ivMenu_titlebar_layout) {
            Bundle bundle = new Bundle();
            // The list is stored as a Serializable under sortArray, nested inside the sortBundle
            // extra.
            bundle.putSerializable("sortArray", (Serializable) subjects);
            setResult(RESULT_OK, new Intent().putExtra("sortBundle", bundle));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
