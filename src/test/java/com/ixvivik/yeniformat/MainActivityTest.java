package com.ixvivik.yeniformat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListAdapter;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchListsTheTwelveSongsInTheGivenOrder() {
        RuntimeEnvironment.getApplication().getSharedPreferences("Ayar", 0)
                .edit().putInt("tiklamasayisi", 3).commit();

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        ListAdapter songs = activity.listem.getAdapter();
        assertEquals(12, songs.getCount());
        assertEquals("1-CAPITAL BRA - Benzema", songs.getItem(0));
        assertEquals("10-CAPITAL BRA feat. UFO361 - NEYMAR", songs.getItem(9));
        assertEquals("12-CAPITAL BRA, KC REBELL & SUMMER CEM - ROLEX", songs.getItem(11));
        assertNotNull(((AdView) activity.findViewById(R.id.adView)).request);
        assertEquals(3, activity.tiklamasayisi);
    }
}
