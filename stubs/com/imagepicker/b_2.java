// Stand-in for the image picker module's state: the callback to answer, the options and the context.
package com.imagepicker;

import android.content.Context;
import com.facebook.react.bridge.Callback;

public class b_2 {
    public Callback i;
    public Object j;
    public Context h;
}
