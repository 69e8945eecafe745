// Stand-in for the SmartPush push service, which no registry serves: registering remembers the
// developer id and logs it.
package pl.zenteno.android.smartpush;

import android.content.Context;
import android.util.Log;

public class SmartPush {
    private static SmartPush instance;
    private final Context context;

    private SmartPush(Context context) {
        this.context = context;
    }

    public static synchronized SmartPush getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SmartPush(context.getApplicationContext());
        }
        return instance;
    }

    public void register(String developerId) {
        context.getSharedPreferences("smartpush", Context.MODE_PRIVATE).edit()
                .putString("developer_id", developerId).apply();
        Log.i("SmartPush", "registered " + developerId);
    }
}
