/*
 * Lets pull-to-refresh work only while the FAQ list sits at its very top.
 */
package unnamed;

import android.widget.AbsListView;

import com.jaldara.WhatsAppFaqActivity;

public class FaqScrollListener implements AbsListView.OnScrollListener {
    final WhatsAppFaqActivity activity;

    public FaqScrollListener(WhatsAppFaqActivity activity) {
        this.activity = activity;
    }

    @Override public void onScrollStateChanged(AbsListView listView, int scrollState) {

    }

    @Override public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A null or empty list counts as top 0. If item 0 is first but scrolled up, for example
        // with top -12, then -12 >= 0 is false and refresh stays disabled.
        final int topRowVerticalPosition = (WhatsAppFaqActivity.getListView(activity) == null || WhatsAppFaqActivity.getListView(activity).getChildCount() == 0) ? 0 : WhatsAppFaqActivity.getListView(activity).getChildAt(0).getTop();
        WhatsAppFaqActivity.getSwipeRefresh(activity).setEnabled((firstVisibleItem == 0) && (topRowVerticalPosition >= 0));
    }
}
