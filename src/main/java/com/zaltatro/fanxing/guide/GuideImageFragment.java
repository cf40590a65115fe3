/*
 * Creates guide page fragments whose arguments Bundle carries a resource id under "resId" and a
 * last-page flag under "finish"; onCreateView returns null, so the fragment supplies no view.
 */
package com.zaltatro.fanxing.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class GuideImageFragment extends Fragment
{
	public static GuideImageFragment newInstance(int resId, boolean finish)
	{
		GuideImageFragment fragment = new GuideImageFragment();
		Bundle args = new Bundle();
		args.putInt("resId", resId);
		args.putBoolean("finish", finish);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
}
