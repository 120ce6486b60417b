/*
 * Base screen for a list filled by a Task: subclasses supply the adapter, the loader and click
 * handling, and initViews wires the list, an optional ad banner and the load task. Each onResume
 * calls reload, which runs beforeLoad and restarts the task, whose result replaces the adapter's
 * items. initViews must run before the first onResume, because reload restarts the task it
 * creates.
 */
package pl.melrimex.flashcards.app.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.joanzapata.android.QuickAdapter;

import java.util.List;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.utils.task.Task;

public abstract class ListActivity<T> extends NavigationDrawerActivity {

    protected ListView listView;
    protected QuickAdapter<T> adapter;

    protected abstract void onListItemClick(final AdapterView<?> parent, final View view, final int position, final T item);

    /**
     * Hook for subclasses; by default swaps all items for the loaded list.
     */
    protected void updateAdapter(QuickAdapter<T> adapter, List<T> result) {
        adapter.replaceAll(result);
    }

    protected void onListItemLongClick(final AdapterView<?> parent, final View view, final int position, final T item) {
    }

    protected abstract List<T> loadItems() throws Exception;

    protected abstract QuickAdapter<T> createAdapter();

    private AdView adView;

    protected void beforeLoad() {

    }

    private Task<List<T>> loadTask;

    @SuppressWarnings("unchecked")
    protected void initViews() {
        listView = (ListView) findViewById(R.id.listView);

        // The layout may lack an ad view, so every ad call in this class checks for null.
        adView = (AdView) findViewById(R.id.adView);
        if (adView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        adapter = createAdapter();

        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Returning true consumes the long press, so the plain click handler does not also
                // fire.
                onListItemLongClick(parent, view, position, (T) parent.getAdapter().getItem(position));
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Items come from the view's own adapter and are cast to T without a check.
                onListItemClick(parent, view, position, (T) parent.getAdapter().getItem(position));
            }
        });

        loadTask = new Task<List<T>>(new Task.Future<List<T>>() {
            @Override
            public List<T> call() throws Exception {
                return loadItems();
            }

            @Override
            public void onError(final Exception exception) {
                // On failure the list is emptied and updateAdapter receives null, which overriding
                // subclasses must handle.
                adapter.clear();

                updateAdapter(adapter, null);
            }

            @Override
            public void onSuccess(final List<T> data) {
                onLoaded(data);
            }

            public void onLoaded(final List<T> data) {
                updateAdapter(adapter, data);
            }
        });

    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning to the screen shows current data.
        reload();
        if (adView != null) {
            adView.resume();
        }
    }

    public void reload() {
        beforeLoad();
        loadTask.restart();
    }
}
