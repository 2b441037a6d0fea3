/*
 * Plays a fixed set of bundled raw audio tracks from a list, with play/pause, previous, next, a
 * seek bar and elapsed/total time labels, and lets the user install a track as ringtone, alarm or
 * notification sound or share it as an mp3 file. Two parallel arrays, display titles and raw
 * resource ids, are both indexed by the shared counter sayac, and the sort methods swap them in
 * step so indexes stay aligned. Playback goes through fsound, which replaces the MediaPlayer,
 * starts a 100 ms handler loop for the seek bar and chains to fsonrakiplay on completion.
 * Next-track mode and sort order come from default shared preferences, while a click counter kept
 * in "Ayar" preferences drives interstitial ads. Sharing copies the raw bytes on a background
 * task, then opens a chooser with a FileProvider URI.
 */
package com.ixvivik.yeniformat;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Random;

public class MainActivity extends AppCompatActivity {
    ListView listem;


    /**
     * Display titles, index-aligned with sarkilarmusic: entry i names the resource at
     * sarkilarmusic[i]. The sort methods reorder this array in place, and the titles also become
     * the exported .mp3 file names.
     */
    private String[] sarkilarad = {
            "1-CAPITAL BRA - Benzema",
            "2-CAPITAL BRA - BERLIN LEBT",
            "3-CAPITAL BRA - CHERRY LADY",
            "4-Capital Bra - JE M\'APPELLE",
            "5-CAPITAL BRA - ONE NIGHT STAND",
            "6-Capital Bra - Prinzessa",
            "7-CAPITAL BRA & KING KHALIL - ZWEISTELLIGE HAFTSTRAFEN",
            "8-CAPITAL BRA & SAMRA - WIR TICKEN",
            "9-Capital Bra feat. Juju - Melodien",
            "10-CAPITAL BRA feat. UFO361 - NEYMAR",
            "11-CAPITAL BRA, KC REBELL & SUMMER CEM - ROLEX",
            "12-CAPITAL BRA, KC REBELL & SUMMER CEM - ROLEX"


    };
    /**
     * Raw audio resource ids, one per title; any swap in sarkilarad must be mirrored here or
     * titles and sounds go out of step.
     */
    private int[] sarkilarmusic = {
            R.raw.d1,
            R.raw.d2,
            R.raw.d3,
            R.raw.d4,
            R.raw.d5,
            R.raw.d6,
            R.raw.d7,
            R.raw.d8,
            R.raw.d9,
            R.raw.d10,
            R.raw.d11,
            R.raw.d12
    };

    /**
     * Holds a raw resource id after a list tap, but the share menu stores a list position in it,
     * and sdkardkaydet then reads it as an array index.
     */
    int lastselection = R.raw.d1;
    Boolean makeringtonecome = false;
    /**
     * Computed once from the array length (12 here); fsonrakiplay uses it both for wrap-around and
     * as the random range bound.
     */
    int sarkisayisi = sarkilarmusic.length;

    Button btnplay;
    /**
     * True while the play button shows the pause icon; the play button reads it to decide between
     * starting and pausing.
     */
    boolean play = false;

    /**
     * Current track index into both arrays; playback, previous/next, the ringtone button and the
     * track label all read it.
     */
    int sayac = 0;
    /**
     * Set by saveAs on each outcome and read by the share task's onPostExecute to choose between
     * sharing and an error toast.
     */
    Boolean hata = false;

    SeekBar seekBar;
    TextView tvtimer;
    TextView tvalltime;
    /**
     * Both hold milliseconds from MediaPlayer; doubles are cast to int for the seek bar and the
     * time formatter.
     */
    private double startTime = 0;
    private double finalTime = 0;
    /**
     * Created at field initialisation on the main thread, so UpdateSongTime runs on the UI thread
     * and may touch views.
     */
    private Handler myHandler = new Handler();

    private InterstitialAd mInterstitialAd;
    /**
     * When true, the interstitial is shown as soon as it finishes loading; onAdClosed clears it.
     */
    Boolean reklamgoster = false;
    /**
     * Counts previous and next clicks; restored from and saved to the "Ayar" preferences so the
     * count survives restarts.
     */
    int tiklamasayisi = 0;
    /**
     * Marks that a next click temporarily switched the "keysecim" mode from 2 to 1, so
     * fsonrakiplay writes 2 back after choosing the track.
     */
    boolean tiklamadangeldi = false;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    MediaPlayer ses;
    private AdView mAdView;
    private ProgressDialog progressDialog;
    boolean doubleBackToExitPressedOnce = false;


    /**
     * Request code 1 belongs to the ringtone path (requestPermission); the share path uses 61, and
     * onRequestPermissionsResult tells them apart.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * On API 23 and above, starts the export task when both storage permissions are already
     * granted, otherwise asks for all three permissions with code 61 and resumes from
     * onRequestPermissionsResult. Below API 23 this method does nothing.
     */
    private void KontrolEtIzin() {

        String[] izinlerystm = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_SETTINGS
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                new sdkardkaydet().execute();

            } else {
                this.requestPermissions(izinlerystm, 61);
            }
        }   // yeni kontrol yeni izin isteme bitti
    }


    /**
     * Handles both permission request codes; in each case only the first grant result is checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.e("value", "Permission Granted, Now you can save image .");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Storage access alone is not enough here: setting a default sound also
                        // needs write-settings access, so without it the system screen for this
                        // package opens and the user has to start the ringtone action again.
                        if (Settings.System.canWrite(getApplicationContext())) {
                            zilsesiyap(RingtoneManager.TYPE_RINGTONE, sarkilarmusic[sayac], sarkilarad[sayac]);
                            Toast.makeText(MainActivity.this, "Set as Ring Tone.", Toast.LENGTH_SHORT).show();
                            makeringtonecome = true;
                        } else {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                                    .setData(Uri.parse("package:" + getPackageName()))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            makeringtonecome = true;
                            startActivity(intent);   // izin al
                            Toast.makeText(MainActivity.this, "Once you have confirmed you need to repeat the ringtone structure.", Toast.LENGTH_SHORT).show();


                        }
                    }
                }
                break;

            // A grant for the share request restarts the export task that KontrolEtIzin could not
            // start earlier.
            case 61: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new sdkardkaydet().execute();

                } else {

                    Toast.makeText(getApplicationContext(), "You cannot use the share music feature if you do not grant the required permissions", Toast.LENGTH_LONG).show();
                    return;
                }

            }


        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        listem = (ListView) findViewById(R.id.listem);

        Button btnvolume = (Button) findViewById(R.id.btnvolume);

        btnvolume.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Raising then lowering by one step normally leaves the music volume where it was,
                // and FLAG_SHOW_UI brings up the system volume panel. At maximum volume the raise
                // has no effect, so the level ends one step lower.
                AudioManager audio = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);

            }
        });


        // Sorting happens before the adapter is set below; both sort methods reorder the arrays in
        // place, so the adapter built later already sees the sorted titles.
        int siralama = ayarlariokusiralama();
        if (siralama == 1) {
            alfabetiksirala();
        } else if (siralama == 2) {
            uzunluksiralama();
        }
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        tvtimer = (TextView) findViewById(R.id.tvtimer);
        tvalltime = (TextView) findViewById(R.id.tvalltime);

        // Restores the click counter so the ad cadence carries over between launches.
        sharedPreferences = getApplicationContext().getSharedPreferences("Ayar", MODE_PRIVATE);
        tiklamasayisi = sharedPreferences.getInt("tiklamasayisi", 0); //tiklama sayisi

        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId(getString(R.string.reklamidx));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                reklamgoster = false;

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // The next button sets reklamgoster before calling loadAd, so a requested ad is
                // shown immediately after it loads.
                if (reklamgoster) {
                    mInterstitialAd.show();

                }
            }
        });

        showads();


        // Long-pressing a list row opens the context menu that onContextItemSelected handles.
        registerForContextMenu(listem);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, sarkilarad);
        listem.setAdapter(adapter);

        // The position indexes both arrays, and sayac is updated so that previous, next and the
        // ringtone button act on the tapped track.
        listem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(MainActivity.this, "" + sarkilarad[position], Toast.LENGTH_SHORT).show();
                lastselection = sarkilarmusic[position];
                sayac = position;
                if (lastselection != 0) {
                    fsound(lastselection);

                }
                // btnplay is assigned later in onCreate, but taps can only arrive after onCreate
                // returns, so it is set by then.
                btnplay.setBackgroundResource(R.drawable.ic_media_pause);
                play = true;

            }
        });

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses sayac, so the ringtone is the current or last selected track rather than
                // the row under the finger.
                zilsesiyap(RingtoneManager.TYPE_RINGTONE, sarkilarmusic[sayac], sarkilarad[sayac]);
                Toast.makeText(MainActivity.this, "Set as Ringtone", Toast.LENGTH_SHORT).show();
            }
        });


        FloatingActionButton fab1 = (FloatingActionButton) findViewById(R.id.fab1);
        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(getApplicationContext(), SetSettings.class);
                startActivity(myIntent);

            }
        });


        // Steps back one track and wraps from index 0 to the last index (11 with twelve tracks).
        Button btnonceki = (Button) findViewById(R.id.xbtnonceki);
        btnonceki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tiklamasayisi++;
                sayac = sayac - 1;
                if (sayac < 0) {
                    sayac = sarkilarmusic.length - 1;

                }
                fsound(sarkilarmusic[sayac]);
            }
        });

        Button btnsonraki = (Button) findViewById(R.id.xbtnsonraki);
        btnsonraki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tiklamasayisi++;

                // Mode 2 leaves sayac unchanged in fsonrakiplay, so the same track plays again. A
                // manual next switches the mode to 1 (random) for this one call, and fsonrakiplay
                // restores 2 afterwards.
                if (ayarlarioku() == 2) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    editor = sharedPreferences.edit();
                    editor.putString("keysecim", "1");
                    editor.commit();
                    tiklamadangeldi = true;


                }

                // Previous clicks also raise the counter, so any mix of five previous/next clicks
                // requests an ad. Reaching five loads it, flags it for display and resets the
                // count.
                if (tiklamasayisi >= 5) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mInterstitialAd.loadAd(adRequest);
                    reklamgoster = true;
                    tiklamasayisi = 0;
                }

                fsonrakiplay();

            }
        });

        btnplay = (Button) findViewById(R.id.xbtnplay);
        btnplay.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Resuming calls fsound, which builds a new player, so after a pause the track
                // starts again from the beginning.
                if (!play) {
                    fsound(sarkilarmusic[sayac]);
                    btnplay.setBackgroundResource(R.drawable.ic_media_pause);

                    play = true;
                } else {
                    fpause();
                    play = false;
                    btnplay.setBackgroundResource(R.drawable.ic_media_play);

                }


            }
        });

        // The seek bar's maximum is the track duration in milliseconds, so progress maps directly
        // to a seekTo position. The fromUser check keeps the timer's own progress updates from
        // seeking.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && ses != null) {
                    ses.seekTo(progress);
                    seekBar.setProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //sayacı kaydet
        sharedPreferences = getApplicationContext().getSharedPreferences("Ayar", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putInt("tiklamasayisi", tiklamasayisi);
        editor.commit();
    }


    /**
     * Exchange sort by title length, ascending: whenever an earlier title is longer, the titles
     * and their resource ids are swapped together. The list adapter is then rebuilt on the
     * reordered array.
     */
    private void uzunluksiralama() {
        for (int i = 0; i < sarkilarad.length; i++) {
            for (int j = i + 1; j < sarkilarad.length; j++) {
                if (sarkilarad[i].length() > sarkilarad[j].length()) {
                    String temp = sarkilarad[i];
                    sarkilarad[i] = sarkilarad[j];
                    sarkilarad[j] = temp;
                    int temp1 = sarkilarmusic[i];
                    sarkilarmusic[i] = sarkilarmusic[j];
                    sarkilarmusic[j] = temp1;
                } else
                    System.out.println("Alphabetically Ordered");
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, sarkilarad);

        listem.setAdapter(adapter);

    }

    /**
     * Exchange sort using String.compareTo, which compares character codes. Numeric prefixes
     * compare as text, so "10-..." sorts before "2-..." because '1' is less than '2'. Resource ids
     * are swapped together with their titles.
     */
    private void alfabetiksirala() {

        for (int i = 0; i < sarkilarad.length; i++) {
            for (int j = i + 1; j < sarkilarad.length; j++) {
                if (sarkilarad[i].compareTo(sarkilarad[j]) > 0) {
                    String temp = sarkilarad[i];
                    sarkilarad[i] = sarkilarad[j];
                    sarkilarad[j] = temp;
                    int temp1 = sarkilarmusic[i];
                    sarkilarmusic[i] = sarkilarmusic[j];
                    sarkilarmusic[j] = temp1;
                } else
                    System.out.println("Alphabetically Ordered");
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, sarkilarad);

        listem.setAdapter(adapter);


    }


    /**
     * Initialises the ads SDK with the app id from resources and loads the banner in the layout's
     * ad view.
     */
    private void showads() {

        MobileAds.initialize(this, getApplicationContext().getString(R.string.reklamid)); // PROJENİN REKLAM ID SİNİ YERLEŞTİRİN STRİNGS İÇERİSİNDEKİ


        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }


    /**
     * Mode 0 moves to the next index. Mode 1 picks nextInt(sarkisayisi - 1), which with twelve
     * tracks gives 0 to 10, so index 11 is never chosen by this branch. Any other mode keeps
     * sayac, so the same track plays again.
     */
    private void fsonrakiplay() {
        int ayarlar = ayarlarioku();

        if (ayarlar == 0) {
            sayac++;
        } else if (ayarlar == 1) {

            Random r = new Random();
            sayac = r.nextInt(sarkisayisi - 1);
        }

        // Wraps past the end: from index 11, sayac becomes 12, and 12 + 1 > 12 resets it to 0.
        if (sayac + 1 > sarkisayisi) {
            sayac = 0;


        }
        fsound(sarkilarmusic[sayac]);
        // Puts back mode 2 after the one-off random choice made for a manual next click.
        if (tiklamadangeldi) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            editor = sharedPreferences.edit();
            editor.putString("keysecim", "2");
            editor.commit();
            tiklamadangeldi = false;
        }


    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        MenuInflater inf = getMenuInflater();
        inf.inflate(R.menu.menu, menu);
    }

    /**
     * For an ArrayAdapter the row id equals its position, so acmi.id indexes the title and
     * resource arrays directly.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int id = (int) acmi.id;
        switch (item.getItemId()) {
            case R.id.zil_sesi_yap:
                zilsesiyap(RingtoneManager.TYPE_RINGTONE, sarkilarmusic[id], sarkilarad[id]);

                break;

            case R.id.alarm_sesi_yap:
                zilsesiyap(RingtoneManager.TYPE_ALARM, sarkilarmusic[id], sarkilarad[id]);
                break;
            case R.id.uyari_sesi_yap:
                zilsesiyap(RingtoneManager.TYPE_NOTIFICATION, sarkilarmusic[id], sarkilarad[id]);
                break;
            // Stores a list position, not a resource id, because sdkardkaydet indexes both arrays
            // with lastselection.
            case R.id.paylas:
                lastselection = id;
                KontrolEtIzin(); //paylaş fonksiyonu

                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Re-reads the sort setting on every resume so a change made in SetSettings applies on return.
     * An already sorted array gets no further swaps, but sayac may now point at a different title.
     */
    @Override
    public void onResume() {
        super.onResume();
        int siralama = ayarlariokusiralama();
        if (siralama == 1) {
            alfabetiksirala();
        } else if (siralama == 2) {
            uzunluksiralama();
        }
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * fstop saves the click counter and stops the timer loop and the player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        fstop();
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    /**
     * A second back press within 2000 ms exits. Otherwise the flag is set and a delayed runnable
     * clears it.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Press the back key again to exit", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }


    /**
     * Plays the given raw resource. The previous player is stopped and released first so that only
     * one plays at a time. MediaPlayer.create returns null when the resource cannot be prepared,
     * and that case shows an error toast. The list scrolls to sayac, so callers must update sayac
     * before calling.
     */
    public void fsound(int gelendeger) {
        listem.setSelection(sayac);
        if (ses != null) {
            ses.stop();
            ses.release();
        }


        ses = MediaPlayer.create(this, gelendeger);
        if (ses != null) {
            ses.start();
            // Duration and position are in milliseconds. The seek bar takes them as its range, and
            // the handler loop then refreshes progress every 100 ms.
            finalTime = ses.getDuration();
            startTime = ses.getCurrentPosition();
            seekBar.setProgress((int) startTime);
            seekBar.setMax((int) finalTime);
            myHandler.postDelayed(UpdateSongTime, 100);

            // Each finished track starts the next one through fsonrakiplay, which follows the same
            // mode rules as the next button.
            ses.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    fsonrakiplay();

                }
            });

            TextView tvwhichplay = (TextView) findViewById(R.id.tvwhichplay);
            tvwhichplay.setText(sarkilarad[sayac]);

            // Keeps the play button icon and flag consistent when playback starts from completion,
            // next or previous.
            if (!play) {
                btnplay.setBackgroundResource(R.drawable.ic_media_pause);
                play = true;
            }


        } else
            Toast.makeText(MainActivity.this, "Error", Toast.LENGTH_SHORT).show();
    }


    /**
     * Saves the click counter and removes the timer callbacks before touching the player.
     * Exceptions from the player calls are caught and printed, and ses is set to null only if they
     * all succeed.
     */
    public void fstop() {
        sharedPreferences = getApplicationContext().getSharedPreferences("Ayar", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putInt("tiklamasayisi", tiklamasayisi);
        editor.commit();
        myHandler.removeCallbacks(UpdateSongTime);
        try {
            ses.reset();
            ses.prepare();
            ses.stop();
            ses.release();
            ses = null;

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Pauses without removing UpdateSongTime, so the labels keep showing the paused position.
     */
    public void fpause() {

        ses.pause();
    }

    /**
     * Reposts itself every 100 ms, keeping the seek bar and both labels in step with the player
     * until fstop removes it.
     */
    private Runnable UpdateSongTime = new Runnable() {
        @Override
        public void run() {
            startTime = ses.getCurrentPosition();
            seekBar.setProgress((int) startTime);
            tvtimer.setText(zamanacevir((int) startTime));
            tvalltime.setText(zamanacevir((int) finalTime));
            myHandler.postDelayed(this, 100);

        }
    };


    /**
     * Converts milliseconds to mm:ss. For example, 125000 gives 125 s, which is 2 minutes and 5
     * seconds, shown as "02:05". Minutes are not capped, so 3725000 shows "62:05". Locale.US keeps
     * the digits ASCII.
     */
    private String zamanacevir(int gelen_deger) {
        int saniye = (gelen_deger / 1000) % 60;
        int dakika = (gelen_deger / 1000) / 60;
        return String.format(Locale.US, "%02d:%02d", dakika, saniye);
    }

    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * When the system says a rationale should be shown, only a toast appears and no request is
     * made. Otherwise the permission is requested with code 1.
     */
    private void requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }


    /**
     * On API 23 and above, installing needs the storage permission and write-settings access. A
     * missing one sends the user to the permission request or the system settings screen, and the
     * action must be repeated afterwards. It returns true on every path, including when nothing
     * was installed.
     */
    public boolean zilsesiyap(int ring_alarm_notifi, int rawID, String desiredName) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission()) {
                if (Settings.System.canWrite(getApplicationContext())) {
                    zilsesiyapbasit(ring_alarm_notifi, rawID, desiredName);
                } else {

                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                            .setData(Uri.parse("package:" + getPackageName()))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                Log.e("value", "Permission already Granted, Now you can save image.");
            } else {
                requestPermission();
            }
        } else {
            zilsesiyapbasit(ring_alarm_notifi, rawID, desiredName);

            Log.e("value", "Not required for requesting runtime permission");
        }

        return true;

    }

    /**
     * Copies a raw resource to the external ringtones folder as "<title>.mp3", registers it with
     * MediaStore and flags it as ringtone, notification or alarm. It then makes the new row the
     * default for that type. It returns false if reading or writing fails.
     */
    private boolean zilsesiyapbasit(int ring_alarm_notifi, int rawID, String desiredName) {

        InputStream inputStream = getBaseContext().getResources().openRawResource(rawID);
        byte[] buffer;
        try {
            // For a raw resource, available() is taken as the full length, so the whole file is
            // read in one buffer.
            buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
        } catch (IOException e) {
            return false;
        }

        String mPath = Environment.getExternalStorageDirectory().getPath() + "/media/audio/ringtones/";
        String mName = desiredName + ".mp3";

        if (!(new File(mPath).exists()))
            new File(mPath).mkdirs();

        FileOutputStream mFileOutputStream;
        try {
            mFileOutputStream = new FileOutputStream(mPath + mName);
            mFileOutputStream.write(buffer);
            mFileOutputStream.flush();
            mFileOutputStream.close();
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        }

        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + mPath + mName)));


        File k = new File(mPath, mName);

        ContentValues content = new ContentValues();
        // The DATA file-path column is only set below API 29. From API 29 on, the bytes are
        // written through the inserted content URI instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            content.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
        content.put(MediaStore.MediaColumns.TITLE, mName);
        content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");

        // Only the flag matching the requested type is set, and a type outside these three gets no
        // flag.
        if (RingtoneManager.TYPE_RINGTONE == ring_alarm_notifi) {
            content.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            Toast.makeText(MainActivity.this, "Set as Ring Tone.", Toast.LENGTH_SHORT).show();
        } else if (RingtoneManager.TYPE_NOTIFICATION == ring_alarm_notifi) {
            content.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            Toast.makeText(MainActivity.this, "Set to Beep.", Toast.LENGTH_SHORT).show();
        } else if (RingtoneManager.TYPE_ALARM == ring_alarm_notifi) {
            content.put(MediaStore.Audio.Media.IS_ALARM, true);
            Toast.makeText(MainActivity.this, "Set as Alarm Sound.", Toast.LENGTH_SHORT).show();
        }
        Uri k2 = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());

        // The URI of the inserted row becomes the default sound below and, from API 29, the write
        // target.
        Uri newUri = this.getContentResolver().insert(k2, content);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                OutputStream mOutputStream = getContentResolver().openOutputStream(newUri);
                mOutputStream.write(buffer);
                mOutputStream.close();
            } catch (IOException e) {
                return false;
            }
        }
        // Setting the system default needs write-settings access, which zilsesiyap checks on API
        // 23 and above.
        RingtoneManager.setActualDefaultRingtoneUri(MainActivity.this, ring_alarm_notifi, newUri);
        getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath()), content);

        return true;
    }


    /**
     * Exports the selected track for sharing. onPreExecute shows a progress dialog on the UI
     * thread, doInBackground copies the file through saveAs on a worker thread, and onPostExecute
     * dismisses the dialog and shares the file or reports the failure recorded in hata.
     */
    private class sdkardkaydet extends AsyncTask<String, Void, String> {
        private Boolean result;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setTitle("Notification");
            progressDialog.setMessage("Preparing File ...");
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // lastselection must hold a list position here, which the share context-menu item sets
            // before this task starts.
            saveAs(sarkilarmusic[lastselection], sarkilarad[lastselection]);
            return null;
        }


        @Override
        protected void onPostExecute(String aVoid) {
            progressDialog.dismiss();

            if (!hata) {
                paylas(sarkilarad[lastselection]);
            } else {
                Toast.makeText(MainActivity.this, "Couldn't Draw Data", Toast.LENGTH_SHORT).show();

            }
        }


        @Override
        protected void onCancelled() {
            handleOnCancelled(result);

        }

        private void handleOnCancelled(Boolean b) {
            Toast toast = Toast.makeText(getApplicationContext(), "Couldn't Draw Data", Toast.LENGTH_SHORT);
            toast.show();

        }

    }

    /**
     * Builds a content URI for the exported file through FileProvider, using the authority
     * "<package>.fileprovider". The path must match where saveAs wrote the file. The read-URI
     * grant lets the receiving app open it.
     */
    private void paylas(String gelen) {
        File mfile = new File("/sdcard/Share/temp/" + gelen+".mp3");
        Uri myURI = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mfile);
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(android.content.Intent.EXTRA_TEXT, "Text");
        share.putExtra(Intent.EXTRA_STREAM, myURI);
        share.setType("audio/mp3");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Paylaş"));

    }

    /**
     * Writes the raw resource to /sdcard/Share/temp/<title>.mp3 and sets hata on every outcome, so
     * the share task sees the result of the latest call.
     */
    public boolean saveAs(int rawID, String desiredName) {


        InputStream inputStream = getBaseContext().getResources().openRawResource(rawID);
        byte[] buffer;
        try {
            buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            hata = false;
        } catch (IOException e) {
            hata = true;
            return false;
        }

        String mName = desiredName + ".mp3";

        if (!(new File("/sdcard/Share/temp/").exists()))
            new File("/sdcard/Share/temp/").mkdirs();

        FileOutputStream mFileOutputStream;
        try {
            mFileOutputStream = new FileOutputStream("/sdcard/Share/temp/" + mName);
            mFileOutputStream.write(buffer);
            mFileOutputStream.flush();
            mFileOutputStream.close();
            hata = false;
            return true;
        } catch (FileNotFoundException e) {
            hata = true;
            return false;
        } catch (IOException e) {
            hata = true;
            return false;
        }


    }

    /**
     * Reads the next-track mode stored as a string, defaulting to "0": 0 plays the next track, 1
     * picks one at random, and 2 plays the same track again. A non-numeric value makes parseInt
     * throw NumberFormatException.
     */
    private int ayarlarioku() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String gelendeger = sharedPreferences.getString("keysecim", "0");
        return Integer.parseInt(gelendeger);

    }

    /**
     * Reads the sort order stored as a string, defaulting to "0": 1 sorts by title, 2 sorts by
     * title length, and any other value leaves the arrays as they are.
     */
    private int ayarlariokusiralama() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String gelendeger = sharedPreferences.getString("keysiralama", "0");
        return Integer.parseInt(gelendeger);

    }


}
