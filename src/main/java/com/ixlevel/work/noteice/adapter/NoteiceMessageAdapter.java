/*
 * Shows one row per notice recipient, with the name in the title view and all of that recipient's
 * replies, or 未回复 when there are none, in the second text view. The list is kept as given.
 */
package com.ixlevel.work.noteice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.noteice.domain.NoteiceMessageVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知的回复：每个接收人一行，姓名下面是他的回复（内容和时间）
 */
public class NoteiceMessageAdapter extends BaseAdapter {
	private Context context;
	private List<NoteiceMessageVo> messages;

	public NoteiceMessageAdapter(Context context, List<NoteiceMessageVo> messages) {
		this.context = context;
		this.messages = messages == null ? new ArrayList<NoteiceMessageVo>() : messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.noteice_list_item, parent, false);
		}
		NoteiceMessageVo vo = messages.get(position);
		StringBuilder sb = new StringBuilder();
		// A null reply list and an empty one both count as no reply.
		if (vo.getReply() == null || vo.getReply().isEmpty()) {
			sb.append("未回复");
		} else {
			for (NoteiceMessageVo.Reply reply : vo.getReply()) {
				// The newline goes only between replies, so two replies give "收到  09:30\n好的
				// 10:00" with no trailing newline.
				if (sb.length() > 0) {
					sb.append('\n');
				}
				// Each reply's content and time are joined by two spaces.
				sb.append(reply.getContent()).append("  ").append(reply.getTime());
			}
		}
		((TextView) convertView.findViewById(R.id.tv_title)).setText(vo.getName());
		((TextView) convertView.findViewById(R.id.tv_name)).setText(sb);
		((TextView) convertView.findViewById(R.id.tv_time)).setText("");
		return convertView;
	}
}
