// Stand-in for iFlytek speech (com.iflytek.cloud): keeps its parameters; with no speech engine
// listening hears nothing, so the listener is never called.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    /** Error code returned when there is no engine to listen with. */
    public static final int ERROR_ENGINE_NOT_SUPPORTED = 21001;

    private final Map<String, String> parameters = new HashMap<String, String>();

    public static SpeechRecognizer createRecognizer(Context context, Object initListener) {
        return new SpeechRecognizer();
    }

    /** A null value removes the parameter; "params" with null clears them all. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener listener) {
        return ERROR_ENGINE_NOT_SUPPORTED;
    }

    /** Stops a listening session; none runs here. */
    public void cancel() {
    }

    /** Releases the recognizer: its parameters are dropped. */
    public void destroy() {
        parameters.clear();
    }
}
