/*
 * Shows every user from one server request in a single flat, alphabetically indexed list with
 * checkboxes, a search header and buttons to select all, invert or clear. processLogic reads the
 * members already present from the activity intent and starts the request. processData then
 * normalizes each User, computes its index letter, sorts by it and binds the adapter, search
 * header and sidebar. The fragment's hashMap holds the current selection as username keys; it is
 * shared by the row click listener, the adapter's bulk operations, getView and onRefresh. The
 * selection is pushed to the host SelectUsersMainActivity through setSelectedUsers and
 * updateTitle, and onRefresh reads it back, so the host must be that activity.
 */
package com.ixlevel.work.select_users.fragment;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.hyphenate.util.HanziToPinyin;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.BaseFragment;
import com.ixlevel.base.DataCallback;
import com.ixlevel.chat.adapter.UserListAdapter;
import com.ixlevel.chat.domain.User;
import com.ixlevel.chat.widget.Sidebar;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.select_users.SelectUsersMainActivity;
import com.ixlevel.work.subordinate_task.domain.UserServerDataVo;
import com.ixlevel.work.subordinate_task.parser.UserServerDataParser;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 所有用户都放到同一个list，无层级 加载全部用户的列表
 */

public class SelectAllUsersFragment extends BaseFragment implements DataCallback<UserServerDataVo> {
    /**
     * Wired in setListener; onClick sends btn_qx to selectAll, btn_fx to invertSelection and
     * btn_cancel to clearSelection.
     */
    private Button btn_qx, btn_fx, btn_cancel;
    private ListView listview;
    private Sidebar sidebar;
    /**
     * Only the key set (usernames) is meaningful. Row clicks store the User as the value, while
     * bulk operations, onRefresh and getView store null, so getToBeAddMembers reads keys only.
     */
    private HashMap<String, User> hashMap = null;//单选点全选清空选择的时候，是选择或者清空这个实例
    /**
     * Usernames from the intent extra "data". Their rows get the grey checkbox drawable and are
     * forced back to checked whenever drawn or toggled.
     */
    private List<String> exitingMembers;// 群中已有的members
    private EditText query;//搜索框
    private ImageButton clearSearch;//清除搜索
    /**
     * Null until processData builds it; the search watcher checks for that before filtering.
     */
    private ContactAdapter contactAdapter;//通信录适应器

    @Override
    public void onClick(View v) {

        // Each adapter operation rewrites hashMap and redraws. The getView calls that follow then
        // publish the new selection to the activity.
        switch (v.getId()) {
            case R.id.btn_qx://全选
                contactAdapter.selectAll();
                break;
            case R.id.btn_fx://反选
                contactAdapter.invertSelection();
                break;
            case R.id.btn_cancel://清除
                contactAdapter.clearSelection();
                break;
        }
    }

    @Override
    protected View loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.select_users_all_layout, null);
        return view;
    }

    @Override
    protected void findViewByid(View view) {
        listview = (ListView) view.findViewById(R.id.listview);
        sidebar = (Sidebar) view.findViewById(R.id.sidebar);
        btn_qx = (Button) view.findViewById(R.id.btn_qx);
        btn_fx = (Button) view.findViewById(R.id.btn_fx);
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
    }

    /**
     * 根据已选用户刷新选择状态
     */
    public void onRefresh() {
        // Rebuilds the selection from the activity's list instead of merging with it, so a user
        // deselected on another page loses its check here too.
        List<String> myFollows = ((SelectUsersMainActivity) getActivity()).getSelectedUsers();

        if (hashMap == null) {
            hashMap = new HashMap<>();
        }
        // Clearing first drops keys that are no longer selected in the activity; the values stay
        // null because only keys are read.
        hashMap.clear();
        for (String s : myFollows) {
            hashMap.put(s, null);
        }
        // Redrawing makes getView re-apply the check state of each visible row from hashMap.
        contactAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setListener() {
        btn_qx.setOnClickListener(this);
        btn_fx.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        // The extra may be absent; an empty list keeps the later contains() checks from hitting
        // null.
        exitingMembers = getActivity().getIntent().getStringArrayListExtra("data");
        if (exitingMembers == null) {
            exitingMembers = new ArrayList<>();
        }
        loadNoticeData();
    }

    /**
     * 获取要添加到群聊的信息
     *
     * @return ArrayList<String>
     */
    public ArrayList<String> getToBeAddMembers() {
        // A new list on each call, in HashMap iteration order rather than list order; an empty or
        // null selection gives an empty list.
        ArrayList<String> members = new ArrayList<String>();

        if (hashMap != null && !hashMap.isEmpty()) {
            members.addAll(hashMap.keySet());
        }
        return members;
    }


    /**
     * 加载通知人员信息
     */
    private void loadNoticeData() {
        RequestParams params = new RequestParams();
        params.put("msid", BaseApplication.getInstance().getLoginName());
        // Page 1 with size Integer.MAX_VALUE asks for the whole user set in a single page.
        params.put("page", 1);
        params.put("size", Integer.MAX_VALUE);
        RequestVo requestVo = new RequestVo(getString(R.string.get_xs_users), params, new UserServerDataParser());
        // The parsed UserServerDataVo comes back through processData, because this fragment is the
        // callback.
        getDataFromServer(requestVo, this, true, "正在获取数据...");

    }

    @Override
    public void processData(UserServerDataVo data, int whichData) {
        // Only whichData values -3 and 1 are treated as carrying users; any other code just closes
        // the progress dialog.
        if (whichData != -3 && whichData != 1) {
            closeProgressDialog();
            return;
        }
        if (data != null) {
            // username and nick are overwritten from login and name, so the adapter, the selection
            // keys and setUserHead all work from the login.
            List<User> userList = data.getData();
            for (User user : userList) {
                user.setUsername(user.getLogin());
                user.setNick(user.getName());
                // The header must be set before the sort below, because the comparator reads it.
                setUserHead(user);
            }
            // Sorts by the one-letter header only. By String.compareTo, "" (new-friends item)
            // comes before "#" (0x23), which comes before "A".."Z" (0x41 and up). Collections.sort
            // is stable, so users sharing a letter keep server order.
            Collections.sort(userList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByHeader((User) lhs, (User) rhs);
                }

                /**
                 * 根据拼音首字母排序，比较联系人
                 */
                public int compareByHeader(User lhs, User rhs) {
                    return lhs.getHeader().compareTo(rhs.getHeader());
                }
            });

            // The search row is added before setAdapter; older Android releases throw if
            // addHeaderView comes after an adapter is set.
            loadHeadView();//加载搜索控件

            contactAdapter = new ContactAdapter(getActivity(), R.layout.row_contact_with_checkbox, userList);//加载列表数据
            listview.setAdapter(contactAdapter);
            // Gives the letter sidebar the list it scrolls.
            sidebar.setListView(listview);//绑定侧边栏于列表
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The search header row has no checkbox, so a tap on it stops here.
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                    if (checkBox == null) return;
                    // toggle also fires the OnCheckedChangeListener set in getView, which updates
                    // hashMap with a null value. The lines below then store the User itself.
                    checkBox.toggle();
                    // getItemAtPosition accounts for the header row, so the raw position can be
                    // used without subtracting one.
                    User user = (User) parent.getItemAtPosition(position);
                    if (hashMap == null) {
                        hashMap = new HashMap<>();
                    }
                    if (checkBox.isChecked()) {
                        hashMap.put(user.getUsername(), user);
                    } else {
                        hashMap.remove(user.getUsername());
                    }
                    // Publishes the full key set, not just this change, and refreshes the activity
                    // title count.
                    ArrayList<String> names = getToBeAddMembers();
                    SelectUsersMainActivity activity = (SelectUsersMainActivity)getActivity();
                    activity.setSelectedUsers(names);
                    activity.updateTitle();
                }
            });
        }
        closeProgressDialog();
    }

    /**
     * 添加搜索头
     */
    private void loadHeadView() {

        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.search_bar_with_padding, null);
        query = (EditText) headerView.findViewById(R.id.query);
        query.setTextColor(getResources().getColor(R.color.black));
        query.setCursorVisible(true);
        clearSearch = (ImageButton) headerView.findViewById(R.id.search_clear);
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (contactAdapter != null) {
                    // Filtering runs on every edit. While there is text, the clear button shows
                    // and the letter sidebar is hidden; empty text reverses both.
                    contactAdapter.getSearchFilter().filter(s);
                    if (s.length() > 0) {
                        clearSearch.setVisibility(View.VISIBLE);
                        if (sidebar != null) {
                            sidebar.setVisibility(View.GONE);
                        }
                    } else {
                        clearSearch.setVisibility(View.INVISIBLE);
                        if (sidebar != null) {
                            sidebar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager manager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when the window is not already set to a hidden input
                // state and some view holds focus.
                if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                    if (getActivity().getCurrentFocus() != null)
                        manager.hideSoftInputFromWindow(getActivity()
                                        .getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if (query.getText().length() > 0) {
                    // Clearing fires onTextChanged with empty text, which resets the filter and
                    // shows the sidebar again.
                    query.getText().clear();
                }
            }
        });

        listview.addHeaderView(headerView);
    }

    //设置用户拼音信息
    private User setUserHead(User setter) {
        // Falls back to login when name is empty. The header source falls back to username, which
        // processData has already set to login.
        String username = TextUtils.isEmpty(setter.getName()) ? setter.getLogin() : setter.getName();
        String header = TextUtils.isEmpty(setter.getName()) ? setter.getUsername() : setter.getName();
        // The new-friends entry gets an empty header, which puts it ahead of every letter in the
        // sort.
        if (username.equals("item_new_friends")) {
            setter.setHeader("");
        } else if (Character.isDigit(header.charAt(0))) {
            setter.setHeader("#");
        } else {
            // Converts only the first character, then keeps the first letter of its conversion in
            // upper case. For example, a character whose pinyin starts with "l" gives "L".
            setter.setHeader(HanziToPinyin.getInstance().get(header.substring(0, 1)).get(0).target.substring(0, 1)
                    .toUpperCase());
            char header1 = setter.getHeader().toLowerCase().charAt(0);
            // Anything outside a–z after lowering, such as a leading "@", falls into the "#"
            // group.
            if (header1 < 'a' || header1 > 'z') {
                setter.setHeader("#");
            }
        }
        return setter;
    }


    /**
     * The bulk operations change the outer hashMap and redraw. getView then syncs each row's
     * checkbox with that map and reports the selection to the activity.
     */
    private class ContactAdapter extends UserListAdapter {

        public ContactAdapter(Context context, int resource,
                              List<User> objects) {
            super(context, resource, objects, null);
        }

        /**
         * 全选操作
         */
        public void selectAll() {
            if (hashMap == null) {
                hashMap = new HashMap<>();
            }
            // userList comes from UserListAdapter. Keys already present are kept, so selecting all
            // again is harmless.
            for (User user : userList) {
                hashMap.put(user.getUsername(), null);
            }
            notifyDataSetChanged();
        }

        /**
         * 反选操作
         */
        public void invertSelection() {
            // With no map yet nothing is selected, so the inverse is every user.
            if (hashMap == null) {
                hashMap = new HashMap<>();
                for (User user : userList) {
                    hashMap.put(user.getUsername(), null);
                }
            } else {
                // Each user is toggled. Example: users A, B, C with selection {A} become {B, C}.
                // Keys for usernames not in userList are left as they are.
                for (User user : userList) {
                    if (hashMap.containsKey(user.getUsername())) {
                        hashMap.remove(user.getUsername());
                    } else {
                        hashMap.put(user.getUsername(), null);
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * 全不选操作
         */
        public void clearSelection() {
            // Either path leaves an empty, non-null map.
            if (hashMap == null) {
                hashMap = new HashMap<>();
            } else {
                hashMap.clear();
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows may be recycled, so the drawable, listener and checked state are reset on every
            // bind.
            View view = super.getView(position, convertView, parent);
            final String username = getUser(position).getUsername();
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            // Rows for existing members use the grey checkbox drawable; all others use the normal
            // one.
            if (exitingMembers != null && exitingMembers.contains(username)) {
                checkBox.setButtonDrawable(R.drawable.checkbox_bg_gray_selector);
            } else {
                checkBox.setButtonDrawable(R.drawable.checkbox_bg_selector);
            }

            if (checkBox != null) {
                // The listener is set before setChecked below, so that call also runs it and keeps
                // hashMap in step. An existing member is snapped back to checked.
                checkBox.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (exitingMembers.contains(username)) {
                            checkBox.setChecked(true);
                            isChecked = true;
                        }
                        if (hashMap == null) {
                            hashMap = new HashMap<>();
                        }
                        if (isChecked) {
                            hashMap.put(username, null);
                        } else {
                            hashMap.remove(username);
                        }
                    }
                });

                if (hashMap == null) {
                    hashMap = new HashMap<>();
                }
                // Order of checks: an existing member is checked and added to the selection,
                // otherwise the map decides. The explicit false clears state left over from a
                // recycled row.
                if (exitingMembers.contains(username)) {
                    checkBox.setChecked(true);
                    hashMap.put(username, null);
                } else if (hashMap.containsKey(username)) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
                // Every row bind republishes the selection. This is how bulk operations, which
                // only redraw, reach the activity title.
                ArrayList<String> names = getToBeAddMembers();
                SelectUsersMainActivity activity = (SelectUsersMainActivity)getActivity();
                activity.setSelectedUsers(names);
                activity.updateTitle();
            }
            return view;
        }

    }
}
