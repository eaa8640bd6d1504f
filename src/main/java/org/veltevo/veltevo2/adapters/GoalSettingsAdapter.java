/*
 * Builds settings rows one at a time from a single item layout and passes each to addChild, in
 * call order. Each add method sets up one kind of row: a person with an avatar, a blank row, a red
 * text row, a row with either a checkbox or an arrow, or a checkbox row. A new view is inflated
 * for every row, and no views are reused.
 */
package org.veltevo.veltevo2.adapters;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.layouts.CircleImage;
import org.veltevo.veltevo2.util.DrawingUtils;
import org.veltevo.veltevo2.util.NavigationHelper;

public class GoalSettingsAdapter extends DynamicAdapter {

    // //
    // Fields
    // //
    private final Context context;
    /**
     * Taken from the context's system service and used by baseView for every row.
     */
    private final LayoutInflater inflater;

    // //
    // Constructor
    // //
    public GoalSettingsAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Identical to the String overload except that a Spanned name keeps its styling. The whole
     * row, not just the avatar, is passed to viewUserProfile together with personId.
     */
    public void addPerson(String url, Spanned name, final String personId) {
        View temp = baseView();

        CircleImage face = (CircleImage) temp.findViewById(R.id.person);
        face.setImageUrl(url, R.drawable.unknown_avatar);
        // Only the avatar is made visible here; the checkbox and arrow keep whatever visibility
        // the layout gives them.
        face.setVisibility(View.VISIBLE);
        TextView tName = (TextView) temp.findViewById(R.id.text);
        tName.setText(name);
        NavigationHelper.viewUserProfile(temp, personId);
        addChild(temp);
    }

    public void addPerson(String url, String name, final String personId) {
        View temp = baseView();

        CircleImage face = (CircleImage) temp.findViewById(R.id.person);
        face.setImageUrl(url, R.drawable.unknown_avatar);
        face.setVisibility(View.VISIBLE);
        TextView tName = (TextView) temp.findViewById(R.id.text);
        tName.setText(name);
        NavigationHelper.viewUserProfile(temp, personId);
        addChild(temp);
    }

    /**
     * Hides the text, checkbox and arrow, leaving the avatar as the layout defines it.
     */
    public void addBlank() {
        View base = baseView();
        base.findViewById(R.id.text).setVisibility(View.GONE);
        base.findViewById(R.id.check).setVisibility(View.GONE);
        base.findViewById(R.id.arrow).setVisibility(View.GONE);
        addChild(base);
    }

    /**
     * Text-only row: the checkbox and arrow are hidden, the text is red, and the whole row
     * receives the click listener.
     */
    public void addTextOnly(String text_, View.OnClickListener listener) {
        View temp = baseView();

        CheckBox cBox = (CheckBox) temp.findViewById(R.id.check);
        ImageView arrow = (ImageView) temp.findViewById(R.id.arrow);
        DrawingUtils.show(cBox, false);
        DrawingUtils.show(arrow, false);

        TextView tName = (TextView) temp.findViewById(R.id.text);
        tName.setText(text_);
        tName.setTextColor(context.getResources().getColor(R.color.em_strawberry_red));
        temp.setOnClickListener(listener);
        addChild(temp);
    }

    /**
     * The checkbox and the arrow are exclusive: true shows the checkbox and hides the arrow, false
     * does the reverse. The listener goes on the row, not on the checkbox.
     */
    public void addGeneric(String text_, boolean checkbox, View.OnClickListener listener) {
        View temp = baseView();

        CheckBox cBox = (CheckBox) temp.findViewById(R.id.check);
        ImageView arrow = (ImageView) temp.findViewById(R.id.arrow);
        DrawingUtils.show(cBox, checkbox);
        DrawingUtils.show(arrow, !checkbox);

        TextView tName = (TextView) temp.findViewById(R.id.text);
        tName.setText(text_);

        temp.setOnClickListener(listener);
        addChild(temp);
    }

    public void addCheckBox(String text_, boolean checked,
                            CompoundButton.OnCheckedChangeListener listener) {
        View temp = baseView();

        CheckBox cBox = (CheckBox) temp.findViewById(R.id.check);
        ImageView arrow = (ImageView) temp.findViewById(R.id.arrow);
        DrawingUtils.show(cBox, true);
        DrawingUtils.show(arrow, false);

        // The initial state is set before the listener is attached, so this setChecked call does
        // not fire the listener.
        cBox.setChecked(checked);
        TextView tName = (TextView) temp.findViewById(R.id.text);
        tName.setText(text_);
        cBox.setOnCheckedChangeListener(listener);
        addChild(temp);
    }

    private View baseView() {
        // Inflated with no parent, so each call returns a new detached row for addChild.
        return inflater.inflate(R.layout.adapter_goal_setting_item, null);
    }
}
