/*
 * Shows the images of one category, or of all images, as a swipeable pager and lets the user jump
 * to, share or set as the current image. onCreate opens the local database through TestAdapter,
 * loads parallel lists for the chosen category and hands them to ViewPagerNewAdapter, whose page
 * listener then keeps the title counter in step. The page in view is stored per category in shared
 * preferences in onStop and read back by the next onCreate. Sharing and setting download the
 * current page's image on a background task, write it to the external cache and pass it out
 * through a FileProvider URI. Banner and interstitial ads from the Google Mobile Ads SDK are
 * loaded alongside.
 */
package selvevik.marathi.dpstatus;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ViewpagerActivity extends Activity {

    /**
     * Database file name handed to TestAdapter; WebService opens a different file name.
     */
    private static String DB_NAME = "MDS0718.sqlite";

    ImageButton btnSharePhoto;
    ImageButton btnGoToPhoto;
    ImageButton btnSetPhoto;
    ImageButton btnOptionMenu;
    String image_name;

    int image_id;
    String image_url ;
    private Menu menu;
    /**
     * Number of images in the loaded list; it drives the "n/size" title and the bounds Goto
     * accepts.
     */
    int size;
    ArrayList<String> img;
    int[] mThumb;
    ArrayList<String> imgListArray;
    ArrayList<String> localUrlListArray;
    ArrayList<String> fromListArray;
    ArrayList<String> toListArray;

    ArrayList<String> CatIds;
    String category_name;
    ArrayList<String> CatIdListArray;
    ArrayList<String> ServerIdListArray;

    ArrayList<String> displayNameArray;

    TestAdapter myTestAdapter;
    ArrayList<String> isDownloaded;
    ArrayList<String> isLatest;
    ArrayList<String> isSavedFlagArray;

    String[] img_array;
    LinearLayout btnLayout;
    private ViewPagerNewAdapter adapter;

    String catName;
    Integer[] image_ids;
    public Intent intent;
    Context context;
    private ViewPager myPager;
    private int currPage;
    int position;
    /**
     * Page restored from preferences for the current category; 0 when nothing was saved.
     */
    Integer intPosition;

    /**
     * Category id from the launching intent, also used as the key for the saved page.
     */
    int cat;
    public Uri imageUri;
    public Uri setasUri;
    Bitmap bitmap;
    boolean isAllImages;
    ActionBar bar;
    String title = "";
    String path ;
    String onlyFolderShare;
    String onlyFolderSaveNoSlash;
    String pathForCurrentImg;
    int listCount;

    InterstitialAd mInterstitialAd;
    private AdView adView;
    private AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.viewpager);


        // create database and fetch all
        myTestAdapter = new TestAdapter(getApplicationContext(), DB_NAME);
        // createDatabase is called before open, and every Get... query below runs on this opened
        // adapter.
        myTestAdapter.createDatabase();
        myTestAdapter.open();

        onlyFolderShare = getResources().getString(R.string.share_path);
        onlyFolderSaveNoSlash = getResources().getString(R.string.save_path_no_slash);

        path = Environment.getExternalStorageDirectory().getAbsolutePath();

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Banner Ad
        AdView adView = findViewById(R.id.adView);
        // The banner is requested only when online; offline it is set to GONE so its slot takes no
        // space.
        if (isInternetConnected()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else
            adView.setVisibility(View.GONE);

        // Interstitial Ad
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Reloading on close means the next ShowInterstitial finds a fresh ad instead of the one
        // just shown.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        Intent intent = getIntent();
        cat = intent.getIntExtra("cat", 0);
        category_name = intent.getStringExtra("cat_name");
        // Without the extra the value is false, so the category branch runs.
        isAllImages = intent.getBooleanExtra("all_images", false);// this is for all fetch only, else category

        // The first interstitial load starts here, so it may be ready by the first page that
        // triggers it.
        requestNewInterstitial();


        btnLayout = findViewById(R.id.relative_button);

        btnOptionMenu = findViewById(R.id.ib_menubutton);

        btnGoToPhoto = findViewById(R.id.btnGotoPhoto);
        btnSetPhoto = findViewById(R.id.btnSetPhoto);
        btnSharePhoto = findViewById(R.id.btnSharePhoto);


        intPosition = 0;
        // For example, leaving category 3 on page 12 stores 12 under the preference file for 3, so
        // the pager reopens there.
        intPosition = GetLastViewed(cat);

        if (isAllImages) {

            // In this branch every query receives 0 instead of the category id; the lists are used
            // by index, so index i must describe the same image in each.
            imgListArray = myTestAdapter.GetImagesList(0);
            size = imgListArray.size();
            isDownloaded = myTestAdapter.GetIsDownloaded(0);
            isLatest = myTestAdapter.GetIsLatestDownloaded(0);

            img_array = imgListArray.toArray( new String[0] );
            CatIds = myTestAdapter.GetCatArray(0);

            isSavedFlagArray = myTestAdapter.IsSavedFlagList(0);

            localUrlListArray = myTestAdapter.GetLocalUrlList(0);
            ServerIdListArray = myTestAdapter.GetServerIdList(0);

            CatIdListArray = myTestAdapter.GetCatIdList(0);
            this.setTitle(getResources().getString(R.string.all_in_marathi) + " " + (intPosition + 1) + "/" + size);
        }
        else {

            imgListArray = myTestAdapter.GetImagesList(cat);
            size = imgListArray.size();
            isDownloaded = myTestAdapter.GetIsDownloaded(cat);
            isLatest = myTestAdapter.GetIsLatestDownloaded(cat);

            img_array = imgListArray.toArray( new String[0]);

            CatIds = myTestAdapter.GetCatArray(cat);
            isSavedFlagArray = myTestAdapter.IsSavedFlagList(cat);

            localUrlListArray = myTestAdapter.GetLocalUrlList(cat);
            ServerIdListArray = myTestAdapter.GetServerIdList(cat);

            CatIdListArray = myTestAdapter.GetCatIdList(cat);

            this.setTitle(category_name + " " + (intPosition + 1) + "/" + size);

        }

        // This "1/size" title stays only when the restored position is out of range; otherwise it
        // is replaced just below.
        this.setTitle(category_name + " 1/" + size);

        adapter = new ViewPagerNewAdapter(ViewpagerActivity.this, size, intPosition, imgListArray, category_name, cat, isDownloaded, isLatest, CatIds, isSavedFlagArray, localUrlListArray);
        myPager = findViewById(R.id.reviewpager);

        myPager.setAdapter(adapter);

        // A stored position can exceed the current list, e.g. 40 saved when the category now holds
        // 30 images; the pager then starts at page 0.
        if (intPosition < adapter.getCount()){
            myPager.setCurrentItem(intPosition);
            title = category_name + " " + (intPosition + 1) + "/" + size;
            setTitle(title);
        }
        else
            myPager.setCurrentItem(0);

        myPager.setPageTransformer(true, new DepthPageTransform());


        myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Pages are 0-based, so page 0 reads "1/size".
                title = category_name + " " + (position + 1) + "/" + size;
                setTitle(title);

                currPage = position;

                // Fires on zero-based pages 5, 25, 45 and so on (shown as 6, 26, 46), and only if
                // an interstitial has finished loading.
                if (position % 20 == 5) {
                    ShowInterstitial();
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        btnSharePhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareImageExternal(true);
            }
        });

        btnSetPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareImageExternal(false);
            }
        });

        btnGoToPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Goto();
            }
        });

        // The intro screen opens on every visit until "skipMessage" holds "checked" in this
        // preference file; this class only reads that value.
        SharedPreferences prefs = getSharedPreferences("MyPrefsDpStatusGotIt", Context.MODE_PRIVATE);
        String strMessage = prefs.getString("skipMessage", "NOT checked");

        if (!strMessage.contentEquals("checked")){
            intent = new Intent(ViewpagerActivity.this, GotItSwipeActivity.class);
            startActivity(intent);
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void ShowInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Returns true only when an active network exists and reports both connected and available; a
     * missing ConnectivityManager or no active network gives false.
     */
    public boolean isInternetConnected() {
        boolean connected = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo activeNetwork=cm.getActiveNetworkInfo();
            connected = (activeNetwork != null) ? (activeNetwork.isConnected() && activeNetwork.isAvailable()) : true;

            // The true picked for a null network is replaced by false here.
            if (activeNetwork == null)
                connected = false;
        }
        return connected;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Shows a numeric dialog and moves the pager to the typed 1-based image number; blank, zero or
     * out-of-range entries just close the dialog.
     */
    private void Goto() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Goto Image");
        alert.setMessage("Type Image number to view (1 to " + size + "):");

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        alert.setView(input);

        alert.setPositiveButton("View", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();

                if (value.trim().equalsIgnoreCase("")){
                    dialog.dismiss();
                }
                else {
                    int intVal;
                    try {
                        intVal = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        // A number too long for an int is outside 1..size as well.
                        dialog.dismiss();
                        return;
                    }

                    // Converts to a 0-based page: typing 7 gives 6, and typing 0 gives -1, which
                    // the next check rejects.
                    intVal = intVal - 1;

                    if (intVal < 0){
                        dialog.dismiss();
                        return;
                    }
                    // With size 30, typing 31 gives 30, which is past the last page 29.
                    if (intVal > size - 1) {
                        dialog.dismiss();
                        return;
                    }

                    // When the page changes, the page listener updates the title and may show an
                    // interstitial, as for a swipe.
                    myPager.setCurrentItem(intVal);

                }
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        alert.show();


    }


    /**
     * Each category gets its own preference file, "selvevik.marathi.dpstatus." plus the id; commit
     * writes synchronously before returning.
     */
    public void SaveLastViewed(int lastImageId, int catId){
        //share preference declaration
        SharedPreferences prefs = this.getSharedPreferences("selvevik.marathi.dpstatus." + catId, Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putInt(getString(R.string.last_viewed),lastImageId);
        prefEditor.commit();

    }

    public int GetLastViewed(int catId){
        int last_viewed_pos = 0;
        //share preference declaration
        SharedPreferences prefs = this.getSharedPreferences("selvevik.marathi.dpstatus." + catId, Context.MODE_PRIVATE);

        try {
            // getInt throws ClassCastException if the key holds a non-int value; the catch turns
            // that into position 0.
            last_viewed_pos = prefs.getInt(getString(R.string.last_viewed), 0);
        }
        catch(Exception e){}

        return last_viewed_pos;
    }

    @Override
    protected void onStop() {
        // Saved before super.onStop, using the pager created in onCreate.
        SaveLastViewed(myPager.getCurrentItem(),cat);
        super.onStop();
    }

    /**
     * Writes the bitmap as PNG to one fixed cache file, so each share overwrites the previous one,
     * then opens a chooser with an ACTION_SEND intent for that file. Any failure is only printed,
     * and no chooser appears.
     */
    public void ShareImageFromImageView(Bitmap bitmap) {
        try {
                File file = new File(this.getExternalCacheDir(), "img1.jpg");
                FileOutputStream fOut = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();
                file.setReadable(true, false);
                final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                // The authority must match a FileProvider declared for this package, otherwise
                // getUriForFile throws and the catch below swallows it.
                Uri photoURI = FileProvider.getUriForFile(ViewpagerActivity.this, getApplicationContext().getPackageName() + ".provider", file);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_STREAM, photoURI);
                intent.setType("image/png");
                // The read grant lets the receiving app open the content URI without storage
                // permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share Image"));
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Same cache-file step as sharing, with its own file name, but sends ACTION_ATTACH_DATA with
     * the URI as data so the chooser lists apps that can use the image.
     */
    public void SetImageFromImageView(Bitmap bitmap) {
        try {
            File file = new File(this.getExternalCacheDir(), "img2.jpg");
            FileOutputStream fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            file.setReadable(true, false);
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            Uri photoURI = FileProvider.getUriForFile(ViewpagerActivity.this, getApplicationContext().getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(photoURI, "image/*");
            intent.putExtra("mimeType", "image/*");
            startActivity(Intent.createChooser(intent, "Set Image as"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking download and decode; it must run off the main thread, as Android rejects network
     * calls there. It returns null on IOException, and decodeStream returns null for data it
     * cannot decode.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs the download between a progress dialog and the share or set-as step: onPreExecute shows
     * the dialog on the UI thread, doInBackground downloads, and onPostExecute dismisses the
     * dialog and dispatches.
     */
    public class clsShareImageExternal extends AsyncTask<String, String, String> {
        private ProgressDialog pDialog;
        private Context context;
        private Bitmap bitmap = null;
        private String imageSrc;
        private Boolean blnShare;

        public clsShareImageExternal(Context context, String imageSrc, Boolean blnShare) {
            this.context = context;
            this.imageSrc = imageSrc;
            this.blnShare = blnShare;
        }

        @Override
        protected String doInBackground(String... f_url) {
            // The returned String is unused; the result travels through the bitmap field to
            // onPostExecute.
            this.bitmap = getBitmapFromURL(imageSrc);
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // pDialog is always created in onPreExecute, which runs before this; when the download
            // failed, the dialog simply closes and nothing else happens.
            pDialog.dismiss();
            if (this.bitmap != null) {
                if(blnShare)
                {
                    ShareImageFromImageView(this.bitmap);
                }
                else
                {
                    SetImageFromImageView(this.bitmap);
                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(context,ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setMessage("Please Wait.... Image Downloading...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();

        }

    }

    public void ShareImageExternal(Boolean blnShare) {
        if (isInternetConnected()) {
            // The URL is the imgListArray entry at the pager's current index; the "" argument is
            // ignored because doInBackground reads imageSrc.
            new clsShareImageExternal(ViewpagerActivity.this, imgListArray.get(myPager.getCurrentItem()), blnShare).execute("");
        } else {
            Toast.makeText(ViewpagerActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }


}
