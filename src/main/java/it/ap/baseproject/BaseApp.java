/*
 * Application-wide singleton holding the current context, the logged-in user id and common UI and
 * date helpers. getInstance creates it lazily, from the class named in the
 * "BASE_PROJECT_CONFIG_CLASS" manifest meta-data or as a plain BaseApp, then loads the user id
 * through init(). Login state lives in shared preferences under PREF_KEY, and mContext is the
 * context used for those reads and writes. setCurrentActivity replaces that context with each new
 * activity.
 */
package it.ap.baseproject;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;

import it.ap.baseproject.beans.Bean;
import it.ap.baseproject.beans.SearchList;
import it.ap.baseproject.beans.Trigger;
import it.ap.baseproject.utils.AndroidUtils;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class BaseApp<T extends Bean> extends Application {

    /**
     * Set only by getInstance. It is a separately constructed object, not the Application instance
     * that Android creates for the process.
     */
    private static BaseApp instance;
    public static Context lastContext;
    public static String PREF_KEY = "SESSION";
    protected Context mContext;
    protected int userId;
    protected HashMap<String, SearchList<? extends Bean>> listMemory = new HashMap<String, SearchList<? extends Bean>>();
    private Activity mCurrentActivity = null;

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * Rejects null, then makes the activity the context used by every later preference read or
     * write.
     */
    public void setCurrentActivity(Activity mCurrentActivity) {
        if (mCurrentActivity == null) {
            throw new NullPointerException();
        }
        this.mCurrentActivity = mCurrentActivity;
        mContext = mCurrentActivity;
        lastContext = mCurrentActivity;
    }

    public void storeUser(Bean u) {
        AndroidUtils.storeObject(this, u, "_logged_user");
    }

    /**
     * The class argument is unused; the stored object is cast to T.
     */
    public T getUser(Class<T> c) {
        return (T) AndroidUtils.loadObject(this, "_logged_user");
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Returns a Trigger that calls the named public method on callee by reflection. It prefers an
     * overload taking the Trigger and otherwise calls a no-argument version. When v is non-null,
     * clicking it runs the trigger. A missing method or a thrown exception is printed and not
     * rethrown.
     */
    public Trigger bind(final Object callee, final View v, final String method) {
        final Trigger t = new Trigger() {

            @Override
            public void execute() {
                Method m = null;
                try {
                    m = callee.getClass().getMethod(method, Trigger.class);
                } catch (Exception e) {
                }
                try {
                    if (m != null) {
                        m.invoke(callee, this);
                    } else {
                        m = callee.getClass().getMethod(method);
                        m.invoke(callee);
                    }
                } catch (Exception e) {
                    System.out.println("ERROR CALLING " + method);
                    e.printStackTrace();
                }
            }
        };

        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View vv) {
                    t.execute();
                }
            });
        }
        return t;
    }

    /**
     * A null or empty title uses R.string.avviso. A button is added only when btnText is non-null,
     * so passing null gives a dialog that can only be cancelled.
     */
    public static void alert(Context c, String title, String text, String btnText, DialogInterface.OnClickListener listener) {
        String s = (title == null || title.equals("")) ? c.getString(R.string.avviso) : title;
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle(s);
        builder.setMessage(text);
        builder.setCancelable(true);
        AlertDialog alert = builder.create();
        if (btnText != null) {
            alert.setButton(btnText, listener);
        }
        alert.show();
    }

    /**
     * Unlike setVisible, this does not check for null. A hidden view uses GONE, so it takes no
     * layout space.
     */
    public static void visible(View v, boolean b) {
        if (b) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the default short date-time format and keeps the text before the first space. For
     * example, "1/2/13 3:04 PM" gives "1/2/13". A null date gives "". The formatted text must
     * contain a space, or substring throws.
     */
    public static String formatDate(Date date) {
        DateFormat df = DateFormat.getInstance();
        String s = "";
        if (date == null) {
            s = "";
        } else {
            String res = df.format(date);
            s = res.substring(0, res.indexOf(" "));
        }
        return s;
    }

    public static String formatTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }

    public static String formatDateDbInsert(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date);
    }

    public static String formatDateDbSelect(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    public static String formatDateDbSelectLong(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date);
    }

    public static String formatDatetime(Date date) {
        DateFormat df = DateFormat.getInstance();
        return df.format(date);
    }

    public boolean cacheTask() {
        return true;
    }

    public boolean isMainThread() {
        return AndroidUtils.isMainThread();
    }

    /**
     * Reads the stored user id, with 0 meaning nobody is logged in. mContext must already be set,
     * as getInstance does before calling this.
     */
    public void init() {
        userId = mContext.getSharedPreferences(PREF_KEY, MODE_PRIVATE).getInt("userid", 0);
    }

    /**
     * Clears the in-memory id and all three stored credentials, so isLogged() becomes false and
     * the next init() also reads 0.
     */
    public void logout() {
        userId = 0;
        SharedPreferences.Editor editor = mContext.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.remove("userid");
        editor.remove("username");
        editor.remove("password");
        editor.commit();
    }

    /**
     * The id is always kept in memory. Only when confirmed is true are the id, username and
     * password also written to preferences, so they survive the next init().
     */
    public void login(int userid, String username, String password, boolean confirmed) {
        userId = userid;
        if (confirmed) {
            SharedPreferences.Editor editor = mContext.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
            editor.putInt("userid", userid);
            editor.putString("username", username);
            editor.putString("password", password);
            editor.commit();
        }
    }

    public void setContext(Context c) {
        this.mContext = c;
    }

    public boolean isItalian() {
        return getLanguageCode().equalsIgnoreCase("it");
    }

    public boolean isLogged() {
        return userId > 0;
    }

    /**
     * Reads the "DEBUG" boolean from the manifest meta-data. If the bundle is missing or the
     * lookup fails, the exception is printed and false is returned.
     */
    public boolean isDebug() {
        try {
            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData.getBoolean("DEBUG");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Created once on the first call and reused afterwards, so later ctx arguments are ignored. If
     * the configured class cannot be loaded or instantiated, a plain BaseApp bound to ctx is used.
     * init() runs in both cases.
     */
    public static BaseApp getInstance(Context ctx) {
        if (instance == null) {
            try {
                ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                String cls = ai.metaData != null ? ai.metaData.getString("BASE_PROJECT_CONFIG_CLASS") : null;
                if (cls != null && !cls.equals("")) {
                    instance = (BaseApp) Class.forName(cls).newInstance();
                } else {
                    instance = new BaseApp();
                }
                instance.setContext(ctx);
                lastContext = ctx;

            } catch (Exception e) {
                e.printStackTrace();
                instance = new BaseApp();
                instance.setContext(ctx);
            }
            instance.init();
        }
        return instance;

    }

    /**
     * Null-tolerant version of visible: a null view is ignored.
     */
    public static void setVisible(View v, boolean b) {
        if (v != null) {
            if (b) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }
}
