/*
 * Supplies a ViewPager with one ImageView page per index, built from parallel lists that the
 * caller keeps aligned by position. For each position, instantiateItem picks the source from
 * isDownloaded: the value "1" decodes the local file path at the same index at once, and anything
 * else starts a clsLoadImage task that fetches the URL from imgListArray on a pool thread and sets
 * the bitmap on the main thread. The ImageView is itself the key object the pager gets back, so
 * isViewFromObject is plain identity and destroyItem removes that view directly.
 */
package selvevik.marathi.dpstatus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * One page per image. A downloaded image ("1" in is_downloaded) shows from its local file; any
 * other is downloaded from its URL off the main thread.
 */
public class ViewPagerNewAdapter extends PagerAdapter {

    private final Context context;
    private final int size;
    private final ArrayList<String> imgListArray;
    private final ArrayList<String> isDownloaded;
    private final ArrayList<String> localUrlListArray;

    public ViewPagerNewAdapter(Context context, int size, int intPosition, ArrayList<String> imgListArray,
                               String category_name, int cat, ArrayList<String> isDownloaded,
                               ArrayList<String> isLatest, ArrayList<String> CatIds,
                               ArrayList<String> isSavedFlagArray, ArrayList<String> localUrlListArray) {
        this.context = context;
        this.size = size;
        this.imgListArray = imgListArray;
        this.isDownloaded = isDownloaded;
        this.localUrlListArray = localUrlListArray;
    }

    @Override
    public int getCount() {
        // The count is the size passed in, not a list length, so it must not exceed the lengths of
        // imgListArray, isDownloaded and localUrlListArray, which instantiateItem indexes by
        // position.
        return size;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // Comparing from the literal makes a null flag count as not downloaded instead of
        // throwing.
        if ("1".equals(isDownloaded.get(position))) {
            // BitmapFactory.decodeFile gives null when the file is missing or can't be decoded,
            // which leaves this page blank.
            imageView.setImageBitmap(BitmapFactory.decodeFile(localUrlListArray.get(position)));
        } else {
            // The pool lets pages load side by side, and keeps the serial executor free for share.
            new clsLoadImage(imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imgListArray.get(position));
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private static class clsLoadImage extends AsyncTask<String, Void, Bitmap> {
        private final ImageView imageView;

        clsLoadImage(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            return ViewpagerActivity.getBitmapFromURL(urls[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // AsyncTask runs this on the main thread, so setting the bitmap on the view is allowed
            // here.
            imageView.setImageBitmap(bitmap);
        }
    }
}
