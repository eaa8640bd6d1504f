/*
 * Base for a Google Play services client connection: subclasses assign client, activity and
 * CLIENT_REQUEST, then call connect, and receive connected() once the client reports success. When
 * a connection fails and offers a resolution, that resolution is started against activity under
 * CLIENT_REQUEST. The hosting Activity must pass its result on to onActivityResult, which connects
 * again on RESULT_OK.
 */
package org.veltevo.veltevo2.google;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public abstract class GoogleInterface implements GoogleApiClient.ConnectionCallbacks,
                                                 GoogleApiClient.OnConnectionFailedListener,
                                                 GoogleActivityResult
{
  protected int CLIENT_REQUEST;
  protected GoogleApiClient client;
  protected Activity activity;

  public GoogleApiClient getClient()
  {
    // Returns null while not connected, so callers must check the result; client itself must
    // already be assigned.
    return client.isConnected() ? client : null;
  }

  public void connect()
  {
    client.connect();
  }

  public void disconnect()
  {
    if(client != null && client.isConnected())
    {
      client.disconnect();
    }
  }

  @Override
  public void onConnected(Bundle connectionHint)
  {
    Log.i(getClass().getName(), " connected");

    connected();
  }

  @Override
  public void onConnectionSuspended(int cause)
  {
    Log.i(getClass().getName(), "connection suspended");
  }

  @Override
  public void onConnectionFailed(@NonNull ConnectionResult result)
  {
    if(result.hasResolution())
    {
      try
      {
        // The outcome comes back through the Activity's result and is matched by CLIENT_REQUEST in
        // onActivityResult.
        result.startResolutionForResult(activity, CLIENT_REQUEST);
      }
      catch(IntentSender.SendIntentException e)
      {
        // The resolution intent could not be sent, so try connecting again.
        Log.e(getClass().getName(), "could not start resolution", e);
        connect();
      }
    }

    Log.i(this.getClass().getName(), " connection failed");

  }

  @Override
  public void onActivityResult(int requestCode, int result)
  {
    if(CLIENT_REQUEST == requestCode)
    {
      //If user says "OK" to play services giving permissions.
      if(result == Activity.RESULT_OK)
      {
        // Skips connecting when a connection is already under way or done, so connect is not
        // called a second time.
        if(!client.isConnecting() && !client.isConnected())
        {
          connect();
        }
      }
    }
  }

  protected abstract void connected();

}
