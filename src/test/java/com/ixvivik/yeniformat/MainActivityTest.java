package com.ixvivik.yeniformat;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListAdapter;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void songsLastThreeMinutes() {
        // the host's media data: Robolectric's player knows no duration of its own
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void tap(int position) {
        activity.listem.performItemClick(null, position, position);
    }

    private void longPress(int position, int menuItem) {
        ShadowLooper.idleMainLooper();
        activity.listem.getChildAt(position).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(menuItem);
    }

    private static byte[] song(int rawId) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(rawId)) {
            return in.readAllBytes();
        }
    }

    private void assertDefaultSound(int type, String flag, int position, int rawId) throws Exception {
        String name = (String) activity.listem.getAdapter().getItem(position) + ".mp3";
        ContentResolver resolver = activity.getContentResolver();
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(activity, type);
        try (Cursor row = resolver.query(uri, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(name, row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow(flag)));
        }
        try (InputStream in = resolver.openInputStream(uri)) {
            assertArrayEquals(song(rawId), in.readAllBytes());
        }
        assertTrue(new File(Environment.getExternalStorageDirectory(), "media/audio/ringtones/" + name).isFile());
    }

    @Test
    public void launchListsTheTwelveSongsInTheGivenOrder() {
        RuntimeEnvironment.getApplication().getSharedPreferences("Ayar", 0)
                .edit().putInt("tiklamasayisi", 3).commit();

        launch();

        ListAdapter songs = activity.listem.getAdapter();
        assertEquals(12, songs.getCount());
        assertEquals("1-CAPITAL BRA - Benzema", songs.getItem(0));
        assertEquals("10-CAPITAL BRA feat. UFO361 - NEYMAR", songs.getItem(9));
        assertEquals("12-CAPITAL BRA, KC REBELL & SUMMER CEM - ROLEX", songs.getItem(11));
        assertNotNull(((AdView) activity.findViewById(R.id.adView)).request);
        assertEquals(3, activity.tiklamasayisi);
    }

    @Test
    public void fabAsksForStorageThenSetsTheTappedSongAsRingtone() throws Exception {
        launch();
        tap(2);

        activity.findViewById(R.id.fab).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);

        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PERMISSION_GRANTED});

        assertDefaultSound(RingtoneManager.TYPE_RINGTONE, MediaStore.Audio.Media.IS_RINGTONE, 2, R.raw.d3);
    }

    @Test
    public void contextMenuSetsSongsAsAlarmAndNotificationSound() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        launch();

        longPress(1, 1);
        longPress(3, 2);

        assertDefaultSound(RingtoneManager.TYPE_ALARM, MediaStore.Audio.Media.IS_ALARM, 1, R.raw.d2);
        assertDefaultSound(RingtoneManager.TYPE_NOTIFICATION, MediaStore.Audio.Media.IS_NOTIFICATION, 3, R.raw.d4);
    }

    @Test
    public void leavingAfterASongSavesTheNextClickCountAndThrowsNothing() {
        launch();
        tap(0);
        activity.findViewById(R.id.xbtnsonraki).performClick();
        activity.findViewById(R.id.xbtnsonraki).performClick();

        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals(2, activity.getApplicationContext().getSharedPreferences("Ayar", 0).getInt("tiklamasayisi", 0));
    }
}
