/*
 * Turns an activity model into display-ready fields: it copies the scalar fields, wraps tagged
 * friends and highlights in their cache types, and renders duration, distance and elevation data
 * points as text. Data points of other types are skipped, and a later point of the same type
 * overwrites an earlier one. Each of these strings stays null when no matching point exists.
 */
package org.veltevo.veltevo2.streamCache;

import java.util.ArrayList;
import java.util.List;

import org.veltevo.veltevo2.models.StreamItemModel;
import org.veltevo.veltevo2.util.Units;

public class Activity extends StreamItem {
	public List<Friend> taggedFriends = new ArrayList<Friend>();
	public List<Highlight> highlights = new ArrayList<Highlight>();
	public String parentId;
	public String name;
	public int points;
	public String note;
	public int steps;
	public String locationName;
	public String networkName;
	public String duration;
	public String distanceNoUnits; // e.g., 3.15
	public String distance; // e.g., 3.15 mi
	public String elevation; // e.g., 205

	public Activity() {
		this.type = 1;
	}
	
	public Activity(StreamItemModel model) {
		super(model);
		this.parentId = model.parentId;
		this.name = model.activityType;
		this.points = model.points;
		this.note = model.note;
		this.steps = model.stepCount;
		this.locationName = model.locationName;
		this.networkName = model.networkName;
		if (model.taggedFriends != null) {
			for (StreamItemModel.Friend f : model.taggedFriends) {
				this.taggedFriends.add(new Friend(f));
			}
		}
    	if (model.highlights != null) {
    		for (StreamItemModel.Highlight h : model.highlights) {
				this.highlights.add(new Highlight(h));
			}
		}
    	if (model.dataPoints != null && model.dataPoints.length > 0) {
            for (StreamItemModel.DataPoint dp : model.dataPoints) {
                // A duration is read as milliseconds; for example, 5,400,000 gives 90 minutes and then
                // "1 hr 30 min".
                if (dp.type == StreamItemModel.DATA_POINT_TYPE_DURATION) {
                    long total_min = (long) (dp.value / 60000.0);
                    long hrs = total_min / 60;
                    if (hrs > 0) {
                        // Because total_min is under (hrs+1)*60, the remainder by hrs*60 is the
                        // minutes past the whole hours; e.g. 150 minutes gives 2 hr and 150 % 120
                        // = 30.
                        long min = total_min % (hrs*60);
                        this.duration = String.format("%d hr %d min", hrs, min);
                    } else {
                        this.duration = String.format("%d min", total_min);
                    }
                } else if (dp.type == StreamItemModel.DATA_POINT_TYPE_DISTANCE) {
                	// Meters become miles, and both strings use two decimals of the same value, so
                	// they differ only by the " mi" suffix.
                	double d = Units.metersToMilesAsDouble((float)dp.value);
					this.distanceNoUnits = String.format("%.2f", (float)d);
					this.distance = String.format("%.2f mi", (float)d);
                } else if (dp.type == StreamItemModel.DATA_POINT_TYPE_ELEVATION) {
                	double d = Units.metersToFeet((float)dp.value);
                	// Adding 0.5 before the int cast rounds to the nearest foot for non-negative
                	// values; e.g. 204.6 gives 205.
                	this.elevation = String.format("%d", (int)(0.5 + d));
                }
            }
        }
	} 
}
