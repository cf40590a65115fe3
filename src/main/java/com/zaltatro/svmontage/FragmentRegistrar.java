/*
 * Registers VideoEditClippingFragment with the ActivityRouter singleton under the string
 * "VideoEditClippingFragment", so routes can look the fragment up by that name.
 */
package com.zaltatro.svmontage;

import com.zaltatro.router.ActivityRouter;
import com.zaltatro.router.IRouteRegistrar;
import com.zaltatro.svmontage.material.view.fragment.VideoEditClippingFragment;

public class FragmentRegistrar implements IRouteRegistrar {

    @Override
    public void register() {
        ActivityRouter.getInstance()
                .register("VideoEditClippingFragment", VideoEditClippingFragment.class);
    }
}
