// Stand-in for the engine's loader API, which the engine supplies at run time; it holds only what
// s3eAndroidSystemUI uses, so that the class builds and runs under Robolectric.
package com.ideaworks3d.marmalade;

public class LoaderAPI
{
    public static LoaderActivity getActivity()
    {
        return LoaderActivity.m_Activity;
    }
}
