import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ideaworks3d.marmalade.LoaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the engine's part: starts the loader activity, creates s3eAndroidSystemUI and makes each
 * call in the system property "calls" (e.g. "0,2:true,4") from a thread of its own, then prints
 * the decor view's system UI visibility and the window's flags.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemUIExample
{
    @Test
    public void run() throws InterruptedException
    {
        Robolectric.buildActivity(LoaderActivity.class).setup();
        final s3eAndroidSystemUI systemUI = new s3eAndroidSystemUI();

        for (String call : System.getProperty("calls", "").split(","))
        {
            if (call.isBlank())
                continue;
            String[] parts = call.trim().split(":");
            final int flag = Integer.parseInt(parts[0]);
            final boolean enable = parts.length > 1 && Boolean.parseBoolean(parts[1]);

            Thread engine = new Thread(() -> systemUI.s3eAndroidSystemUISetVisibility(flag, enable));
            engine.start();
            engine.join();
            shadowOf(Looper.getMainLooper()).idle();

            System.out.printf("%-10s visibility=0x%x window flags=0x%x%n", call.trim(),
                LoaderActivity.m_Activity.getWindow().getDecorView().getSystemUiVisibility(),
                LoaderActivity.m_Activity.getWindow().getAttributes().flags);
        }
    }
}
