/*
 * Robolectric tests that pin down how s3eAndroidSystemUI turns numeric codes into window flags and
 * decor view system UI visibility bits. Each test gets a fresh LoaderActivity and a new
 * s3eAndroidSystemUI from setUp. Most tests call the OS-thread method directly and then read the
 * result back from the activity's window; one test calls the other method from a separate thread
 * and then drains the main looper. Some tests overwrite Build.VERSION.SDK_INT by reflection to
 * reach older-platform paths, and restoreSdk puts the captured level back after every test.
 */
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class s3eAndroidSystemUITest
{
    /**
     * Bits the tests expect code 3 to OR in, and code 2 to set together with LAYOUT_FLAGS.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    private static final int LAYOUT_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    /**
     * Read when JUnit creates the instance for each test method, before any setSdk call, so it
     * holds the real level for restoreSdk to put back.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private LoaderActivity activity;
    private s3eAndroidSystemUI systemUI;

    @Before
    public void setUp()
    {
        // setup() runs onCreate, which stores the activity in the static LoaderActivity.m_Activity
        // that the stub LoaderAPI.getActivity returns, so this must happen before any call on
        // systemUI.
        activity = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        systemUI = new s3eAndroidSystemUI();
    }

    @After
    public void restoreSdk()
    {
        setSdk(sdk);
    }

    private int visibility()
    {
        return activity.getWindow().getDecorView().getSystemUiVisibility();
    }

    private void setVisibility(int vis)
    {
        activity.getWindow().getDecorView().setSystemUiVisibility(vis);
    }

    private int windowFlags()
    {
        return activity.getWindow().getAttributes().flags;
    }

    private static void setSdk(int level)
    {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
    }

    @Test
    public void fullscreenHidesStatusBar()
    {
        // FORCE_NOT_FULLSCREEN is set first so the test shows that code 0 clears it as well as
        // adding FLAG_FULLSCREEN.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        systemUI.s3eAndroidSystemUISetVisibilityOnOSThread(0, true);
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, windowFlags() & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(0, windowFlags() & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    @Test
    public void statusBarReversesFullscreen()
    {
        systemUI.s3eAndroidSystemUISetVisibilityOnOSThread(0, true);
        systemUI.s3eAndroidSystemUISetVisibilityOnOSThread(4, true);
        assertEquals(0, windowFlags() & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, windowFlags() & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    @Test
    public void hideNavigationKeepsBitsAlreadySet()
    {
        // The LOW_PROFILE bit set beforehand shows that code 1 ORs into the current visibility
        // rather than replacing it.
        setVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        systemUI.s3eAndroidSystemUISetVisibilityOnOSThread(1, true);
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, visibility());
    }

    @Test
    public void immersiveEnableSetsImmersiveAndLayoutFlags()
    {
        systemUI.s3eAndroidSystemUISetVisibilityOnOSThread(2, true);
        assertEquals(IMMERSIVE_FLAGS | LAYOUT_FLAGS, visibility());
    }

    @Test
    public void immersiveDisableKeepsOnlyFullscreen()
    {
        systemUI.s3eAndroidSystemUISetVisibilityOnOSThread(2, true);
        // Disabling after enabling clears every bit that code 2 set except
        // SYSTEM_UI_FLAG_FULLSCREEN.
        systemUI.s3eAndroidSystemUISetVisibilityOnOSThread(2, false);
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, visibility());
    }

    @Test
    public void immersiveStickySetsNoLayoutFlagsAndKeepsBitsAlreadySet()
    {
        setVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        systemUI.s3eAndroidSystemUISetVisibilityOnOSThread(3, true);
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE | IMMERSIVE_FLAGS, visibility());
    }

    @Test
    public void setVisibilityFromAnotherThreadAppliesOnUiThread() throws InterruptedException
    {
        Thread engine = new Thread(() -> systemUI.s3eAndroidSystemUISetVisibility(1, true));
        engine.start();
        engine.join();
        // Still 0 after join: the change was posted to the main looper rather than applied on the
        // calling thread, and only idle() runs it.
        assertEquals(0, visibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, visibility());
    }

    @Test
    public void unknownCodeChangesNothing()
    {
        int flags = windowFlags();
        // Code 5 is outside the handled range, so both the window flags and the visibility must
        // stay as they were.
        systemUI.s3eAndroidSystemUISetVisibilityOnOSThread(5, true);
        assertEquals(flags, windowFlags());
        assertEquals(0, visibility());
    }

    @Test
    public void flagsNeedingNewerSdkChangeNothingAndWarn()
    {
        setSdk(13);
        systemUI.s3eAndroidSystemUISetVisibilityOnOSThread(1, true);
        assertEquals(0, visibility());
        assertWarned("Flag SYSTEM_UI_FLAG_HIDE_NAVIGATION can't be set due to SDK version (13)");

        // Cleared so that assertWarned's check for exactly one entry covers only the second call.
        ShadowLog.clear();
        setSdk(18);
        systemUI.s3eAndroidSystemUISetVisibilityOnOSThread(3, true);
        assertEquals(0, visibility());
        assertWarned("Flag SYSTEM_UI_FLAG_IMMERSIVE_STICKY can't be set due to SDK version (18)");
    }

    private static void assertWarned(String msg)
    {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("s3eAndroidSystemUI");
        assertEquals(1, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        assertEquals(msg, logs.get(0).msg);
    }

    @Test
    public void immersiveBefore19OnlyHidesStatusBar()
    {
        // At levels 18 and 11, code 2 replaces the whole visibility with STATUS_BAR_HIDDEN for
        // both enable and disable. The HIDE_NAVIGATION bit set beforehand is therefore gone
        // afterwards.
        setSdk(18);
        setVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        systemUI.s3eAndroidSystemUISetVisibilityOnOSThread(2, true);
        assertEquals(View.STATUS_BAR_HIDDEN, visibility());

        setSdk(11);
        setVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        systemUI.s3eAndroidSystemUISetVisibilityOnOSThread(2, false);
        assertEquals(View.STATUS_BAR_HIDDEN, visibility());
    }

    @Test
    public void immersiveBefore11ChangesNothing()
    {
        // At level 10, code 2 leaves the pre-set visibility untouched whether it enables or
        // disables.
        setSdk(10);
        setVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        systemUI.s3eAndroidSystemUISetVisibilityOnOSThread(2, true);
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, visibility());
        systemUI.s3eAndroidSystemUISetVisibilityOnOSThread(2, false);
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, visibility());
    }
}
