/*
 * Lists notifications, falling back to a single message row when the list is empty. Each row shows
 * text, a formatted date and an icon. Tapping a row tells the owning drawer fragment which
 * position and route were chosen, asks the API to mark the notification read, and removes the
 * notification from the list at once without waiting for the reply. updateNotificationItems
 * replaces the whole list and refreshes the view.
 */
package org.veltevo.veltevo2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.fragments.BaseDrawerFragment;
import org.veltevo.veltevo2.layouts.CircleImage;
import org.veltevo.veltevo2.models.NotificationItemModel;

public class NotificationItemAdapter extends BaseAdapter {

	private List<NotificationItemModel> notificationItems = Collections.emptyList();
	private final Context context;
	private final BaseDrawerFragment parent;

	public NotificationItemAdapter(Context context, BaseDrawerFragment parent, List<NotificationItemModel> items) {
		this.context = context;
		this.parent = parent;
		this.notificationItems = items;
	}

	public void updateNotificationItems(List<NotificationItemModel> items) {
		notificationItems = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// An empty list still reports one row so that getView can show the empty message; getItem
		// returns null for that row.
		return notificationItems.size() == 0 ? 1 : notificationItems.size();
	}

	@Override
	public NotificationItemModel getItem(int i) {
		return notificationItems.isEmpty() ? null : notificationItems.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View result;

		// The empty-message layout is inflated fresh on each call rather than reused from
		// convertView.
		if(notificationItems.isEmpty()) {
			result = LayoutInflater.from(context).inflate(R.layout.empty_notifications_message, null, false);
		} else {

			if(convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_notification_item, parent, false);
			}

			// This local context and the ViewGroup parameter named parent shadow the fields of the
			// same names, which is why the click handler reaches the fragment through
			// NotificationItemAdapter.this.parent.
			final Context context = parent.getContext();
			final NotificationItemModel notificationItem = getItem(position);
			CircleImage icon = (CircleImage) convertView.findViewById(R.id.icon);
			TextView text = (TextView) convertView.findViewById(R.id.text);
			TextView date = (TextView) convertView.findViewById(R.id.date);
			Button primaryBtn = (Button) convertView.findViewById(R.id.primary_button);
			Button secondaryBtn = (Button) convertView.findViewById(R.id.secondary_button);

			primaryBtn.setVisibility(View.GONE);
			secondaryBtn.setVisibility(View.GONE);

			text.setText(notificationItem.getText());

			Date _date = notificationItem.getDate();
			// Full month name, two-digit day, then 12-hour time with an AM/PM marker, formatted in
			// the device's default locale.
			SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, h:mma");
			String formattedDate = sdf.format(_date);
			date.setText(formattedDate);
			// A loaded bitmap takes precedence over the icon URL. If neither is set, the default
			// avatar is shown.
			if(notificationItem.image != null) {
				icon.setBitmap(notificationItem.image);
			} else {
				icon.setImageUrl(notificationItem.getIcon(), R.drawable.unknown_avatar);
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String route = notificationItem.getRoute();
					NotificationItemAdapter.this.parent.selectItem(position, route);

					VelteVoAPI.sharedAPI().markNotificationRead(context, notificationItem.getNotificationId(), new EMAPIResponseHandler() {
						@Override
						public void onSuccess(String s) {
							super.onSuccess(s);
						}

						@Override
						public void onFailure(Throwable e, String s) {
							super.onFailure(e, s);
						}
					});

					// Removal is by position, so the list passed in must be mutable. The captured
					// position matches the current row because notifyDataSetChanged rebinds every
					// visible row with fresh positions.
					NotificationItemAdapter.this.notificationItems.remove(position);
					NotificationItemAdapter.this.notifyDataSetChanged();
				}
			});

			result = convertView;
		}

		return result;
	}
}
