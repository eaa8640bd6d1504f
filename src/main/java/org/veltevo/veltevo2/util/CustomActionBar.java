/*
 * Replaces an activity's action bar title area with a custom header holding a centre title and
 * left and right text buttons, then lets callers fill those three views. Builder.initialize
 * inflates the header, installs it as the custom view and caches its three TextViews. The
 * ActionBarry it returns is an inner object that reads those cached fields, so every ActionBarry
 * call depends on initialize having found an action bar. pullBundleData fills the header from
 * intent extras, hiding all three views first so only the supplied ones reappear.
 */
package org.veltevo.veltevo2.util;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.veltevo.veltevo2.R;

/**
 * Callback for screens that set up this header; the implementer receives the Builder to call
 * initialize on.
 */
public interface CustomActionBar {
    public void onActionBarryCreated(Builder builder);
    public static class Builder {
        private TextView title, left, right;

        /**
         * If the activity has no action bar, nothing is inflated and the three fields keep their
         * previous values (null on a fresh Builder), yet an ActionBarry is still returned.
         */
        public ActionBarry initialize(Activity activity) {
            if (activity.getActionBar() != null) {
                ActionBar bar = activity.getActionBar();
                View v = LayoutInflater.from(activity).inflate(R.layout.actionbar_header,null);
                ActionBar.LayoutParams ablp = new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.MATCH_PARENT,
                        ActionBar.LayoutParams.WRAP_CONTENT);
                v.setLayoutParams(ablp);

                // Home-as-up and the stock title are switched off so the custom view is the only
                // content; the header's left text stands in for back navigation in pullBundleData.
                bar.setDisplayHomeAsUpEnabled(false);
                bar.setDisplayShowCustomEnabled(true);
                bar.setDisplayShowTitleEnabled(false);
                bar.setCustomView(v);

                // The views are looked up through the action bar's custom view, which is the
                // header just set, so these ids must exist in actionbar_header.
                title = (TextView) activity.getActionBar().getCustomView().findViewById(R.id.title);
                left = (TextView) activity.getActionBar().getCustomView().findViewById(R.id.left);
                right = (TextView) activity.getActionBar().getCustomView().findViewById(R.id.right);
            }
            return new ActionBarry();
        }

        public class ActionBarry {
            public void setTitle(int res) {setText(Text.TITLE, res);}
            public void setTitle(String title) {setText(Text.TITLE, title);}
            public void setLeftText(String text) {setText(Text.LEFT, text);}
            public void setLeftText(int res) {setText(Text.LEFT, res);}
            public void setRightText(String text) {setText(Text.RIGHT, text);}
            public void setRightText(int res) {setText(Text.RIGHT, res);}
            public void setRightHandler(final Runnable rightHandler) {
                setClickListener(Text.RIGHT, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rightHandler.run();
                    }
                });
            }

            private void setText(Text which, String text) {
                getCorrectTextView(which).setText(text);
            }
            private void setText(Text which, int res) {
                getCorrectTextView(which).setText(res);
            }
            public void setEnabled(Text which, boolean enabled) {
                getCorrectTextView(which).setEnabled(enabled);
            }
            public TextView getView(Text which) {
                return getCorrectTextView(which);
            }
            public void setClickListener(Text which, View.OnClickListener listener) {
                getCorrectTextView(which).setOnClickListener(listener);
            }

            /**
             * Any value other than TITLE or LEFT, null included, selects the right view. The
             * chosen view is also made visible, so every setter and getView reveals the view it
             * touches.
             */
            private TextView getCorrectTextView(Text which) {
                TextView activeTextView;
                if (which == Text.TITLE) {
                    title.setVisibility(View.VISIBLE);
                    activeTextView = title;
                } else if (which == Text.LEFT) {
                    left.setVisibility(View.VISIBLE);
                    activeTextView = left;
                } else {
                    right.setVisibility(View.VISIBLE);
                    activeTextView = right;
                }
                return activeTextView;
            }

            private String getString(int res) {
                return title.getResources().getString(res);
            }


            public void pullBundleData(final Activity activity) {
                Bundle bundle = activity.getIntent().getExtras();
                if (bundle != null)
                    pullBundleData(activity, bundle);
            }
            /**
             * Hides all three views first. Each extra that is present (previous_screen,
             * extra_title, right_title) then makes its view visible again through its setter. A
             * previous_screen value becomes the left text, and tapping it calls the activity's
             * back action.
             */
            public void pullBundleData(final Activity activity, final Bundle bundle) {
                if (bundle == null)
                    return;

                hidePrevious();

                if (bundle.getString("previous_screen") != null){
                    setLeftText(bundle.getString("previous_screen"));
                    setClickListener(Text.LEFT, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.onBackPressed();
                        }
                    });
                }

                if (bundle.getString("extra_title") != null)
                    setTitle(bundle.getString("extra_title"));

                if (bundle.getString("right_title") != null)
                    setRightText(bundle.getString("right_title"));
            }

            private void hidePrevious() {
                title.setVisibility(View.GONE);
                left.setVisibility(View.GONE);
                right.setVisibility(View.GONE);
            }

            /**
             * When the menu shows items, the header gets a negative right margin of 60dp (e.g.
             * -120px at density 2.0), so it extends that far further right. The new params replace
             * those set in initialize.
             */
            public void offsetMenu(final Activity activity, Menu menu) {
                if (menu.hasVisibleItems() && activity.getActionBar() != null) {
                    ActionBar.LayoutParams ablp = new ActionBar.LayoutParams(
                            ActionBar.LayoutParams.MATCH_PARENT,
                            ActionBar.LayoutParams.WRAP_CONTENT);
                    ablp.setMargins(0, 0, -DrawingUtils.dpToPx(activity, 60), 0);
                    activity.getActionBar().getCustomView().setLayoutParams(ablp);
                }


            }
        }
    }

    enum Text {TITLE, LEFT, RIGHT}
}
