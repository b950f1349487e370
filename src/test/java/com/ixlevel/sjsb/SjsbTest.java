/*
 * Tests the data-report screens. The add form is started from the main screen's add button, filled
 * in, given a recipient from the user picker and a photo, then sent; the stored record and the
 * main screen's list are checked afterwards. A second test sends with no recipient and expects a
 * refusal with nothing stored.
 */
package com.ixlevel.sjsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.select_users.SelectUsersMainActivity;
import com.ixlevel.work.sjsb.SjsbAddActivity;
import com.ixlevel.work.sjsb.SjsbMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Data reports. */
public class SjsbTest extends SjsbTestBase {

    /**
     * Builds the form from the intent the main screen fired. It waits for the type spinner to hold
     * more than one entry because the types arrive after the form opens. Title and content are
     * filled, but no type or recipient is chosen.
     */
    private SjsbAddActivity openForm(SjsbMainActivity main) {
        click(main, R.id.btn_add);
        Intent intent = nextStarted(main);
        SjsbAddActivity form = Robolectric.buildActivity(SjsbAddActivity.class, intent).setup().get();
        waitFor(() -> ((Spinner) form.findViewById(R.id.spinner)).getCount() > 1);
        type(form, R.id.title_et, "五月销量");
        type(form, R.id.content_et, "本月销售白酒120箱");
        return form;
    }

    @Test
    public void reportWithRecipientAndPhotoIsStoredAndListed() throws Exception {
        SjsbMainActivity main = Robolectric.buildActivity(SjsbMainActivity.class).setup().get();
        SjsbAddActivity form = openForm(main);
        ((Spinner) form.findViewById(R.id.spinner)).setSelection(1);
        // Idling the main looper lets the spinner's selection callback run before the next clicks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(form, R.id.select_contacts_btn);
        Intent picker = nextStarted(form);
        assertEquals(SelectUsersMainActivity.class.getName(), picker.getComponent().getClassName());
        // The picker's result carries the chosen logins under "newmembers"; feeding it back fills
        // the recipients view.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("newmembers", new ArrayList<>(Arrays.asList(LI))));
        assertTrue(((TextView) form.findViewById(R.id.users_tv)).getText().length() > 0);
        takePhoto(form);
        click(form, R.id.btn_send);

        // Both conditions must hold: the record is in the store, and the form has set RESULT_OK.
        waitFor(() -> stored(R.string.sjsb_url).size() == 1 && shadowOf(form).getResultCode() == Activity.RESULT_OK);
        JsonObject report = stored(R.string.sjsb_url).get(0);
        assertEquals(LI, report.get("receivers").getAsString());
        assertEquals("五月销量", report.get("subject").getAsString());
        // Spinner position 1 is stored as typeId "1".
        assertEquals("1", report.get("typeId").getAsString());
        assertTrue(report.get("ImgPath0").getAsString().startsWith("/files/"));

        // A new main screen first shows a page with no rows. Only after btn_me_send does the sent
        // report appear, titled with its type in brackets followed by the subject.
        SjsbMainActivity list = Robolectric.buildActivity(SjsbMainActivity.class).setup().get();
        settle();
        ListView rows = (ListView) ((ViewGroup) list.findViewById(R.id.viewpager)).getChildAt(0);
        assertEquals(0, rows.getAdapter().getCount());
        click(list, R.id.btn_me_send);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("【销量数据】五月销量"), rows(rows));
    }

    @Test
    public void reportWithoutRecipientsIsRefused() {
        SjsbAddActivity form = openForm(Robolectric.buildActivity(SjsbMainActivity.class).setup().get());
        click(form, R.id.btn_send);
        settle();
        assertEquals("接收人不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(stored(R.string.sjsb_url).isEmpty());
        assertFalse(form.isFinishing());
    }
}
