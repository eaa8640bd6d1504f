/*
 * Builds and wires the rows of an apps-and-devices list, each inflated from the same item layout
 * with an icon, a name, a user line, a last-sync text and one action button. The button's
 * background and text both come from a ButtonState id that indexes the ids and labels arrays. Rows
 * for existing connections start a server sync and then poll the connection detail every few
 * seconds until its last update time moves, guarded by the instance-wide syncedUp flag. Other rows
 * open a connect dialog or the Facebook sign-up activity, toggle a stored pedometer choice through
 * the Google Fit connector, or open a request dialog.
 */
package org.veltevo.veltevo2.models;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.SignUpFacebookActivity;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.dialogs.ConnectAppsDevicesDialog;
import org.veltevo.veltevo2.dialogs.DialogGeneric;
import org.veltevo.veltevo2.dialogs.RequestConnectionDialog;
import org.veltevo.veltevo2.pedometer.GoogleFitConnector;
import org.veltevo.veltevo2.util.CalendarUtil;
import org.veltevo.veltevo2.util.DrawingUtils;
import org.veltevo.veltevo2.util.StringUtil;

public class AppsDeviceModel {
	
	/**
	 * Background drawables by ButtonState id: entry n serves the state whose getId() is n, so
	 * FIX_IT (id 2) gets the third entry. A new state needs an entry here and in labels, or the
	 * lookup goes out of range.
	 */
	public static final int[] ids = {R.drawable.em_button_green, R.drawable.em_button_orange, R.drawable.em_button_red, R.drawable.em_button_orange, R.drawable.em_button_blue, R.drawable.em_button_grey};
	/**
	 * Static and reloaded from resources by every constructor, so all instances share it. It stays
	 * null until one instance has been built, and any row method called before that fails on the
	 * lookup.
	 */
	public static String[] labels; //indexed by ButtonState id, like ids
	/**
	 * Milliseconds between detail polls after a sync tap: 5 × 1000 = 5000, so the first check
	 * comes 5 s after the tap and the later ones 5 s apart.
	 */
	public static final long SYNC_CHECK_STEP = 5*1000;
	/**
	 * Handed to each connect dialog, and also called directly with a null dialog after a pedometer
	 * change, so the listener must not rely on its argument.
	 */
	private DialogInterface.OnDismissListener dismisser;
	/**
	 * One flag for the whole model, not one per row. While a sync started from any row is pending,
	 * SYNC taps on every other existing-connection row built by this instance only reach the
	 * repaint at the end of the handler.
	 */
	private boolean syncedUp = true;
	/**
	 * State of the step-tracking row, set when getVelteVoSteps builds it and changed by that row's
	 * button.
	 */
	private ButtonState pedoState;
	
	public AppsDeviceModel(DialogInterface.OnDismissListener dismisser, Context context) {
		this.dismisser = dismisser;
		labels = context.getResources().getStringArray(R.array.app_device_button_labels);
	}
	
	/**
	 * The flags are tested in priority order: fix-it link, then syncing, then sync. With none set
	 * the result is DISCONNECT; for example, ShowFixitLink and ShowSyncing both true give FIX_IT.
	 */
	public static ButtonState GetButtonStateForConnected(ConnectionsModel.Connected con) {
		return con.ShowFixitLink ? ButtonState.FIX_IT : con.ShowSyncing ? ButtonState.SYNCING : con.ShowSync ? ButtonState.SYNC : ButtonState.DISCONNECT;
	}
	
	/**
	 * Both arrays are looked up with the same id, so background and text always change together.
	 */
	private void setSyncButtonState(ButtonState state, final Button sync) {
		sync.setBackgroundResource(ids[state.getId()]);
		sync.setText(labels[state.getId()]);
	}
	
	public View getExistingAppsDevices(final LayoutInflater inflater, final ConnectionsModel.Connected connect) {
		// Fixed when the row is built; the click handler below branches on this value, not on what
		// the button shows later.
		final ButtonState fstate = GetButtonStateForConnected(connect);		

		// Inflated without a parent, so the caller has to attach the view to its list.
		View view = inflater.inflate(R.layout.fragment_app_device_item, null);
		final ImageView icon = (ImageView)view.findViewById(R.id.app_device_icon);
		final TextView name = (TextView)view.findViewById(R.id.app_device_name);
		final TextView user = (TextView)view.findViewById(R.id.app_device_user);
		final TextView synced = (TextView)view.findViewById(R.id.app_device_synced);
		final Button sync = (Button)view.findViewById(R.id.app_device_sync);
		
		ConnectionsModel.Connection conn = connect.getConnection(); 
		
		DrawingUtils.setImageUrl(icon, conn.getImageUrl());
		name.setText(conn.getName());
		// Fills the app_device_connected_as format string with the account name.
		user.setText(String.format(inflater.getContext().getResources().getString(R.string.app_device_connected_as), connect.getConnectedAsName()));
		synced.setText(StringUtil.capitalizeFirst(connect.getFriendlyLastUpdate()));
        
        //connections of this network are shown without sync controls
        if(!connect.getConnection().getNetworkId().equals("6473924464345094")) {
        	setSyncButtonState (fstate, sync);
	        sync.setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View view) {
	        		// Starts a sync only if no sync from this model is pending; otherwise the tap
	        		// falls through to the repaint at the end of the handler.
	        		if(fstate.getId() == ButtonState.SYNC.getId() && syncedUp) {
	        			Toast.makeText(sync.getContext(), sync.getResources().getString(R.string.app_syncing), Toast.LENGTH_LONG).show();
	        			
	        			// Baseline for the poll: the connection's current server last-update time,
	        			// or now when it has none. Any later nonzero server time that differs from
	        			// it ends the poll.
	        			long syncedDown = connect.getLastUpdate() == null ? System.currentTimeMillis() : CalendarUtil.getServerTimeInMillis(connect.getLastUpdate());	        		
	        			// Cleared before the request so further taps cannot start a second sync.
	        			// It is set back to true by the poll on a changed time or on an error, or
	        			// when the sync request fails.
	        			syncedUp = false;	        			
	        			// Shows the hang text in the last-sync field until the poll finds a new
	        			// time.
	        			synced.setText(synced.getResources().getString(R.string.app_device_hang));
	        			VelteVoAPI.sharedAPI().syncConnection(icon.getContext(), connect.getConnection().getNetworkId(), new EMAPIResponseHandler() {
		        			@Override
		        			public void onSuccess(String response) {
		        				super.onSuccess(response);
		        				// The request was accepted, so the button shows SYNCING while the
		        				// poll keeps waiting for a new time.
		        				setSyncButtonState (ButtonState.SYNCING, sync);
		        			}
		        			
		        			@Override
		        			public void onFailure(Throwable e, String response) {
		        				super.onFailure(e, response);
		        				// Releasing the guard also stops the poll at its next run, because
		        				// it reschedules only while syncedUp is false.
		        				syncedUp = true;
		        				setSyncButtonState (ButtonState.FIX_IT, sync);
		        				if(connect.getConnection().getNetworkId().equals("6473924464345094"))
		        					setSyncButtonState (ButtonState.SYNC, sync);
		        			}	        			
		        		});
	        			
	        			//poll the connection until its last update time changes
	        			sync.postDelayed(new Runnable() {
							public void run() {
								// The poll ends here on its first run after syncedUp turns true,
								// whichever callback set it.
								if(!syncedUp) {
									VelteVoAPI.sharedAPI().getConnectionDetail(sync.getContext(), connect.getConnection().getNetworkId(), new EMAPIResponseHandler() {
										@Override
										public void onSuccess(String response) {
											super.onSuccess(response);
											try {	 
												ObjectMapper mapper = new ObjectMapper(); 
												// Maps the detail response with Jackson; a parse
												// failure lands in the catch below.
												ConnectionsModel.ConnectionDetails con = mapper.readValue(response, ConnectionsModel.ConnectionDetails.class);
												if(con != null) {
													long syncedDone = CalendarUtil.getServerTimeInMillis(con.getConnected().getLastUpdate());
													// A zero time does not count as a finish. With a
													// baseline of 1000, a reply of 1000 or 0 keeps
													// polling and a reply of 2000 ends it.
													if(syncedDone != 0 && syncedDone != syncedDown) {
														syncedUp = true;
														// Writing the new time back makes it the baseline
														// for the next sync tap on this row.
														connect.setLastUpdate(con.getConnected().getLastUpdate());
														connect.setFriendlyLastUpdate(con.getConnected().getFriendlyLastUpdate());
														synced.setText(StringUtil.capitalizeFirst(con.getConnected().getFriendlyLastUpdate()));														
														setSyncButtonState (ButtonState.SYNC, sync);														
													}	
												}
											} catch (IOException ioe) {
												// An unreadable reply ends the poll and shows
												// FIX_IT.
												syncedUp = true;
												setSyncButtonState (ButtonState.FIX_IT, sync);
											}	        					        									
										}
										@Override
			        					public void onFailure(Throwable e, String response) {
											super.onFailure(e, response);
											syncedUp = true;
											setSyncButtonState (ButtonState.FIX_IT, sync);
										}
									});
									// Rescheduled as soon as the request is sent, not when it
									// answers, so when replies take longer than 5 s several detail
									// requests can be in flight at once.
									sync.postDelayed(this, AppsDeviceModel.SYNC_CHECK_STEP);								
								}	
							}
						}, AppsDeviceModel.SYNC_CHECK_STEP);
	        		} 
	        		else if(fstate.getId() == ButtonState.SYNCING.getId()) {
	        			// A row built as SYNCING only shows the toast here; the repaint below
	        			// still runs.
	        			Toast.makeText(sync.getContext(), sync.getResources().getString(R.string.app_syncing), Toast.LENGTH_LONG).show();
	        		}
	        		else if(fstate.getId() == ButtonState.FIX_IT.getId()) {
	        			// Facebook is matched by display name and goes to the sign-up activity in
	        			// its apps-and-devices mode. Every other name opens the connect dialog
	        			// with the connection's short code.
	        			if(connect.getConnection().getName().equals("Facebook")){
	        				Intent intent = new Intent(inflater.getContext(), SignUpFacebookActivity.class);
		        	        intent.putExtra(SignUpFacebookActivity.FACEBOOK_SIGNUP_LAUNCH_MODE, SignUpFacebookActivity.APPS_AND_DEVICES);
		        	        inflater.getContext().startActivity(intent);
	        			} else {
	        				ConnectAppsDevicesDialog dialog = new ConnectAppsDevicesDialog(dismisser, icon.getContext(), connect.getConnection().getShortCode(), connect.getConnection().getName());
		    				dialog.show();
		    				// Stretches the dialog to the full screen; clearing these two flags
		    				// lets its window take focus and bring up the soft keyboard.
		    				dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		    				dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	        			}
	        			
	        			// Returns so a FIX_IT row keeps its look instead of taking the repaint
	        			// below.
	        			return;
	        		}
	        		
	        		// Reached by every tap except FIX_IT, including DISCONNECT rows: the button
	        		// turns SYNCING, or SYNC for the connection named Twitter.
	        		ButtonState state = ButtonState.SYNCING;
	        		if(connect.getConnection().getName().equals("Twitter"))
	        			state = ButtonState.SYNC;
	        		setSyncButtonState (state, sync);	        		
	        	}
	        });
        }else{
        	DrawingUtils.show(sync, false);
        	DrawingUtils.show(synced, false);
        }
        
		return view;
	}
	
	/**
	 * Row for a connection not yet joined. It shows the user count, hides the last-sync field and
	 * always shows CONNECT.
	 */
	public View getAvailableAppsDevices(final LayoutInflater inflater, final ConnectionsModel.Connection connect) {
		View view = inflater.inflate(R.layout.fragment_app_device_item, null);
		final ImageView icon = (ImageView)view.findViewById(R.id.app_device_icon);
		TextView name = (TextView)view.findViewById(R.id.app_device_name);
		TextView user = (TextView)view.findViewById(R.id.app_device_user);
		TextView synced = (TextView)view.findViewById(R.id.app_device_synced);
		final Button sync = (Button)view.findViewById(R.id.app_device_sync);
		
		DrawingUtils.setImageUrl(icon, connect.getImageUrl());
		name.setText(connect.getName());
		// For example, 12 users gives "12 " followed by the app_device_users string.
		user.setText(connect.getNumberOfUsers() + " " + inflater.getContext().getResources().getString(R.string.app_device_users));
		synced.setVisibility(View.GONE);
        sync.setBackgroundResource(ids[ButtonState.CONNECT.getId()]);
        sync.setText(labels[ButtonState.CONNECT.getId()]);        
        sync.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View view) {
        		if(connect.getName().equals("Facebook")){
    				Intent intent = new Intent(inflater.getContext(), SignUpFacebookActivity.class);
	        	    intent.putExtra(SignUpFacebookActivity.FACEBOOK_SIGNUP_LAUNCH_MODE, SignUpFacebookActivity.APPS_AND_DEVICES);
	        	    inflater.getContext().startActivity(intent);
        		} else {
    				ConnectAppsDevicesDialog dialog = new ConnectAppsDevicesDialog(dismisser, icon.getContext(), connect.getShortCode(), connect.getName());
    				dialog.show();
    				dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    				dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        		}
        		// Repaints the same CONNECT state, so the button looks unchanged after a tap.
        		setSyncButtonState (ButtonState.CONNECT, sync);
        	}
        });
		
		return view;
	}

	public View getVelteVoSteps(final Activity activity, final boolean usesPedometer, LayoutInflater inf, ConnectionsModel.Connection connect) {		
		// A false usesPedometer shows CONNECT and a true one shows DISCONNECT.
		if(!usesPedometer)
			this.pedoState = ButtonState.CONNECT;
		else
			this.pedoState = ButtonState.DISCONNECT;
		
		View view = inf.inflate(R.layout.fragment_app_device_item, null);
		ImageView icon = (ImageView)view.findViewById(R.id.app_device_icon);
		TextView name = (TextView)view.findViewById(R.id.app_device_name);
		TextView user = (TextView)view.findViewById(R.id.app_device_user);
		TextView synced = (TextView)view.findViewById(R.id.app_device_synced);
		final Button sync = (Button)view.findViewById(R.id.app_device_sync);
        
		user.setVisibility(View.GONE);
		DrawingUtils.setImageUrl(icon, connect.getImageUrl());
		name.setText(connect.getName());
		synced.setVisibility(View.GONE);
        setSyncButtonState (pedoState, sync);
        		
        sync.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View view) {
        		// Branches on usesPedometer as it was passed in, not on pedoState, so the same
        		// action is offered on every tap until the row is rebuilt.
        		if(!usesPedometer) {
        			final DialogGeneric dg = new DialogGeneric(activity);
        			dg.setCancelable(false); 
    		        dg.setNegativeButton(R.string.no, new  View.OnClickListener() {
    		            @Override
    		            public void onClick(View v) {
    		                dg.dismiss();
    		            }
    		        });   
    		        dg.setPositiveButton(R.string.yes, new  View.OnClickListener() {
    		            @Override
    		            public void onClick(View v) { 	            	

    		            	SharedPreferences prefs = activity.getSharedPreferences("pedo_prefs", 0);
    		            	SharedPreferences.Editor edit = prefs.edit();
    		            	// commit() writes synchronously, so the stored choice is saved before
    		            	// Google Fit is asked to connect.
    		            	edit.putBoolean("pedo_user", true);
    		            	edit.commit();
    		            	
    		            	// Setting pedoState here does not repaint the button; the repaint at
    		            	// the end of the outer handler already ran when the dialog opened.
    		            	pedoState = ButtonState.DISCONNECT;
    		            	
    		            	dismisser.onDismiss(null);
    		            	GoogleFitConnector.getInstance(activity).connect();
    		                dg.dismiss();    		                
    		            }
    		        });     
	        		dg.setMessage(R.string.pedometer_message);
    		        dg.show();			        		
        		} else {
        			SharedPreferences prefs = activity.getSharedPreferences("pedo_prefs", 0);
	            	SharedPreferences.Editor edit = prefs.edit();
	            	edit.putBoolean("pedo_user", false);
	            	edit.commit();	            
	            	// Stores false, disconnects Google Fit, then switches the row to CONNECT and
	            	// notifies the listener.
	            	GoogleFitConnector.getInstance(activity).disconnect();	            		            	
        			pedoState = ButtonState.CONNECT;	        				
        			dismisser.onDismiss(null);
        		}
        		// In the dialog path this runs right after the dialog opens, before any choice,
        		// while pedoState is still CONNECT.
        		setSyncButtonState (pedoState, sync);
        	}
        });
				
        return view;
	}
	
	
	/**
	 * Fills a view the caller already holds instead of inflating one, turning it into the request
	 * row with the REQUEST button.
	 */
	public void setUpRequestAppOrDevice(View view) {
		
		final ImageView icon = (ImageView)view.findViewById(R.id.app_device_icon);
		TextView name = (TextView)view.findViewById(R.id.app_device_name);
		TextView user = (TextView)view.findViewById(R.id.app_device_user);
		TextView synced = (TextView)view.findViewById(R.id.app_device_synced);
		final Button sync = (Button)view.findViewById(R.id.app_device_sync);
        
		icon.setImageResource(R.drawable.apps_request);
		name.setText(view.getContext().getString(R.string.app_request));
		user.setText(view.getContext().getString(R.string.app_request_detail));
		
		synced.setVisibility(View.GONE);
        setSyncButtonState(ButtonState.REQUEST, sync);
        
		sync.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View view) {
        		RequestConnectionDialog dialog = new RequestConnectionDialog(icon.getContext());
				dialog.show();
				dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				// Repaints the same REQUEST state after opening the dialog.
				setSyncButtonState(ButtonState.REQUEST, sync);
        	}
        });
	}
	
	/**
	 * Each value's id is its index into ids and labels. The ids are set explicitly, so reordering
	 * the constants does not change the lookups.
	 */
	public static enum ButtonState {
		SYNCING (0), SYNC (1), FIX_IT (2), CONNECT (3), REQUEST (4), DISCONNECT (5);
		
		private int val;
		private ButtonState(int i) {
			val = i;
		}
		public int getId() {
			return val;
		}
		
	}
	
}
