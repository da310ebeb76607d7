package com.dradario.custoppromos.compat;

import android.content.Intent;

/**
 * A host activity that hands its activity results to one listener.
 */
public interface ActivityResultHandler {

    void setOnActivityResultListener(OnActivityResultListener listener);

    interface OnActivityResultListener {
        /**
         * True when the result was handled.
         */
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
