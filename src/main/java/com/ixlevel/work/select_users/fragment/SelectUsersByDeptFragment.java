/*
 * Builds a department tree with each department's users beneath it, where users can be ticked, or,
 * when isHide is set, tapped to return a single user. processLogic starts a worker thread (run)
 * that fetches all users through ServerRequest into the local database, then posts
 * HANLDER_LOAD_DEPT. The handler then requests the department list; its callback starts another
 * thread that flattens departments and users into mdatas through setData, builds the
 * SelectTreeAdapter and posts HANLDER_SETDATA to attach it. Checks flow from the tree to
 * SelectUsersMainActivity through onCheckChange, and onRefresh pushes the activity's selected
 * usernames back into the tree.
 */
package com.ixlevel.work.select_users.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.BaseFragment;
import com.ixlevel.base.DataCallback;
import com.ixlevel.chat.db.UserDao;
import com.ixlevel.chat.domain.DeptVo;
import com.ixlevel.chat.domain.User;
import com.ixlevel.chat.parser.DeptParser;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.login.ServerRequest;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.work.select_users.SelectTreeAdapter;
import com.ixlevel.work.select_users.SelectUsersMainActivity;
import com.ixlevel.work.tree.TreeUtils;
import com.ixlevel.work.tree.TreeWidget;
import com.ixlevel.work.tree.domain.Node;
import com.ixlevel.work.tree.domain.UsersNode;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class SelectUsersByDeptFragment extends BaseFragment implements TreeWidget.NodeListener, Runnable {
    private static final String TAG = "SelectUsersByDeptFragment";
    /**
     * Message codes for the handler below; code 1000 is also handled there, as a literal.
     */
    private static final int HANLDER_LOAD_DEPT = 10;
    private static final int HANLDER_SETDATA = 100;
    private static final int HANLDER_UPDATE_TITLE = 101;
    private DeptParser deptParser;
    private ListView listView;
    /**
     * When true, tapping a user returns that user at once instead of toggling a check.
     */
    private boolean isHide = false;//不显示选择框，用于用户选择组件
    /** 数据集合 */
    private List<UsersNode> mdatas = new ArrayList<UsersNode>();
    private SelectTreeAdapter<UsersNode> adapter;
    /**是否加载所有部门，还是分层加载部门信息**/
    private boolean isAll = false;
    private boolean canSelectMe = false;//是否可以把自己选入列表
    /**
     * canSelect is stored under the key "isAll", which onCreate reads back into isAll.
     */
    public static SelectUsersByDeptFragment newInstance(boolean canSelect, boolean canSelectMe, boolean isHide){
        SelectUsersByDeptFragment fragment = new SelectUsersByDeptFragment();
        Bundle args = new Bundle();
        args.putBoolean("isAll", canSelect);
        args.putBoolean( "canSelectMe", canSelectMe);
        args.putBoolean("isHide", isHide);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Same as the three-argument form with canSelectMe and isHide false.
     */
    public static SelectUsersByDeptFragment newInstance(boolean canSelect){
        SelectUsersByDeptFragment fragment = new SelectUsersByDeptFragment();
        Bundle args = new Bundle();
        args.putBoolean("isAll", canSelect);
        args.putBoolean( "canSelectMe", false);
        args.putBoolean("isHide", false);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            // Missing keys default to false, matching the one-argument factory.
            isAll = bundle.getBoolean("isAll", false);
            canSelectMe = bundle.getBoolean("canSelectMe", false);
            isHide = bundle.getBoolean("isHide", false);
        }
    }

    @Override
    protected View loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        // The list is built in code, so findViewByid has nothing to look up.
        listView = new ListView(getActivity());
        listView.setLayoutParams(new ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setDivider(null);
        return listView;
    }

    /**
     * 根据已选用户刷新部门/用户的选择状态
     */
    public void onRefresh () {
        // Nothing to refresh before the department callback has built the adapter.
        if (adapter == null) {
            return;
        }
        List<Node> nodes = adapter.getAllNodes();
        List<String> myFollows = ((SelectUsersMainActivity) getActivity()).getSelectedUsers();
        // The title update goes through the handler because onRefresh is also called from the
        // worker thread that builds the adapter.
        handler.sendEmptyMessage(HANLDER_UPDATE_TITLE);
        for (int i = 0; i < nodes.size(); i++) {
            // User nodes are cleared and then rechecked when their username is in the activity's
            // list. Department nodes keep their flag and are recomputed from children by
            // updateParentChecked.
            if (!nodes.get(i).isNode()) {
                nodes.get(i).setChecked(false);
            }
            UsersNode node = (UsersNode)nodes.get(i).getObject();
            for ( String username:myFollows) {
                if(username.equals(node.getUserName())){
                    nodes.get(i).setChecked(true);
                }
            }
            TreeUtils.updateParentChecked(nodes.get(i));
        }
        // Hands the updated node list back to the adapter in one call after the whole pass.
        adapter.refreshNodes(nodes);
    }

    @Override
    protected void findViewByid(View view) {

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void processLogic() {
        // The user fetch runs off the main thread; see run.
        new Thread(this).start();
    }

    private void loadDeptDataAndSetAdapter(){
        RequestParams params = new RequestParams();
        if(isAll){
            params.put("action", "all_tree");//加载全部部门
        }else{
            params.put("action", "level");//加载分级部门
        }
        // The server picks departments for the logged-in user name.
        params.put("login", BaseApplication.getInstance().getLoginName());
        if(deptParser == null){
            deptParser = new DeptParser();
        }
        getDataFromServer(new RequestVo(getString(R.string.get_dept), params, deptParser),
                new DataCallback() {
                    @Override
                    public void processData(Object object, final int whichData) {
                        List<DeptVo> deptList = (List<DeptVo>) object;
                        handleDeptResult(deptList, whichData);
                    }

                    public void handleDeptResult(final List<DeptVo> deptList,
                                                 int whichData) {
                        // Codes -2 and -4 only show a failure toast; every other code, including a
                        // null list, builds the tree.
                        switch (whichData) {
                            case -2:
                                ToastUtils.show(BaseApplication.getInstance(),"获取数据失败！");
                                break;
                            case -4:
                                ToastUtils.show(BaseApplication.getInstance(),"您的手机没有注册！");
                                break;
                            default:
                                // Tree building reads the database, so it runs on its own thread.
                                // The adapter is attached on the main thread through
                                // HANLDER_SETDATA.
                                new Thread(){
                                    public void run() {
                                        if (deptList != null) {
                                            for (int i = 0; i < deptList.size(); i++) {
                                                // Top-level departments get parent id 0.
                                                setData(deptList.get(i), 0);
                                            }
                                        }

                                        try {
                                            adapter = new SelectTreeAdapter<UsersNode>(
                                                    listView, getActivity(), mdatas, 0 ,isHide);
                                            adapter.setOnTreeNodeListener(SelectUsersByDeptFragment.this);
                                            // Applies the activity's current selection to the new
                                            // nodes before the list shows them.
                                            onRefresh();
                                            handler.sendEmptyMessage(HANLDER_SETDATA);
                                        } catch (IllegalArgumentException e) {
                                            e.printStackTrace();
                                        } catch (IllegalAccessException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();
                                break;
                        }
                    }

                }, true, "正在加载部门数据...");
    }


    /**
     * Only adds checks, for nodes whose username is in the activity's list, via
     * TreeUtils.setNodeChecked. It never clears one, and needs adapter to be built.
     */
    protected void setSelectUsers () {
        List<String> strings = ((SelectUsersMainActivity) getActivity()).getSelectedUsers();
        List<Node> nodes = adapter.getAllNodes();
        if (strings != null) {
            for (Node item:nodes) {
                UsersNode node = (UsersNode) item.getObject();
                if (strings.contains(node.getUserName())) {
                    TreeUtils.setNodeChecked(item, true);
                }
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment. The worker threads post to it to touch views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANLDER_LOAD_DEPT:
                    showProgressDialog("正在加载部门数据...");
                    LogUtils.debug(TAG, "加载部门数据" + isAll);
                    loadDeptDataAndSetAdapter();
                    break;
                // Code 1000 only shows a dialog and logs; it starts no request.
                case 1000:
                    showProgressDialog("正在加载用户信息...");
                    LogUtils.debug(TAG, "加载全部用户数据");
                    break;
                case HANLDER_SETDATA:
                    // Attaching here, on the handler's thread, keeps the ListView off the worker
                    // thread; the dialog closes once the adapter is set.
                    listView.setAdapter(adapter);
                    closeProgressDialog();
                    break;
                case HANLDER_UPDATE_TITLE:
                    SelectUsersMainActivity activity = (SelectUsersMainActivity)getActivity();
                    if (activity != null) {
                        activity.updateTitle();
                    }
                    break;
            }
        }
    };

    private void setData (DeptVo deptVo, int pid) {
        long id = deptVo.getId();
        // did is taken before the add, so it is this node's 1-based position. Example: with mdatas
        // empty, the department is 1, its two users are 2 and 3 with parent 1, and the next
        // department is 4.
        int did = mdatas.size() + 1;
        UsersNode node = new UsersNode(did, pid,
                deptVo.getText());
        node.setNode(true);
        LogUtils.debug(TAG, "部门数据：" + id + "," + pid
                + "," + deptVo.getText() + node.isNode());
        mdatas.add(node);
        // Reads the users that run stored in the database; the department id links them.
        List<User> users = UserDao.getInstance(getActivity()).getUsersByDept(id);
        for (int j = 0; j < users.size(); j++) {
			// The logged-in user is left out unless canSelectMe was passed as true.
			if(!canSelectMe && users.get(j).getUsername().equals(BaseApplication.getInstance().getLoginName())){
                continue;
            }
            String nick;
            // A missing nick falls back to the username for the label.
            if (users.get(j).getNick() != null) {
                nick = users.get(j).getNick();
            } else {
                nick = users.get(j).getUsername();
            }
            // The id is the next position again; the parent is the department's did.
            UsersNode usersNode = new UsersNode(mdatas.size() + 1, (int) did,
                    nick);
            usersNode.setDeptID(users.get(j).getDeptId());
            usersNode.setNick(nick);
            usersNode.setUserName(users.get(j).getUsername());
            usersNode.setNode(false);
            LogUtils.debug(TAG, "用户数据数据：" + mdatas.size() + "1," + id + "," + nick);
            mdatas.add(usersNode);
        }
        // Depth-first: a department, then its users, then each child department. Each subtree is
        // therefore contiguous in mdatas.
        List<DeptVo> children = deptVo.getChildren();
        if (children != null && !children.isEmpty()) {
            for (DeptVo childDept : children) {
                setData(childDept, did);
            }
        }
    }

    @Override
    public void onClick(Node node, int position) {
        if(isHide){
            // Only a user leaf is returned, as a one-element "newmembers" list with RESULT_OK, and
            // the activity then finishes. Department taps do nothing.
            if(node.isLeaf() && !node.isNode()){
                UsersNode usersNode = (UsersNode) node.getObject();
                ArrayList<String> newMembers = new ArrayList<>();
                newMembers.add(usersNode.getUserName());
                Intent data = new Intent();
                data.putStringArrayListExtra("newmembers", newMembers);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }else {
            if (node.isLeaf() && !node.isNode()) {
                // Toggling through TreeUtils lets parent states follow. The checked set is then
                // collected from all nodes and passed to notifyCheckChange, which leads to
                // onCheckChange.
                TreeUtils.setNodeChecked(node, !node.isChecked());
                List<Node> nodeList = new ArrayList<>();
                List<Node> nodes = adapter.getAllNodes();
                for (Node item:nodes) {
                    if (item.isChecked()) {
                        nodeList.add(item);
                    }
                }
                adapter.notifyCheckChange(node, position, nodeList);
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onCheckChange(Node node, int position, List<Node> checkedNode) {
        // Department nodes are skipped. The activity's selection is replaced with the checked
        // usernames rather than merged.
        ArrayList<String> newMembers = new ArrayList<>();
        for (Node item:checkedNode) {
            UsersNode usersNode = (UsersNode) item.getObject();
            if (usersNode.isNode()) {
                continue;
            }
            newMembers.add(usersNode.getUserName());
        }
        SelectUsersMainActivity activity = (SelectUsersMainActivity)getActivity();
        activity.setSelectedUsers(newMembers);
        activity.updateTitle();
    }

    @Override
    public void run() {
        // Runs on the worker thread started in processLogic and uses getActivity for the context.
        ServerRequest loginServer = new ServerRequest();
        loginServer.setContext(getActivity().getApplicationContext());
        String path = "http://oa.server.example/oa" + getString(R.string.getAllUsers);
        loginServer.setUrl(path);
        loginServer.setMsId(BaseApplication.getInstance().getLoginName());
        // Department loading is posted only after handle returns, so setData reads the database
        // after this fetch call.
        loginServer.handle(null, null);//获取所有用户数据，然后存入数据库
        handler.sendEmptyMessage(HANLDER_LOAD_DEPT);
    }
}
