/*
 * Robolectric tests that drive MainActivity through its song list, player buttons, context menu,
 * settings and ad hooks, then check what the player, views, preferences, media store and files
 * show. Each test first calls launch or launchWithStorage, which set the controller and activity
 * fields the other helpers use. Preferences are written before launch, or before a pause and
 * resume, so the activity reads them as it starts or returns. The tests that write under /sdcard
 * delete what they made in a finally block, so later tests do not see it.
 */
package com.ixvivik.yeniformat;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Holds the lifecycle driver from the last launch; tests move it through pause, resume, stop
     * and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Runs before every test, so each player reports 180000 ms (three minutes). That figure gives
     * the seek bar maximum of 180000 and the "03:00" total checked below.
     */
    @Before
    public void songsLastThreeMinutes() {
        // the host's media data: Robolectric's player knows no duration of its own
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    /**
     * setup() takes the activity through create, start and resume, so views and the player exist
     * once this returns.
     */
    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Both permissions are granted and the executor is replaced before launch, so the activity
     * asks for nothing and a share task started later runs to its end within the click.
     */
    private void launchWithStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService()); // the share task runs at once
        launch();
    }

    /**
     * commit() writes at once, so the value is already stored when the activity next reads the
     * default preferences.
     */
    private static void setting(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString(key, value).commit();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** The raw id of the song that plays now. */
    private int playing() {
        // Asserts playback before reading the source id, so a paused player fails the test instead
        // of returning an old id.
        assertTrue(activity.ses.isPlaying());
        return shadowOf(activity.ses).getSourceResId();
    }

    /**
     * Returns the drawable resource the view's background was built from, so tests can compare it
     * with R.drawable ids.
     */
    private int background(int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Passes the position as both the row position and the row id, with no row view.
     */
    private void tap(int position) {
        activity.listem.performItemClick(null, position, position);
    }

    /**
     * Idling the main looper lays out the list first, since getChildAt only sees rows already on
     * screen; clickOnItem then picks the menu entry by its index in the latest dialog.
     */
    private void longPress(int position, int menuItem) {
        ShadowLooper.idleMainLooper();
        activity.listem.getChildAt(position).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(menuItem);
    }

    /**
     * Reads the whole raw resource so tests can compare it byte for byte with what the app wrote.
     */
    private static byte[] song(int rawId) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(rawId)) {
            return in.readAllBytes();
        }
    }

    /**
     * Builds the expected title from the list entry, for example position 2 gives "3-CAPITAL BRA -
     * CHERRY LADY.mp3". It then checks the media store row behind the default URI for that title
     * and a flag of 1, checks that the URI's content matches the raw song, and checks that the
     * file exists under media/audio/ringtones.
     */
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
        // The count is stored before launch, so the activity must load 3 from "Ayar" at start.
        RuntimeEnvironment.getApplication().getSharedPreferences("Ayar", Context.MODE_PRIVATE)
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

        click(R.id.fab);
        // The fab asks for the permission with request code 1 before it sets anything.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);

        // The shadow grant and the manual callback stand for the user's answer, because
        // Robolectric never calls onRequestPermissionsResult itself.
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PERMISSION_GRANTED});

        assertDefaultSound(RingtoneManager.TYPE_RINGTONE, MediaStore.Audio.Media.IS_RINGTONE, 2, R.raw.d3);
    }

    @Test
    public void contextMenuSetsSongsAsAlarmAndNotificationSound() throws Exception {
        launchWithStorage();

        // Menu entry 1 sets the alarm sound and entry 2 sets the notification sound, as the two
        // checks below show.
        longPress(1, 1);
        longPress(3, 2);

        assertDefaultSound(RingtoneManager.TYPE_ALARM, MediaStore.Audio.Media.IS_ALARM, 1, R.raw.d2);
        assertDefaultSound(RingtoneManager.TYPE_NOTIFICATION, MediaStore.Audio.Media.IS_NOTIFICATION, 3, R.raw.d4);
    }

    @Test
    public void leavingAfterASongSavesTheNextClickCountAndThrowsNothing() {
        launch();
        tap(0);
        // Tapping a song does not change the count; each of the two next clicks adds one, giving
        // the saved 2.
        click(R.id.xbtnsonraki);
        click(R.id.xbtnsonraki);

        controller.pause().stop().destroy();
        // Runs any callbacks still posted after destroy; one that throws here fails the test.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(2, activity.getApplicationContext().getSharedPreferences("Ayar", Context.MODE_PRIVATE).getInt("tiklamasayisi", 0));
    }

    @Test
    public void tappingASongPlaysIt() {
        launch();
        tap(4);

        // tap(4) picks the fifth entry, so its title, raw d5 and the three-minute length all show.
        assertEquals("5-CAPITAL BRA - ONE NIGHT STAND", ShadowToast.getTextOfLatestToast());
        assertEquals(R.raw.d5, playing());
        assertEquals("5-CAPITAL BRA - ONE NIGHT STAND", ((TextView) activity.findViewById(R.id.tvwhichplay)).getText());
        assertEquals(180000, activity.seekBar.getMax());
        assertEquals(R.drawable.ic_media_pause, background(R.id.xbtnplay));
    }

    @Test
    public void playButtonPausesAndPlaysAgain() {
        launch();
        tap(0);

        click(R.id.xbtnplay);
        assertFalse(activity.ses.isPlaying());
        assertEquals(R.drawable.ic_media_play, background(R.id.xbtnplay));

        click(R.id.xbtnplay);
        assertEquals(R.raw.d1, playing());
        assertEquals(R.drawable.ic_media_pause, background(R.id.xbtnplay));
    }

    @Test
    public void previousPlaysTheSongBeforeAndWrapsFromTheFirstToTheLast() {
        launch();
        tap(1);

        // From position 1, previous goes to 0 (d1), and previous from 0 wraps to 11 (d12).
        click(R.id.xbtnonceki);
        assertEquals(R.raw.d1, playing());
        click(R.id.xbtnonceki);
        assertEquals(R.raw.d12, playing());
    }

    @Test
    public void inOrderNextAndCompletionPlayTheNextSongAndWrapToTheFirst() {
        launch();
        // From position 10 (d11), next plays d12, and the completion that follows wraps to d1.
        tap(10);

        click(R.id.xbtnsonraki);
        assertEquals(R.raw.d12, playing());
        shadowOf(activity.ses).invokeCompletionListener();
        assertEquals(R.raw.d1, playing());
        assertEquals("1-CAPITAL BRA - Benzema", ((TextView) activity.findViewById(R.id.tvwhichplay)).getText());
    }

    @Test
    public void randomNextStaysWithinTheList() {
        // With keysecim "1", twenty next clicks must keep sayac within 0..11 and reach more than
        // one song.
        setting("keysecim", "1");
        launch();

        Set<Integer> played = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            click(R.id.xbtnsonraki);
            played.add(playing());
            assertTrue(activity.sayac >= 0 && activity.sayac < 12);
        }
        assertTrue(played.size() > 1);
    }

    @Test
    public void repeatReplaysOnCompletionAndNextPlaysAnotherKeepingTheMode() {
        // With keysecim "2", completion replays d4, while next still moves to other songs and
        // leaves the stored mode at "2".
        setting("keysecim", "2");
        launch();
        tap(3);

        shadowOf(activity.ses).invokeCompletionListener();
        assertEquals(R.raw.d4, playing());

        Set<Integer> played = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            click(R.id.xbtnsonraki);
            played.add(playing());
            assertEquals("2", PreferenceManager.getDefaultSharedPreferences(activity).getString("keysecim", null));
        }
        assertTrue(played.size() > 1);
    }

    @Test
    public void draggingTheSeekBarSeeksAndTheTimersShowMinutesAndSeconds() {
        launch();
        // Nothing plays yet, so this seek must be ignored without throwing.
        shadowOf(activity.seekBar).getOnSeekBarChangeListener().onProgressChanged(activity.seekBar, 1000, true); // nothing plays yet
        tap(0);

        // 65000 ms is 1 min 5 s, so "01:05" should show once the 100 ms idle below runs the posted
        // refresh of the labels.
        shadowOf(activity.seekBar).getOnSeekBarChangeListener().onProgressChanged(activity.seekBar, 65000, true);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        assertEquals("01:05", activity.tvtimer.getText());
        assertEquals("03:00", activity.tvalltime.getText());
    }

    @Test
    public void volumeButtonRaisesThenLowersTheMusicVolume() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Starting at the maximum means the raise cannot change the level, so the one visible net
        // effect of the click is the lowering, to max − 1.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        launch();

        click(R.id.btnvolume);

        assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void shareRefusedSaysThatItNeedsThePermissions() {
        launch();

        // Menu entry 3 is share; with no permissions granted it asks with code 61, and three
        // denials must end in the toast.
        longPress(2, 3);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(61, request.requestCode);
        activity.onRequestPermissionsResult(61, request.requestedPermissions, new int[]{PERMISSION_DENIED, PERMISSION_DENIED, PERMISSION_DENIED});

        assertEquals("You cannot use the share music feature if you do not grant the required permissions",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareGrantedWritesTheSongAndOpensTheChooser() throws Exception {
        launchWithStorage();
        // Points external storage at /sdcard, so the copy lands at the exact path checked below.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard")); // as on a device
        File copy = new File("/sdcard/Share/temp/3-CAPITAL BRA - CHERRY LADY.mp3");

        longPress(2, 3);
        ShadowLooper.idleMainLooper();

        try {
            assertArrayEquals(song(R.raw.d3), Files.readAllBytes(copy.toPath()));
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser wraps the send intent in EXTRA_INTENT; its stream must be a content URI
            // whose bytes equal raw d3.
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("audio/mp3", share.getType());
            Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals(ContentResolver.SCHEME_CONTENT, stream.getScheme());
            try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
                assertArrayEquals(song(R.raw.d3), in.readAllBytes());
            }
        } finally {
            // Deleting the copy keeps /sdcard clean for shareThatCannotWriteTheCopySaysSo, which
            // uses the same folder.
            copy.delete();
        }
    }

    @Test
    public void shareThatCannotWriteTheCopySaysSo() {
        launchWithStorage();
        File blocked = new File("/sdcard/Share/temp/1-CAPITAL BRA - Benzema.mp3");
        // A directory at the exact file path makes writing the copy fail, so the test expects the
        // error toast and no chooser.
        blocked.mkdirs();

        try {
            longPress(0, 3);
            ShadowLooper.idleMainLooper();

            assertEquals("Couldn't Draw Data", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            // delete() removes only the leaf directory named like the song.
            blocked.delete();
        }
    }

    @Test
    public void settingsButtonOpensTheTwoSettings() {
        launch();

        click(R.id.fab1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetSettings.class.getName(), intent.getComponent().getClassName());

        // The settings activity is built from the very intent the button started, and its fragment
        // sits in R.id.main.
        SetSettings settings = Robolectric.buildActivity(SetSettings.class, intent).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.main);
        assertEquals(3, ((ListPreference) fragment.findPreference("keysecim")).getEntryValues().length);
        assertEquals(3, ((ListPreference) fragment.findPreference("keysiralama")).getEntryValues().length);
    }

    @Test
    public void alphabeticalOrderAtStartKeepsEachSongsSound() {
        // With keysiralama "1", titles sort as strings: "1-", "10-", "11-", "12-", "2-", so "10-"
        // is at index 1 and "2-" at index 4. Tapping index 1 must still play d10, so each sound
        // follows its title, not its row.
        setting("keysiralama", "1");
        launch();

        assertEquals("10-CAPITAL BRA feat. UFO361 - NEYMAR", activity.listem.getAdapter().getItem(1));
        assertEquals("2-CAPITAL BRA - BERLIN LEBT", activity.listem.getAdapter().getItem(4));
        tap(1);
        assertEquals(R.raw.d10, playing());
    }

    @Test
    public void lengthOrderOnReturnFromSettingsKeepsEachSongsSound() {
        launch();
        // Set after launch; the pause and resume make the activity read it on return. "2" puts the
        // shortest title first and the longest last, and the longest, at row 11, must still play
        // d7.
        setting("keysiralama", "2");

        controller.pause().resume();

        assertEquals("1-CAPITAL BRA - Benzema", activity.listem.getAdapter().getItem(0));
        assertEquals("6-Capital Bra - Prinzessa", activity.listem.getAdapter().getItem(1));
        assertEquals("7-CAPITAL BRA & KING KHALIL - ZWEISTELLIGE HAFTSTRAFEN", activity.listem.getAdapter().getItem(11));
        tap(11);
        assertEquals(R.raw.d7, playing());
    }

    @Test
    public void fifthNextLoadsAnInterstitialShownOnceLoaded() {
        launch();

        // Four next clicks leave reklamgoster false. The fifth sets it and resets tiklamasayisi to
        // 0.
        for (int i = 0; i < 4; i++) {
            click(R.id.xbtnsonraki);
        }
        assertFalse(activity.reklamgoster);

        click(R.id.xbtnsonraki);
        assertTrue(activity.reklamgoster);
        assertEquals(0, activity.tiklamasayisi);

        // Idling runs the onAdLoaded that InterstitialAd.loadAd posted. show() then calls
        // onAdClosed, after which reklamgoster must be false again.
        ShadowLooper.idleMainLooper();
        assertFalse(activity.reklamgoster);
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        launch();

        // The first press only shows the toast. After two seconds pass the window has closed, so
        // the second press does not exit either. The third press, right after, finishes the
        // activity.
        activity.onBackPressed();
        assertEquals("Press the back key again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerPausesAndResumesWithTheActivity() {
        launch();
        AdView banner = (AdView) activity.findViewById(R.id.adView);

        // AdView.pause() and resume() only flip the public paused flag, so it shows whether the
        // activity forwarded each lifecycle step.
        controller.pause();
        assertTrue(banner.paused);

        controller.resume();
        assertFalse(banner.paused);
    }
}
