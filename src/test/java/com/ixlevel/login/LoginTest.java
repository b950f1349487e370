package com.ixlevel.login;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;

import com.ixlevel.AppTestBase;
import com.ixlevel.activity.MainActivity;
import com.ixlevel.jiuzhouxing.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class LoginTest extends AppTestBase {

    private JHLoginActivity fillLogin(String account, String password) {
        JHLoginActivity a = Robolectric.buildActivity(JHLoginActivity.class).setup().get();
        type(a, R.id.et_username, account);
        type(a, R.id.et_password, password);
        ((CheckBox) a.findViewById(R.id.cb_privacy)).setChecked(true);
        return a;
    }

    @Test
    public void logsInAndShowsTheUsersFeaturesOnTheWorkTab() {
        JHLoginActivity login = fillLogin("13800000001", "123456");
        click(login, R.id.btnLogin);
        waitFor(() -> {
            Intent i = shadowOf(login).peekNextStartedActivity();
            return i != null && MainActivity.class.getName().equals(i.getComponent().getClassName());
        });
        waitFor(() -> server.store().where("login_logs", o -> true).size() == 1);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup().get();
        settle();
        GridView grid = (GridView) main.findViewById(R.id.gv_work);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            shown.add(String.valueOf(grid.getAdapter().getItem(i)));
        }
        assertTrue(shown.toString(), shown.contains("客户档案"));
        assertTrue(shown.toString(), shown.contains("考勤"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        JHLoginActivity login = fillLogin("13800000001", "wrong");
        click(login, R.id.btnLogin);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("密码"));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }
}
