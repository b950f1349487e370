/*
 * Picks one colleague, as approver or as receiver, and returns the choice with RESULT_OK in the
 * "username" and "nick" extras. The list is the contacts loaded at login (the application's user
 * map), without the logged-in user, sorted by name; typing filters it by name, login or
 * department. The title comes from the "title" extra, 选择审批人 when there is none.
 */
package com.ixlevel.work.shenqing;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.chat.domain.User;
import com.ixlevel.jiuzhouxing.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 选择审批人
 */
public class ShenQingShenPiSelectContactsActivity extends BaseActivity implements TextWatcher,
        AdapterView.OnItemClickListener {
    private TextView titleView;
    private EditText queryEdit;
    private ImageButton clearButton;
    private ListView listView;

    /** 全部可选人员 */
    private List<User> users = new ArrayList<User>();
    /** 当前显示的人员 */
    private List<User> shownUsers = new ArrayList<User>();
    /**
     * The adapter reads shownUsers directly, so any change to that list must be followed by
     * notifyDataSetChanged to redraw.
     */
    private ContactsAdapter adapter;

    @Override
    protected void initViews() {
        setContentView(R.layout.sq_select_contacts_layout);
    }

    @Override
    protected void initListeners() {
        titleView = (TextView) findViewById(R.id.tv_title);
        queryEdit = (EditText) findViewById(R.id.query);
        clearButton = (ImageButton) findViewById(R.id.search_clear);
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void loadData() {
        // The clear button is routed to this activity's onClick; emptying the text fires
        // onTextChanged, which restores the full list and hides the button again.
        clearButton.setOnClickListener(this);
        queryEdit.addTextChangedListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initLogic() {
        String title = getIntent().getStringExtra("title");
        titleView.setText(TextUtils.isEmpty(title) ? "选择审批人" : title);

        // Compared with each username to drop the logged-in user; if it is null, equals returns
        // false and nobody is dropped for that reason.
        String me = BaseApplication.getInstance().getLoginName();
        Map<String, User> userMap = BaseApplication.getInstance().getUserMap();
        if (userMap != null) {
            for (User user : userMap.values()) {
                // item_new_friends and item_groups are the contact list's own entries, not persons
                if (user == null || TextUtils.isEmpty(user.getUsername()) || user.getUsername().equals(me)
                        || "item_new_friends".equals(user.getUsername()) || "item_groups".equals(user.getUsername())) {
                    continue;
                }
                // Only users with a non-empty username get here, which onTextChanged relies on
                // when it calls getUsername().contains without a null check.
                users.add(user);
            }
        }
        // Sorts by showName with String.compareTo, which compares UTF-16 code units, so Chinese
        // names come out in code-point order, not in pinyin order.
        Collections.sort(users, new Comparator<User>() {
            @Override
            public int compare(User lhs, User rhs) {
                return showName(lhs).compareTo(showName(rhs));
            }
        });
        // shownUsers starts as the whole sorted list, so everyone shows before anything is typed;
        // filtering later walks users in order, so the sort order is kept.
        shownUsers.addAll(users);
        adapter = new ContactsAdapter();
        listView.setAdapter(adapter);
        // Hidden at first because the query starts empty; onTextChanged shows it once the trimmed
        // text is non-empty.
        clearButton.setVisibility(View.INVISIBLE);
    }

    /**
     * First non-empty of nick, name and login; used for sorting, matching, the row text and the
     * returned nick, so all four agree.
     */
    private static String showName(User user) {
        if (!TextUtils.isEmpty(user.getNick())) {
            return user.getNick();
        }
        if (!TextUtils.isEmpty(user.getName())) {
            return user.getName();
        }
        return user.getUsername();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_clear) {
            // Clearing the Editable fires onTextChanged with empty text, which does the actual
            // list reset.
            queryEdit.getText().clear();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from shownUsers through the adapter, so a tap on a filtered list returns
        // the user shown in that row, not the one at that position in users.
        User user = (User) parent.getItemAtPosition(position);
        Intent data = new Intent();
        data.putExtra("username", user.getUsername());
        // The returned nick is the display name, so it may be a name or the login when the user
        // has no nick.
        data.putExtra("nick", showName(user));
        setResult(RESULT_OK, data);
        exitActivity();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Trimmed, so a whitespace-only query counts as empty and shows everyone; e.g. " 张 " is
        // matched as "张".
        String query = s == null ? "" : s.toString().trim();
        clearButton.setVisibility(query.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        shownUsers.clear();
        for (User user : users) {
            // A case-sensitive substring test on the display name, login or department; e.g. query
            // 销售 keeps a user whose department is 销售部 even when the name does not contain it.
            if (query.length() == 0 || showName(user).contains(query)
                    || user.getUsername().contains(query)
                    || (user.getF_dept() != null && user.getF_dept().contains(query))) {
                shownUsers.add(user);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Has no list of its own; it reads the outer shownUsers each time, so it follows every filter
     * pass.
     */
    private class ContactsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shownUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return shownUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position is the id, so ids change whenever the filter changes the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.sq_contact_item_layout, null);
            }
            User user = shownUsers.get(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(showName(user));
            String dept = user.getF_dept();
            ((TextView) convertView.findViewById(R.id.tv_bm)).setText(dept == null ? "" : dept);
            return convertView;
        }
    }
}
