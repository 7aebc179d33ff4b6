/*
 * Runs a full-screen image pager in one of two modes picked by the "Act" extra: "fav" pages
 * through saved image files, and any other value pages through design entries given as drawable
 * names or image URLs. onCreate reads the extras for that mode, loads a banner ad and a rewarded
 * video ad, and installs MyPagesAdapter, whose pages are offset by the start index psn and wrap
 * around at size. Pages whose index appears in number stay locked behind the rewarded video until
 * MySingleton records them as unlocked: the play button sets unlockIndex, onRewarded calls
 * notifyDataSetChanged, and getItemPosition marks the entry before every page is rebuilt. In "des"
 * mode the favourite button saves the shown design as a JPEG in the public Pictures folder,
 * downloading it on a background thread when it is a URL.
 */
package com.app.devzone.mehndidesigen;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class imgview extends AppCompatActivity implements RewardedVideoAdListener  {
    /**
     * psn is the list index shown at pager position 0, so page p shows entry (psn + p) wrapped at
     * size. unlockIndex is the locked entry the next reward unlocks. net picks the image source: 0
     * for local drawables, 1 for full, and 3 when the extra is absent. count splits full into URL
     * strings below it and drawable names at or above it.
     */
    int psn, unlockIndex, pos, size, net, count;
    ViewPager vp;
    TextView textView;
    String actName;
    /**
     * Each instantiateItem call overwrites favorite, textView and play, and so does
     * getItemPosition. They hold the views of whichever page was built or looked up last, which
     * need not be the visible page.
     */
    Button favorite;
    PhotoViewAttacher photo;
    ImageButton play;
    int[] number;
    AdView mAdView;
    private RewardedVideoAd mRewardedVideoAd;
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    /**
     * local holds drawable resource names, full holds URLs or drawable names (split by count) and
     * img holds paths of saved image files. Only the lists for the current mode are filled; the
     * others stay null.
     */
    ArrayList<String> local;
    ArrayList<String> full;
    ArrayList<String> img;
    ProgressDialog progressDialog;

    LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_imgview);

        Intent i = getIntent();
        actName = i.getStringExtra("Act");
        // actName must be non-null or equals throws. Only "fav" reads Size and image. Every other
        // value reads the design extras, so the fields of the mode not taken stay null or zero.
        if (actName.equals("fav")) {
            size = i.getIntExtra("Size", 0);
            pos = (int) i.getExtras().get("position");
            img = i.getStringArrayListExtra("image");
        } else {
            pos = (int) i.getExtras().get("position");
            local = i.getStringArrayListExtra("local");
            full = i.getStringArrayListExtra("full");
            net = i.getIntExtra("NetWork", 3);
            count = (int) i.getExtras().get("count");
            number = i.getIntArrayExtra("number");
        }
        // Replaces the default action bar title with the custom actionbar_layout view and sets its
        // text.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_layout);
        TextView textviewTitle = findViewById(R.id.action_bar_title);
        textviewTitle.setText("Mehndi Designs");

        // Use an activity context to get the rewarded video instance.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // Ad callbacks come back to this activity through the RewardedVideoAdListener methods
        // below. The first video is requested here so a play tap can show it without waiting.
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        mRewardedVideoAd.loadAd(getString(R.string.videoAds),
                new AdRequest.Builder().build());


        // psn keeps the starting index for the pager's whole life, while pos is only the extra as
        // read.
        psn = pos;
        vp = findViewById(R.id.pager);
        vp.setAdapter(new MyPagesAdapter(this));
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mAdView = findViewById(R.id.ad_View);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The banner becomes visible only once an ad has loaded. On failure it is set to GONE, so
        // it takes no layout space.
        mAdView.setAdListener(new AdListener() {

            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                mAdView.setVisibility(View.GONE);
            }
        });


        MobileAds.initialize(getApplicationContext(), getString(R.string.videoAds));

    }

    /**
     * Writes the bitmap as a quality-100 JPEG named temp into the MehndiDesign folder under public
     * Pictures, creating the folder first if needed. If a file with that name is already there, it
     * counts as saved: nothing is written and "Already Added!" is shown. Any failure shows the
     * exception message. The method shows toasts, so background callers post it to the main
     * thread.
     */
    private void SaveImage(Bitmap finalBitmap, String temp) {

        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File myDir = new File(root, "MehndiDesign");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        Log.i("value", "" + temp);

        File file = new File(myDir, temp);
        if (file.exists()) {
            Toast.makeText(getApplicationContext(), "Already Added!", Toast.LENGTH_SHORT).show();
        } else {
            try {
                FileOutputStream out = new FileOutputStream(file);

                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                // Tells the media scanner about the new file so gallery apps can list it.
                scanMedia(file + "");
                Toast.makeText(getApplicationContext(), "Added Successfully!", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }


    }

    /**
     * Builds a file: URI from path and broadcasts a media scan request for that one file.
     */
    private void scanMedia(String path) {
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        sendBroadcast(scanFileIntent);
    }

    /**
     * Maps each pager position to a list index offset by psn. Pages are inflated fresh on every
     * instantiateItem call and removed in destroyItem, so no page view is reused.
     */
    class MyPagesAdapter extends PagerAdapter {
        Context context;

        public MyPagesAdapter(Context context) {
            super();
            this.context = context;
            Common.enableStrictMode();
        }

        @Override
        public int getCount() {
            // Example: "fav" never reads NetWork, so net stays 0 and size is img.size(). "des"
            // with net 0 gives local.size(), and net 1 gives full.size(). For any other net, size
            // is returned unchanged.
            if (net == 0) {
                if (actName.equals("fav")) {
                    size = img.size();
                } else {
                    size = local.size();
                }
            }
            if (net == 1) {
                size = full.size();
            }
            return size;
        }

        /**
         * instantiateItem returns the page view itself as the key, so identity comparison matches
         * them.
         */
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Marks full.get(unlockIndex) as unlocked (status 1) in the singleton. Returning
         * POSITION_NONE makes notifyDataSetChanged rebuild every page, so lock state is read again.
         */
        @Override
        public int getItemPosition(Object object) {
            favorite = findViewById(R.id.fav);
            textView = findViewById(R.id.txtAdText);
            play = findViewById(R.id.playButton);
            MySingleton.getInstance().updateHashMapLockedImage(full.get(unlockIndex), 1);
            if (MySingleton.getInstance().getLockStatus(full.get(unlockIndex)) == 1) {
                textView.setVisibility(View.GONE);
                favorite.setVisibility(View.VISIBLE);
                play.setVisibility(View.GONE);
            }
            return POSITION_NONE;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            final int pn;
            // The page is inflated without a parent, and container.addView below attaches it.
            View itemView = ((Activity) context).getLayoutInflater().inflate(R.layout.view_pager_layout, null);

            favorite = itemView.findViewById(R.id.fav);
            textView = itemView.findViewById(R.id.txtAdText);
            play = itemView.findViewById(R.id.playButton);

            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped page is the visible one: its index, wrapped as pn is, is unlocked.
                    unlockIndex = (psn + vp.getCurrentItem()) % size;
                    if (mRewardedVideoAd.isLoaded()) {
                        mRewardedVideoAd.show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Not able to load video, try again..!!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            if (actName.equals("fav")) {
                favorite.setVisibility(View.GONE);
            } else {
                favorite.setText("Add Favorite");
                favorite.setClickable(false);
            }

            // Worked example: psn 3, size 5, position 4 gives 7, which is not below 5, so pn is 7
            // - 5 = 2. A single subtraction covers all positions because position stays below
            // size.
            if (psn + position < size) {
                pn = psn + position;
            } else {
                pn = psn + position - size;
            }
            if (!actName.equals("fav")) {
                // number must hold at least four indices. A page at one of them shows the ad text
                // and play button instead of favorite until its full entry has lock status 1.
                // unlockIndex holds that index for the check; the play button's tap sets it for
                // the unlock.
                if (number != null && pn == number[0]) {
                    textView.setVisibility(View.VISIBLE);
                    favorite.setVisibility(View.GONE);
                    play.setVisibility(View.VISIBLE);
                    unlockIndex = pn;
                    if (MySingleton.getInstance().getLockStatus(full.get(unlockIndex)) == 1) {
                        textView.setVisibility(View.GONE);
                        favorite.setVisibility(View.VISIBLE);
                        play.setVisibility(View.GONE);
                    }

                } else if (number != null && pn == number[1]) {
                    textView.setVisibility(View.VISIBLE);
                    favorite.setVisibility(View.GONE);
                    play.setVisibility(View.VISIBLE);
                    unlockIndex = pn;
                    if (MySingleton.getInstance().getLockStatus(full.get(unlockIndex)) == 1) {
                        textView.setVisibility(View.GONE);
                        favorite.setVisibility(View.VISIBLE);
                        play.setVisibility(View.GONE);
                    }

                } else if (number != null && pn == number[2]) {
                    textView.setVisibility(View.VISIBLE);
                    favorite.setVisibility(View.GONE);
                    play.setVisibility(View.VISIBLE);
                    unlockIndex = pn;
                    if (MySingleton.getInstance().getLockStatus(full.get(unlockIndex)) == 1) {
                        textView.setVisibility(View.GONE);
                        favorite.setVisibility(View.VISIBLE);
                        play.setVisibility(View.GONE);
                    }

                } else if (number != null && pn == number[3]) {
                    textView.setVisibility(View.VISIBLE);
                    favorite.setVisibility(View.GONE);
                    play.setVisibility(View.VISIBLE);
                    unlockIndex = pn;
                    if (MySingleton.getInstance().getLockStatus(full.get(unlockIndex)) == 1) {
                        textView.setVisibility(View.GONE);
                        favorite.setVisibility(View.VISIBLE);
                        play.setVisibility(View.GONE);
                    }

                }
            }

            // Inserts the page at child index 0.
            container.addView(itemView, 0);

            final ImageView imageView = itemView.findViewById(R.id.imageView2);

            int pad = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
            imageView.setPadding(pad, pad, pad, pad);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Only MATRIX, the last scale type set, takes effect. PhotoViewAttacher zooms through
            // the view's image matrix.
            imageView.setScaleType(ImageView.ScaleType.MATRIX);


            Callback callback = new Callback() {

                // The zoom attacher is created only after Picasso has set the loaded image, not
                // the placeholder. If creating it throws, the image still shows but without zoom.
                @Override
                public void onSuccess() {

                    try {
                        photo = new PhotoViewAttacher(imageView);
                        photo.update();
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onError() {

                }
            };
            // Chooses the image source. "des" with net 0 loads the drawable named local[pn].
            // Otherwise, "des" with pn at or above count loads the drawable named full[pn]; for
            // example, count 10 and pn 12 gives a drawable, and pn 4 goes on to the last branch.
            // "fav" loads the file at img[pn]. Any other case loads full[pn] as a URL string.
            // Every branch shows lode1 while loading.
            if (net == 0 && actName.equals("des")) {
                Picasso.with(context).load(context.getResources().getIdentifier(local.get(pn), "drawable", context.getPackageName())).placeholder(R.drawable.lode1).into(imageView, callback);
            } else if (actName.equals("des") && pn >= count) {
                Picasso.with(context).load(context.getResources().getIdentifier(full.get(pn), "drawable", context.getPackageName())).placeholder(R.drawable.lode1).into(imageView, callback);
            } else if (actName.equals("fav")) {
                Picasso.with(context).load(new File(img.get(pn))).placeholder(R.drawable.lode1).into(imageView, callback);
            } else {
                Picasso.with(context).load(full.get(pn)).placeholder(R.drawable.lode1).into(imageView, callback);

            }
            favorite.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Only "des" mode saves. A tap in any other mode does nothing.
                    if (actName.equals("des")) {
                        // Saves only once the storage permissions are granted: the first tap asks
                        // for them, and the user taps again.
                        if (!checkAndRequestPermissions()) {
                            return;
                        }
                        int i;
                        // The index comes from the pager's current item and uses the same wrap as
                        // pn, so it names the visible page rather than the page this button was
                        // built for.
                        int currentpage = vp.getCurrentItem();
                        if (psn + currentpage < size) {
                            i = psn + currentpage;
                        } else {
                            i = psn + currentpage - size;
                        }
                        // Follows the same split as the loader. Local drawables are used when net
                        // is 0, and full drawables when i is at or above count; both are saved as
                        // the resource name plus ".jpg". Everything else is downloaded.
                        if (net == 0) {
                            Bitmap bitmapOriginal = BitmapFactory.decodeResource(getResources(), getApplicationContext().getResources().getIdentifier(local.get(i), "drawable", getApplicationContext().getPackageName()));
                            SaveImage(bitmapOriginal, local.get(i) + ".jpg");
                        } else if (i >= count) {
                            Bitmap bitmapOriginal = BitmapFactory.decodeResource(getResources(), getApplicationContext().getResources().getIdentifier(full.get(i), "drawable", getApplicationContext().getPackageName()));
                            SaveImage(bitmapOriginal, full.get(i) + ".jpg");
                        } else {
                            // Downloads off the main thread; the save and its toasts run back on it.
                            final String link = full.get(i);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        URL url = new URL(link);
                                        InputStream in = url.openConnection().getInputStream();
                                        final Bitmap bitmapOriginal = BitmapFactory.decodeStream(in);
                                        in.close();
                                        String parts[] = link.split("/");

                                        for (int j = 0; j < parts.length; j++) {
                                            System.out.println(parts[j]);
                                            Log.i("value", "" + parts[j]);

                                        }
                                        final String name = parts[5];
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                SaveImage(bitmapOriginal, name);
                                            }
                                        });
                                    } catch (IOException e) {
                                        // An I/O failure is printed and then shown. Any other
                                        // exception is only shown.
                                        System.out.println(e);
                                        showFailure(e);
                                    } catch (Exception ec) {
                                        showFailure(ec);
                                    }
                                }
                            }).start();

                        }
                    }
                }
            });

            return itemView;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem returned as this page's key.
            container.removeView((View) object);
        }


    }

    /** Shows a failed favourite download's message as a toast, on the main thread. */
    private void showFailure(final Exception e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    void ad() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // Shares a plain-text message about the app, with subject and body, through the system
            // chooser.
            case R.id.Share_app:

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Get big collection of latest mehndi designs from below app:");
                intent.putExtra(Intent.EXTRA_TEXT, "*Get big collection of latest mehndi designs from below app:* \n https://play.google.com/store/apps/details?id=com.app.devzone.mehndidesigen");
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, "Share With.."));

                return super.onOptionsItemSelected(item);

            case R.id.Privacy_Policy:
                // Opens the privacy activity on top of this one.
                Intent i = new Intent(imgview.this, privacy.class);
                startActivity(i);
                return super.onOptionsItemSelected(item);

            case R.id.Rate_app:

                // Opens the app's store page with ACTION_VIEW. This case has no return, so control
                // goes on into default, which returns the superclass result.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.app.devzone.mehndidesigen");
                Intent m = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(m);

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Requests the next video as soon as one closes, whether or not a reward was given, so the
        // next play tap can find a loaded ad.
        mRewardedVideoAd.loadAd(getString(R.string.videoAds),
                new AdRequest.Builder().build());

    }

    /**
     * Hides the prompt on the last-built page's views. notifyDataSetChanged then goes through
     * getItemPosition, which records full.get(unlockIndex) as unlocked and rebuilds the pages.
     */
    @Override
    public void onRewarded(RewardItem reward) {
        textView.setVisibility(View.GONE);
        favorite.setVisibility(View.VISIBLE);
        play.setVisibility(View.GONE);
        vp.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    /**
     * Returns true only when both write and read external storage are already granted. Otherwise
     * it requests just the missing permissions in one request under code 1 and returns false, and
     * the caller stops.
     */
    private boolean checkAndRequestPermissions() {
        int writeStoragePermissionCode = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readStoragePermissionCode = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (writeStoragePermissionCode != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readStoragePermissionCode != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray
                    (new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }
}
