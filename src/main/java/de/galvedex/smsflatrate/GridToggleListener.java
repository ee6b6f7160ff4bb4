package de.galvedex.smsflatrate;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;

import de.galvedex.smsflatrate.adapter.TemplateAdapter;

/**
 * Shows or hides the template grid. Showing it fades and slides it in, while hiding it happens
 * instantly.
 */
class GridToggleListener implements View.OnClickListener {
    final MyAlertFragments fragment;

    GridToggleListener(MyAlertFragments aFragment) {
        super();
        fragment = aFragment;
    }

    @Override
    public void onClick(View v) {
        // the grid is set up lazily on first use
        if (fragment.gridView == null) {
            // The grid must be a descendant of the clicked view's parent, or the lookup returns
            // null.
            ViewGroup inflateView = (ViewGroup) v.getParent();
            fragment.gridView = (GridView) inflateView.findViewById(R.id.dia_grid);
            fragment.gridView.setAdapter(new TemplateAdapter(fragment.getActivity()));
            fragment.gridView.setOnItemClickListener(new GridItemClickListener(this));
        }
        if (fragment.gridView.getVisibility() == View.VISIBLE) {
            fragment.gridView.setVisibility(View.GONE);
        } else {
            AnimationSet set = new AnimationSet(true);
            fragment.gridView.setVisibility(View.VISIBLE);
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(250);
            set.addAnimation(animation);
            // Starts one full width of the grid to the right and slides to its place in 150 ms,
            // alongside the 250 ms fade.
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(150);
            set.addAnimation(animation);
            // Each child starts 0.1 of the animation duration after the previous one. The
            // animation is set on the grid's parent and plays on its next layout.
            LayoutAnimationController controller = new LayoutAnimationController(set,
                    0.1f);
            ((ViewGroup) fragment.gridView.getParent()).setLayoutAnimation(controller);
        }
    }
}
