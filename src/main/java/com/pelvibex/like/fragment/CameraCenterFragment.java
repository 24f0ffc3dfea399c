package com.pelvibex.like.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvibex.like.R;
import com.pelvibex.like.base.BaseFragment;

/**
 * Page 2 of MainActivity's pager. No tab selects it: the camera tab opens the image selector
 * instead, so this page only fills the slot between search and messages and shows nothing.
 */
public class CameraCenterFragment extends BaseFragment {

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.frag_camera_center, container, false);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }
}
