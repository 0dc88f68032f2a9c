/*
 * Fills ListView rows of recently read pages, reusing recycled row views through a ViewHolder
 * stored as each view's tag. The constructor reads the dark-mode preference and three float
 * dimension resources. getView inflates a dark or light row only when no recycled view is given,
 * then looks up the row views and scales text sizes and minimum row height through the base
 * adapter's helpers. It then fills in the position number, a localized page label, the page number
 * and the date read. The language preference is read again on every getView, so a language change
 * appears as soon as rows are rebound.
 */
package com.dalvavik.qurantestbed.ui.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvavik.qurantestbed.R;
import com.dalvavik.qurantestbed.model.RecentModel;
import com.dalvavik.qurantestbed.util.BaseArrayAdapter;

import java.util.List;

public class RecentPageAdapter extends BaseArrayAdapter {
    private LayoutInflater inflater;
    private int resourceID;
    private boolean isInNightMode;
    private List<RecentModel> recentModels;
    /**
     * Float scale factors from dimension resources, applied to text sizes and row height on every
     * bind.
     */
    private float largePercent, smallPercent, layoutPercent;
    private Context mContext;

    /**
     * Kept as each row view's tag; its fields are reassigned on every getView call, not only when
     * the row is first inflated.
     */
    private static class ViewHolder {
        RelativeLayout recentLayout;
        TextView recentNoTv;
        TextView recentDateTv;
        TextView recentPageTv;
        TextView recentPageTv2;
    }

    /**
     * The list goes both to the base adapter, which supplies the count, and to recentModels, which
     * getView reads, so both refer to the same items.
     */
    public RecentPageAdapter(@NonNull Context context, @LayoutRes int resourceID,
                             @NonNull List<RecentModel> recentModels) {
        super(context, resourceID, recentModels);
        this.mContext = context;
        this.resourceID = resourceID;
        this.recentModels = recentModels;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        isInNightMode = prefs.getBoolean("key_darkmode", false);

        TypedValue tempValue = new TypedValue();
        mContext.getResources().getValue(R.dimen.bigger_text, tempValue, true);
        largePercent = tempValue.getFloat();

        TypedValue tempValue2 = new TypedValue();
        mContext.getResources().getValue(R.dimen.ui_normal_text, tempValue2, true);
        smallPercent = tempValue2.getFloat();

        TypedValue tempValue3 = new TypedValue();
        mContext.getResources().getValue(R.dimen.dynamic_row_height, tempValue3, true);
        layoutPercent = tempValue3.getFloat();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;

        // A recycled view keeps the layout it was first inflated with, which works because the
        // night-mode flag is fixed once the constructor runs.
        if (convertView == null) {
            if (isInNightMode) {
                convertView = inflater.inflate(R.layout.row_recent_dark, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.row_recent_light, parent, false);
            }

            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.recentLayout = convertView.findViewById(R.id.recentLayout);
        holder.recentNoTv = convertView.findViewById(R.id.recentNoTv);
        holder.recentDateTv = convertView.findViewById(R.id.recentDateTv);
        holder.recentPageTv = convertView.findViewById(R.id.recentPageTv);
        holder.recentPageTv2 = convertView.findViewById(R.id.recentPageTv2);

        // The number gets the larger factor, while the date and both page texts get the smaller
        // one.
        changeTextSize(mContext, largePercent, holder.recentNoTv);
        changeTextSize(mContext, smallPercent, holder.recentDateTv , holder.recentPageTv, holder.recentPageTv2);
        changeMinimumHeight(mContext, layoutPercent, holder.recentLayout);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        final String langID = prefs.getString("key_language", "BM").toLowerCase();
        // Position 0 shows "1.".
        final String recentNo = String.valueOf(position + 1) + ".";

        // The resource name is "page_" plus the language, for example "page_bm" by default; if no
        // such string exists getIdentifier returns 0 and getString throws
        // Resources.NotFoundException.
        String pageText = mContext.getResources().getString(mContext.getResources()
                .getIdentifier("page_" + langID, "string", mContext.getPackageName()));

        final String recentLabel = pageText + " " + recentModels.get(position).getPage();
        // For page 45, recentPage is "45" and recentLabel is the localized page word followed by "
        // 45".
        final String recentPage = "" + recentModels.get(position).getPage();

        holder.recentNoTv.setText(recentNo);
        holder.recentPageTv2.setText(recentLabel);
        holder.recentPageTv.setText(recentPage);
        holder.recentDateTv.setText(recentModels.get(position).getDateRead());

        return convertView;
    }

    @Override
    public int getCount() {
        // Delegates to the base adapter, whose count comes from the same list passed to its
        // constructor.
        return super.getCount();
    }
}
