/*
 * Shared setup for report-screen tests: each test gets a restarted backend and ZHANG logged in
 * through the login screen. Login counts as done once that screen has started MainActivity.
 * Helpers read what the backend stored, hand a camera photo back to a screen, and list row texts.
 */
package com.ixlevel.sjsb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.ixlevel.AppTestBase;
import com.ixlevel.activity.MainActivity;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.login.JHLoginActivity;
import com.ixlevel.utils.CameraCaptureActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** 张三 logs in through the login screen; photos come back from the camera screen as a file path. */
public abstract class SjsbTestBase extends AppTestBase {
    protected static final String ZHANG = "13800000001";
    protected static final String LI = "13800000002";

    @Before
    public void freshServerAndLogin() {
        server.stop();
        server = BackendServer.start();
        // The privacy box must be ticked before login is tapped. The wait only peeks at the
        // started intent, leaving it queued.
        JHLoginActivity login = Robolectric.buildActivity(JHLoginActivity.class).setup().get();
        type(login, R.id.et_username, ZHANG);
        type(login, R.id.et_password, "123456");
        ((CheckBox) login.findViewById(R.id.cb_privacy)).setChecked(true);
        click(login, R.id.btnLogin);
        waitFor(() -> {
            Intent i = shadowOf(login).peekNextStartedActivity();
            return i != null && MainActivity.class.getName().equals(i.getComponent().getClassName());
        });
    }

    /** What the stand-in stored under the path of this string resource. */
    protected static List<JsonObject> stored(int pathRes) {
        // Records are looked up by the text of the string resource, for example R.string.sjsb_url,
        // rather than by a repeated literal.
        return server.store().all(RuntimeEnvironment.getApplication().getString(pathRes));
    }

    /** Taps the grid's camera cell and hands a taken photo back to the screen. */
    protected static void takePhoto(Activity screen) throws IOException {
        GridView grid = (GridView) screen.findViewById(R.id.img_list_GV);
        // The camera cell is the grid's last item, at count - 1. After the photo comes back the
        // count must grow by exactly one.
        int before = grid.getAdapter().getCount();
        grid.getAdapter().getView(before - 1, null, grid).findViewById(R.id.iv_image_item).performClick();
        Intent camera = nextStarted(screen);
        assertEquals(CameraCaptureActivity.class.getName(), camera.getComponent().getClassName());
        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 64×48 bitmap written as a JPEG at quality 80 gives the screen a real image file to
            // read.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // The photo comes back as a file path in the "path" extra, with RESULT_OK.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        waitFor(() -> grid.getAdapter().getCount() == before + 1);
    }

    protected static List<String> rows(android.widget.ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Reads android.R.id.text1 from each row, built fresh with a null convertView. Unlike
            // the data-analysis helper, a header adapter is not unwrapped.
            out.add(String.valueOf(((android.widget.TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(android.R.id.text1)).getText()));
        }
        return out;
    }
}
