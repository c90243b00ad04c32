/*
 * Binds the survey welcome screen to a survey and a SurveyDetailFragment presenter. setSurvey and
 * setPresenter store their value, set a dirty bit under the lock and request a rebind.
 * executeBindings then turns the survey into the title, question count and points texts, and
 * decides which of the image, notes and two buttons are visible. During one pass the method ORs
 * extra bits into its local copy of the flags to record which branch each derived value took, and
 * later steps test those bits to decide what to compute. Clicks on the two buttons come back
 * through numbered listeners and are forwarded to the presenter.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.ViewUtils;
import com.garlevio.android.voicestorm.survey.SurveyDetailFragment;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiSurveySettings;
import com.garlevio.dsapi.v1.type.DsApiSurveyWithAnswers;

import java.util.Date;
import java.util.HashMap;

public class SurveyWelcomeFragmentBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Listener with source id 1, attached to the primary button; its clicks reach
     * _internalCallbackOnClick and then onStartSurvey.
     */
    @Nullable
    private final View.OnClickListener startClickListener;
    @NonNull
    public final ImageView authorImage;
    @NonNull
    public final TextView authorNameText;
    @NonNull
    public final TextView completedText;
    @NonNull
    public final TextView creationDateText;
    // bit 0: survey, bit 1: presenter, bit 2: invalidate all; higher bits are internal binding state
    private long dirtyFlags = -1L;
    @NonNull
    public final TextView endDateText;
    @NonNull
    private final TextView titleText;
    @NonNull
    private final TextView pointsText;
    @NonNull
    private final TextView anonymousText;
    @NonNull
    private final ImageView surveyImage;
    /**
     * Listener with source id 2, attached to the secondary button and routed to onContinueSurvey.
     */
    @Nullable
    private final View.OnClickListener continueClickListener;
    @Nullable
    private DsApiSurveyWithAnswers survey;
    @Nullable
    private SurveyDetailFragment presenter;
    @NonNull
    private final TextView inactiveText;
    @NonNull
    public final Button primaryButton;
    @NonNull
    private final TextView questionCountText;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final Button secondaryButton;

    static {
        // The author image, the author name and both date texts are found by id in slots 10 to 13.
        // Slots 1 to 9 are found by binding tags and are the views that executeBindings writes to.
        sViewsWithIds.put(R.id.survey_author_image, 10);
        sViewsWithIds.put(R.id.survey_author_name, 11);
        sViewsWithIds.put(R.id.survey_end_date, 12);
        sViewsWithIds.put(R.id.survey_creation_date, 13);
    }

    public SurveyWelcomeFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        super(bindingComponent, view, 0);
        // Fourteen slots cover the root at 0, the tag-found views at 1 to 9 and the id-found views
        // at 10 to 13.
        Object[] bindings = mapBindings(bindingComponent, view, 14, sIncludes, sViewsWithIds);
        this.primaryButton = (Button) bindings[8];
        this.primaryButton.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        this.surveyImage = (ImageView) bindings[2];
        this.surveyImage.setTag(null);
        this.pointsText = (TextView) bindings[3];
        this.pointsText.setTag(null);
        this.anonymousText = (TextView) bindings[4];
        this.anonymousText.setTag(null);
        this.questionCountText = (TextView) bindings[5];
        this.questionCountText.setTag(null);
        this.inactiveText = (TextView) bindings[6];
        this.inactiveText.setTag(null);
        this.authorImage = (ImageView) bindings[10];
        this.authorNameText = (TextView) bindings[11];
        this.creationDateText = (TextView) bindings[13];
        this.secondaryButton = (Button) bindings[9];
        this.secondaryButton.setTag(null);
        this.endDateText = (TextView) bindings[12];
        this.completedText = (TextView) bindings[7];
        this.completedText.setTag(null);
        setRootTag(view);
        // Both listeners are created after every view is mapped and before invalidateAll, so the
        // first executeBindings has them ready to attach.
        this.continueClickListener = new OnClickListener(this, 2);
        this.startClickListener = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The flags are copied and cleared under the lock, so a setter that runs during this
            // pass sets a fresh bit and triggers another rebind instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        HashMap<String, DsApiImageInfo> images = null;
        int notCompleted = 0;
        DsApiSurveyWithAnswers survey = this.survey;
        DsApiSurveySettings settings = null;
        boolean active = false;
        DsApiEnums.SurveyStatusEnum status = null;
        SurveyDetailFragment presenter = this.presenter;
        boolean showImage = false;
        boolean editableAfterComplete = false;
        int hasImages;
        String questionCountString;
        String title;
        boolean isAnonymous;
        int hasPoints;
        int hasSurvey;
        String pointsString;
        // Mask 5 means the survey changed or invalidateAll ran; only then are the survey fields
        // read and the views written at the end. A presenter-only change (bit 2) skips all of this
        // and leaves the views as they are.
        if ((5L & dirtyFlags) != 0L) {
            int questionCount;
            if (survey != null) {
                images = survey.images;
                settings = survey.settings;
                questionCount = survey.questionCount;
                title = survey.title;
            } else {
                title = null;
                questionCount = 0;
            }
            // With a null survey the title is null, the count is 0 and hasSurvey is 0, so every
            // visibility computed below ends false.
            if (survey != null) {
                hasSurvey = 1;
            } else {
                hasSurvey = 0;
            }
            if ((5L & dirtyFlags) != 0L) {
                if (hasSurvey != 0) {
                    // These local bits record the branch: 0x400 and 0x1000000 mark a survey that
                    // is present and later enable the completion checks, while 0x200 and 0x800000
                    // mark one that is absent.
                    dirtyFlags = dirtyFlags | 0x400L | 0x1000000L;
                } else {
                    dirtyFlags = dirtyFlags | 0x200L | 0x800000L;
                }
            }
            if (images != null) {
                hasImages = 1;
            } else {
                hasImages = 0;
            }
            questionCountText.getResources()
                    .getQuantityString(R.plurals.survey_question_count, questionCount, Integer.valueOf(questionCount));
            // The plural form is chosen by questionCount, so a null survey gets the form for 0.
            questionCountString = questionCountText.getResources()
                    .getQuantityString(R.plurals.survey_question_count, questionCount, Integer.valueOf(questionCount));
            if ((5L & dirtyFlags) != 0L) {
                // 0x400000 marks that the survey has images, which later enables the
                // completed-state and image checks; 0x200000 marks that it has none.
                if (hasImages != 0) {
                    dirtyFlags |= 0x400000L;
                } else {
                    dirtyFlags |= 0x200000L;
                }
            }
            int pointsAwarded;
            if (settings != null) {
                pointsAwarded = settings.pointsAwarded;
                isAnonymous = settings.isAnonymous;
            } else {
                isAnonymous = false;
                pointsAwarded = 0;
            }
            // Points count only when strictly positive; 0 or a negative value sets 0x80, and the
            // points text then stays hidden.
            if (pointsAwarded > 0) {
                hasPoints = 1;
            } else {
                hasPoints = 0;
            }
            pointsText.getResources()
                    .getQuantityString(R.plurals.survey_points_awarded_format, pointsAwarded,
                    Integer.valueOf(pointsAwarded));
            pointsString = pointsText.getResources()
                    .getQuantityString(R.plurals.survey_points_awarded_format, pointsAwarded,
                    Integer.valueOf(pointsAwarded));
            if ((5L & dirtyFlags) != 0L) {
                if (hasPoints != 0) {
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x80L;
                }
            }
        } else {
            hasImages = 0;
            images = null;
            isAnonymous = false;
            questionCountString = null;
            settings = null;
            title = null;
            pointsString = null;
            hasSurvey = 0;
            hasPoints = 0;
        }
        boolean completed;
        // 0x1400500 groups the bits for a survey that is present, has images or has points; if
        // none of them is set, the completion date is never read and completed stays false.
        if ((0x1400500L & dirtyFlags) != 0L) {
            Date userCompleteDate;
            if (survey != null) {
                userCompleteDate = survey.userCompleteDate;
            } else {
                userCompleteDate = null;
            }
            if ((0x400500L & dirtyFlags) != 0L) {
                // notCompleted is 1 when the survey has no userCompleteDate, and 0 once a
                // completion date exists.
                if (userCompleteDate == null) {
                    notCompleted = 1;
                } else {
                    notCompleted = 0;
                }
                // With images present, 0x10000 records not completed and 0x8000 records completed;
                // only 0x8000 causes the editable-after-complete setting to be read below.
                if ((0x400000L & dirtyFlags) != 0L) {
                    if (notCompleted != 0) {
                        dirtyFlags |= 0x10000L;
                    } else {
                        dirtyFlags |= 0x8000L;
                    }
                }
            }
            if ((0x1000000L & dirtyFlags) != 0L) {
                // completed is true only when a survey exists and has a completion date.
                if (userCompleteDate != null) {
                    completed = true;
                } else {
                    completed = false;
                }
            } else {
                completed = false;
            }
        } else {
            completed = false;
        }
        int notCompletedSurvey;
        int notCompletedWithPoints;
        if ((5L & dirtyFlags) != 0L) {
            // notCompletedWithPoints is 1 only for positive points on a survey not yet completed;
            // notCompletedSurvey is 1 only for a survey that exists and is not yet completed.
            if (hasPoints != 0) {
                notCompletedWithPoints = notCompleted;
            } else {
                notCompletedWithPoints = 0;
            }
            if (hasSurvey != 0) {
                notCompletedSurvey = notCompleted;
            } else {
                notCompletedSurvey = 0;
            }
            if (hasSurvey == 0) {
                completed = false;
            }
            if ((5L & dirtyFlags) != 0L) {
                if (notCompletedWithPoints != 0) {
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x800L;
                }
            }
            if ((5L & dirtyFlags) != 0L) {
                if (notCompletedSurvey != 0) {
                    // 0x40000 and 0x100000 together mark a survey not yet completed, which enables
                    // both the active and the inactive status checks below.
                    dirtyFlags = dirtyFlags | 0x40000L | 0x100000L;
                } else {
                    dirtyFlags = dirtyFlags | 0x20000L | 0x80000L;
                }
            }
            if ((5L & dirtyFlags) != 0L) {
                if (completed) {
                    // 0x4000 records completed and is one of the bits that cause the status to be
                    // read.
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
            }
        } else {
            notCompletedWithPoints = 0;
            notCompletedSurvey = 0;
            completed = false;
        }
        // Reached only for a completed survey that has images; the value feeds the image decision
        // further down.
        if ((0x8000L & dirtyFlags) != 0L) {
            if (survey != null) {
                settings = survey.settings;
            }
            if (settings != null) {
                editableAfterComplete = settings.isEditableAfterComplete;
            }
        }
        boolean inactive;
        // 0x145000 covers not-completed-with-points, completed and not-completed-survey; with none
        // of these set, the status is not read and active and inactive stay false.
        if ((0x145000L & dirtyFlags) != 0L) {
            if (survey != null) {
                status = survey.getStatus();
            }
            if ((0x105000L & dirtyFlags) != 0L) {
                // active is a plain comparison with Active, so a null status (no survey) counts as
                // not active and, under 0x40000, as inactive.
                active = status == DsApiEnums.SurveyStatusEnum.Active;
            }
            if ((0x40000L & dirtyFlags) != 0L) {
                inactive = status != DsApiEnums.SurveyStatusEnum.Active;
            } else {
                inactive = false;
            }
        } else {
            inactive = false;
            status = null;
            active = false;
        }
        boolean showPoints;
        boolean showStartButton;
        boolean completedAndActive;
        if ((5L & dirtyFlags) != 0L) {
            if (notCompletedWithPoints != 0) {
                showPoints = active;
            } else {
                showPoints = false;
            }
            // Example: an Active survey with no completion date, 10 points and images gives
            // notCompletedWithPoints 1 and notCompletedSurvey 1, so showPoints and showStartButton
            // become true while completedAndActive and inactive stay false.
            if (completed) {
                completedAndActive = active;
            } else {
                completedAndActive = false;
            }
            // The inactive note can show only for a survey not yet completed whose status is not
            // Active.
            if (notCompletedSurvey == 0) {
                inactive = false;
            }
            if (notCompletedSurvey != 0) {
                showStartButton = active;
            } else {
                showStartButton = false;
            }
            if ((5L & dirtyFlags) != 0L) {
                if (completedAndActive) {
                    // 0x10 marks completed and active, the only case in which the secondary button
                    // can become visible.
                    dirtyFlags = 0x10L | dirtyFlags;
                } else {
                    dirtyFlags = 8L | dirtyFlags;
                }
            }
        } else {
            completedAndActive = false;
            showStartButton = false;
            showPoints = false;
            inactive = false;
        }
        boolean imageCandidate;
        // The image is a candidate for a survey not yet completed, or for a completed one that is
        // editable after completion; this is only tested when images are present (0x400000).
        if ((0x400000L & dirtyFlags) != 0L) {
            if (notCompleted != 0) {
                imageCandidate = true;
            } else {
                imageCandidate = editableAfterComplete;
            }
        } else {
            imageCandidate = false;
        }
        if ((5L & dirtyFlags) != 0L) {
            // Without images the candidate is dropped, whatever was decided above.
            if (hasImages == 0) {
                imageCandidate = false;
            }
            if ((5L & dirtyFlags) != 0L) {
                if (imageCandidate) {
                    dirtyFlags |= 0x40L;
                    showImage = imageCandidate;
                } else {
                    dirtyFlags |= 0x20L;
                    showImage = imageCandidate;
                }
            } else {
                showImage = imageCandidate;
            }
        }
        // When the image is to be shown (0x40), the status is read again from the survey, so
        // imageActive is true only for an Active survey. Otherwise the earlier active value is
        // used and is cleared just below.
        boolean imageActive = (0x40L & dirtyFlags) != 0L
                ? (survey != null ? survey.getStatus() : status) == DsApiEnums.SurveyStatusEnum.Active
                : active;
        // Example: a completed, Active survey with isEditableAfterComplete true makes the
        // secondary and completed views visible, while the start button and the inactive note stay
        // hidden.
        if ((0x10L & dirtyFlags) != 0L && settings != null) {
            editableAfterComplete = settings.isEditableAfterComplete;
        }
        if ((5L & dirtyFlags) != 0L) {
            if (!completedAndActive) {
                editableAfterComplete = false;
            }
            if (!showImage) {
                imageActive = false;
            }
        } else {
            imageActive = false;
            editableAfterComplete = false;
        }
        // Bit 4 is set only by invalidateAll, so the listeners are attached on the first pass and
        // again after each later invalidateAll.
        if ((4L & dirtyFlags) != 0L) {
            primaryButton.setOnClickListener(startClickListener);
            secondaryButton.setOnClickListener(continueClickListener);
        }
        if ((5L & dirtyFlags) != 0L) {
            // Every text and visibility in this block is written in the same pass, so each survey
            // change or invalidateAll refreshes all of these views together.
            ViewUtils.setVisible(primaryButton, showStartButton);
            TextViewBindingAdapter.setText(titleText, title);
            ViewUtils.setVisible(surveyImage, imageActive);
            ViewUtils.loadImageForSize(surveyImage, images, (String) null, null, 0L, null);
            TextViewBindingAdapter.setText(pointsText, pointsString);
            ViewUtils.setVisible(pointsText, showPoints);
            ViewUtils.setVisible(anonymousText, isAnonymous);
            TextViewBindingAdapter.setText(questionCountText, questionCountString);
            ViewUtils.setVisible(inactiveText, inactive);
            ViewUtils.setVisible(secondaryButton, editableAfterComplete);
            ViewUtils.setVisible(this.completedText, completed);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The value 4 marks a full rebind: executeBindings treats it like a survey change
            // through mask 5 and also attaches the click listeners.
            this.dirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Variables here are set only through setSurvey and setPresenter; this generic entry point
        // rejects every id.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public void setPresenter(@Nullable SurveyDetailFragment surveyDetailFragment) {
        this.presenter = surveyDetailFragment;
        synchronized (this) {
            // Bit 2 is in neither mask 5 nor bit 4, so a presenter change alone writes no view;
            // the click callback reads the presenter field at the time of the click.
            this.dirtyFlags |= 2L;
        }
        // Tells registered property-change callbacks that this variable changed, before the rebind
        // is requested.
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    public void setSurvey(@Nullable DsApiSurveyWithAnswers dsApiSurveyWithAnswers) {
        // The field is stored before bit 1 is set, so the next executeBindings sees the new
        // survey; passing null hides every conditional view and clears the title.
        this.survey = dsApiSurveyWithAnswers;
        synchronized (this) {
            this.dirtyFlags |= 1L;
        }
        notifyPropertyChanged(67);
        super.requestRebind();
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View view) {
        boolean hasPresenter = true;
        SurveyDetailFragment surveyDetailFragment;
        // sourceId matches the number given to each OnClickListener: 1 for the start listener, 2
        // for the continue listener. A null presenter makes the click do nothing.
        switch (sourceId) {
            case 1:
                surveyDetailFragment = this.presenter;
                if (surveyDetailFragment == null) {
                    hasPresenter = false;
                }
                if (hasPresenter) {
                    surveyDetailFragment.onStartSurvey();
                    return;
                }
                return;
            case 2:
                surveyDetailFragment = this.presenter;
                if (surveyDetailFragment == null) {
                    hasPresenter = false;
                }
                if (hasPresenter) {
                    surveyDetailFragment.onContinueSurvey();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @NonNull
    public static SurveyWelcomeFragmentBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        return inflate(layoutInflater, viewGroup, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SurveyWelcomeFragmentBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent, @Nullable DataBindingComponent bindingComponent) {
        // Inflates fragment_survey_welcome through the library, which returns the binding mapped
        // to that layout; the cast relies on that mapping.
        return (SurveyWelcomeFragmentBinding) DataBindingUtil.inflate(layoutInflater, R.layout.fragment_survey_welcome, viewGroup, attachToParent, bindingComponent);
    }

    @NonNull
    public static SurveyWelcomeFragmentBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's marker tag; any other tag, including null, throws a
        // RuntimeException that names the tag found.
        if ("layout/fragment_survey_welcome_0".equals(view.getTag())) {
            return new SurveyWelcomeFragmentBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
