/*
 * Binds a plan's progress entries into rows showing HTML content, time, upload status, a read-only
 * image grid and an attachment button. The button label comes from downState and leads to
 * onFileClick. That method pauses, resumes or restarts an existing download through the
 * DownloadManager built in the constructor, or else opens the file or starts a new download. A new
 * download's id and state are written back both to the WorkProgress object and to its table row,
 * so the next bind shows it as running. setData, addItem and removeItem change the list and
 * refresh the rows.
 */
package com.ixlevel.work.plan.adapter;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixlevel.base.BaseApplication;
import com.ixlevel.download.DownloadManager;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DeviceUtils2;
import com.ixlevel.utils.IntentUtils;
import com.ixlevel.widget.ExpandGridView;
import com.ixlevel.work.plan.JhProgressActivity;
import com.ixlevel.work.plan.db.WorkProgressDao;
import com.ixlevel.work.plan.domain.WorkPlanVo;
import com.ixlevel.work.plan.domain.WorkProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * 计划的进度列表：内容、时间、图片、附件（下载/暂停/打开）和上传状态。
 * 上传状态：-1 等待上传，-2 上传失败；下载状态与下载表相同（190/192 下载中，193 暂停，200 完成，412 失败）。
 */
public class WorkProgressAdapter extends BaseAdapter {
	private JhProgressActivity activity;
	private List<WorkProgress> list;
	private DownloadManager downloadManager;

	/**
	 * Caches each row's views in the row tag, so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public TextView contentText;
		public TextView timeText;
		public TextView fileText;
		public TextView uploadText;
		public Button fileButton;
		public ExpandGridView imageGrid;
	}

	public WorkProgressAdapter(JhProgressActivity activity, WorkPlanVo plan, List<WorkProgress> list) {
		this.activity = activity;
		// The list is kept as given, so addItem and removeItem change the caller's list too.
		this.list = list == null ? new ArrayList<WorkProgress>() : list;
		downloadManager = new DownloadManager(activity.getContentResolver(), activity.getPackageName());
		downloadManager.setAccessAllDownloads(true);
	}

	public void setData(List<WorkProgress> list) {
		this.list = list == null ? new ArrayList<WorkProgress>() : list;
		notifyDataSetChanged();
	}

	public void addItem(WorkProgress progress) {
		list.add(progress);
		notifyDataSetChanged();
	}

	public void removeItem(WorkProgress progress) {
		list.remove(progress);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.work_progress_item, parent, false);
			holder = new ViewHolder();
			holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			holder.fileText = (TextView) convertView.findViewById(R.id.tv_fj);
			holder.uploadText = (TextView) convertView.findViewById(R.id.tv_upload);
			holder.fileButton = (Button) convertView.findViewById(R.id.file_down_btn);
			holder.imageGrid = (ExpandGridView) convertView.findViewById(R.id.img_list_GV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final WorkProgress progress = list.get(position);
		// Null content is shown as empty text.
		holder.contentText.setText(Html.fromHtml(progress.getContent() == null ? "" : progress.getContent()));
		holder.timeText.setText(progress.getCreateTime());
		// State -1 is waiting: progress 35 shows 上传进度：35%, while 0 shows 等待上传. State -2 is failed,
		// and any other state hides the line.
		if (progress.getState() == -1) {
			holder.uploadText.setText(progress.getProgress() > 0 ? "上传进度：" + progress.getProgress() + "%" : "等待上传");
			holder.uploadText.setVisibility(View.VISIBLE);
		} else if (progress.getState() == -2) {
			holder.uploadText.setText("上传失败");
			holder.uploadText.setVisibility(View.VISIBLE);
		} else {
			holder.uploadText.setVisibility(View.GONE);
		}
		if (progress.getImgData() != null && !progress.getImgData().isEmpty()) {
			holder.imageGrid.setVisibility(View.VISIBLE);
			// A new PlanImageAdapter is built on each bind, because the recycled grid may still
			// hold another entry's images.
			holder.imageGrid.setAdapter(new PlanImageAdapter(activity, progress.getImgData(), true));
		} else {
			holder.imageGrid.setVisibility(View.GONE);
		}
		// With no attachment name there is no attachment row, so both views are hidden and binding
		// ends here.
		if (TextUtils.isEmpty(progress.getFjmc())) {
			holder.fileText.setVisibility(View.GONE);
			holder.fileButton.setVisibility(View.GONE);
			return convertView;
		}
		holder.fileText.setVisibility(View.VISIBLE);
		holder.fileText.setText(progress.getFjmc());
		// The button hides only when there is neither a server path (fujian) nor a local file
		// path.
		holder.fileButton.setVisibility(TextUtils.isEmpty(progress.getFujian())
				&& TextUtils.isEmpty(progress.getFile_local_path()) ? View.GONE : View.VISIBLE);
		// Running states show 暂停 with the downloaded percent, for example 暂停 40%, and 8 and 200
		// show 打开. Every other state, including paused 193 and failed 412, shows 下载 when a server
		// path exists and 打开 otherwise.
		switch (progress.getDownState()) {
			case 1:
			case 2:
			case 190:
			case 192:
				holder.fileButton.setText("暂停 " + progress.getDown_size() + "%");
				break;
			case 8:
			case 200:
				holder.fileButton.setText("打开");
				break;
			default:
				holder.fileButton.setText(TextUtils.isEmpty(progress.getFujian()) ? "打开" : "下载");
				break;
		}
		// Set on every bind, so a recycled button acts on this row's entry.
		holder.fileButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFileClick(progress, (Button) v);
			}
		});
		return convertView;
	}

	/**
	 * 按下载状态处理附件：没有下载任务时开始下载，下载中暂停，暂停时继续，失败时重下，完成后打开
	 */
	private void onFileClick(WorkProgress progress, Button button) {
		// The default file location is the download directory plus the attachment name; a stored
		// file_local_path replaces it below.
		String localPath = DeviceUtils2.getDownloadDir() + progress.getFjmc();
		// States with a running, paused or failed download act on down_id and return; every other
		// state falls through to open or download.
		switch (progress.getDownState()) {
			case 1:
			case 2:
			case 190:
			case 192:
				downloadManager.pauseDownload(progress.getDown_id());
				button.setText("下载");
				return;
			case 4:
			case 193:
				downloadManager.resumeDownload(progress.getDown_id());
				button.setText("暂停");
				return;
			// A failed download restarts under the same down_id rather than as a new request.
			case 16:
			case 412:
				downloadManager.restartDownload(progress.getDown_id());
				button.setText("暂停");
				return;
			default:
				break;
		}
		if (!TextUtils.isEmpty(progress.getFile_local_path())) {
			localPath = progress.getFile_local_path();
		}
		// When an intent comes back for the local path, the file is opened and no download starts.
		Intent intent = IntentUtils.getOpenFileIntent(localPath);
		if (intent != null) {
			activity.startActivity(intent);
			return;
		}
		// With no server path there is nothing to fetch.
		if (TextUtils.isEmpty(progress.getFujian())) {
			return;
		}
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse("http://www.oa-server.example/oa" + progress.getFujian()));
		// The file is saved in a dir folder under the app's external files directory, named after
		// the attachment.
		request.setDestinationInExternalFilesDir(BaseApplication.getInstance(), "dir", progress.getFjmc());
		long id = downloadManager.enqueue(request);
		// Example: if enqueue returns 42, down_id becomes 42 and downState 190, so the next bind
		// labels it 暂停 and the next click takes the pause branch.
		progress.setDown_id(id);
		progress.setDownState(190);
		ContentValues values = new ContentValues();
		values.put("down_id", id);
		values.put("downState", 190);
		// Stored by the entry's local id, so the table matches the object when the list is
		// reloaded.
		new WorkProgressDao(activity).updateByLocalId(progress.getLocal_id(), values);
		button.setText("暂停");
	}
}
