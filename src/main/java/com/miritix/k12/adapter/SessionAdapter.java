/*
 * Binds chat sessions to list rows: sender name, last content and time come from the session
 * entry, while the unread badge is counted afresh from the message table on every bind. The
 * message DAO is created once per adapter and shared by all rows.
 */
package com.miritix.k12.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miritix.k12.R;
import com.miritix.k12.db.ChatMsgDao;
import com.miritix.k12.model.SessionBody;

import java.util.List;

/**
 * 会话列表: 对方名称、最后一条内容、时间和未读条数
 */
public class SessionAdapter extends BaseAdapter {

    private Context context;
    private List<SessionBody> list;
    private ChatMsgDao msgDao;

    public SessionAdapter(Context context, List<SessionBody> list) {
        this.context = context;
        this.list = list;
        msgDao = new ChatMsgDao(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.session_item, parent, false);
        }
        SessionBody session = list.get(position);
        ((TextView) convertView.findViewById(R.id.session_name)).setText(session.getFrom());
        ((TextView) convertView.findViewById(R.id.session_content)).setText(session.getContent());
        ((TextView) convertView.findViewById(R.id.session_time)).setText(session.getTime());
        // The count is queried by sender id and recipient for each row bound, so it reflects the
        // message table at bind time rather than the count stored on the session entry.
        int count = msgDao.queryNotReadCount(session.getFromId(), session.getTo());
        TextView badge = (TextView) convertView.findViewById(R.id.session_unread);
        badge.setText(String.valueOf(count));
        // A zero count hides the badge entirely, e.g. 0 → GONE, 3 → visible showing "3".
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
