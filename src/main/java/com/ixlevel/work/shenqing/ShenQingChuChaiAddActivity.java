/*
 * Form for a travel application whose trip section can repeat. The first destination field,
 * transport row and transport label come from the main layout and are put into three parallel
 * lists in initListeners. Each tap on the add text inflates another trip section, appends its
 * three views to the same lists, and adds the section to contentLayout. Because the lists grow
 * together, index i in each of them always refers to the same trip.
 */
package com.ixlevel.work.shenqing;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.jiuzhouxing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 出差申请添加界面
 */
public class ShenQingChuChaiAddActivity extends BaseActivity {

    private Button addButton;
    private EditText contentEdit;
    private List<EditText> destinationEdits;
    private List<LinearLayout> transportLayouts;
    private List<TextView> transportViews;
    private TextView addTextView;
    private EditText amountEdit;
    private LinearLayout sendToLayout;
    private TextView nameView;
    private LinearLayout contentLayout;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The add button, the send-to row and every transport row are routed here, but only
            // the add text has an action; the others reach an empty case or no case.
            case R.id.btn_add:
                break;
            case R.id.tv_add:
                addDestinationRow();
                break;
        }
    }

    private void addDestinationRow() {
        // With a null parent, the inflated root's own layout_ attributes are ignored, and addView
        // gives it contentLayout's default params.
        View view = getLayoutInflater().inflate(R.layout.shenqing_chuchai_content_layout, null);
        EditText destinationEdit = (EditText) view.findViewById(R.id.ed_cxdd);
        LinearLayout transportLayout = (LinearLayout) view.findViewById(R.id.ll_jtgj);
        TextView transportView = (TextView) view.findViewById(R.id.tv_jtgj);
        destinationEdits.add(destinationEdit);
        transportLayouts.add(transportLayout);
        transportViews.add(transportView);
        // Every added transport row shares the id ll_jtgj with the first one and uses this
        // activity as its listener, so onClick cannot tell the rows apart by id.
        transportLayout.setOnClickListener(this);
        contentLayout.addView(view);
    }

    @Override
    protected void loadData() {
        addButton.setOnClickListener(this);
        addTextView.setOnClickListener(this);
        sendToLayout.setOnClickListener(this);
    }

    @Override
    protected void initLogic() {

    }

    @Override
    protected void initListeners() {
        addButton = (Button) findViewById(R.id.btn_add);
        contentEdit = (EditText) findViewById(R.id.content_et);
        // The lists must exist before any add tap, since addDestinationRow appends to them.
        destinationEdits = new ArrayList<>();
        EditText destinationEdit = (EditText) findViewById(R.id.ed_cxdd);
        destinationEdits.add(destinationEdit);
        transportLayouts = new ArrayList<>();
        LinearLayout transportLayout = (LinearLayout) findViewById(R.id.ll_jtgj);
        transportLayouts.add(transportLayout);
        transportViews = new ArrayList<>();
        TextView transportView = (TextView) findViewById(R.id.tv_jtgj);
        transportViews.add(transportView);
        addTextView = (TextView) findViewById(R.id.tv_add);
        amountEdit = (EditText) findViewById(R.id.ed_ysje);
        sendToLayout = (LinearLayout) findViewById(R.id.ll_sendTo);
        nameView = (TextView) findViewById(R.id.tv_name);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.shenqing_chuchai_add_layout);
    }
}
