// Stand-in for the engine's loader activity, which the engine supplies at run time; it holds only
// what s3eAndroidSystemUI uses, so that the class builds and runs under Robolectric.
package com.ideaworks3d.marmalade;

import android.app.Activity;
import android.os.Bundle;

public class LoaderActivity extends Activity
{
    public static LoaderActivity m_Activity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_Activity = this;
    }
}
