/*
 * Chat page for one peer, following the base page's hook order: getIntentParams resolves peer and
 * own chat ids, initLayout wires buttons, the face strip, hold-to-talk and scroll paging, and
 * prepareData loads the newest history and registers for new-message broadcasts. Every outgoing
 * message first goes through store, which saves it under the pair (peer, me) and shows it. Text
 * and location then go straight to send, while pictures and voice pass through upload and are sent
 * with the server file URL. send posts the packet on the shared connection in AppManager and
 * writes the session row. The list field is shared by the adapter, the receiver and paging.
 */
package com.miritix.k12.activty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.miritix.k12.AppManager;
import com.miritix.k12.Globals;
import com.miritix.k12.R;
import com.miritix.k12.adapter.ChatsAdapter;
import com.miritix.k12.custom.ToastView;
import com.miritix.k12.db.ChatMsgDao;
import com.miritix.k12.db.SessionDao;
import com.miritix.k12.interfaces.ResultInterface;
import com.miritix.k12.map.MapLocation;
import com.miritix.k12.model.MsgBody;
import com.miritix.k12.model.SessionBody;
import com.miritix.k12.network.v1.HttpResponseCallBackError;
import com.miritix.k12.network.v1.WebServiceIf;
import com.miritix.k12.network.v1.protocol.RequestBody;
import com.miritix.k12.utils.DateUtil;
import com.miritix.k12.utils.SharedPreferencesInfo;

import org.jivesoftware.smack.packet.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 与一位老师的聊天: 历史记录 (每页15条, 滑到顶部加载更早的), 发送文字、表情、图片、语音和位置,
 * 收到新消息时刷新
 */
public class ChatsActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Request code for the photo picker; onActivityResult acts only on this code.
     */
    private static final int PICK_IMG = 1;

    /**
     * peerId and meId are full chat ids; meId is always built by Globals.chatId from the stored
     * username.
     */
    private String peerId, peerName, meId, myName;
    private ListView listView;
    private EditText input;
    private View faces;
    private ChatsAdapter adapter;
    /**
     * Ordered oldest first: older pages are prepended and new messages appended. The adapter
     * renders this same list, so each change is followed by notifyDataSetChanged.
     */
    private final List<MsgBody> list = new ArrayList<MsgBody>();
    private ChatMsgDao msgDao;
    private SessionDao sessionDao;
    /**
     * A single player is handed to the adapter for voice playback and released in onDestroy.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private MediaRecorder recorder;
    private File voiceFile;
    /**
     * The moment recording started; stopVoice derives the duration from it.
     */
    private long voiceStart;

    // 收到新消息 (MsgListener), 是这个会话的就显示并标为已读
    private final BroadcastReceiver newMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getBundleExtra("msg");
            MsgBody msg = b == null ? null : (MsgBody) b.getSerializable("msg");
            // Only a message from the current peer to this user is shown; messages for other
            // conversations are ignored by this page.
            if (msg != null && peerId.equals(msg.getFromUser()) && meId.equals(msg.getToUser())) {
                // Because the conversation is open, every stored message of the pair is marked
                // read, not just the new one.
                msgDao.updateAllMsgToRead(peerId, meId);
                list.add(msg);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void getIntentParams() {
        Intent intent = getIntent();
        // The id and name extras are preferred; the notify_ extras are used only when id or name
        // is absent.
        peerId = intent.hasExtra("id") ? intent.getStringExtra("id") : intent.getStringExtra("notify_fromId");
        peerName = intent.hasExtra("name") ? intent.getStringExtra("name") : intent.getStringExtra("notify_from");
        meId = Globals.chatId(SharedPreferencesInfo.getTagString(this, "username"));
        myName = SharedPreferencesInfo.getTagString(this, "lkass_account");
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_chats);
        setTitleBar(R.id.chat_title, peerName).setLeftIconClickListener(this);
        listView = (ListView) findViewById(R.id.chat_list);
        input = (EditText) findViewById(R.id.chat_input);
        faces = findViewById(R.id.chat_faces);
        for (int id : new int[] { R.id.chat_face_btn, R.id.chat_send, R.id.chat_pic, R.id.chat_location }) {
            findViewById(id).setOnClickListener(this);
        }
        // 表情: 点击把 "[f001]" 插入输入框
        LinearLayout faceList = (LinearLayout) findViewById(R.id.chat_face_list);
        // Copied into a TreeMap so faces appear in key order, for example [f001] before [f002],
        // rather than in hash order.
        for (final Map.Entry<String, Integer> face : new TreeMap<String, Integer>(AppManager.getInstance().getFaceMap()).entrySet()) {
            ImageView iv = new ImageView(this);
            iv.setImageResource(face.getValue());
            iv.setPadding(8, 8, 8, 8);
            // Inserts the token at the cursor position instead of appending it.
            iv.setOnClickListener(v -> input.getText().insert(input.getSelectionStart(), face.getKey()));
            faceList.addView(iv);
        }
        // 按住说话, 松开发送
        findViewById(R.id.chat_voice).setOnTouchListener((v, e) -> {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                startVoice((Button) v);
            } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                stopVoice((Button) v);
            }
            return true;
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                // Fires only when scrolling stops with the first row visible. The offset is the
                // count already loaded, so each call fetches the next older page.
                if (state == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0) {
                    List<MsgBody> older = msgDao.queryMsg(peerId, meId, list.size());
                    list.addAll(0, older);
                    adapter.notifyDataSetChanged();
                    // Keeps the former top row in place: after 15 rows are prepended, it sits at
                    // index 15. An empty page leaves the selection at 0.
                    listView.setSelection(older.size());
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }

    @Override
    protected void initVolley() {
    }

    @Override
    protected void prepareData() {
        msgDao = new ChatMsgDao(this);
        sessionDao = new SessionDao(this);
        // Offset 0 returns the newest page.
        list.addAll(msgDao.queryMsg(peerId, meId, 0));
        adapter = new ChatsAdapter(this, mediaPlayer, list);
        listView.setAdapter(adapter);
        listView.setSelection(list.size() - 1);
        // The broadcast goes out before the receiver is registered, so this page does not react to
        // its own unread-count notice.
        msgDao.updateAllMsgToRead(peerId, meId);
        sendBroadcast(new Intent("com.android.qq.newmsg"));// 未读数变了
        registerReceiver(newMsgReceiver, new IntentFilter("com.android.qq.newmsg"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ivBack_titlebar_layout:
            finish();
            break;
        case R.id.chat_face_btn:
            faces.setVisibility(faces.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            break;
        case R.id.chat_send:
            // Blank or whitespace-only input sends nothing and keeps the text box as it is.
            String text = input.getText().toString().trim();
            if (text.length() > 0) {
                send(store("msg_type_text", text, null, null), text);
                input.setText("");
            }
            break;
        case R.id.chat_pic:
            // The picker allows at most 9 images; their paths come back under seleImg.
            startActivityForResult(new Intent(this, PhotoWallActivity.class).putExtra("maxNum", 9), PICK_IMG);
            break;
        case R.id.chat_location:
            BDLocation loc = MapLocation.getInstance().getLocation();
            if (loc == null) {
                ToastView.makeText(this, R.string.chat_no_location);
            } else {
                // Content is "longitude,latitude"; for example, 116.4 and 39.9 give "116.4,39.9".
                String lngLat = loc.getLongitude() + "," + loc.getLatitude();
                send(store("msg_type_location", lngLat, null, null), lngLat);
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMG && resultCode == RESULT_OK) {
            for (String path : data.getStringArrayListExtra("seleImg")) {
                // Each picked path becomes its own stored message marked uploading and is uploaded
                // separately.
                upload(store("msg_type_img", path, "uploading", null));
            }
        }
    }

    private void startVoice(Button button) {
        try {
            // A new cache file for each recording, named by the current time.
            voiceFile = new File(getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr");
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voiceFile.getPath());
            recorder.prepare();
            recorder.start();
            voiceStart = System.currentTimeMillis();
            button.setText(R.string.chat_voice_up);
        } catch (Exception e) {
            // Any setup failure leaves recorder null, so the release handler returns early and
            // sends nothing.
            recorder = null;
        }
    }

    private void stopVoice(Button button) {
        button.setText(R.string.chat_voice);
        if (recorder == null) {
            return;
        }
        try {
            // stop throws when nothing was captured. Resetting voiceStart in the catch makes the
            // computed duration 0, so no message is stored.
            recorder.stop();
        } catch (RuntimeException e) {// 录音太短
            voiceStart = System.currentTimeMillis();
        }
        recorder.release();
        recorder = null;
        // Whole seconds, truncated: a 1.9 s hold gives 1 and is sent, while a 0.8 s hold gives 0
        // and is dropped.
        int secs = (int) ((System.currentTimeMillis() - voiceStart) / 1000);
        if (secs > 0) {
            // bak2 holds the duration label, for example 3 becomes 3 followed by a double quote.
            upload(store("msg_type_voice", voiceFile.getPath(), "uploading", secs + "\""));
        }
    }

    /**
     * 存下自己发的消息: 与收到的消息同一对 (对方, 本人), isComing=1, 一次查询即得双方的记录
     */
    private MsgBody store(String type, String content, String bak1, String bak2) {
        MsgBody msg = new MsgBody();
        msg.setFromUser(peerId);
        msg.setToUser(meId);
        msg.setIsComing(1);
        msg.setType(type);
        msg.setContent(content);
        msg.setDate(DateUtil.formatTime(new Date(), "yyyy-MM-dd HH:mm:ss"));
        // Own messages are stored as already read, so they never add to an unread count.
        msg.setIsReaded("1");
        msg.setBak1(bak1);
        msg.setBak2(bak2);
        // The row id is kept so upload can delete this exact row and reinsert it with the remote
        // address.
        msg.setMsgId(msgDao.insert(msg));
        list.add(msg);
        adapter.notifyDataSetChanged();
        return msg;
    }

    /**
     * 图片、语音先上传, 再以文件地址发出
     */
    private void upload(final MsgBody msg) {
        // Content still holds the local file path at this point, and that file is what gets
        // uploaded.
        WebServiceIf.upload_file(this, Collections.singletonMap("file", new File(msg.getContent())), new RequestBody(),
                new ResultInterface<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The first entry of the result array is a path relative to FILE_URL.
                        String url = Globals.FILE_URL + response.getJSONArray("result").getString(0);
                        // The row is deleted and reinserted with the remote URL and a cleared
                        // upload marker. The message takes the new row id.
                        msgDao.deleteMsgById(msg.getMsgId());
                        msg.setContent(url);
                        msg.setBak1(null);
                        msg.setMsgId(msgDao.insert(msg));
                        adapter.notifyDataSetChanged();
                        // A voice message appends its duration after the separator, giving url,
                        // then 卍, then the label; a picture sends the bare URL.
                        send(msg, msg.getBak2() == null ? url : url + "卍" + msg.getBak2());
                    }

                    @Override
                    public void onErrorResponse(JSONObject errorMsg) {
                        // On failure only the uploading marker is cleared; content keeps the local
                        // path and nothing is sent.
                        msg.setBak1(null);
                        adapter.notifyDataSetChanged();
                        HttpResponseCallBackError.doException(errorMsg, ChatsActivity.this);
                    }
                });
    }

    /**
     * 发出消息 (主题 "名称卍时间卍类型", MsgListener 按此解析) 并更新会话
     */
    private void send(MsgBody msg, String body) {
        Message message = new Message(peerId, Message.Type.chat);
        // Subject carries sender name, timestamp and type joined by 卍; the body is the text,
        // coordinates or file URL.
        message.setSubject(myName + "卍" + msg.getDate() + "卍" + msg.getType());
        message.setBody(body);
        try {
            // If the connection field is null, the NullPointerException is also caught here. The
            // session row below is written either way.
            AppManager.xmppConnection.sendPacket(message);
        } catch (RuntimeException e) {// 未连接
            ToastView.makeText(this, R.string.chat_send_failed);
        }
        SessionBody session = new SessionBody();
        session.setFrom(peerName);
        session.setFromId(peerId);
        session.setTo(meId);
        session.setTime(msg.getDate());
        session.setType(msg.getType());
        // The preview is the text itself for text messages and a fixed label otherwise; any type
        // that is neither text, picture nor voice shows the location label.
        session.setContent("msg_type_text".equals(msg.getType()) ? msg.getContent()
                : "msg_type_img".equals(msg.getType()) ? "[图片]" : "msg_type_voice".equals(msg.getType()) ? "[语音]" : "[位置]");
        // Sending resets the conversation's unread count to 0.
        session.setNotReadCount("0");
        // The existing session is looked up by peer name and own id, not by peer id.
        if (sessionDao.isContent(peerName, meId)) {
            sessionDao.updateSession(session);
        } else {
            sessionDao.insertSession(session);
        }
        // Sent after the session row is written, so any receiver reads the updated row.
        sendBroadcast(new Intent("com.android.qq.addfriend"));
    }

    @Override
    protected void onDestroy() {
        // Matches the registration made in prepareData.
        unregisterReceiver(newMsgReceiver);
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
