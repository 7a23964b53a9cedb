// Stand-in for the Facebook Android SDK 4.x: routes activity results to the callbacks registered by dialogs.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {

    /** Returns true when the request code belonged to a registered dialog. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new Impl();
        }
    }

    /** Called by a dialog with its own request code; the handler gets the raw result. */
    interface ResultHandler {
        boolean onActivityResult(int resultCode, Intent data);
    }

    final class Impl implements CallbackManager {
        private final Map<Integer, ResultHandler> handlers = new HashMap<Integer, ResultHandler>();

        public void registerCallback(int requestCode, ResultHandler handler) {
            handlers.put(requestCode, handler);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultHandler handler = handlers.get(requestCode);
            return handler != null && handler.onActivityResult(resultCode, data);
        }
    }
}
