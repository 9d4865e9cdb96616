package com.valvivo.ieepparent.common.fragment;

import android.support.v4.app.Fragment;

/**
 * 所有Fragment的基类
 */
public class BaseFragment extends Fragment {
}
