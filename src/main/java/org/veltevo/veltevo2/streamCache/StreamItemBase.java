/*
 * Root of every cached stream item, holding its type code, the source model and the parsed date.
 */
package org.veltevo.veltevo2.streamCache;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.veltevo.veltevo2.models.StreamItemModel;

public abstract class StreamItemBase {
	public int type;
	public StreamItemModel model;
	public Date date;
	
	public StreamItemBase() {}
	
	public StreamItemBase(StreamItemModel model) {
		this.type = model.type;
		this.model = model;
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		try {
			// Parsed in the device's default time zone; on failure, date stays null and the error
			// is logged.
			this.date = sdf.parse(model.date);
		} catch (ParseException e) {
			if (e.getMessage() != null) {
				Log.e("VelteVo", e.getMessage());
			}
		}
	}
}
