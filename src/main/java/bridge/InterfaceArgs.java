package bridge;

import android.app.Activity;

import java.util.Map;

/**
 * Arguments of a call through CommonInterfaceManager. The handler of each interface id says which
 * fields it reads; value may also carry the result back.
 */
public class InterfaceArgs {
    public Activity activity;
    /** Lifecycle owner that observes, when not the activity. */
    public Object owner;
    public Object observer;
    public Object data;
    /** Named values of the call. */
    public Map<String, String> params;
    public Object value;
    public String bookId;
    public String bookPath;
}
