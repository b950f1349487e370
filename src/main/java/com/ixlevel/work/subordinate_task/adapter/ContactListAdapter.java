/*
 * Shows User contacts with their name, a department line and a rounded avatar loaded through
 * Universal Image Loader. The display options are built once in the constructor and reused for
 * every row. getView sets the default avatar before starting an asynchronous load, so a reused row
 * does not briefly show the previous user's picture. setUsers replaces the held list, and
 * appendUsers adds to it in place; both then redraw.
 */
package com.ixlevel.work.subordinate_task.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevel.chat.domain.User;
import com.ixlevel.jiuzhouxing.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends BaseAdapter {
	private List<User> users;
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions imageOptions;
	public ContactListAdapter(Context context,List<User> data){
		this.context=context;
		this.inflater=LayoutInflater.from(context);
		
		users=data==null?new ArrayList<User>():data;
		// Uses the default avatar while loading, for an empty URI and on failure. Images are
		// cached in memory and on disk, drawn with 10-pixel rounded corners, and decoded as
		// RGB_565, which uses two bytes per pixel instead of ARGB_8888's four.
		imageOptions=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_avatar)
		.showImageForEmptyUri(R.drawable.default_avatar)
		.showImageOnFail(R.drawable.default_avatar)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(10))
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public Object getItem(int position) {
		return getUser(position);
	}

	@Override
	public int getCount() {
		return users.size();
	}

	public User getUser(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=null;
		ContactViewHolder holder=null;
		if(convertView==null){
			holder=new ContactViewHolder();
			view=inflater.inflate(R.layout.row_contact, null);
			holder.avatarView=(ImageView)view.findViewById(R.id.avatar);
			holder.nameText=(TextView)view.findViewById(R.id.name);
			// The signature id comes from the easeui library's R class, not the app's own.
			holder.signatureText=(TextView)view.findViewById(com.hyphenate.easeui.R.id.signature);
			view.setTag(holder);
		}else{
			holder=(ContactViewHolder)convertView.getTag();
			view=convertView;
		}
		User user=getUser(position);
		holder.nameText.setText(user.getName());
		// A null department is shown as empty text. The field is made visible on every bind.
		holder.signatureText.setText(user.getF_dept()!=null?user.getF_dept():"");
		holder.signatureText.setVisibility(View.VISIBLE);
		// Resetting here matters because a user with no head path never reaches the loader, so the
		// row would otherwise keep the last image.
		ImageLoader.getInstance().cancelDisplayTask(holder.avatarView);
		holder.avatarView.setImageResource(R.drawable.default_avatar);
		String imgUrl = user.getF_Head();
		// A load happens only for a non-empty path. The path is appended directly after a fixed
		// prefix ending in /oa, so it needs its own leading slash. For example, /img/a.jpg becomes
		// prefix + /img/a.jpg.
		if (!TextUtils.isEmpty(imgUrl)) {
			String IMAGE_URL_HEAD = "http";
			String IMAGE_URL_HOSTNAME = "www.oa-server.example";
			String IMAGE_URL_MIDDLE = "/oa";
			String imageUrl = IMAGE_URL_HEAD + "://" + IMAGE_URL_HOSTNAME + IMAGE_URL_MIDDLE + imgUrl;
			ImageLoader.getInstance().displayImage(imageUrl,
					holder.avatarView, imageOptions);
		}
		return view;
	}
	
	public void setUsers(List<User> users){
		// Null becomes an empty list, so getCount never sees null.
		this.users=users==null?new ArrayList<User>():users;
		this.notifyDataSetChanged();
	}
	
	public void appendUsers(List<User> users){
		// Adds the batch into the held list, which may be the list the caller passed in earlier.
		this.users.addAll(users);
		this.notifyDataSetChanged();
	}
	private static class ContactViewHolder{
		ImageView avatarView;
		TextView nameText;
		TextView signatureText;
	}
}
