package com.quaderen.sedelnikoff.phototracker;

import android.app.Application;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ParamsFragmentTest {

    // Changes are kept across a restart; a bad number keeps its value; a wrong key opens nothing
    @Test
    public void settingsAreKeptAndAWrongKeyLeavesTheGateClosed() {
        Application app = TestSupport.host();
        ActivityController<WriterActivity> writer = Robolectric.buildActivity(WriterActivity.class).setup();
        ActivityController<ParamsActivity> params =
                TestSupport.open(writer.get(), R.id.nav_manage, ParamsActivity.class);
        ParamsActivity screen = params.get();
        assertEquals(new Params().getAndroidId(app),
                ((TextView) screen.findViewById(R.id.AndroidIdTextView)).getText().toString());

        writer.pause();
        ((EditText) screen.findViewById(R.id.PhotoTimerEditText)).setText("5");
        ((EditText) screen.findViewById(R.id.PhotoPicEditText)).setText("8x");
        ((CheckBox) screen.findViewById(R.id.SDCardCheckBox)).setChecked(false);
        ((EditText) screen.findViewById(R.id.KeyEditText)).setText("0123456789abcdef");
        params.pause().stop();
        writer.resume();
        assertFalse(TestSupport.item(writer.get(), R.id.nav_db_files).isEnabled());

        PhotoLab.sPhotoLab = null;
        Params restored = PhotoLab.get(app).getParams();
        assertEquals(5, restored.getPhotoTimer());
        assertEquals(800, restored.getPhotoPic());
        assertFalse(restored.isSDCard());
        assertEquals("0123456789abcdef", restored.getKey());
    }
}
