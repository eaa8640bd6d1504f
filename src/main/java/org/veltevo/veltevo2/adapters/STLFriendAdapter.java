/*
 * Lets the user pick up to three friends from a list, mirroring the picks in a row of header
 * images and enabling a spread control only when something is picked. The selected and locked
 * arrays run parallel to the model, and locked entries stay selected because taps cannot toggle
 * them. setSelections rebuilds both arrays from recipient ids. An entry at index 0 with PersonId
 * -1 is treated as a Facebook option that can be auto-selected, is reported by sendFacebook and is
 * excluded from getSelections.
 */
package org.veltevo.veltevo2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.layouts.CircleImage;
import org.veltevo.veltevo2.models.FriendsModel;

public class STLFriendAdapter extends BaseAdapter {

	private final CircleImage[] headers;
	private final TextView spread;
	private final List<FriendsModel> model;
	private boolean[] selected;
	private boolean[] locked;

	public STLFriendAdapter(List<FriendsModel> model, CircleImage[] headers, TextView spread) {
		this.headers = headers;
		this.model = model;
		this.spread = spread;
		selected = new boolean[model.size()];
		locked = new boolean[model.size()];
	}

	@Override
	public int getCount() {
		return model.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		Context context = viewGroup.getContext();
		if (view == null) {
			view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_friend_item, viewGroup, false);
		}

		final FriendsModel friend = model.get(i);

		CircleImage photo = (CircleImage) view.findViewById(R.id.photo);
		TextView name = (TextView) view.findViewById(R.id.name);
		CheckBox check = (CheckBox) view.findViewById(R.id.check);

		// The checkbox only displays state; taps on the whole row go through selectItem.
		check.setEnabled(false);
		if (selected[i]) {
			view.setBackgroundColor(context.getResources().getColor(R.color.em_wolf_grey));
			check.setChecked(true);
		} else {
			view.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
			check.setChecked(false);
		}

		name.setText(friend.Name);

		if (friend.isFacebook) {
			photo.setImageUrl("", R.drawable.icon_facebook);
		} else {
			photo.setImageUrl(friend.PictureUri, R.drawable.unknown_avatar);
		}

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectItem(i);
			}
		});

		return view;
	}

	private void selectItem(int i) {
		// A tap toggles an unlocked entry while two or fewer are selected. With three selected,
		// only deselecting an unlocked entry is allowed, so a fourth pick is ignored. Locked
		// entries never change here.
		if (!locked[i] && selected() <= 2) selected[i] = !selected[i];
		else if (selected() == 3 && selected[i] && !locked[i]) selected[i] = !selected[i];
		setImages();
		this.notifyDataSetChanged();
	}

	private void setImages() {
		spread.setEnabled(canSpread());
		for (CircleImage image : headers) {
			image.setImageUrl("", R.drawable.stl_emptyfriend);
		}

		// Headers are reset to the empty image first, then filled in list order from selected
		// entries, stopping after three or when the headers run out.
		for (int i = 0, c = 0; i < selected.length && c < headers.length; i++) {
			if (selected[i]) {
				if (model.get(i).isFacebook) {
					headers[c].setImageUrl("", R.drawable.icon_facebook);
				} else {
					headers[c].setImageUrl(model.get(i).PictureUri, R.drawable.unknown_avatar);
				}
				c++;
			}
			if (c == 3) break;
		}
	}

	private int selected() {
		int i = 0;
		for (boolean b : selected) {
			if (b) i++;
		}
		return i;
	}

	private int locked() {
		int i = 0;
		for (boolean b : locked) {
			if (b) i++;
		}
		return i;
	}

	private boolean canSpread() {
		// The control is disabled when three entries are locked or when nothing is locked or
		// selected.
		return !(locked() == 3 || locked() + selected() <= 0);
	}

	public void setSelections(String[] recip, int remaining) {
		selected = new boolean[model.size()];
		locked = new boolean[model.size()];
		for (int i = 0; i < model.size(); i++) {
			for (String r : recip) {
				// PersonId is compared as a string to each recipient id. Each match is locked and
				// selected, so selectItem leaves it unchanged and only refreshes the headers.
				if (r.equals("" + model.get(i).PersonId)) {
					locked[i] = true;
					selected[i] = true;
					selectFacebook(remaining);
					selectItem(i);
				}
			}
		}
		selectFacebook(remaining);
		this.notifyDataSetChanged();
	}

	public boolean sendFacebook() {
		return model.size() != 0 && (model.get(0).PersonId == -1 && selected[0]);
	}

	public String[] getSelections() {
		List<String> vals = new ArrayList<String>();
		for (int i = 0; i < selected.length; i++) {
			if (selected[i] && model.get(i).PersonId != -1) {
				vals.add("" + model.get(i).PersonId);
			}
		}
		return vals.toArray(new String[0]);
	}

	private void selectFacebook(int remaining) {
		// Auto-selects Facebook unless the free slots already equal remaining. With remaining 2
		// and nothing selected, 3 - 0 = 3 differs from 2, so index 0 is locked and selected.
		if (model.size() != 0 && (model.get(0).PersonId == -1 && !(3 - selected() == remaining))) {
			locked[0] = true;
			selected[0] = true;
			selectItem(0);
		}
	}
}
