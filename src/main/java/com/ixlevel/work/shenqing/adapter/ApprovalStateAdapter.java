/*
 * Renders one row per StateInfo in an approval history list. Each row turns the state code into a
 * display label and an icon beside the name. It then shows either the approver's remark with a
 * time or a waiting text, and loads avatar and signature images from server-relative paths through
 * Universal Image Loader. The backing list is never null, because the constructor and setStates
 * both swap null for an empty list, so getCount returns 0 in that case.
 */
package com.ixlevel.work.shenqing.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.shenqing.domain.StateInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ApprovalStateAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<StateInfo> stateList;
	private Context context;

	private int selectedIndex = 0;
	private int type = 0;
	private int mode = 0;
	/**
	 * The avatar options use one placeholder for loading, empty URI and failure, and cache in both
	 * memory and disk. They draw with rounded corners of radius 50, scale exactly to the view, and
	 * decode as RGB_565, which uses 2 bytes per pixel instead of 4 for ARGB_8888.
	 */
	private DisplayImageOptions headOptions;
	private DisplayImageOptions signatureOptions;

	public ApprovalStateAdapter(Context context, List<StateInfo> stateList) {
		this.stateList = stateList == null ? new ArrayList<StateInfo>()
				: stateList;
		this.context = context;
		inflater = LayoutInflater.from(context);
		headOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.noteice_icon)
				.showImageForEmptyUri(R.drawable.noteice_icon)
				.showImageOnFail(R.drawable.noteice_icon)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(50))
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// These options match the avatar options except for the rounded-corner displayer, so
		// signatures are drawn as plain rectangles.
		signatureOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.noteice_icon)
				.showImageForEmptyUri(R.drawable.noteice_icon)
				.showImageOnFail(R.drawable.noteice_icon)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Stores the index and calls notifyDataSetChanged, which redraws every visible row.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return stateList.size();
	}

	@Override
	public Object getItem(int position) {
		return getStateInfo(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids shift whenever the list is replaced through
		// setStates.
		return position;
	}

	public StateInfo getStateInfo(int position) {
		return stateList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and looks up its five views into a holder, which is then
		// set as the row's tag.
		ViewHolder holder = new ViewHolder();
		convertView = inflater
				.inflate(R.layout.shenqing_shenpi_item_layout, null);
		holder.contentView = (TextView) convertView
				.findViewById(R.id.content_tv);
		holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
		holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
		holder.avatarView = (ImageView) convertView
				.findViewById(R.id.iv_avatar);
		holder.signatureView = (ImageView) convertView
				.findViewById(R.id.iv_qm);
		convertView.setTag(holder);

		StateInfo info = getStateInfo(position);

		// Raw codes are mapped to their display labels first: "passed" becomes 批准, "untreated"
		// becomes 未处理 and "rejected" becomes 拒绝. Any other code passes through unchanged and is
		// shown as it is.
		String state = info.getState();

		if (state.equals("passed")) {
			state = "批准";
		} else if (state.equals("untreated")) {
			state = "未处理";
		} else if (state.equals("rejected")) {
			state = "拒绝";
		}

		Drawable drawable = null;
		// Each test accepts either the label or the raw code. Everything that is neither approved
		// nor untreated falls to the last branch, which shows the objection and the reject icon;
		// this includes "rejected" and any unknown code.
		if (state.equals("批准") || state.equals("passed")) {
			drawable = context.getResources().getDrawable(R.drawable.pizhun_icon);
			holder.contentView.setText("审批建议：" + info.getOffer());
			holder.dateView.setText("" + info.getTime());
			holder.dateView.setVisibility(View.VISIBLE);
		} else if (state.equals("未处理") || state.equals("untreated")) {
			holder.contentView.setText("等待处理");
			holder.dateView.setVisibility(View.INVISIBLE);
			drawable = context.getResources().getDrawable(R.drawable.progress_icon);
		} else {
			drawable = context.getResources().getDrawable(R.drawable.bohuei_icon);
			holder.contentView.setText("审批建议：" + info.getObjection());
			holder.dateView.setText("" + info.getTime());
			holder.dateView.setVisibility(View.VISIBLE);
		}

		// setCompoundDrawables draws nothing unless the drawable has bounds. Using the minimum
		// width and height keeps the icon at its natural size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		holder.nameView.setCompoundDrawables(drawable, null, null, null);
		// The text is the user name, two spaces, then the label, for example "<name>  批准".
		holder.nameView.setText(info.getUserName() + "  " + state);
		String headUrl = info.getHead();
		// When the head path is empty no load starts, so the avatar keeps whatever the inflated
		// layout shows. The path is appended right after the base with no separator, while the
		// signature path below is joined with "/".
		if (!TextUtils.isEmpty(headUrl)) {
			headUrl = "http://www.oa-server.example/oa" + headUrl;
			ImageLoader.getInstance().displayImage(headUrl, holder.avatarView,
					headOptions);
		}

		String signatureUrl = info.getSignature();
		// GONE removes the signature view from the layout, so rows without a signature take no
		// space for it.
		if (TextUtils.isEmpty(signatureUrl)) {
			holder.signatureView.setVisibility(View.GONE);
		}else{
			holder.signatureView.setVisibility(View.VISIBLE);
			signatureUrl = "http://www.oa-server.example/oa/" + signatureUrl;
			ImageLoader.getInstance().displayImage(signatureUrl,
					holder.signatureView, signatureOptions);
		}

		return convertView;
	}

	/**
	 * Replaces the whole list without copying it and redraws the rows. A null argument becomes an
	 * empty list.
	 */
	public void setStates(List<StateInfo> stateList) {
		this.stateList = stateList == null ? new ArrayList<StateInfo>()
				: stateList;
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		public TextView contentView;
		public TextView dateView;
		public TextView nameView;
		public ImageView avatarView;
		public ImageView signatureView;
	}
}
