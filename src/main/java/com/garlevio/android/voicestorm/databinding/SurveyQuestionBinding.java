/*
 * Binds one survey question view to a question object and shows the input areas that fit its type.
 * setQuestion sets bit 0x1 and invalidateAll sets bit 0x2. On a pass with either bit, the root
 * view's tag is set to the question id. The npsContainer, the ranking list and the free form
 * answer each get a boolean from the type through ViewUtils.setVisible. The type comparisons are
 * chained through extra bits in the local dirty copy, so a comparison runs only when an earlier
 * one didn't settle the result.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.ViewUtils;
import com.garlevio.android.voicestorm.survey.NoInitialValueSeekBar;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiQuestionWithOptions;

public class SurveyQuestionBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 4 to 8 are found by id; slots 0 to 3 carry binding tags, which the constructor
        // clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.survey_question_text, 4);
        sViewsWithIds.put(R.id.survey_rating_seek_bar, 5);
        sViewsWithIds.put(R.id.survey_rating_option_low, 6);
        sViewsWithIds.put(R.id.survey_rating_option_mid, 7);
        sViewsWithIds.put(R.id.survey_rating_option_high, 8);
    }

    // views
    @NonNull
    private final LinearLayout questionRoot;
    @NonNull
    private final LinearLayout npsContainer;
    @NonNull
    public final TextView ratingOptionHigh;
    @NonNull
    public final TextView ratingOptionLow;
    @NonNull
    public final TextView ratingOptionMid;
    @NonNull
    public final NoInitialValueSeekBar ratingSeekBar;
    @NonNull
    public final TextView questionText;
    @NonNull
    public final RecyclerView rankingList;
    @NonNull
    public final EditText freeFormAnswer;
    // variables
    @Nullable
    private DsApiQuestionWithOptions mQuestion;
    /**
     * All bits set until the constructor's invalidateAll replaces the value with 0x2.
     */
    private long mDirtyFlags = -1L;

    public SurveyQuestionBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Nine slots; the seek bar, the rating labels and the question text keep their tags,
        // because they were found by id.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.questionRoot = (LinearLayout) bindings[0];
        this.questionRoot.setTag(null);
        this.npsContainer = (LinearLayout) bindings[2];
        this.npsContainer.setTag(null);
        this.ratingOptionHigh = (TextView) bindings[8];
        this.ratingOptionLow = (TextView) bindings[6];
        this.ratingOptionMid = (TextView) bindings[7];
        this.ratingSeekBar = (NoInitialValueSeekBar) bindings[5];
        this.questionText = (TextView) bindings[4];
        this.rankingList = (RecyclerView) bindings[3];
        this.rankingList.setTag(null);
        this.freeFormAnswer = (EditText) bindings[1];
        this.freeFormAnswer.setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 on its own falls inside the 0x3 mask, so the next pass runs every comparison and
            // update.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * setVariable rejects every id, so this setter is the only way to supply the question; bit 0x1
     * runs the full set of updates.
     */
    public void setQuestion(@Nullable DsApiQuestionWithOptions Question) {
        this.mQuestion = Question;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies property listeners with id 55 before the rebind is scheduled.
        notifyPropertyChanged(55);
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
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field declarations
        boolean modelQuestionTypeEqualsNetPromoterScore = false;
        long modelQuestionId = 0;
        boolean modelQuestionTypeEqualsFreeForm = false;
        boolean modelQuestionTypeEqualsRating = false;
        boolean modelQuestionTypeEqualsMultipleChoice = false;
        boolean modelQuestionTypeEqualsRanking = false;
        // The field is read once, and that value is used for the whole pass.
        DsApiQuestionWithOptions question = mQuestion;
        DsApiEnums.SurveyQuestionTypeEnum modelQuestionType = null;
        boolean modelQuestionTypeEqualsMultiSelect = false;
        // currentRuntimeFlags
        boolean runtimeOrTrue = false;
        boolean RuntimeOrFalse = false;
        boolean runtimeOrTrueOrRuntimeOrFalse = false;
        //currentRuntimeFlags

        if ((dirtyFlags & 0x3L) != 0) {

            // read question.id
            modelQuestionId = ((question) != (null)) ? question.id : 0;
            // With no question, the id is 0 and the type stays null, so every comparison below is
            // false and all three areas get false.
            if (question != null) {
                // read question.type
                modelQuestionType = question.getType();
            }
            // read question.type == DsApiEnums.SurveyQuestionTypeEnum.FreeForm
            modelQuestionTypeEqualsFreeForm = ((modelQuestionType) == (DsApiEnums.SurveyQuestionTypeEnum.FreeForm));
            // read question.type == DsApiEnums.SurveyQuestionTypeEnum.MultipleChoice
            modelQuestionTypeEqualsMultipleChoice = ((modelQuestionType) == (DsApiEnums.SurveyQuestionTypeEnum.MultipleChoice));
            // read question.type == DsApiEnums.SurveyQuestionTypeEnum.Rating
            modelQuestionTypeEqualsRating = ((modelQuestionType) == (DsApiEnums.SurveyQuestionTypeEnum.Rating));
            // Bit 0x10 means "not multiple choice", the only case in which MultiSelect still has
            // to be checked for the ranking list.
            if ((dirtyFlags & 0x3L) != 0) {
                dirtyFlags |= ((modelQuestionTypeEqualsMultipleChoice)) ? 0x20L : 0x10L;
            }
            if ((dirtyFlags & 0x3L) != 0) {
                // Bit 0x40 means "not rating", the only case in which NetPromoterScore is
                // compared.
                dirtyFlags |= ((modelQuestionTypeEqualsRating)) ? 0x80L : 0x40L;
            }
        }
        if ((dirtyFlags & 0x40L) != 0) {
            // read question.type == DsApiEnums.SurveyQuestionTypeEnum.NetPromoterScore
            modelQuestionTypeEqualsNetPromoterScore = ((modelQuestionType) == (DsApiEnums.SurveyQuestionTypeEnum.NetPromoterScore));
        }
        if ((dirtyFlags & 0x10L) != 0) {
            // read question.type == DsApiEnums.SurveyQuestionTypeEnum.MultiSelect
            modelQuestionTypeEqualsMultiSelect = ((modelQuestionType) == (DsApiEnums.SurveyQuestionTypeEnum.MultiSelect));
        }
        if ((dirtyFlags & 0x3L) != 0) {
            runtimeOrTrue = modelQuestionTypeEqualsMultipleChoice || modelQuestionTypeEqualsMultiSelect;
            // Rating and NetPromoterScore questions show the npsContainer.
            RuntimeOrFalse = modelQuestionTypeEqualsRating || modelQuestionTypeEqualsNetPromoterScore;
            if ((dirtyFlags & 0x3L) != 0) {
                // Bit 0x4 means neither choice type matched, so Ranking is compared next.
                dirtyFlags |= ((runtimeOrTrue)) ? 0x8L : 0x4L;
            }
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // read question.type == DsApiEnums.SurveyQuestionTypeEnum.Ranking
            modelQuestionTypeEqualsRanking = ((modelQuestionType) == (DsApiEnums.SurveyQuestionTypeEnum.Ranking));
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The ranking list is on for MultipleChoice, MultiSelect or Ranking. Trace for a
            // Rating question: it isn't multiple choice, so MultiSelect is tested and fails. It is
            // rating, so NetPromoterScore isn't tested and the npsContainer is on. No choice type
            // matched, so Ranking is tested and fails, and the ranking list and free form answer
            // get false.
            runtimeOrTrueOrRuntimeOrFalse = runtimeOrTrue || modelQuestionTypeEqualsRanking;
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The tag holds the question id boxed as a Long, replacing whatever tag the root held;
            // with no question it is 0.
            this.questionRoot.setTag(modelQuestionId);
            ViewUtils.setVisible(this.npsContainer, RuntimeOrFalse);
            ViewUtils.setVisible((View) this.rankingList, runtimeOrTrueOrRuntimeOrFalse);
            // Only FreeForm gives true here; a type matched by none of the checks gives false to
            // all three areas.
            ViewUtils.setVisible(this.freeFormAnswer, modelQuestionTypeEqualsFreeForm);
        }
    }

    /* flag mapping
        flag 0 (0x1L): question
        flag 1 (0x2L): null
    flag mapping end*/
    @NonNull
    public static SurveyQuestionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SurveyQuestionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // attachToRoot keeps LayoutInflater's meaning: with true, the inflated view is added to
        // root.
        return (SurveyQuestionBinding) DataBindingUtil.inflate(inflater, R.layout.survey_question_layout, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static SurveyQuestionBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // check if the tag is correct
        if (!"layout/survey_question_layout_0".equals(view.getTag())) {
            // A view whose tag isn't the survey question layout's marker string is rejected with
            // the tag in the message.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SurveyQuestionBinding(bindingComponent, view);
    }
}
