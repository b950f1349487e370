/*
 * Fills in an information record with a type, content and photo, then confirms the submit dialog.
 * Nothing is uploaded until a location fix arrives. After that the record carries the user, type,
 * content, longitude, an address and an uploaded image path, and a success toast is shown.
 */
package com.ixlevel.sjsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.xxcj.XxCjAddActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** An information record with a photo, sent with the next location fix after submit. */
public class XxcjTest extends SjsbTestBase {

    @Test
    public void recordWithPhotoIsStoredWithItsAddress() throws Exception {
        XxCjAddActivity form = Robolectric.buildActivity(XxCjAddActivity.class).setup().get();
        Spinner types = (Spinner) form.findViewById(R.id.spinner);
        waitFor(() -> types.getCount() > 1);
        // Position 2 is stored as typeId "2".
        types.setSelection(2);
        type(form, R.id.content_et, "竞品在店内做买赠");
        takePhoto(form);
        click(form, R.id.btn_submit);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The dialog's OK button starts the upload path. The store is still empty after settle()
        // because no fix has arrived yet.
        confirm.findViewById(R.id.btn_dialog_ok).performClick();
        settle();
        assertTrue(stored(R.string.xxcj_upload_v2).isEmpty());

        // The location service is paused by the submit; the screen still gets the next fix.
        feedLocation(34.75, 113.62);
        waitFor(() -> stored(R.string.xxcj_upload_v2).size() == 1);
        waitFor(() -> "信息采集上传成功！".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject record = stored(R.string.xxcj_upload_v2).get(0);
        assertEquals(ZHANG, record.get("msid").getAsString());
        assertEquals("2", record.get("typeId").getAsString());
        assertEquals("竞品在店内做买赠", record.get("content").getAsString());
        // The fed fix's longitude, 113.62, is stored as text.
        assertEquals("113.62", record.get("longitude").getAsString());
        assertFalse(record.get("address").getAsString().isEmpty());
        assertTrue(record.get("ImgPath0").getAsString().startsWith("/files/"));
    }
}
