/*
 * Binds the survey-questions layout to a SurveyQuestionsViewModel, with one active binding: a
 * click on the left arrow is forwarded to the view model's onArrowLeftClicked. The click listener
 * is a single callback object made in the constructor and attached on the first bind. At click
 * time it reads the current viewModel field, so a later setViewModel takes effect without
 * attaching it again. The survey and position values are only stored and read back; setting them
 * marks nothing dirty and triggers no rebind. No observables are tracked, so onFieldChange never
 * asks for a rebind.
 */
package com.garlevio.android.voicestorm.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.survey.NoSwipingViewPager;
import com.garlevio.android.voicestorm.survey.SurveyQuestionsViewModel;
import com.garlevio.dsapi.v1.type.DsApiSurveyWithAnswers;

public class SurveyQuestionsBinding extends android.databinding.ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Ids for slots 2 to 7; slots 0 and 1, the root and left arrow, are found by tag, which is
        // why only those two get setTag(null).
        sViewsWithIds.put(R.id.survey_scroll_container, 2);
        sViewsWithIds.put(R.id.survey_scroll_horizontal, 3);
        sViewsWithIds.put(R.id.survey_question_list, 4);
        sViewsWithIds.put(R.id.survey_arrow_right, 5);
        sViewsWithIds.put(R.id.survey_view_pager, 6);
        sViewsWithIds.put(R.id.survey_button_next, 7);
    }

    // views
    @NonNull
    private final LinearLayout root;
    @NonNull
    public final ImageView arrowLeft;
    @NonNull
    public final ImageView arrowRight;
    @NonNull
    public final Button nextButton;
    @NonNull
    public final LinearLayout questionList;
    @NonNull
    public final RelativeLayout scrollContainer;
    @NonNull
    public final HorizontalScrollView scrollHorizontal;
    @NonNull
    public final NoSwipingViewPager viewPager;
    // variables
    @Nullable private DsApiSurveyWithAnswers survey;
    @Nullable private int position;
    @Nullable private SurveyQuestionsViewModel viewModel;
    // listeners
    @Nullable private final View.OnClickListener middleinclude;
    /**
     * Bit 0x4 marks a view model change and 0x8 a full invalidation; only 0x8 leads to any view
     * update.
     */
    private long mDirtyFlags = -1L;

    public SurveyQuestionsBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observables are registered by this binding.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.arrowLeft = (ImageView) bindings[1];
        this.arrowLeft.setTag(null);
        this.arrowRight = (ImageView) bindings[5];
        this.nextButton = (Button) bindings[7];
        this.questionList = (LinearLayout) bindings[4];
        this.scrollContainer = (RelativeLayout) bindings[2];
        this.scrollHorizontal = (HorizontalScrollView) bindings[3];
        this.viewPager = (NoSwipingViewPager) bindings[6];
        setRootTag(root);
        // Callback id 1 is handed back to _internalCallbackOnClick, which does not branch on it.
        this.middleinclude = new android.databinding.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 is the only bit executeBindings acts on.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setSurvey(@Nullable DsApiSurveyWithAnswers Survey) {
        this.survey = Survey;
    }

    @Nullable
    public DsApiSurveyWithAnswers getSurvey() {
        return survey;
    }

    public void setPosition(int Position) {
        this.position = Position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Sets bit 0x4, which executeBindings does not test, so the rebind changes no view.
     */
    public void setViewModel(@Nullable SurveyQuestionsViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long bindingFlags = 0;
        synchronized (this) {
            bindingFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SurveyQuestionsViewModel viewModel = this.viewModel;
        // The listener is attached only on a full invalidation, such as the one from the
        // constructor.
        if ((bindingFlags & 0x8L) != 0) {
            this.arrowLeft.setOnClickListener(middleinclude);
        }
    }

    // callback impls
    @Override
    public final void _internalCallbackOnClick(int id, View view) {
        // Read once into a local, so the null check and the call use the same object; a null model
        // makes the click do nothing.
        SurveyQuestionsViewModel viewModel = this.viewModel;
        if ((viewModel != null ? true : false)) {
            viewModel.onArrowLeftClicked();
        }
    }

    @NonNull
    public static SurveyQuestionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SurveyQuestionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (SurveyQuestionsBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_survey_questions, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static SurveyQuestionsBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root view's tag must be this layout's tag; otherwise a RuntimeException reports the
        // tag found.
        if (!"layout/fragment_survey_questions_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SurveyQuestionsBinding(bindingComponent, view);
    }

}
