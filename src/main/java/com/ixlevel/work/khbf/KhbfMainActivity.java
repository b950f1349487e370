/*
 * Screen with an add button and a list, laid out from khbf_main_layout; the views are bound in
 * initListeners.
 */
package com.ixlevel.work.khbf;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.jiuzhouxing.R;

public class KhbfMainActivity extends BaseActivity {
    private Button addButton;
    private ListView listView;

    @Override
    protected void initLogic() {

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void loadData() {
        // The activity is set as the add button's click handler.
        addButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        addButton = (Button) findViewById(R.id.btn_add);
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.khbf_main_layout);
    }
}
