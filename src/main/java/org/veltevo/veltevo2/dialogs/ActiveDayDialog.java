package org.veltevo.veltevo2.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.layouts.CircleImage;
import org.veltevo.veltevo2.models.StreamItemModel;
import org.veltevo.veltevo2.streamCache.Summary;
import org.veltevo.veltevo2.util.CalendarUtil;
import org.veltevo.veltevo2.util.NavigationHelper;

/**
 * A {@link Dialog} which lists the stream items that make up an active day.
 * <br>
 * This class supports showing a breakdown of an Active Day and a Very Active Day,
 * chosen by the summary item type of the {@link org.veltevo.veltevo2.streamCache.Summary}.
 */
public class ActiveDayDialog extends Dialog {
    /**
     * Summary item type that selects the Very Active Day title. Every other type gets the plain
     * Active Day title.
     */
    private static final int VERY_ACTIVE_DAY = 15;

    //fields
    private final Summary summary;

    /**
     * Creates a new {@link ActiveDayDialog}
     *
     * @param context The Context to create this dialog in.
     * @param sum     The summary item representing the post to show a breakdown of.
     */
    public ActiveDayDialog(Context context, Summary sum) {
        super(context);
        this.summary = sum;

        // This must come before setContentView, because requesting a window feature after content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_active_day_breakdown);

        TextView date = (TextView) findViewById(R.id.date);
        // The header reads as the readable date, a space, then the day-type string.
        int titleRes = summary.summaryItemsType == VERY_ACTIVE_DAY ? R.string.very_active_day_dialog :
            R.string.active_day_dialog_title;
        date.setText(CalendarUtil.getReadableDate(getContext(), summary.date, false)
                         + " " + getContext().getString(titleRes));

        ImageView view = (ImageView) findViewById(R.id.close);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ListView list = (ListView) findViewById(R.id.list);
        // Rows hold no focusable children, so a tap reaches the row itself.
        list.setItemsCanFocus(false);
        list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return summary.streamItems.size();
            }

            @Override
            public Object getItem(int i) {
                return summary.streamItems.get(i);
            }

            @Override
            public long getItemId(int i) {
                // The row position doubles as the id, so ids are not stable if the stream list
                // changes while shown.
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                if (view == null) {
                    // Rows are recycled: a row is inflated only when the list offers none, and
                    // every field below is reset on each call so a reused row shows the new item.
                    view = LayoutInflater.from(getContext()).inflate(R.layout.adapter_friend_item, null);
                }

                //Nup, not checking
                view.findViewById(R.id.check).setVisibility(View.GONE);

                StreamItemModel item = summary.streamItems.get(i).model;
                CircleImage img = (CircleImage) view.findViewById(R.id.photo);
                img.setImageUrl(item.avatarUrl, R.drawable.unknown_avatar);

                TextView name = (TextView) view.findViewById(R.id.name);
                name.setText(item.personName);
                // The profile navigation is rebound on each call so that a recycled row opens the
                // current person, not the one it showed before.
                NavigationHelper.viewUserProfile(view, item.personId);

                return view;
            }
        });

        // This runs after the content is set, so the dialog spans the full width and its height
        // follows the list.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
