package com.ixlevel.shenqing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.ixlevel.AppTestBase;
import com.ixlevel.activity.MainActivity;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.login.JHLoginActivity;
import com.ixlevel.work.shenqing.FenjiuQingJiaMainActivity;
import com.ixlevel.work.shenqing.FenjiuShenQingMainActivity;
import com.ixlevel.work.shenqing.ShenQingShenPiSelectContactsActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import backend.BackendServer;
import backend.Store;

/**
 * The applications area's tests: a seeded user logs in through the login screen (which loads the
 * contacts the approver picker lists) and reaches each kind's list through the applications menu.
 */
public abstract class ShenQingTestBase extends AppTestBase {
    protected static final String ZHANG = "13800000001";
    protected static final String LI = "13800000002";

    @Before
    public void freshServerAndLogin() {
        server.stop();
        server = BackendServer.start();
        JHLoginActivity login = Robolectric.buildActivity(JHLoginActivity.class).setup().get();
        type(login, R.id.et_username, ZHANG);
        type(login, R.id.et_password, "123456");
        ((CheckBox) login.findViewById(R.id.cb_privacy)).setChecked(true);
        click(login, R.id.btnLogin);
        // the first login of a run loads much of the app, so it gets several of waitFor's periods
        for (int tries = 0; ; tries++) {
            try {
                waitFor(() -> {
                    Intent i = shadowOf(login).peekNextStartedActivity();
                    return i != null && MainActivity.class.getName().equals(i.getComponent().getClassName());
                });
                return;
            } catch (AssertionError e) {
                if (tries == 5) {
                    throw e;
                }
            }
        }
    }

    protected static Store store() {
        return server.store();
    }

    protected static List<JsonObject> all(String collection) {
        return store().all(collection);
    }

    /** The list screen of one kind, opened from the applications menu's row with that title. */
    protected FenjiuQingJiaMainActivity openList(String title) {
        FenjiuShenQingMainActivity menu = Robolectric.buildActivity(FenjiuShenQingMainActivity.class).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.listview);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("title"))) {
                position = i;
            }
        }
        assertTrue("menu has " + title, position >= 0);
        list.performItemClick(null, position, position);
        Intent intent = nextStarted(menu);
        FenjiuQingJiaMainActivity screen = Robolectric.buildActivity(FenjiuQingJiaMainActivity.class, intent).setup().get();
        settle();
        return screen;
    }

    /** Taps the list screen's add button and the popup's free-flow or fixed-flow choice; returns the form's intent. */
    protected Intent openAddForm(FenjiuQingJiaMainActivity listScreen, boolean fixed) {
        click(listScreen, R.id.btn_add);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        popup.getContentView().findViewById(fixed ? R.id.btn_guding : R.id.btn_ziyou).performClick();
        return nextStarted(listScreen);
    }

    /** Builds the activity an intent names, as the system would start it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T a = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Taps the form's approver row, picks the user with this name in the picker the row opens,
     * and hands the picker's result back to the form.
     */
    protected void pickApprover(Activity form, int rowId, String name) {
        click(form, rowId);
        Intent pickerIntent = nextStarted(form);
        assertTrue(ShenQingShenPiSelectContactsActivity.class.getName().equals(pickerIntent.getComponent().getClassName()));
        ShenQingShenPiSelectContactsActivity picker = start(pickerIntent);
        ListView list = (ListView) picker.findViewById(R.id.listview);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            com.ixlevel.chat.domain.User u = (com.ixlevel.chat.domain.User) list.getAdapter().getItem(i);
            if (name.equals(u.getNick())) {
                position = i;
            }
        }
        assertTrue("picker lists " + name, position >= 0);
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(form).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** Sets a date through the date dialog a button opens; days from today. */
    protected static void pickDate(Activity form, int buttonId, int daysFromToday) {
        click(form, buttonId);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof DatePickerDialog);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        ((DatePickerDialog) d).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        ((DatePickerDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Sets a time through the time dialog a button opens. */
    protected static void pickTime(Activity form, int buttonId, int hour, int minute) {
        click(form, buttonId);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof TimePickerDialog);
        ((TimePickerDialog) d).updateTime(hour, minute);
        ((TimePickerDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The rows a list screen's fragment shows (XListView counts its header and footer). */
    protected static int rowCount(FenjiuQingJiaMainActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.listview);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount();
    }

    /** Taps the first row of a list screen's fragment. */
    protected static void tapFirstRow(FenjiuQingJiaMainActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.listview);
        int position = list.getHeaderViewsCount();
        list.performItemClick(null, position, position);
    }
}
