/*
 * Callbacks a stream host provides: showing a progress bar, a date header, and listing header
 * views.
 */
package org.veltevo.veltevo2.layouts.stream;

import android.view.View;

import java.util.ArrayList;
import java.util.Date;

public interface IStreamViewParent {
    public void showProgressBar(boolean show);
    public void showDateHeader(Date date);
    public ArrayList<View> getHeaderViews(boolean onlyDate);
}
