/*
 * Backs a list of friend rows, each showing an avatar, a name and a checkbox, with the selection
 * held in a boolean array parallel to the friend list. toggleSelection flips one flag and asks the
 * list to redraw, and getView reads the flags to set each checkbox and background.
 * buildFriendsList later collects the chosen friends. The array is kept by reference, so the
 * caller's array and the adapter see the same selection.
 */
package org.veltevo.veltevo2.adapters;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.layouts.CircleImage;
import org.veltevo.veltevo2.models.SimpleFriend;

public class FriendPickerAdapter extends BaseAdapter {

    private final ArrayList<SimpleFriend> friends;
    /**
     * selected[i] belongs to friends.get(i). buildFriendsList walks the array's length while
     * getView walks the list's size, so the two must have the same length.
     */
    private final boolean[] selected;

    public FriendPickerAdapter(ArrayList<SimpleFriend> friends, boolean[] selected) {
        this.friends = friends;
        this.selected = selected;
    }

    /**
     * pos must be a valid index into selected. notifyDataSetChanged makes getView run again, so
     * the checkbox and background follow the new flag.
     */
    public void toggleSelection(int pos) {
        selected[pos] = !selected[pos];
        this.notifyDataSetChanged();
    }

    /**
     * Returns a new list in the original order. For example, flags {true, false, true} yield
     * friends 0 and 2, and no flags set yield an empty list.
     */
    public ArrayList<SimpleFriend> buildFriendsList() {
        ArrayList<SimpleFriend> selections = new ArrayList<SimpleFriend>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                selections.add(friends.get(i));
            }
        }

        return selections;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int i) {
        return friends.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        final Resources res = viewgroup.getResources();
        View row = LayoutInflater.from(viewgroup.getContext()).inflate(
                R.layout.adapter_friend_item, viewgroup, false);

        SimpleFriend friend = (SimpleFriend) getItem(i);
        // Person Image
        CircleImage img = (CircleImage) row.findViewById(R.id.photo);
        img.setImageUrl(friend.getPictureUri(), R.drawable.unknown_avatar);
        // Person Name
        TextView name = (TextView) row.findViewById(R.id.name);
        name.setText(friend.getName());
        // Check Selected
        CheckBox box = (CheckBox) row.findViewById(R.id.check);
        box.setChecked(selected[i]);
        // Adjust bg accordingly
        if (selected[i]) {
            row.setBackgroundColor(res.getColor(R.color.em_md_grey));
        } else {
            row.setBackgroundColor(res.getColor(android.R.color.transparent));
        }

        return row;
    }
}
