/*
 * Loads the whole promotion list from DataController once, in the constructor, and presents it as
 * a single section. Each row is inflated anew, and its image is fetched by a separate AsyncTask. A
 * click clears the promotion's pending notification and opens its detail screen. The paging,
 * header and pinned-header hooks do nothing.
 */
package com.mobile.promkitti.impactapp.promotion;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.promkitti.impactapp.ImpactException;
import com.mobile.promkitti.impactapp.R;
import com.mobile.promkitti.impactapp.common.AmazingAdapter;
import com.mobile.promkitti.impactapp.common.DataController;
import com.mobile.promkitti.impactapp.util.NotificationUtil;
import com.mobile.promkitti.impactapp.valueobjects.Promotion;

import java.util.ArrayList;
import java.util.List;

/**
 * The promotions in one section. A promotion with a pending notification uses the highlighted
 * row until it is opened.
 */
public class PromotionSectionListAdapter extends AmazingAdapter implements AdapterView.OnItemClickListener {

    private DataController dc = DataController.getInstance();
    /**
     * Starts empty, so a failed load leaves a list with zero rows rather than a null.
     */
    private List<Promotion> items = new ArrayList<Promotion>();
    private Context context;

    public PromotionSectionListAdapter(Context context) {
        this.context = context;
        try {
            // The whole list arrives at once; on failure the empty list stays and the user sees a
            // toast.
            items = dc.getPromotionList();
        } catch (ImpactException e) {
            Log.e(TAG, e.getMessage() == null ? "" : e.getMessage());
            Toast.makeText(context, "Unable to load the data.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Promotion getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected void onNextPageRequested(int page) {
        // Only logs; no further page is loaded.
        Log.d(TAG, "Got onNextPageRequested page=" + page);
    }

    @Override
    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        Promotion promotion = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        // convertView is never reused: every call inflates either the highlighted or the plain
        // row, chosen by whether the id is in the pending-notification list.
        if (NotificationUtil.getPromotionNotificationList().contains(promotion.getId())) {
            view = inflater.inflate(R.layout.item_promotion_hilight, parent, false);
        } else {
            view = inflater.inflate(R.layout.item_promotion, parent, false);
        }
        ((TextView) view.findViewById(R.id.titleText)).setText(promotion.getTitle());
        ((TextView) view.findViewById(R.id.dateLocationText)).setText(promotion.getDateLocation());
        // The image view keeps the layout's image until the task delivers a drawable; a failed
        // load leaves it unchanged.
        new ListImageTask((ImageView) view.findViewById(R.id.promotionListImage)).execute(promotion.getId());
        return view;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
    }

    @Override
    public Object[] getSections() {
        return new String[]{context.getString(R.string.promo_and_offers)};
    }

    @Override
    public int getPositionForSection(int section) {
        // With one section, section 0 starts at row 0 and every row belongs to it.
        // AmazingAdapter.getView therefore marks only row 0 as a section start.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String promotionId = getItem(position).getId();
        // Removed before opening, so once the list rebuilds its rows this promotion shows the
        // plain row.
        NotificationUtil.getPromotionNotificationList().removeNotification(promotionId);
        Intent intent = new Intent(context, PromotionDetailActivity.class);
        intent.putExtra("ID", promotionId);
        context.startActivity(intent);
    }

    private class ListImageTask extends AsyncTask<String, Void, Drawable> {
        private final ImageView imageView;

        ListImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Drawable doInBackground(String... ids) {
            try {
                // Runs off the UI thread. ids[0] is the promotion id passed to execute in
                // getAmazingView.
                return dc.getPromotionListImage(ids[0]);
            } catch (ImpactException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Drawable image) {
            // A null result means the load failed.
            if (image != null) {
                imageView.setImageDrawable(image);
            }
        }
    }
}
