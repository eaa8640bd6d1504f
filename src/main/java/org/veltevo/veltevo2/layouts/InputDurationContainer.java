/*
 * Shows a duration as a tappable label that opens a DurationPickerDialog and stores the picked
 * hours and minutes. Defaults and two text colours come from styled attributes when built from
 * XML. Every update, from code or from the dialog, goes through setValue, which keeps the fields,
 * label text, colour and optional listener in step.
 */
package org.veltevo.veltevo2.layouts;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.popups.DurationPickerDialog;

public class InputDurationContainer extends FrameLayout {
    
    /**
     * Callers subclass and override OnValueChanged; the base method does nothing.
     */
    public static class ValueChangeListener{
        public void OnValueChanged(InputDurationContainer container, int hours, int minutes){
            
        }
    }
    
    private int defaultHours = 0;
    private int defaultMinutes = 0;
    
    private int defaultColor = 0;
    private int selectedColor = 0;
    
    private int hours;
    private int minutes;
    
    private ValueChangeListener listener;
    
    public InputDurationContainer(Context context) {
        super(context);
        
        // With no AttributeSet the colours come straight from resources and the defaults stay 0h
        // 0m.
        defaultColor = getResources().getColor(R.color.em_dk_grey);
        selectedColor = getResources().getColor(R.color.em_blue);
        
        LayoutInflater.from(context).inflate(R.layout.duration_container_layout, this);
    }

    public InputDurationContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Attributes are read before inflating so defaults and colours are ready when
        // onFinishInflate calls setValue.
        getAttr(context, attrs);
        
        LayoutInflater.from(context).inflate(R.layout.duration_container_layout, this);
    }

    public InputDurationContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        getAttr(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.duration_container_layout, this);
    }
    
    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        
        // Shows the default duration in the default colour; this also fires any listener already
        // set.
        setValue(defaultHours, defaultMinutes);
        
        TextView lbl = (TextView) this.findViewById(R.id.lblDuration);
        lbl.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The dialog opens seeded with the current value.
                DurationPickerDialog dpd = new DurationPickerDialog(getContext(), hours, minutes, new TimePickerDialog.OnTimeSetListener() {   
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        setValue(hourOfDay, minute);
                    }
                });
                dpd.show();
            }
        });
    }
    
    private void getAttr(Context context, AttributeSet attrs){
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputDurationContainer);
        // Styled values are read by index, each falling back to the current field or the matching
        // colour resource.
        defaultHours = a.getInt(3, defaultHours);
        defaultMinutes = a.getInt(4, defaultMinutes);
        defaultColor = a.getColor(0, getResources().getColor(R.color.em_dk_grey));
        selectedColor = a.getColor(1, getResources().getColor(R.color.em_blue));
        a.recycle();
    }
    
    public void setTitle(String title){
        String s = title;
        if (s==null){
            s = "";
        }
        ((TextView)this.findViewById(R.id.lblTitle)).setText(s);
    }
    
    private String format(int hours, int minutes){
        // For example format(1, 30) gives "1hr 30min"; values are not normalised, so 0 and 90
        // gives "0hr 90min".
        return String.format("%dhr %dmin", hours, minutes);
    }
    
    public void setValue(int hours, int minutes){
        this.hours = hours;
        this.minutes = minutes;
        TextView lbl = (TextView) this.findViewById(R.id.lblDuration);
        lbl.setText(format(hours, minutes));
        // Both parts must match the defaults: with defaults 0 and 0, setValue(0, 0) uses
        // defaultColor but setValue(0, 5) uses selectedColor.
        lbl.setTextColor(hours==defaultHours && minutes==defaultMinutes ? defaultColor : selectedColor);
        // Fires on every call, even when the value is unchanged.
        if (listener!=null){
            listener.OnValueChanged(this, hours, minutes);
        }
    }
    
    public void setValueChangeListener(ValueChangeListener listener){
        this.listener = listener;
    }
}
