/*
 * Robolectric tests of the map screen for the current track and its round trip through
 * ReaderActivity. The first test builds a four-tag track whose second tag has no fix and opens
 * MaperActivity from the writer's navigation menu. It waits for the progress bar to hide and then
 * checks the drawn line, the camera bounds and the single marker. Next it steps frames with the
 * add and subtract buttons, opens the reader from the small image, moves there and feeds the
 * reader's result back. The second test checks that a track with no frames still loads.
 */
package com.quaderen.sedelnikoff.phototracker;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MaperFragmentTest {

    // The map of the current track, stepping through frames, the slideshow and back
    @Test
    public void mapShowsTheTrackAndTheSlideshowBringsBackItsFrame() throws Exception {
        Application app = TestSupport.host();
        PhotoLab.get(app).setCurrentDB(TestSupport.track("map.db",
                new double[]{55.0, 37.0}, new double[]{0, 0}, new double[]{55.2, 37.4}, new double[]{55.1, 37.2}));
        WriterActivity writer = Robolectric.buildActivity(WriterActivity.class).setup().get();
        MaperActivity maper = TestSupport.open(writer, R.id.nav_map, MaperActivity.class).get();
        View progress = maper.findViewById(R.id.MaperProgressBar);
        // Loading is asynchronous, and idleUntil runs the looper until the progress bar is hidden,
        // which marks the end of loading.
        TestSupport.idleUntil(() -> progress.getVisibility() == View.INVISIBLE);

        GoogleMap[] map = new GoogleMap[1];
        ((MapView) maper.findViewById(R.id.MapView)).getMapAsync(googleMap -> map[0] = googleMap);
        TestSupport.idleUntil(() -> map[0] != null);
        assertEquals(Arrays.asList(new LatLng(55.0, 37.0), new LatLng(55.2, 37.4), new LatLng(55.1, 37.2)),
                map[0].getPolylines().get(0).getPoints());
        // The bounds span the smallest and largest coordinates of the drawn points: latitude 55.0
        // to 55.2 and longitude 37.0 to 37.4.
        LatLngBounds bounds = map[0].getCameraUpdate().getBounds();
        assertEquals(new LatLng(55.0, 37.0), bounds.southwest);
        assertEquals(new LatLng(55.2, 37.4), bounds.northeast);
        assertEquals(1, map[0].getMarkers().size());

        SeekBar seekBar = maper.findViewById(R.id.TrackSeekBar);
        // The seek bar counts every tag, including the one without a fix, so two presses from 0
        // reach position 2: the third tag at 55.2, 37.4, titled as frame 3.
        maper.findViewById(R.id.AddButton).performClick();
        maper.findViewById(R.id.AddButton).performClick();
        assertEquals(2, seekBar.getProgress());
        assertTrue(maper.getTitle().toString().endsWith(app.getString(R.string.cadr) + "3"));
        assertEquals(new LatLng(55.2, 37.4), map[0].getMarkers().get(0).getPosition());
        // Position 1 is the second tag, the one recorded without a fix.
        maper.findViewById(R.id.SubButton).performClick();
        assertEquals(1, seekBar.getProgress());

        maper.findViewById(R.id.SmallImageView).performClick();
        Intent show = shadowOf(maper).getNextStartedActivityForResult().intent;
        // The reader is started for a result, with the zero-based seek bar position as photo_num,
        // so it opens titled as frame 2.
        assertEquals(1, show.getIntExtra("photo_num", -1));
        ActivityController<ReaderActivity> reader = Robolectric.buildActivity(ReaderActivity.class, show).setup();
        assertTrue(reader.get().getTitle().toString().endsWith(app.getString(R.string.cadr) + "2"));
        // From position 1, the three Next presses stop at the last position, 3, because Next does
        // nothing there; Prev then returns to 2.
        reader.get().findViewById(R.id.NextButton).performClick();
        reader.get().findViewById(R.id.NextButton).performClick();
        reader.get().findViewById(R.id.NextButton).performClick();
        reader.get().findViewById(R.id.PrevButton).performClick();
        reader.get().finish();

        assertEquals(Activity.RESULT_OK, shadowOf(reader.get()).getResultCode());
        // The reader's result intent is passed back by hand, and the seek bar moving to 2 shows
        // that the map adopts the returned position.
        shadowOf(maper).receiveResult(show, Activity.RESULT_OK, shadowOf(reader.get()).getResultIntent());
        assertEquals(2, seekBar.getProgress());
    }

    // A track with no frames yet opens on an empty map
    @Test
    public void mapOfATrackWithoutFramesOpens() throws Exception {
        // The track is created with no tags at all.
        PhotoLab.get(TestSupport.host()).setCurrentDB(TestSupport.track("empty.db"));
        WriterActivity writer = Robolectric.buildActivity(WriterActivity.class).setup().get();
        MaperActivity maper = TestSupport.open(writer, R.id.nav_map, MaperActivity.class).get();
        View progress = maper.findViewById(R.id.MaperProgressBar);
        TestSupport.idleUntil(() -> progress.getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, progress.getVisibility());
        // With no frames, the seek bar maximum stays at 0.
        assertEquals(0, ((SeekBar) maper.findViewById(R.id.TrackSeekBar)).getMax());
    }
}
