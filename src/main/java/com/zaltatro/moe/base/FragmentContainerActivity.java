/*
 * Generic host activity that shows one Fragment whose class, arguments and title travel in the
 * launching Intent. The static intentOf builders pack the extras. onCreate reads them back,
 * optionally inflates a layout with a back button and title bar, and instantiates and adds the
 * fragment unless the fragment manager already restored one. If that fragment implements
 * BackPressHandler, it gets the first chance to consume the back key.
 */
package com.zaltatro.moe.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.moe.R;

public class FragmentContainerActivity extends BaseCompatActivity {

    private BackPressHandler backHandler;


    /**
     * Launches without the action-bar layout, so the fragment fills android.R.id.content.
     */
    public static void start(Context context, Class<? extends Fragment> cls, Bundle bundle) {
        context.startActivity(intentOf(context, cls, bundle, false));
    }


    /**
     * The title variant always sets actionbar=true, so the title has the tv_title view to appear
     * in; e.g. title "Settings" yields extras cls, title and actionbar=true.
     */
    public static Intent intentOf(Context context, Class<? extends Fragment> cls, Bundle bundle, String title) {
        Intent i = new Intent(context, FragmentContainerActivity.class);
        if (bundle != null) {
            i.putExtra("params", bundle);
        }
        i.putExtra("cls", cls);
        i.putExtra("title", title);
        i.putExtra("actionbar", true);
        return i;
    }

    public static Intent intentOf(Context context, Class<? extends Fragment> cls, Bundle bundle, boolean hasActionBar) {
        Intent i = new Intent(context, FragmentContainerActivity.class);
        if (bundle != null) {
            i.putExtra("params", bundle);
        }
        i.putExtra("cls", cls);
        i.putExtra("actionbar", hasActionBar);
        return i;
    }


    private TextView titleView;

    @Override
    protected boolean needsEventBus() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean hasActionBar = intent.getBooleanExtra("actionbar", false);
        // Container id: the content root without the action bar, or ll_container inside the
        // inflated layout with it.
        int layoutId = android.R.id.content;
        if (hasActionBar) {
            layoutId = R.id.ll_container;
            setContentView(R.layout.activity_fragment_container);
            findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // titleView must be assigned before setTitle, because Activity.setTitle calls
            // onTitleChanged right away and that only updates a non-null view.
            titleView = (TextView) findViewById(R.id.tv_title);
            setTitle(intent.getStringExtra("title"));
        }
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment into the
        // container, so a new one is created only on first launch; the restored one is still
        // rebound as backHandler.
        Fragment fragment = fm.findFragmentById(layoutId);
        if (fragment == null) {
            Class<? extends Fragment> cls = (Class<? extends Fragment>) intent.getSerializableExtra("cls");
            if (cls == null) {
                throw new NullPointerException("Fragment class can't be null");
            } else {
                try {
                    // newInstance needs a public no-argument constructor; if it fails, the error
                    // is only printed and the container stays empty.
                    fragment = cls.newInstance();
                    fragment.setArguments(intent.getBundleExtra("params"));
                    if (fragment instanceof BackPressHandler) {
                        backHandler = (BackPressHandler) fragment;
                    }
                    fm.beginTransaction().add(layoutId, fragment).commit();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
            }
        } else if (fragment instanceof BackPressHandler) {
            backHandler = (BackPressHandler) fragment;
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true to consume back; otherwise the default handling pops the back
        // stack or finishes.
        if (backHandler != null && backHandler.handleBackPressed()) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean setIsFragment() {
        return true;
    }


}
