/*
 * Inflates a row with a title and a dropdown. Create binds the given options to the spinner
 * through an ArrayAdapter and selects the starting index. Callers then read the choice by index or
 * text, or change it by text or index; passing -1 to the index setter hides the dropdown. The
 * spinner reference is found in onFinishInflate and assigned again in Create, so the getters and
 * setters also work on rows inflated some other way.
 */
package org.veltevo.veltevo2.models.ScrollViewElements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.veltevo.veltevo2.R;

public class SpinnerScrollViewElement extends RelativeLayout implements AdapterView.OnItemSelectedListener {
    public static SpinnerScrollViewElement Create(LayoutInflater inflater, String title, List<String> options, int iSelection) {
        View element = inflater.inflate(R.layout.scroll_element_spinner, null);

        if (!(element instanceof SpinnerScrollViewElement)) {
            return null;
        }

        // The title view is optional, so a missing filter_title leaves the row untitled.
        TextView tv = (TextView)element.findViewById(R.id.filter_title);
        if(tv != null)
            tv.setText(title);

        ((SpinnerScrollViewElement) element).spinner = (Spinner)element.findViewById(R.id.spinner);
        List<String> spinnerArray =  options;
        // The closed spinner uses spinner_layout, and the open list uses the platform's simple
        // dropdown item.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(element.getContext(), R.layout.spinner_layout, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((SpinnerScrollViewElement) element).spinner.setAdapter(spinnerArrayAdapter);
        ((SpinnerScrollViewElement) element).spinner.setSelection(iSelection);
        ((SpinnerScrollViewElement) element).spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return (SpinnerScrollViewElement)element;
    }

    public SpinnerScrollViewElement(Context context) {
        super(context);
    }

    public SpinnerScrollViewElement(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerScrollViewElement(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Spinner spinner;


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Returns the spinner's current position, which is -1 (AdapterView.INVALID_POSITION) when
     * nothing is selected.
     */
    public int getSelectionIndex() {
        return spinner.getSelectedItemPosition();
    }

    public String getSelection() {
        // The adapter holds Strings, so the cast holds. The result is null when nothing is
        // selected.
        return (String) spinner.getSelectedItem();
    }

    /**
     * Finds the first option equal to val, ignoring case. With options "Low" and "High", "high"
     * selects index 1. If nothing matches, iSel keeps the current position, so the selection stays
     * the same.
     */
    public void setSelection(String val) {
        int iSel = spinner.getSelectedItemPosition();
        for(int i = 0; i < spinner.getAdapter().getCount(); i++)
        {
            if(((String)spinner.getAdapter().getItem(i)).equalsIgnoreCase(val))
            {
                iSel = i;
                break;
            }
        }
        spinner.setSelection(iSel);
    }

    /**
     * The value -1 hides the dropdown instead of selecting anything. An index at or beyond the
     * option count, or a missing adapter, is ignored and leaves the visibility as it was. A valid
     * index shows the dropdown again and selects that index.
     */
    public void setSelection(int index)
    {
        if(index == -1)
            spinner.setVisibility(View.GONE);
        else if(spinner.getAdapter() != null && index < spinner.getAdapter().getCount())
        {
            spinner.setVisibility(View.VISIBLE);
            spinner.setSelection(index);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The lookup happens during inflation, so the accessors also work on rows not built
        // through Create.
        spinner = (Spinner)findViewById(R.id.spinner);
    }
}
