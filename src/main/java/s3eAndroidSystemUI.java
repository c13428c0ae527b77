/*
 * Shows or hides the Android status bar, navigation bar and immersive mode for the loader's
 * activity, based on an integer code and an enable switch. A caller hands the request to
 * s3eAndroidSystemUISetVisibility, which posts it to the UI thread. There
 * s3eAndroidSystemUISetVisibilityOnOSThread picks a case by the code. Each case either changes
 * window layout flags or reads the decor view's system UI visibility bits, edits them and writes
 * them back, and each step is gated by SDK level. No state is kept between calls, so each call
 * starts from the flags currently on the view.
 */
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.ideaworks3d.marmalade.LoaderAPI;
import com.ideaworks3d.marmalade.LoaderActivity;

class s3eAndroidSystemUI
{
    /**
     * Request codes accepted by the dispatcher; any other value falls to the default case and does
     * nothing. Only the IMMERSIVE case reads the enable argument, so the other codes act the same
     * for true and false.
     */
    private static final int S3E_ANDROID_SYSTEM_UI_FLAG_FULLSCREEN         = 0;
    private static final int S3E_ANDROID_SYSTEM_UI_FLAG_HIDE_NAVIGATION    = 1;
    private static final int S3E_ANDROID_SYSTEM_UI_FLAG_IMMERSIVE          = 2;
    private static final int S3E_ANDROID_SYSTEM_UI_FLAG_IMMERSIVE_STICKY   = 3;
    private static final int S3E_ANDROID_SYSTEM_UI_FLAG_STATUS_BAR         = 4;
    
    private static final String LOG_TAG = "s3eAndroidSystemUI";

    /**
     * Debug logging is switched off at compile time, so every logDebug call, including all
     * printUIFlags output, writes nothing; warnings and errors are still logged.
     */
    private static final boolean sDebugLog = false;
    private static final boolean sWarningLog = true;
    private static final boolean sErrorLog = true;
    
    private static void logDebug(String msg) {
        if (sDebugLog)
            Log.d(LOG_TAG, msg);
    }
    
    private static void logWarning(String msg) {
        if (sWarningLog)
            Log.w(LOG_TAG, msg);
    }
    
    private static void logError(String msg) {
        if (sErrorLog)
            Log.e(LOG_TAG, msg);
    }


    /**
     * Masks the current visibility value with each known flag, so each line prints 0 or that
     * flag's bit value. STATUS_BAR_VISIBLE and SYSTEM_UI_FLAG_VISIBLE are 0 in the SDK, so their
     * lines always print 0. The checks nest by API level: HONEYCOMB, then ICS, JELLY_BEAN and
     * KITKAT.
     */
    private static void printUIFlags() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Current Flags
            final int uiOptions = LoaderAPI.getActivity().getWindow().getDecorView().getSystemUiVisibility();
            
            logDebug("Current UI flags:");

            logDebug("STATUS_BAR_HIDDEN                     " + (uiOptions&View.STATUS_BAR_HIDDEN));
            logDebug("STATUS_BAR_VISIBLE                    " + (uiOptions&View.STATUS_BAR_VISIBLE));
            
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                logDebug("SYSTEM_UI_FLAG_HIDE_NAVIGATION        " + (uiOptions&View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
                logDebug("SYSTEM_UI_FLAG_LOW_PROFILE            " + (uiOptions&View.SYSTEM_UI_FLAG_LOW_PROFILE));
                logDebug("SYSTEM_UI_FLAG_VISIBLE                " + (uiOptions&View.SYSTEM_UI_FLAG_VISIBLE));
                
            }
            
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                logDebug("SYSTEM_UI_FLAG_FULLSCREEN             " + (uiOptions&View.SYSTEM_UI_FLAG_FULLSCREEN));
                logDebug("SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN      " + (uiOptions&View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN));
                logDebug("SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION " + (uiOptions&View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION));
                logDebug("SYSTEM_UI_FLAG_LAYOUT_STABLE          " + (uiOptions&View.SYSTEM_UI_FLAG_LAYOUT_STABLE));
                
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                logDebug("SYSTEM_UI_FLAG_IMMERSIVE              " + (uiOptions&View.SYSTEM_UI_FLAG_IMMERSIVE));
                logDebug("SYSTEM_UI_FLAG_IMMERSIVE_STICKY       " + (uiOptions&View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
            }
        }
    }

    /**
     * Returns at once; the change is applied later on the activity's UI thread, which owns the
     * window and view hierarchy. The parameters are final so the anonymous Runnable can capture
     * them.
     */
    public void s3eAndroidSystemUISetVisibility(final int flag, final boolean enable)
    {
        LoaderActivity.m_Activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                s3eAndroidSystemUISetVisibilityOnOSThread(flag, enable);
            }
        });
    }
    
    /**
     * Must run on the UI thread, because it touches the window and decor view directly.
     */
    public void s3eAndroidSystemUISetVisibilityOnOSThread(int flag, boolean enable)
    {            
        switch (flag)
        {
            // Enable is ignored: this case always adds FULLSCREEN and clears FORCE_NOT_FULLSCREEN,
            // which is the exact inverse of the STATUS_BAR case.
            case S3E_ANDROID_SYSTEM_UI_FLAG_FULLSCREEN:
            {
                LoaderAPI.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                LoaderAPI.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                logDebug("Flag SYSTEM_UI_FLAG_FULLSCREEN successfully set");
                break;
            }
            case S3E_ANDROID_SYSTEM_UI_FLAG_HIDE_NAVIGATION:
            {
                // Read-modify-write keeps the bits other requests already set. This case only ever
                // sets HIDE_NAVIGATION and never clears it. Below ICS it only logs a warning.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    int uiOptions = LoaderAPI.getActivity().getWindow().getDecorView().getSystemUiVisibility();
                    uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    LoaderAPI.getActivity().getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                    logDebug("Flag SYSTEM_UI_FLAG_HIDE_NAVIGATION successfully set");
                }
                else {
                    logWarning("Flag SYSTEM_UI_FLAG_HIDE_NAVIGATION can't be set due to SDK version (" + android.os.Build.VERSION.SDK_INT + ")");
                }
                break;
            }
            case S3E_ANDROID_SYSTEM_UI_FLAG_IMMERSIVE:
            {
                logDebug("S3E_ANDROID_SYSTEM_UI_FLAG_IMMERSIVE " + enable);
                logDebug("Android version = " + android.os.Build.VERSION.SDK_INT);
                // Dumps the flags as they are before this request changes them; this is visible
                // only when debug logging is on.
                printUIFlags();
                
                if (enable)
                {
                    // KitKat and newer: ORs six bits onto the current value, hiding both bars with
                    // sticky immersive behaviour. The layout bits keep the content laid out as if
                    // the bars were absent.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
        
                        int uiOptions = LoaderAPI.getActivity().getWindow().getDecorView().getSystemUiVisibility();
                                            
                        uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                                
                        final int vis = uiOptions;
                    
                        Runnable immersiveRunnable = new Runnable() {
                            @Override
                            public void run() {
                                LoaderAPI.getActivity().getWindow().getDecorView().setSystemUiVisibility(vis);
                            }
                        };
                        
                        // run() is called directly, so the update happens right away on the
                        // current thread and is not posted. It is the same as calling
                        // setSystemUiVisibility inline.
                        immersiveRunnable.run();
                    }
                    else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) 
                    {
                        // Honeycomb up to Jelly Bean: each setSystemUiVisibility call below
                        // replaces the whole value instead of ORing into it. The value left at the
                        // end is therefore STATUS_BAR_HIDDEN alone. On ICS+ the order is
                        // LOW_PROFILE, then VISIBLE, then STATUS_BAR_HIDDEN.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            //Enable "low profile" mode for the status bar
                            LoaderAPI.getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                        }
                        
                        LoaderAPI.getActivity().getWindow().getDecorView().requestFocus();
    
                        //Reset the flags first, then hide the status bar for the rest of the devices
                        LoaderAPI.getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        
                        LoaderAPI.getActivity().getWindow().getDecorView().setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
                    }
                }
                else {
                    // Disabling still ORs FULLSCREEN but clears the navigation, sticky and layout
                    // bits. For example, a value with all six immersive bits set ends with only
                    // FULLSCREEN among them, so the status bar stays hidden while the navigation
                    // bar returns.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        
                        int uiOptions = LoaderAPI.getActivity().getWindow().getDecorView().getSystemUiVisibility();
                                            
                        uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                        uiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                        uiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                        uiOptions &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                        uiOptions &= ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                        uiOptions &= ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                                
                        final int vis = uiOptions;
                    
                        Runnable immersiveRunnable = new Runnable() {
                            @Override
                            public void run() {
                                LoaderAPI.getActivity().getWindow().getDecorView().setSystemUiVisibility(vis);
                            }
                        };
                        
                        immersiveRunnable.run();
                    }
                    else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                    {
                        // Before KitKat, disable writes STATUS_BAR_HIDDEN as the whole value, the
                        // same final state the enable path leaves. Below Honeycomb neither path
                        // changes anything.
                        LoaderAPI.getActivity().getWindow().getDecorView().requestFocus();
                        //Disable hide navigation for the rest of the devices
                        LoaderAPI.getActivity().getWindow().getDecorView().setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
                    }
                }

                break;
            }
            case S3E_ANDROID_SYSTEM_UI_FLAG_IMMERSIVE_STICKY:
            {
                // Sets only FULLSCREEN, HIDE_NAVIGATION and IMMERSIVE_STICKY, without the layout
                // bits used by the IMMERSIVE case, and never clears them. Below KitKat it only
                // logs a warning.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    int uiOptions = LoaderAPI.getActivity().getWindow().getDecorView().getSystemUiVisibility();
                    uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                    uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    LoaderAPI.getActivity().getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                    logDebug("Flag SYSTEM_UI_FLAG_IMMERSIVE successfully set");
                }
                else {
                    logWarning("Flag SYSTEM_UI_FLAG_IMMERSIVE_STICKY can't be set due to SDK version (" + android.os.Build.VERSION.SDK_INT + ")");
                }
                break;
            }
            // Inverse of the FULLSCREEN case: forces the window out of fullscreen so the status
            // bar shows. It leaves the decor view's visibility bits as they are.
            case S3E_ANDROID_SYSTEM_UI_FLAG_STATUS_BAR:
            {
                LoaderAPI.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                LoaderAPI.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                logDebug("Flag SYSTEM_UI_FLAG_STATUS_BAR successfully set");
                break;
            }
            // Unknown codes are ignored without logging.
            default:
            {
                break;
            }
        }
    }
}
