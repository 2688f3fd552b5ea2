package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * An implementation of ArrayAdapter that uses the View Holder design pattern for efficiency
 */
public abstract class ViewHolderArrayAdapter<T> extends ArrayAdapter<T> {
    protected LayoutInflater inflater;
    protected int resourceId;

    /**
     * Maps holder keys to view ids. Each key is looked up once per newly inflated row.
     */
    protected HashMap<String, Integer> idMap;

    public ViewHolderArrayAdapter(Context context, int resource, List<T> objects, HashMap<String, Integer> idMap) {
        super(context, resource, objects);

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resourceId = resource;
        this.idMap = idMap;
    }

    /**
     * This method to be overriden in order to further bind the data.
     *
     * Either convertView or inflateView() should then optionally used for the rendered view of your adapter.
     *
     * Note that the holder is automatically populated to the views as specified in the id map.
     */
    public abstract View bindView(int position, View convertView, ViewGroup parent, ViewHolder viewHolder, T item);

    /**
     * Create the ViewHolder for this element
     *
     * This will be called only for constructing the initial view if the convertView is null in getView(...)
     */
    protected ViewHolder createHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();

        // Construct the view holder
        for (String key : idMap.keySet()) {
            // A key whose id is absent from the row layout gets a null entry.
            viewHolder.views.put(key, convertView.findViewById(idMap.get(key)));
        }

        return viewHolder;
    }

    protected View inflateView() {
        // Inflated with no parent, so layout params declared on the row's root are not applied.
        return this.inflater.inflate(resourceId, null);
    }

    /**
     * Reuses or inflates the row view and binds the item at the given position to it.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A new row gets a holder stored in its tag. A recycled row reuses the holder from its
        // tag, so its views are not searched again.
        if (convertView == null) {
            convertView = inflateView();
            viewHolder = createHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // Retrieve the view from the passed item's tag
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (convertView == null) {
            // Inflate a new view if convertView is still null
            convertView = inflateView();
        }

        // Populate the data
        convertView = bindView(position, convertView, parent, viewHolder, getItem(position));

        return convertView;
    }

    /**
     * Holds the views for a particular element of this adapter
     */
    public class ViewHolder {
        /**
         * Keyed by the same names as idMap, and filled once when the row is first inflated.
         */
        protected HashMap<String, View> views = new HashMap<>();
    }
}
