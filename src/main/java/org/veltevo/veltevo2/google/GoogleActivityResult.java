package org.veltevo.veltevo2.google;

/**
 * Callback for an activity result passed on from an Activity. Implementers compare requestCode
 * with their own request code.
 */
public interface GoogleActivityResult
{
  void onActivityResult(int requestCode, int resultCode);
}
