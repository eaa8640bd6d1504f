package org.veltevo.veltevo2.interfaces;

import android.content.Context;

/**
 * Make it easier then ever to set the AnalyticsScreenName expected from Google Analytics.
 */
public interface GoogleAnalyticsScreenSetter
{
  /**
   * Returns a boolean success flag for posting the screen name.
   */
  boolean postScreenName(Context con, String name);
}
