/*
 * Detail screen for one stream item, shown in a modal through the inherited fragment. Edit and
 * delete menu entries are added only when the item belongs to the loaded person and its type is 1,
 * 2 or 10. Editing a type 2 item opens StatusUpdateActivity prefilled from the item and finishes
 * this screen; other types are routed to "/activities/add" with the item id. Deleting asks for
 * confirmation, sends the delete request and returns at once, announcing the change only once the
 * server confirms it.
 */
package org.veltevo.veltevo2.activities;

import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.dialogs.DialogGeneric;
import org.veltevo.veltevo2.fragments.StreamItemFragment;
import org.veltevo.veltevo2.models.StreamItemModel;
import org.veltevo.veltevo2.util.DataUtils;

public class ActivityDetailsActivity extends ModalActivity {
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// The menu is stored in the inherited field before the superclass builds its part.
		this.menu=menu;
		boolean ret = super.onCreateOptionsMenu(menu);
		
		String me = null;
		// me stays null when no person is loaded, which hides the edit and delete entries.
		if (MainActivity.person!=null)
			me = MainActivity.person.getPersonId();
		
		
		StreamItemFragment sif = (StreamItemFragment)fragment;
		
		//Only show edit/delete on own items
		if (sif!=null && me!=null && sif.getPersonId()!=null && sif.getPersonId().equalsIgnoreCase(me))
		{
			// Only item types 2, 1 and 10 get the menu; other items of one's own show none.
			if (sif.getItemBase()!=null && (sif.getItemBase().type==2 || 
										    sif.getItemBase().type==1 ||
										    sif.getItemBase().type==10)) {
				getMenuInflater().inflate(R.menu.activity_detail_menu, menu);
			}
		}
		
		return ret;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		StreamItemFragment sif = (StreamItemFragment)fragment;
		String id = null;
		// id stays null when there is no fragment.
		if (sif!=null) id = sif.getItemId();
	    switch (item.getItemId()) {
	    case R.id.menu_item_edit:
	    	
	    	// For a type 2 item, "/update" is set to true and "/event" to the item id; "/text" and
	    	// "/img" are added only when the model has them.
	    	if (sif!=null && sif.getItemBase().type==2)
	    	{
		        StreamItemModel sim = sif.getItemBase().model;
				Intent intent = new Intent(this, StatusUpdateActivity.class);
				intent.putExtra("/update", true);
				intent.putExtra("/event", sif.getItemId());
				if (sim.description!=null)
					intent.putExtra("/text",sim.description);
				if (sim.imageUrl!=null)
					intent.putExtra("/img", sim.imageUrl);
				startActivity(intent);
				finish();
		    }
	    	else
	    	{
	    		// Other item types go through the router instead, with the item id passed as
	    		// "objectId".
	    		Intent intent = Router.getIntentForRoute("/activities/add");
	    		intent.putExtra("objectId", id);
	    		startActivity(intent);
	    	}
	        break;
	    case R.id.menu_item_delete:
	    	final String itemId = id;
			final DialogGeneric dlg = new DialogGeneric(ActivityDetailsActivity.this);
			String msg = getString(R.string.delete_item);
			dlg.setMessage(msg);
			String yes = getString(R.string.yes);
			String no = getString(R.string.no);
			dlg.setPositiveButton(yes, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EMAPIResponseHandler handler = new EMAPIResponseHandler(){
						@Override
						public void onSuccess(String response) {
							Log.d("VelteVo", "Deleted activity, id "+itemId);
							// Here this.getClass() is the anonymous handler's class, and that name
							// is passed as the source class.
							DataUtils.notifyDataChanged(ActivityDetailsActivity.this, "v1/activities",this.getClass().getName(), "delete", itemId);
						}
						@Override
						public void onFailure(Throwable e, String response) {
							Log.d("VelteVo", "Failed deleting activity, id "+itemId + ": "+e.toString());
						}
					};
					// The dialog closes and the screen goes back right after the request is sent,
					// without waiting; a failure is only logged.
					VelteVoAPI.sharedAPI().deleteActivityStream(ActivityDetailsActivity.this, itemId, handler);
					dlg.dismiss();
					ActivityDetailsActivity.this.onBackPressed();
				}
			});
			dlg.setNegativeButton(no, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			dlg.show();
			break;
	    }
		return super.onOptionsItemSelected(item);
	}
}
