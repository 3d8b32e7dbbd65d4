package com.quaderen.sedelnikoff.phototracker;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhotoLabTest {

    // The file list, the folder chosen by the SD card flag, an empty track, the current track
    @Test
    public void filesAndTheCurrentTrack() throws Exception {
        Application app = TestSupport.host();
        PhotoLab photoLab = PhotoLab.get(app);
        File track = TestSupport.track("b.db", new double[]{55.0, 37.0});
        File empty = TestSupport.track("a.db");
        assertTrue(new File(photoLab.getSDcardPath(), "notes.txt").createNewFile());

        List<DBFileProperties> files = photoLab.getDBFiles();
        assertEquals(2, files.size());
        assertEquals(empty, files.get(0).getDBFile());
        photoLab.getProperties(files.get(0));
        assertEquals(PhotoLab.dateFormat.format(0L), files.get(0).getBeginDate());
        assertNull(files.get(0).getFirstCadr());

        photoLab.setCurrentDB(track);
        assertTrue(photoLab.isDBExist());
        PhotoLab.sPhotoLab = null;
        assertEquals(track.getAbsolutePath(), PhotoLab.get(app).getParams().getDBFileName());
        assertTrue(track.delete());
        assertFalse(PhotoLab.get(app).isDBExist());
        PhotoLab.get(app).setCurrentDB(null);
        assertFalse(PhotoLab.get(app).isDBExist());

        PhotoLab.get(app).getParams().setSDCard(false);
        assertEquals(app.getFilesDir(), PhotoLab.get(app).getDBPath());
        assertTrue(PhotoLab.get(app).getDBFiles().isEmpty());
    }
}
