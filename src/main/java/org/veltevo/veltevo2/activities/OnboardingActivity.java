/*
 * Runs the onboarding prompt flow after sign-in or sign-up. It takes a JSON array of prompts from
 * the "userprompts" extra, or fetches it from the API when that extra is absent or empty.
 * Prompts.getPrompts keeps the prompts for the onboarding location and popup type, and a ViewPager
 * pages through them. Each page reports back through a PromptHandler: an empty action completes
 * the step and advances, while a deep-link action opens a routed screen, either for a result or by
 * replacing this task. Fetch failures, parse errors, an empty prompt list and passing the last
 * page all end in gotoMainActivity.
 */
package org.veltevo.veltevo2.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.activities.onboarding.AddProfilePhotoActivity;
import org.veltevo.veltevo2.adapters.PromptPagerAdapter;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.layouts.UserActionPrompt;
import org.veltevo.veltevo2.layouts.onboarding.AddProfilePhotoView;
import org.veltevo.veltevo2.models.UserActionPromptModel;
import org.veltevo.veltevo2.util.Prompts;

public class OnboardingActivity extends BaseActivity {
    /**
     * Stays null until showPrompts finds at least one prompt; nextStep and onActivityResult read
     * it without a check, so they rely on the pager layout having been set.
     */
    private ViewPager pager;
    /**
     * Passed when a modal deep-link screen is opened; onActivityResult acts only on results that
     * carry this code together with RESULT_OK.
     */
    private static final int REQUEST_CODE_ONBOARDING_FLOW_COMPLETE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // A missing extra and an empty string both lead to the API fetch below; only a non-empty
        // value skips the network call.
        String prompts = "";
        if (getIntent() != null && getIntent().getExtras() != null) {
            prompts = getIntent().getExtras().getString("userprompts", "");
        }
        if (!prompts.isEmpty()) {
            showPrompts(prompts);
        } else {
            showProgressBar(true);
            VelteVoAPI.sharedAPI().getOnboardingPrompts(this, new EMAPIResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    showProgressBar(false);
                    showPrompts(response);
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    showProgressBar(false);
                    Log.e("VelteVo", "Error calling v1/useractionprompts OnboardingActivity: " + e.getMessage());
                    gotoMainActivity();
                }
            });
        }
    }

    /**
     * With no matching prompts, or when the JSON cannot be parsed, this leaves for the main screen
     * instead of showing an empty pager.
     */
    private void showPrompts(String response) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            List<UserActionPromptModel> onboardingSteps = Prompts.getPrompts(
                    mapper.readValue(response, UserActionPromptModel[].class), UserActionPrompt.MessageLocationOnboarding, UserActionPrompt.MessageTypePopup);
            if (onboardingSteps.isEmpty()) {
                gotoMainActivity();
            } else {
                setContentView(R.layout.prompt_pager_layout);
                pager = (ViewPager) findViewById(R.id.view_pager);
                pager.setAdapter(new PromptPagerAdapter(this, onboardingSteps, new Prompts.PromptHandler() {
                    @Override
                    public void onComplete(Prompts.PromptStepCompletion completion, String action) {
                        // A null or empty action means the prompt has no link: the step's own
                        // completion runs if one was given, then nextStep deletes the prompt and
                        // moves on.
                        if (action == null || action.length() == 0) {
                            if (completion != null) {
                                completion.completeStep();
                            }
                            nextStep();
                        } else {
                            // Handle the prompt
                            Uri deepLink = Uri.parse(action);
                            boolean isModal = false;
                            String modal = deepLink.getQueryParameter("modal");
                            // Only "true" or "1", in any letter case, make the screen modal; for
                            // example "?modal=TRUE" opens for a result, while "?modal=yes" or a
                            // missing parameter takes the non-modal path.
                            if (modal != null && modal.length() > 0 && (modal.equalsIgnoreCase("true") || modal.equalsIgnoreCase("1"))) {
                                isModal = true;
                            }
                            Intent intent = Router.getIntentForRoute(deepLink.getPath());
                            if (isModal) {
                                // A modal screen comes back through onActivityResult, which
                                // decides whether to advance; this path does not delete the
                                // prompt.
                                startActivityForResult(intent, REQUEST_CODE_ONBOARDING_FLOW_COMPLETE);
                            } else {
                                // The non-modal path leaves onboarding, so the current prompt is
                                // deleted first and the routed screen replaces the whole task.
                                Prompts.deletePrompt(OnboardingActivity.this, ((PromptPagerAdapter) pager.getAdapter()).prompts.get(pager.getCurrentItem()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                }));
                // This view serves as a next button and also goes through nextStep, so tapping it
                // deletes the current prompt; the null check lets layouts without it still work.
                View btnNext = findViewById(R.id.relativeLayout);
                if (btnNext != null) {
                    btnNext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            nextStep();
                        }
                    });
                }
            }
        } catch (IOException e) {
            Log.e("VelteVo", "Error parsing UserActionPromptModel json in OnboardingActivity: " + e.getMessage());
            gotoMainActivity();
        }
    }

    /**
     * Deletes the finished prompt on the server, so it is not shown again, and moves one page
     * forward, or leaves onboarding after the last prompt. For example, with 3
     * prompts on index 2, nextItem is 3, which is not below 3, so the main screen opens.
     */
    private void nextStep() {
        int nextItem = pager.getCurrentItem() + 1;
        PromptPagerAdapter adapter = (PromptPagerAdapter) pager.getAdapter();
        Prompts.deletePrompt(this, adapter.prompts.get(pager.getCurrentItem()));
        if (nextItem < adapter.prompts.size()) {
            pager.setCurrentItem(nextItem);
        } else {
            gotoMainActivity();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ONBOARDING_FLOW_COMPLETE && resultCode == RESULT_OK) {
            // "RESULT_GOT_PHOTO" keeps the current page and puts the bitmap held in
            // AddProfilePhotoActivity.image into the AddProfilePhotoView found as the parent of
            // profile_picture_root; each step is null-checked, so a missing photo or view changes
            // nothing.
            if(data.getAction().equals("RESULT_GOT_PHOTO")) {
                    Bitmap image = AddProfilePhotoActivity.image;
                    if(image != null) {
                        View v = pager.findViewById(R.id.profile_picture_root);
                        if(v != null) {
                            AddProfilePhotoView addProfilePhotoView = (AddProfilePhotoView)v.getParent();
                            if(addProfilePhotoView != null) {
                                addProfilePhotoView.setImage(image);
                            }
                        }
                    }
            }
            else {
                // Any other OK result advances the way nextStep does, but without deleting the
                // current prompt; on index 2 of 3 prompts, nextItem is 3, so the main screen
                // opens.
                int nextItem = pager.getCurrentItem() + 1;
                PromptPagerAdapter adapter = (PromptPagerAdapter) pager.getAdapter();
                if (nextItem < adapter.prompts.size()) {
                    pager.setCurrentItem(nextItem);
                } else {
                    gotoMainActivity();
                }
            }
        }
    }

    /**
     * Opens the "/stream" route as a fresh task with a fade and finishes this activity, so Back
     * cannot return to onboarding.
     */
    private void gotoMainActivity() {
        Intent intent = Router.getIntentForRoute("/stream");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    protected void handleDataModified(String dataFeedsPath, String callingPage, String action, String objectId) {
    }
}
