package org.veltevo.veltevo2.api;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Handler for every VelteVoAPI request. A handler made around another one hands its results on
 * to it, so VelteVoAPI can wrap the caller's handler (unwrapping "Results", the 401 check) and
 * the caller still gets the answer. HTTP errors arrive as HttpResponseException.
 */
public class EMAPIResponseHandler extends AsyncHttpResponseHandler {
    /**
     * The handler results are handed on to; null when there is none.
     */
    protected EMAPIResponseHandler originalHandler;

    public EMAPIResponseHandler() {
    }

    public EMAPIResponseHandler(EMAPIResponseHandler originalHandler) {
        this.originalHandler = originalHandler;
    }

    @Override
    public void onSuccess(String response) {
        if (originalHandler != null)
            originalHandler.onSuccess(response);
    }

    @Override
    public void onFailure(Throwable e, String response) {
        if (originalHandler != null)
            originalHandler.onFailure(e, response);
    }
}
