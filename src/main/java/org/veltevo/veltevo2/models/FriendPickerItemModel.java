/*
 * Holds one friend in a picker list with its checked state and a bitmap that starts null.
 */
package org.veltevo.veltevo2.models;

import android.graphics.Bitmap;

public class FriendPickerItemModel {
    public boolean checked = false;
    public SimpleFriend friend;
    public Bitmap image = null;

    public FriendPickerItemModel (SimpleFriend friend) {
        this.friend = friend;
    }
}
