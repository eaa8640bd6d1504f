/*
 * Activity that also holds nested activities: the Activity constructor fills the parent fields,
 * then each child model becomes a plain Activity, whatever its type.
 */
package org.veltevo.veltevo2.streamCache;

import java.util.ArrayList;
import java.util.List;

import org.veltevo.veltevo2.models.StreamItemModel;

public class Checkin extends Activity {
    public List<Activity> activities = new ArrayList<Activity>();

    public Checkin() {
        this.type = 3;
    }

    public Checkin(StreamItemModel model) {
        super(model);
        if (model.activities != null) {
            for (StreamItemModel m : model.activities) {
                activities.add(new Activity(m));
            }
        }
    }
}
