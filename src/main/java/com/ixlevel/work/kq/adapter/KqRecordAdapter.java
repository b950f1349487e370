/*
 * Binds a list of attendance records to list rows, each showing a day header, time, type, address,
 * a derived status, up to three thumbnails, optional employee name and department, and a
 * collapsible remark with an edit link. The ListView calls getView per position, and getView fills
 * two pieces of shared state as it goes: positionDateMap, which holds the day text per position so
 * a row can hide its header when it matches the row above, and expandedPositions, which holds the
 * positions whose remark is open. setRecords and addRecords reset that state when the data
 * changes. Tapping a thumbnail opens the image detail screen at the matching picture, and the edit
 * link opens the remark editor.
 */
package com.ixlevel.work.kq.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlevel.activity.ImageDetailActivity;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.work.kq.WorkKqUpdateRemarkActivity;
import com.ixlevel.work.kq.domain.KqRecordVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 考勤记录Adapter
 */
public class KqRecordAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Position to day text ("dd日") of that row, written during getView and read back for the row
     * below; entries are only present for positions already bound.
     */
    private HashMap<Integer, String> positionDateMap;
    private List<KqRecordVo> records;
    private Context context;
    private DisplayImageOptions imageOptions;
    /**
     * 是否显示员工信息
     */
    private boolean showUserInfo = false;

    /**
     * A null list is replaced with an empty one, so getCount and getRecord never see null. The
     * list is stored by reference, not copied, so later appends in addRecords change that same
     * object.
     */
    public KqRecordAdapter(Context context, List<KqRecordVo> records,
                           boolean showUserInfo) {
        super();
        this.context = context;
        this.showUserInfo = showUserInfo;
        inflater = LayoutInflater.from(context);
        this.records = records == null ? new ArrayList<KqRecordVo>() : records;
        this.positionDateMap = new HashMap<Integer, String>();
        // Thumbnails use a loading placeholder, also shown for an empty URI, and a failure image;
        // they are cached in memory and on disk, and decoded as RGB_565 (two bytes per pixel) to
        // cut memory.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.url_image_loading)
                .showImageForEmptyUri(R.drawable.url_image_loading)
                .showImageOnFail(R.drawable.url_image_failed).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    public KqRecordVo getRecord(int position) {
        return records.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across setRecords or addRecords.
        return position;
    }

    /**
     * Rebuilds every visible field for the row on each call, because a recycled view still carries
     * whatever the previous record set.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated when there is nothing to recycle or the recycled view has no
        // ViewHolder tag; otherwise the cached holder is reused.
        if (convertView == null
                || (convertView != null && convertView.getTag() == null)) {
            holder = new ViewHolder();

            // Inflated with no parent, so the root's layout params from the XML are not applied.
            convertView=inflater.inflate(R.layout.kq_record_item_layouta, null);

            holder.monthDayText =(TextView) convertView.findViewById(R.id.month_day);
            holder.dateText = (TextView) convertView.findViewById(R.id.date_tv);
            holder.typeText = (TextView) convertView.findViewById(R.id.qdlx_tv);
            holder.statusText = (TextView) convertView.findViewById(R.id.dbjg_tv);
            holder.addressText = (TextView) convertView.findViewById(R.id.address_tv);
            holder.image1 = (ImageView) convertView.findViewById(R.id.imageView1);
            holder.image2 = (ImageView) convertView.findViewById(R.id.imageView2);
            holder.image3 = (ImageView) convertView.findViewById(R.id.imageView3);
            holder.imageLayout = (LinearLayout)convertView.findViewById(R.id.image_LL);

            holder.dateLayout = (LinearLayout)convertView.findViewById(R.id.ll_date);
            holder.nameView = convertView.findViewById(R.id.name_view);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.deptText = (TextView) convertView.findViewById(R.id.tv_dept);
            holder.weekdayText = (TextView) convertView.findViewById(R.id.tv_xingqi);

            holder.remarkLayout=(LinearLayout)convertView.findViewById(R.id.ll_remak);
            holder.contentText=(TextView)convertView.findViewById(R.id.tv_content);
            holder.loadMoreText=(TextView)convertView.findViewById(R.id.tv_load_more);
            holder.updateText=(TextView)convertView.findViewById(R.id.tv_update);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final KqRecordVo vo = getRecord(position);

        // The remark block is shown only when the remark text is non-empty; whether its body is
        // expanded is decided separately below.
        if (TextUtils.isEmpty(vo.getRz())){
            holder.remarkLayout.setVisibility(View.GONE);
        }else {
            holder.remarkLayout.setVisibility(View.VISIBLE);
        }
        holder.contentText.setText(vo.getRz());
        // A final copy is needed so the anonymous listener can reach this row's views; the
        // listener is reassigned on every bind, so it always toggles the position currently shown.
        final ViewHolder h=holder;
        holder.loadMoreText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling updates the set and the views directly, without notifyDataSetChanged,
				// so the row changes in place; the set lets the state survive recycling.
				if (expandedPositions.contains(position)){
					expandedPositions.remove(position);
					h.contentText.setVisibility(View.GONE);
					h.loadMoreText.setText("查看更多");
					h.updateText.setVisibility(View.GONE);
				}else {
					expandedPositions.add(position);
					h.contentText.setVisibility(View.VISIBLE);
					h.loadMoreText.setText("收起");
					h.updateText.setVisibility(View.VISIBLE);
				}
			}
		});
        // Reapplies the stored expanded state, since a recycled view may have been expanded for a
        // different position.
        if (expandedPositions.contains(position)) {
            holder.loadMoreText.setText("收起");
			holder.contentText.setVisibility(View.VISIBLE);
			holder.updateText.setVisibility(View.VISIBLE);
        }else {
            holder.loadMoreText.setText("查看更多");
			holder.contentText.setVisibility(View.GONE);
			holder.updateText.setVisibility(View.GONE);
        }

        // Captures this bind's record, so the edit link always acts on the record now shown in the
        // row.
        holder.updateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openRemark(vo);
			}
		});
        // 考勤时间
        String kqsj = vo.getKqsj();
        //解析当前时间
        String date=DateUtils.formatTime(kqsj);
        // strs[0] holds the two-digit month and strs[1] the day text; only strs[1] is used here.
        String[] strs=splitDate(kqsj);
        // Must be stored before the comparison below, which reads this position's own entry back.
        positionDateMap.put(position,strs[1]);
        // The header is hidden only when the row above has already been bound and has the same day
        // text. If position - 1 has no entry, get returns null, equals is false and the header
        // shows.
        if(position != 0 && positionDateMap.get(position).equals(positionDateMap.get(position -1))){
            //如果有上一个日期标识与上一个相同则隐藏日期
            holder.monthDayText.setVisibility(View.INVISIBLE);
            holder.weekdayText.setVisibility(View.INVISIBLE);
        }else{
            //否则显示当前日期
            holder.monthDayText.setVisibility(View.VISIBLE);
            // The day text is set only in the visible branch; in the hidden branch the recycled
            // view keeps old text, which is harmless because it is INVISIBLE and still holds its
            // space.
            holder.monthDayText.setText(Html.fromHtml("<b><font >"+strs[1] + "</font><b>"));
            holder.weekdayText.setVisibility(View.VISIBLE);
            holder.weekdayText.setText(DateUtils.getWeekDay(kqsj));
        }
        holder.dateText.setText(date);

        // 考勤类型
        String kqlx = vo.getKqlx();
        holder.typeText.setText(kqlx);

        // 位置
        holder.addressText.setText(vo.getWz());
        // 考勤状态
        bindStatus(vo, holder);

        // The thumbnail paths are relative, so each non-empty one is prefixed with the server base
        // URL before loading; empty slots become INVISIBLE rather than GONE so the remaining slots
        // keep their positions.
        String slt1 = vo.getSlt1();
        String slt2 = vo.getSlt2();
        String slt3 = vo.getSlt3();
        // Only an empty first thumbnail sets this; the whole image row is hidden only when all
        // three thumbnails are empty.
        boolean isGone = false;
        if (!TextUtils.isEmpty(slt1)) {
            holder.image1.setVisibility(View.VISIBLE);
            slt1 = "http://www.attendance.example/oa" + slt1;
            // Tags the view with its URL as well as loading the image into it.
            holder.image1.setTag(slt1);
            ImageLoader.getInstance().displayImage(slt1, holder.image1,
                    imageOptions);
            // The slot index 0, 1 or 2, less the empty pictures before it, is passed on as the
            // picture to open first.
            holder.image1.setOnClickListener(new ImageClickListener(0, vo));
        } else {
            isGone = true;
            holder.image1.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(slt2)) {
            holder.image2.setVisibility(View.VISIBLE);
            slt2 = "http://www.attendance.example/oa" + slt2;
            holder.image2.setTag(slt2);
            ImageLoader.getInstance().displayImage(slt2, holder.image2,
                    imageOptions);
            holder.image2.setOnClickListener(new ImageClickListener(1, vo));
        } else {
            holder.image2.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(slt3)) {
            holder.image3.setVisibility(View.VISIBLE);
            slt3 = "http://www.attendance.example/oa" + slt3;
            holder.image3.setTag(slt3);
            ImageLoader.getInstance().displayImage(slt3, holder.image3,
                    imageOptions);
            holder.image3.setOnClickListener(new ImageClickListener(2, vo));
        } else {
            holder.image3.setVisibility(View.INVISIBLE);
        }

        // For example, if only the third thumbnail is present, the first slot sets isGone but slt3
        // is not empty, so the row stays visible with two blank slots before the image.
        if (isGone && TextUtils.isEmpty(slt2) && TextUtils.isEmpty(slt3)) {
            holder.imageLayout.setVisibility(View.GONE);
        } else {
            holder.imageLayout.setVisibility(View.VISIBLE);
        }

        if (showUserInfo) {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.deptText.setVisibility(View.VISIBLE);
            // Concatenating with "" turns a null name or department into the text "null" instead
            // of failing.
            holder.nameText.setText("" + vo.getUserName());
            holder.deptText.setText("" + vo.getCategoryName());
        } else {
            holder.nameView.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.GONE);
            holder.deptText.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * 修改考勤备注
     *
     * @param vo
     */
    private void openRemark(KqRecordVo vo) {
        // The editor is opened only for a record that has an id; otherwise the tap does nothing.
        if (vo != null && !TextUtils.isEmpty(vo.getKqid())) {
            WorkKqUpdateRemarkActivity.launch(context, vo);
        }
    }

    /**
     * 绑定签到结果
     *
     * @param vo
     * @param holder
     */
    private void bindStatus(KqRecordVo vo, ViewHolder holder) {
        // An isValid of 0 overrides everything else: the text reads "无效" in the error colour with
        // no icon.
        if (vo.getIsValid() == 0) {    //无效
            holder.statusText.setText("无效");
            holder.statusText.setCompoundDrawables(null, null, null, null);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.error_color));
        } else {
            // The status code comes from getGzjg, though the local is named dbjg.
            int dbjg = vo.getGzjg();
            // For wzlx 1 a location check passes when getDdjg is 1; for wzlx 2 it fails when
            // getBdjg is 0. Any other wzlx skips the location check and uses the status code
            // alone.
            switch (vo.getWzlx()) {
                case 1:
                    if (vo.getDdjg() == 1) {
                        holder.statusText.setText(getStatusText(dbjg, holder));
                    } else {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.error_icon);
                        // setCompoundDrawables draws using the drawable's own bounds, so they are
                        // set to its intrinsic minimum size or the icon would not appear.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.statusText.setCompoundDrawables(drawable, null, null, null);
                        holder.statusText.setTextColor(context.getResources().getColor(R.color.error_color));
                        holder.statusText.setText("位置异常");
                    }
                    break;
                case 2:
                    if (vo.getBdjg() == 0) {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.error_icon);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.statusText.setCompoundDrawables(drawable, null, null, null);
                        holder.statusText.setText("位置异常");
                        holder.statusText.setTextColor(context.getResources().getColor(R.color.error_color));
                    } else {
                        holder.statusText.setText(getStatusText(dbjg, holder));
                    }
                    break;
                default:
                    holder.statusText.setText(getStatusText(dbjg, holder));
            }

        }
    }

    /**
     * Returns the label for the code and, as a side effect, sets the icon and colour on
     * statusText: 1 is grey with no icon, while 2 and 3 are the error colour with the attendance
     * error icon.
     */
    private String getStatusText(int dbjg, ViewHolder holder) {
        String status = "";
        // Any other code returns an empty label and leaves the icon and colour as a recycled view
        // last had them.
        switch (dbjg) {
            case 1:
                status = "正常";
                holder.statusText.setCompoundDrawables(null, null, null, null);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.hui));
                break;
            case 2:
                status = "迟到";
                Drawable chidaoDrawable = context.getResources().getDrawable(R.drawable.kq_error_icon);
                chidaoDrawable.setBounds(0, 0, chidaoDrawable.getMinimumWidth(), chidaoDrawable.getMinimumHeight());
                holder.statusText.setCompoundDrawables(chidaoDrawable, null, null, null);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.error_color));
                break;
            case 3:
                status = "早退";
                Drawable zaotuiDrawable = context.getResources().getDrawable(R.drawable.kq_error_icon);
                zaotuiDrawable.setBounds(0, 0, zaotuiDrawable.getMinimumWidth(), zaotuiDrawable.getMinimumHeight());
                holder.statusText.setCompoundDrawables(zaotuiDrawable, null, null, null);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.error_color));
                break;
        }
        return status;
    }

    /**
     * 解析日期
     *
     * @param time
     * @return
     */
    private String[] splitDate(String time) {
        String yearString=new String();
        /**
         *日期格式转换
         */
        time = time.replaceAll("/", "-");
        // Slashes are first turned into dashes, so both date separators parse against yyyy-MM-dd
        // HH:mm.
        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateString = time;
        try {
            Date date = simple.parse(time);
            dateString = new SimpleDateFormat("dd日").format(date);
            yearString=new SimpleDateFormat("MM").format(date);
        } catch (ParseException e) {
            // On a parse failure the month stays an empty string and the day part is the
            // normalized input string, so the caller's header shows the raw time.
            e.printStackTrace();
        }
        // Element 0 holds the two-digit month (despite the local's name) and element 1 holds the
        // day of month followed by "日".
        return new String[]{yearString, dateString};
    }
    /**
     * Caches the row's view lookups so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        TextView monthDayText;
        TextView dateText;
        TextView typeText;//考勤类型
        TextView statusText;//考勤状态
        TextView addressText;
        ImageView image1, image2, image3;
        LinearLayout imageLayout;
        LinearLayout dateLayout;
        View nameView;
        TextView nameText;
        TextView deptText;
        TextView weekdayText;
        LinearLayout remarkLayout;
        TextView contentText;
        TextView loadMoreText;
        TextView updateText;
    }

    /**
     * 图片点击监听器
     *
     */
    protected class ImageClickListener implements View.OnClickListener {
        /**
         * The thumbnail slot, 0 to 2, that was tapped.
         */
        private int index;
        private KqRecordVo record;
        private ArrayList<String> imageUrls;

        /**
         * One instance is created per bind per shown thumbnail and keeps the record, so the URL
         * list is built from that record when the tap happens.
         */
        public ImageClickListener(int index, KqRecordVo record) {
            super();
            this.index = index;
            this.record = record;
        }

        @Override
        public void onClick(View v) {
            // The list is rebuilt on every tap from the full-size fields p1 to p3, keeping only
            // the non-empty ones in order.
            this.imageUrls = new ArrayList<String>();
            String url1 = record.getP1();
            String url2 = record.getP2();
            String url3 = record.getP3();
            if (!TextUtils.isEmpty(url1)) {
                imageUrls.add(url1);
            }
            if (!TextUtils.isEmpty(url2)) {
                imageUrls.add(url2);
            }
            if (!TextUtils.isEmpty(url3)) {
                imageUrls.add(url3);
            }
            // For example, tapping slot 2 when p1 is empty and p2 is present gives start 1, which
            // is p3's index in the compacted list.
            int start = index;
            if (index > 0 && TextUtils.isEmpty(url1)) {
                start--;
            }
            if (index > 1 && TextUtils.isEmpty(url2)) {
                start--;
            }

            // Passes the compacted URL list, a flag marking the images as remote, and the index to
            // open first.
            Intent intent = new Intent(context,
                    ImageDetailActivity.class);
            intent.putStringArrayListExtra("imgs", imageUrls);
            intent.putExtra("isLocal", false);
            intent.putExtra("extra_image", start);
            context.startActivity(intent);
        }
    }

    /**
     * Both position-keyed maps are cleared because their positions would now point at different
     * records; a null list again becomes an empty one.
     */
    public void setRecords(List<KqRecordVo> records) {
        this.records = records == null ? new ArrayList<KqRecordVo>() : records;
        expandedPositions.clear();
        positionDateMap.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Expansion is cleared on every add. When the adapter is empty the incoming list replaces the
     * current one and the day map is cleared.
     */
    public void addRecords(List<KqRecordVo> records) {
        expandedPositions.clear();
        if (this.records == null || this.records.isEmpty()) {
            positionDateMap.clear();
            this.records = records;
            this.notifyDataSetChanged();
        } else {
            // Appending keeps the existing day-map entries valid, since earlier positions still
            // hold the same records; this changes the list object the adapter holds in place.
            this.records.addAll(records);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Positions, not record ids, whose remark body is expanded; emptied whenever the list is
     * replaced or extended.
     */
    private Set<Integer> expandedPositions = new HashSet<Integer>();

}
