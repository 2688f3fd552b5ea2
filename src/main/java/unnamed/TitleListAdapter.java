/*
 * Fills each FAQ row with its item's title, taking the text view stored under key_title in the
 * holder's view map. If that entry is missing, the cast gives null and setText throws.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class TitleListAdapter extends ViewHolderArrayAdapter<FaqItem>
{
	public TitleListAdapter(Context context,  int textViewResourceId, List<FaqItem> objects, HashMap<String, Integer> keyMappings) {
		super(context, textViewResourceId, objects, keyMappings);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent,
			ViewHolderArrayAdapter<FaqItem>.ViewHolder holder, FaqItem item) {
		((TextView)holder.views.get("key_title")).setText(item.getTitle());
		
		return convertView;
	}
}
