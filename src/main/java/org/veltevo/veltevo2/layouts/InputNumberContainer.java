/*
 * Wraps an EditText for entering a decimal number with a title, a units label and a set number of
 * decimal places. Precision, default value, colours, title and units come from styled attributes;
 * the default is shown as the hint, and an empty field counts as the default. A NumberInputFilter
 * limits what can be typed, the units label changes colour once any text is present, and getValue
 * reads the text back rounded to the precision. setValue and getValue share one format string, so
 * a value written and read back matches up to that rounding.
 */
package org.veltevo.veltevo2.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.util.NumberInputFilter;

import java.util.Locale;

public class InputNumberContainer extends FrameLayout{
    
    private int precision = 2;
    private final String formatString;
    private float defaultValue = 0;
    private int defaultColor = 0;
    private int selectedColor = 0;
    private String title;
    private String units;
    
    public InputNumberContainer(Context context) {
        super(context);
        // With precision 2, "%%.%df" becomes "%.2f"; the doubled percent sign yields a literal
        // one.
        formatString = String.format("%%.%df", precision);
        
        defaultColor = getResources().getColor(R.color.em_dk_grey);
        selectedColor = getResources().getColor(R.color.em_blue);
        
        LayoutInflater.from(context).inflate(R.layout.number_input_container_layout, this);
    }

    public InputNumberContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getAttr runs before formatString is built so a styled precision is used; the final field
        // is assigned exactly once in each constructor.
        getAttr(context, attrs);
        formatString = String.format("%%.%df", precision);
        LayoutInflater.from(context).inflate(R.layout.number_input_container_layout, this);
    }

    public InputNumberContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getAttr(context, attrs);
        formatString = String.format("%%.%df", precision);
        LayoutInflater.from(context).inflate(R.layout.number_input_container_layout, this);
    }
    
    private String format(float val){
        // Locale.US keeps a dot as the decimal separator, so Float.parseFloat in getValue can read
        // the result back.
        return String.format(Locale.US, formatString, val);
    }
    
    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        
        ((EditText)this.findViewById(R.id.editValue)).setHint(format(defaultValue));
        
        // Title and units read by getAttr are applied here, once the child views exist; null
        // becomes empty text.
        setTitle(title);
        setUnits(units);
        
        final TextView lblUnits = (TextView) this.findViewById(R.id.lblUnits);
        lblUnits.setTextColor(defaultColor);
        
        EditText editValue = (EditText) this.findViewById(R.id.editValue);
        // The filter is built from 5 and the precision; its exact rules live in NumberInputFilter.
        editValue.setFilters(new InputFilter[]{new NumberInputFilter(5, precision)});
        editValue.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The units colour tracks only whether the field has text, not whether that text
                // equals the default.
                if (s==null||s.length()==0) {
                    lblUnits.setTextColor(defaultColor);
                } else {
                    lblUnits.setTextColor(selectedColor);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    
    private void getAttr(Context context, AttributeSet attrs){
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputNumberContainer);
        defaultValue = a.getFloat(1, defaultValue);
        defaultColor = a.getColor(0, getResources().getColor(R.color.em_dk_grey));
        selectedColor = a.getColor(3, getResources().getColor(R.color.em_blue));
        units = a.getString(5);
        title = a.getString(4);
        precision = a.getInt(2, precision);
        a.recycle();
    }
    
    private void setUnits(String units){
        if (units==null){
            units = "";    
        }
        this.units = units;
        ((TextView) this.findViewById(R.id.lblUnits)).setText(units);
    }
    
    private void setTitle(String title){
        if (title==null){
            title = "";
        }
        this.title = title;
        ((TextView) this.findViewById(R.id.lblTitle)).setText(title);
    }
    
    public void setValue(float value){
        // Writing the default clears the field so the hint shows instead, which keeps isDefault
        // true.
        if (value==defaultValue){
            ((EditText) this.findViewById(R.id.editValue)).setText("");
        } else {
            ((EditText) this.findViewById(R.id.editValue)).setText(format(value));
        }
    }
    
    private float getRawValue(){
        String val = ((EditText)this.findViewById(R.id.editValue)).getText().toString();
        float fval = defaultValue;
        // Empty text and text that fails to parse both yield defaultValue.
        if (val.length()==0) return fval;
        try{
            fval = Float.parseFloat(val);
        }catch(NumberFormatException ex){
        }
        return fval;
    }
    
    public float getValue(){
        float fval = getRawValue();
        // Rounds through the format string: with precision 2, a raw 12.3456 formats to "12.35" and
        // parses back as 12.35.
        String roundedVal = format(fval);
        float retval = fval;
        try{
            retval = Float.parseFloat(roundedVal);
        }catch(NumberFormatException ex){
            
        }
        return retval;
    }
    
    public boolean isDefault(){
       // Compares the unrounded value, so text differing from the default only beyond the
       // precision still counts as not default.
       return getRawValue()==defaultValue;
    }
    
}
