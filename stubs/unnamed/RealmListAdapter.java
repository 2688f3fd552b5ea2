/* Stand-in for Realm (io.realm.RealmRecyclerViewAdapter), which cannot run on this host: a
 * RecyclerView adapter over stored objects that refreshes after each committed transaction. */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import io.realm.OrderedRealmCollection;

/**
 * Adapter over query results. With autoUpdate, while attached to a RecyclerView, it calls
 * notifyDataSetChanged() on the main thread after each committed transaction.
 *
 * @param <T> the stored class
 * @param <VH> the view holder
 */
public abstract class RealmListAdapter<T extends RealmEntity, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    private final OrderedRealmCollection<T> data;
    private final boolean autoUpdate;
    private final Runnable listener = new Runnable() {
        @Override
        public void run() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                notifyDataSetChanged();
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }
    };
    private DatabaseStore store;

    /**
     * @param context accepted for compatibility; not kept
     * @param data the rows; results of {@code findAll()} follow store changes
     * @param autoUpdate whether to refresh after each committed transaction
     */
    public RealmListAdapter(Context context, OrderedRealmCollection<T> data, boolean autoUpdate) {
        this.data = data;
        this.autoUpdate = autoUpdate;
    }

    /** The rows given to the constructor. */
    public OrderedRealmCollection<T> getData() {
        return data;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (autoUpdate && store == null) {
            store = Database.defaultStore();
            store.addListener(listener);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (store != null) {
            store.removeListener(listener);
            store = null;
        }
    }
}
