package com.garlevio.android.voicestorm.onboarding;

import android.content.Intent;
import android.content.res.TypedArray;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.AnyRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.databinding.ActivityOnboardingBinding;
import com.garlevio.android.voicestorm.databinding.OnboardingPageBinding;
import com.garlevio.dsapi.v1.session.PreferenceStore;

/**
 * Onboarding pager with getPageCount() content pages plus one empty trailing page. Swiping onto
 * that trailing page finishes onboarding. The layout reads currentPage through the binding.
 */
public class OnboardingActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    //region Class
    private ActivityOnboardingBinding binding;
    /**
     * Holds only content-page indexes (0 to getPageCount() - 1). It is never set to the trailing
     * page index.
     */
    public ObservableInt currentPage;

    /**
     * These arrays are indexed by page position. Each must have at least pageTexts.length entries,
     * because instantiateItem reads all of them for every position below getPageCount().
     */
    @ColorRes  private int[] pageColors;
    @DrawableRes private int[] pageImages;
    private String[] imageDescriptions;
    private CharSequence[] titles;
    private CharSequence[] pageTexts;
    //endregion

    //region State
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arrays must be loaded before the adapter is set. getPageCount() reads pageTexts, and
        // the first instantiateItem reads every array.
        pageColors = loadResourceIds(R.array.onboarding_colors);
        pageImages = loadResourceIds(R.array.onboarding_static_images);
        imageDescriptions = getResources().getStringArray(R.array.onboarding_image_descriptions);
        titles = getResources().getTextArray(R.array.onboarding_titles);
        pageTexts = getResources().getTextArray(R.array.onboarding_text);

        currentPage = new ObservableInt(0);

        // Lets the layout draw behind the system bars. LAYOUT_STABLE keeps the insets the same
        // when the bars show or hide.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_onboarding);
        binding.setActivity(this);
        // A limit equal to the page count keeps all getPageCount() + 1 pages alive on either side.
        // Pages are therefore never destroyed and re-inflated while swiping.
        binding.onboardingPager.setOffscreenPageLimit(getPageCount());
        binding.onboardingPager.addOnPageChangeListener(this);
        binding.onboardingPager.setAdapter(new OnboardingPagerAdapter());
    }

    /**
     * Records that onboarding is done and returns the launching intent's extras as the result.
     * With no extras or empty extras the result carries no intent, but it is always RESULT_OK.
     */
    public void finishOnboarding() {
        Bundle extras = getIntent().getExtras();
        Intent resultIntent = null;
        if (null != extras && !extras.isEmpty())
            resultIntent = new Intent().putExtras(extras);
        PreferenceStore.setOnboardingDone(this);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    public void goToPage(final int pageIndex) {
        binding.onboardingPager.setCurrentItem(pageIndex);
    }

    /**
     * Takes the index of the page being shown, not the target. On the last content page this lands
     * on the trailing page, which finishes onboarding through onPageSelected.
     */
    public void showNextPage(final int pageIndex) {
        goToPage(pageIndex + 1);
    }

    public void onDoneClicked() {
        finishOnboarding();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Position getPageCount() is the extra page added in getCount(). Reaching it ends
        // onboarding instead of updating currentPage.
        if (getPageCount() <= position) {
            finishOnboarding();
        }
        else {
            currentPage.set(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    //endregion

    /**
     * Set up the resource ids found in the {@link TypedArray}'s items stored at the given
     * id. The default resource id is {@code 0}, so when a resource id is {@code 0}, that means the
     * resource ID was not found.
     *
     * @param intArrayId The array resource ID that stores the resource IDs to be retrieved.
     *
     * @return The resource ID array for the given {@code intArrayId}.
     */
    @AnyRes
    private int[] loadResourceIds(final int intArrayId) {
        // all the resource ids will be placed in this array
        final int[] imageResourceIds;

        // the ids are read through Android's TypedArray, then copied into a regular
        // array (imageResourceIds)
        final TypedArray imageIds = getResources().obtainTypedArray(intArrayId);

        // this is the count of how many resource ids are stored in this array
        final int numberOfImageIds = imageIds.length();

        // creates the array above with the same number of ids that are in our TypedArray
        imageResourceIds = new int[numberOfImageIds];

        // loops through the TypedArray and stores the ids
        for (int i = 0; i < numberOfImageIds; i++) {
            // attempts to get the resource id from the TypedArray
            final int imageResourceId = imageIds.getResourceId(i, 0);
            imageResourceIds[i] = imageResourceId;
        }

        // the TypedArray is not needed anymore, so release it
        imageIds.recycle();

        // now just return that array filled with the resource ids
        return imageResourceIds;
    }

    //region PagerAdapter
    private class OnboardingPagerAdapter extends android.support.v4.view.PagerAdapter {
        //region State
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The trailing page inflates nothing and returns null. destroyItem and
            // isViewFromObject tolerate that through their instanceof checks.
            OnboardingPageBinding pageBinding = null;
            if (position < getPageCount()) {
                // Attaching to the container is required here. The binding, not the view, is the
                // key object the pager tracks.
                pageBinding = OnboardingPageBinding.inflate(LayoutInflater.from(OnboardingActivity.this), container, true);
                pageBinding.setActivity(OnboardingActivity.this);
                pageBinding.setPageIndex(position);
                pageBinding.setBackgroundRes(pageColors[position]);
                pageBinding.setIconResId(pageImages[position]);
                pageBinding.setContentDescription(imageDescriptions[position]);
                pageBinding.setTitle(titles[position]);
                pageBinding.setSubtitle(pageTexts[position]);
            }

            return pageBinding;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof ViewDataBinding) {
                container.removeView(((ViewDataBinding) object).getRoot());
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A view belongs to a page key only when it is that binding's root. A null key never
            // matches.
            return object instanceof ViewDataBinding && view == ((ViewDataBinding) object).getRoot();
        }

        @Override
        public int getCount() {
            // one extra page past the last one finishes the onboarding
            return getPageCount() + 1;
        }
        //endregion

    }
    //endregion

    public int getPageCount() {
        // Page count comes from pageTexts alone. For example, 4 texts give 4 content pages and a
        // pager count of 5.
        return pageTexts.length;
    }
}
