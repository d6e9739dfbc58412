/*
 * Fetches the entries of one category for CategoryFetchScreen in the background while a loading
 * dialog is up, then hands a non-empty result to showItems or shows a loading-error toast.
 * onPostExecute dismisses the dialog that onPreExecute built, relying on AsyncTask running them in
 * that order on the UI thread.
 */
package unnamed;

import android.os.AsyncTask;
import android.widget.Toast;

import com.sysalin.app.radio.R;

import java.util.ArrayList;
import java.util.List;

final class CategoryLoadTask extends AsyncTask {

    private List<FeedItem> items = new ArrayList<FeedItem>();
    final CategoryFetchScreen screen;
    private LoadingDialog loadingDialog;
    private final int id;

    CategoryLoadTask(CategoryFetchScreen screen,
                            int categoryId) {
        super();
        this.screen = screen;
        id = categoryId;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        String key = Utils.getDateSign();
        // The request path ends in the category id, the key and the key's signature,
        // comma-separated; for id 7 it ends in 7, then the key, then the signature.
        JsonFetcher fetcher = new JsonFetcher("http://stations.example/Service.svc/ListCategoryListeneds/" + id + "," + key + "," + Utils.sign(key));
        items = JsonParser.parseListenedCategories(fetcher.parseJson());
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        loadingDialog.dismiss();
        // Null and empty results both end in the error toast, and the list is left as it was.
        if (items != null && items.size() > 0) {
            screen.showItems(items);
        } else {
            Toast.makeText(
                    screen.activity,
                    screen.activity.getResources().getString(
                            R.string.loading_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected final void onPreExecute() {
        loadingDialog = new LoadingDialog(screen.activity);
        loadingDialog.show(
                "",
                screen.activity.getResources().getString(
                        R.string.loading));
    }

}
