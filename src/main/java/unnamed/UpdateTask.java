/*
 * Runs a data update as a chain of AsyncTasks that share state through static fields: the progress
 * dialog and the three fetched lists. After the last fetch step, a visible run opens the Update
 * screen when anything arrived, while a silent run starts SaveTask itself. SaveTask writes
 * category types, categories and channels through their DAOs in steps 0 to 2, queuing each written
 * row's icon URL in Update.updateItems, then step 3 downloads those icons into the image table.
 * After the fourth save step it resets the Radio screen's loaded flags and static lists.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.sysalin.app.radio.R;
import com.sysalin.app.radio.Radio;
import com.sysalin.app.radio.Update;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches changes from the server in three chained steps: 0 for category types, 1 for categories,
 * 2 for channels. Each step runs as a new task with step + 1. The static lists stay filled until
 * SaveTask writes and clears them.
 */
public final class UpdateTask extends AsyncTask {

    private Context context;
    private JsonFetcher fetcher;
    /**
     * Static so each step and SaveTask can dismiss the dialog made at step 0; a new step 0 of
     * either task replaces it.
     */
    public static LoadingDialog progressDialog;
    private int step;
    private String lastUpdate;
    /**
     * Silent mode hides the error and no-update toasts and skips the Update screen; the progress
     * dialog still shows.
     */
    private boolean silent = false;
    /** Set when this step's fetch brought no data or threw, so the chain stops with an error. */
    private boolean failed = false;
    /**
     * The lists outlive each task; a step whose fetch is skipped keeps what an earlier run left.
     */
    public static List<CategoryType> categoryTypes = new ArrayList<CategoryType>();
    public static List<Category> categories = new ArrayList<Category>();
    public static List<Channel> channels = new ArrayList<Channel>();

    @Override
    protected final Object doInBackground(Object... params) {
        // The result is always null; success or failure travels in failed instead.
        return loadStep();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The context must be an Activity or this cast throws. When offline, or when the step
        // failed, the chain stops at the current step.
        if(Utils.isOnline((Activity) this.context) == false || failed) {
            progressDialog.dismiss();
            if(silent == false) {
                Toast.makeText(this.context, context.getString(R.string.error_connect), Toast.LENGTH_LONG).show();
            }
        } else {
            // Each step starts the next. A step whose fetch was skipped still advances, and step 3
            // means all three have run.
            this.step++;
            if(this.step < 3) {
                // Each step gets the same context and silent flag; only the step number changes.
                new UpdateTask(this.context, this.step, silent).execute();
            }
            if(this.step == 3) {
                progressDialog.dismiss();
                // All three lists empty means no changes; leftovers from an earlier unsaved run
                // count as changes.
                if(categoryTypes.size() == 0 && categories.size() == 0 && channels.size() == 0 && silent == false) {
                    Toast.makeText(this.context, context.getString(R.string.noupdate), Toast.LENGTH_SHORT).show();
                } else if(silent == false) {
                    Intent intent = new Intent();
                    intent.setClass(this.context, Update.class);
                    this.context.startActivity(intent);
                } else {
                    // SaveTask is an inner class, so it reads this task's silent flag.
                    new SaveTask(this.context, 0).execute();
                }
            }
        }
    }

    /**
     * A new run passes step 0, which shows the dialog; later steps are built by onPostExecute.
     */
    public UpdateTask(Context context, int step, boolean silentMode) {
        this.context = context;
        this.step = step;
        silent = silentMode;
    }

    @Override
    protected final void onPreExecute() {
        // Only step 0 shows a dialog, so the whole chain shares one.
        if(this.step == 0) {
            progressDialog = new LoadingDialog(this.context);
            progressDialog.show("", context.getString(R.string.loading));
        }
    }

    /**
     * Each step reads the stored last-update value from its DAO and asks the server for changes
     * since then. An empty value skips the fetch and leaves that static list as it was. A fetch
     * that brings no JSON, or an exception, marks the step failed; null is always returned.
     */
    private JSONArray loadStep() {
        try {
            switch(this.step) {
                case 0:
                    // Each DAO is closed before the network call, so the database is not held open
                    // during the fetch.
                    CategoryTypeDao categoryTypeDao = new CategoryTypeDao(this.context);
                    categoryTypeDao.open();
                    this.lastUpdate = categoryTypeDao.getLastUpdate();
                    categoryTypeDao.close();
                    // A null last-update value throws here and is caught below as a failure.
                    if(!this.lastUpdate.equals("")) {
                        this.fetcher = new JsonFetcher(RadioUrls.buildCategoryTypesUrl(this.lastUpdate));
                        JSONObject jsonObj = this.fetcher.parseJson();
                        // failed is set before parsing; if the parser throws instead, the catch
                        // sets it too.
                        failed = jsonObj == null;
                        categoryTypes = JsonParser.parseCategoryTypes(jsonObj);
                        // The break and the early return both end with null; the chain then goes
                        // on to the next step.
                        break;
                    }
                    return null;
                case 1:
                    CategoryDao categoryDao = new CategoryDao(this.context);
                    categoryDao.open();
                    this.lastUpdate = categoryDao.getLastUpdate();
                    categoryDao.close();
                    if(!this.lastUpdate.equals("")) {
                        this.fetcher = new JsonFetcher(RadioUrls.buildCategoriesUrl(this.lastUpdate));
                        JSONObject jsonChObj = this.fetcher.parseJson();
                        failed = jsonChObj == null;
                        categories = JsonParser.parseCategories(jsonChObj);
                        break;
                    }
                    return null;
                case 2:
                    ChannelDao channelDao = new ChannelDao(this.context);
                    channelDao.open();
                    this.lastUpdate = channelDao.getLastUpdate();
                    channelDao.close();
                    if(!this.lastUpdate.equals("")) {
                        this.fetcher = new JsonFetcher(RadioUrls.buildChannelsUrl(this.lastUpdate));
                        JSONObject jsonChannelObj = this.fetcher.parseJson();
                        failed = jsonChannelObj == null;
                        channels = JsonParser.parseChannels(jsonChannelObj);
                        break;
                    }
                    return null;
            }
        } catch(Exception e) {
            e.printStackTrace();
            failed = true;
        }
        return null;
    }

    public final class SaveTask extends AsyncTask {

        private Context context;
        private int step;

        @Override
        protected final Object doInBackground(Object... params) {
            return saveStep();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // saveStep always returns a Boolean, so the cast does not meet null.
            if(!((Boolean) result).booleanValue()) {
                progressDialog.dismiss();
                if (silent == false) {
                    Toast.makeText(this.context, context.getString(R.string.error_connect), Toast.LENGTH_LONG).show();
                }
            } else {
                // Steps 0 to 3 run in turn; reaching 4 means all saves finished.
                this.step++;
                if(this.step < 4) {
                    new SaveTask(this.context, this.step).execute();
                }
                if(this.step == 4) {
                    // Marks the Radio screen's channel and category views unloaded and drops its
                    // static lists after the images are stored.
                    Radio.channelListView.loaded = false;
                    Radio.channels = null;
                    Radio.categoryView.loaded = false;
                    Radio.categories = null;
                    progressDialog.dismiss();
                }
            }
        }

        public SaveTask(Context context, int step) {
            this.context = context;
            this.step = step;
        }

        @Override
        protected final void onPreExecute() {
            // Step 0 replaces the static dialog; when started from the silent fetch path, the old
            // one was already dismissed.
            if(this.step == 0) {
                progressDialog = new LoadingDialog(this.context);
                progressDialog.show("", context.getString(R.string.loading));
            }
        }

        private Boolean saveStep() {
            try {
                int i;
                if(this.step == 0) {
                    CategoryTypeDao categoryTypeDao = new CategoryTypeDao(this.context);
                    categoryTypeDao.open();
                    for(i = 0; i < categoryTypes.size(); i++) {
                        // Upsert by type ID: an existing ID is updated, any other inserted.
                        if(categoryTypeDao.exists(categoryTypes.get(i).getTypeId())) {
                            categoryTypeDao.update(categoryTypes.get(i));
                        } else {
                            categoryTypeDao.insert(categoryTypes.get(i));
                        }
                    }
                    // Cleared only after every row is written; an exception earlier leaves the
                    // list filled and the chain stops with a false result.
                    categoryTypes.clear();
                    categoryTypeDao.close();
                } else if(this.step == 1) {
                    CategoryDao categoryDao = new CategoryDao(this.context);
                    categoryDao.open();
                    for(i = 0; i < categories.size(); i++) {
                        if(categoryDao.exists(categories.get(i).getId())) {
                            categoryDao.update(categories.get(i));
                        } else {
                            categoryDao.insert(categories.get(i));
                        }
                        // Every written category queues its icon URL for step 3, changed or not.
                        CachedImage cacheImage = new CachedImage();
                        cacheImage.setUrl(categories.get(i).getIconPath());
                        Update.updateItems.add(cacheImage);
                    }
                    categories.clear();
                    categoryDao.close();
                } else if(this.step == 2) {
                    ChannelDao channelDao = new ChannelDao(this.context);
                    channelDao.open();
                    // The server's rows carry no favourite flag, so the user's stars are kept.
                    List<Channel> favourites = channelDao.getFavourites();
                    for(i = 0; i < channels.size(); i++) {
                        if(channelDao.exists(channels.get(i).getId())) {
                            // Only channels already stored get their favourite flag restored; new
                            // ones keep whatever the parsed channel holds.
                            if(favourites != null && Utils.indexOfChannel(channels.get(i), favourites) != -1) {
                                channels.get(i).setStatusFavourite(1);
                            }
                            channelDao.update(channels.get(i));
                        } else {
                            channelDao.insert(channels.get(i));
                        }
                        // As for categories, every written channel queues its icon URL.
                        CachedImage cacheImage = new CachedImage();
                        cacheImage.setUrl(channels.get(i).getIconPath());
                        Update.updateItems.add(cacheImage);
                    }
                    channels.clear();
                    channelDao.close();
                } else if(this.step == 3) {
                    ImageDao imageDao = new ImageDao(this.context);
                    imageDao.open();
                    // A null or empty queue skips the downloads but still clears the queue and
                    // closes the DAO.
                    if(Update.updateItems != null && Update.updateItems.size() > 0) {
                        // One CachedImage is reused for every URL; setting data to null on failure
                        // keeps one URL's bytes from being stored under the next.
                        CachedImage cacheImage = new CachedImage();
                        for(i = 0; i < Update.updateItems.size(); i++) {
                            // Blank icon URLs are skipped; trim makes a spaces-only URL count as
                            // blank.
                            if(!Update.updateItems.get(i).getUrl().trim().equals("")) {
                                cacheImage.setUrl(Update.updateItems.get(i).getUrl());
                                // The stream is closed on every path, a failed read too.
                                try (InputStream in = new URL(Update.updateItems.get(i).getUrl()).openConnection().getInputStream()) {
                                    // Reads one byte at a time through a 128-byte buffer into a
                                    // growing byte buffer until end of stream.
                                    BufferedInputStream isBuffer = new BufferedInputStream(in, 128);
                                    ByteArrayBuffer baf = new ByteArrayBuffer(128);
                                    while(true) {
                                        int current = isBuffer.read();
                                        if(current == -1) {
                                            break;
                                        }
                                        baf.append((byte) current);
                                    }
                                    // The whole image is held in memory before it is stored.
                                    cacheImage.setData(baf.toByteArray());
                                } catch(Exception e) {
                                    // A failed download keeps the image stored for that URL.
                                    e.printStackTrace();
                                    cacheImage.setData(null);
                                }
                                // IMAGE keys rows by imageURL, so the old row goes before the new
                                // one is inserted.
                                if(cacheImage.getData() != null) {
                                    imageDao.delete(cacheImage);
                                    imageDao.insert(cacheImage);
                                }
                            }
                        }
                    }
                    // The queue is emptied even when some downloads failed, so those icons are not
                    // retried on the next save.
                    Update.updateItems.clear();
                    imageDao.close();
                }
            } catch(Exception ex) {
                ex.printStackTrace();
                // Any exception fails the whole step; onPostExecute then dismisses the dialog and
                // ends the chain.
                return Boolean.valueOf(false);
            }
            return Boolean.valueOf(true);
        }
    }
}
