/*
 * Pages through onboarding prompts, building each page with Prompts.createOnboardingPromptView and
 * the shared handler. The page view itself serves as the ViewPager key object, which is why
 * isViewFromObject compares by identity and destroyItem casts the key back to a View to remove it.
 */
package org.veltevo.veltevo2.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.veltevo.veltevo2.models.UserActionPromptModel;
import org.veltevo.veltevo2.util.Prompts;

public class PromptPagerAdapter extends PagerAdapter {

	private final Context context;
	private final Prompts.PromptHandler handler;

	public final List<UserActionPromptModel> prompts;

	public PromptPagerAdapter(Context context, List<UserActionPromptModel> prompts, Prompts.PromptHandler handler) {
		this.context = context;
		this.prompts = prompts;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// A null prompt list yields no pages.
		return prompts != null ? prompts.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int i) {
		View result;
		result = Prompts.createOnboardingPromptView(context, prompts.get(i), handler);
		container.addView(result);
		return result;
	}
}
