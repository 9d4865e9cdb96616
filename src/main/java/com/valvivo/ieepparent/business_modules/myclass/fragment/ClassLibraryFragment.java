/*
 * Builds a BrowserFragment for the class library through newInstance, which stores the url and bar
 * values in the arguments bundle.
 */
package com.valvivo.ieepparent.business_modules.myclass.fragment;

import android.os.Bundle;

import com.valvivo.ieepparent.common.fragment.BrowserFragment;

/**
 * 功能：班级图书
 */
public class ClassLibraryFragment extends BrowserFragment {
    private static final String PARAM_URL = "url";

    private static final String PARAM_BAR = "bar";

    public static ClassLibraryFragment newInstance(String url, String bar) {
        ClassLibraryFragment myFragment = new ClassLibraryFragment();
        Bundle bundle = new Bundle();
        // The arguments are looked up by these string keys, so any reader must use "url" and "bar"
        // exactly.
        bundle.putString(PARAM_URL, url);
        bundle.putString(PARAM_BAR, bar);
        myFragment.setArguments(bundle);
        return myFragment;
    }

}
