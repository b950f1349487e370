/*
 * Keeps two lists. userList is what is displayed and is the same object handed to ArrayAdapter;
 * allUsers is a copy taken at construction that filtering reads from. Filtering rewrites userList
 * in place and calls notifyDataSetChanged, which rebuilds the section index before views refresh.
 * Headers and sections group adjacent rows with the same header, so users must arrive sorted by
 * header. Sidebar uses getSections and getPositionForSection to jump to a letter.
 */
package com.ixlevel.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixlevel.chat.domain.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.ixlevel.jiuzhouxing.R;

/**
 * 联系人列表：按 header（拼音首字母）分组，每组第一行显示字母。实现 SectionIndexer 供侧边字母栏定位。
 * getSearchFilter 按名字、昵称或用户名过滤。selectedUsers 不为 null 时，行里的 checkbox 按其中是否有该用户勾选。
 */
public class UserListAdapter extends ArrayAdapter<User> implements SectionIndexer {
	/** 当前显示的用户（过滤后） */
	protected List<User> userList;
	/** 全部用户，过滤从这里取 */
	private List<User> allUsers;
	private int resource;
	private LayoutInflater inflater;
	/**
	 * Keyed by username. When it is null, the checkboxes are never touched.
	 */
	private Map<String, User> selectedUsers;
	private List<String> sections;
	private List<Integer> sectionPositions;
	private Filter searchFilter;

	public UserListAdapter(Context context, int resource, List<User> objects,
			Map<String, User> selectedUsers) {
		super(context, resource, objects);
		this.resource = resource;
		this.userList = objects;
		// Search always starts from this snapshot, so users added to the list afterwards cannot be
		// found by filtering.
		this.allUsers = new ArrayList<User>(objects);
		this.selectedUsers = selectedUsers;
		inflater = LayoutInflater.from(context);
		buildSections();
	}

	public User getUser(int position) {
		return userList.get(position);
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public User getItem(int position) {
		return userList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);
		}
		User user = userList.get(position);
		TextView headerView = (TextView) convertView.findViewById(R.id.header);
		TextView nameView = (TextView) convertView.findViewById(R.id.name);
		String header = user.getHeader();
		if (headerView != null) {
			// A row opens a group when it is the first row, has a null header, or has a header
			// different from the previous row. Example: headers A, A, B show a letter on rows 0
			// and 2. A null header passes this test but is hidden by the next check.
			boolean first = position == 0 || header == null
					|| !header.equals(userList.get(position - 1).getHeader());
			if (first && header != null && header.length() > 0) {
				headerView.setVisibility(View.VISIBLE);
				headerView.setText(header);
			} else {
				headerView.setVisibility(View.GONE);
			}
		}
		if (nameView != null) {
			// The nickname is shown when present, otherwise the username; the real name is not
			// used here.
			nameView.setText(user.getNick() != null ? user.getNick() : user.getUsername());
		}
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
		if (checkBox != null && selectedUsers != null) {
			checkBox.setChecked(selectedUsers.containsKey(user.getUsername()));
		}
		return convertView;
	}

	/**
	 * 分组：每个不同的 header 一组，记下组的首行
	 */
	private void buildSections() {
		sections = new ArrayList<String>();
		sectionPositions = new ArrayList<Integer>();
		// Sections are runs of equal adjacent headers, and null counts as an empty string.
		// Example: headers A, A, B, A give sections [A, B, A] starting at positions [0, 2, 3].
		for (int i = 0; i < userList.size(); i++) {
			String header = userList.get(i).getHeader();
			if (header == null) {
				header = "";
			}
			if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(header)) {
				sections.add(header);
				sectionPositions.add(i);
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Sections are rebuilt before the superclass notifies, so views and the sidebar see the
		// new grouping.
		buildSections();
		super.notifyDataSetChanged();
	}

	@Override
	public Object[] getSections() {
		return sections.toArray(new String[sections.size()]);
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// An out-of-range index maps to the top of the list.
		if (sectionIndex < 0 || sectionIndex >= sectionPositions.size()) {
			return 0;
		}
		return sectionPositions.get(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = 0;
		// Returns the last section that starts at or before the position. Example: starts [0, 2,
		// 5] and position 3 give section 1.
		for (int i = 0; i < sectionPositions.size(); i++) {
			if (sectionPositions.get(i) <= position) {
				section = i;
			}
		}
		return section;
	}

	/**
	 * 按名字、昵称或用户名包含输入文字过滤；空文字显示全部
	 */
	public Filter getSearchFilter() {
		// The filter is created once and reused for every search.
		if (searchFilter == null) {
			searchFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence prefix) {
					List<User> result = new ArrayList<User>();
					if (prefix == null || prefix.length() == 0) {
						result.addAll(allUsers);
					} else {
						String text = prefix.toString();
						for (User user : allUsers) {
							// A case-sensitive substring match on any of the three fields, not a
							// prefix match.
							if (contains(user.getName(), text) || contains(user.getNick(), text)
									|| contains(user.getUsername(), text)) {
								result.add(user);
							}
						}
					}
					FilterResults results = new FilterResults();
					results.values = result;
					results.count = result.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// The list is filled in place because it is the same object ArrayAdapter
					// holds, which keeps the superclass count in step.
					userList.clear();
					userList.addAll((List<User>) results.values);
					notifyDataSetChanged();
				}
			};
		}
		return searchFilter;
	}

	private static boolean contains(String value, String text) {
		return value != null && value.contains(text);
	}
}
