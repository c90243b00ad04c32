/*
 * Runs a survey as a pager with one page per question, moved only by setCurrentItem calls from the
 * left arrow and from onAnswers. QuestionPagerAdapter builds each QuestionPage and records it in
 * pages by position, so submitCurrentAnswer can read the answers on the shown page. For choice
 * questions, OptionAdapter keeps the checked rows. Network calls go through SurveyTaskFragment
 * with callbacks named by string: onSurvey after a fetch, onAnswers after each submit,
 * onSurveyComplete after the last one. The survey field must be set before showSurvey runs,
 * because questions() and the adapter read it.
 */
package com.garlevio.android.voicestorm.survey;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.databinding.SurveyQuestionBinding;
import com.garlevio.android.voicestorm.databinding.SurveyQuestionsBinding;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiAnswers;
import com.garlevio.dsapi.v1.type.DsApiEnums.SurveyQuestionTypeEnum;
import com.garlevio.dsapi.v1.type.DsApiQuestionOption;
import com.garlevio.dsapi.v1.type.DsApiQuestionWithOptions;
import com.garlevio.dsapi.v1.type.DsApiSubmittedAnswer;
import com.garlevio.dsapi.v1.type.DsApiSuccess;
import com.garlevio.dsapi.v1.type.DsApiSurveyWithAnswers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Takes the user through a survey's questions, one page each. Next sends the answer to the shown
 * question; after the last one the survey is completed and the screen finishes with RESULT_OK.
 * The left arrow goes back a question. The survey comes from DataStore, or is fetched.
 */
public class SurveyQuestionsViewModel extends BaseFragment {
    /**
     * Built from the class name, so it can't clash with another fragment's tag.
     */
    public static final String FRAGMENT_TAG = SurveyQuestionsViewModel.class.getName() + ".FRAGMENT_TAG";

    /**
     * Set in onCreateView, and every later method reaches the pager and buttons through it, so
     * none of them may run before the view exists.
     */
    private SurveyQuestionsBinding binding;
    private long surveyId;
    /**
     * Null until it is read from DataStore or fetched; questions() dereferences it without a
     * check.
     */
    private DsApiSurveyWithAnswers survey;
    /**
     * Indexed by pager position, with null where the pager holds no live page (not created yet, or
     * destroyed), so readers must check for null.
     */
    private final List<QuestionPage> pages = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        binding = SurveyQuestionsBinding.inflate(inflater, container, false);
        binding.setViewModel(this);
        binding.viewPager.setEnableSwiping(false);
        binding.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitCurrentAnswer();
            }
        });

        // A missing id argument reads as 0, as Bundle.getLong returns for an absent key.
        surveyId = getOwnArguments().getLong("com.garlevio.android.voicestorm.SurveyId");
        // A cached survey is shown at once; otherwise it is shown from onSurvey after the fetch.
        // Both paths start at the question id argument (0 when absent), which showSurvey clamps
        // into range.
        survey = DataStore.getSurvey(surveyId);
        if (survey == null) {
            fetchSurvey();
        } else {
            showSurvey(getOwnArguments().getInt("com.garlevio.android.voicestorm.SurveyQuestionId"));
        }
        return binding.getRoot();
    }

    @CallbackKeep
    private void fetchSurvey() {
        // The string names the method that receives the response, so it has to change along with
        // onSurvey if either is renamed.
        SurveyTaskFragment.findOrCreate(getFragmentManager()).getSurveys(surveyId, createCallback("onSurvey"));
    }

    @CallbackKeep
    private void onSurvey(DsApiResponse<DsApiSurveyWithAnswers> response) {
        if (ApiResponses.isSuccessful(response)) {
            // Cached before it is shown, so a recreated view finds it in DataStore instead of
            // fetching again.
            DataStore.putSurvey(response.result);
            survey = response.result;
            showSurvey(getOwnArguments().getInt("com.garlevio.android.voicestorm.SurveyQuestionId"));
        } else {
            // fetchSurvey is handed to handleApiError as its callback, so that path can run the
            // whole fetch again.
            handleApiError(false, null, createCallback("fetchSurvey"), response.error);
        }
    }

    private List<DsApiQuestionWithOptions> questions() {
        // A survey without a question list counts as zero questions, so the adapter and the bounds
        // checks never see null.
        return survey.questions != null ? survey.questions : Collections.<DsApiQuestionWithOptions>emptyList();
    }

    private void showSurvey(int position) {
        binding.setSurvey(survey);
        // The adapter is set before the jump, so setCurrentItem has pages to move to.
        binding.viewPager.setAdapter(new QuestionPagerAdapter());
        binding.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                binding.setPosition(page);
                binding.arrowLeft.setVisibility(page > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        // Clamps the requested index into 0..size-1. With 5 questions, 7 gives 4 and -2 gives 0.
        // With no questions, min gives -1 and max lifts it to 0.
        int start = Math.max(0, Math.min(position, questions().size() - 1));
        binding.viewPager.setCurrentItem(start, false);
        // Set here as well as in the listener, because when the start page is 0 the current item
        // doesn't change and onPageSelected isn't called.
        binding.setPosition(start);
        binding.arrowLeft.setVisibility(start > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Back to the previous question.
     */
    public void onArrowLeftClicked() {
        int current = binding.viewPager.getCurrentItem();
        // Stays put on the first page, where the arrow is hidden anyway.
        if (current > 0) {
            binding.viewPager.setCurrentItem(current - 1);
        }
    }

    private void submitCurrentAnswer() {
        int current = binding.viewPager.getCurrentItem();
        // Does nothing while the shown page has no QuestionPage, for example before the pager has
        // built it.
        if (current >= pages.size() || pages.get(current) == null) {
            return;
        }
        QuestionPage page = pages.get(current);
        // Next stays disabled until onAnswers runs, so repeated taps can't send the same answer
        // twice.
        binding.nextButton.setEnabled(false);
        // The submitted position is bound into the callback, so onAnswers advances from the page
        // that was sent rather than from whatever page is shown when the response arrives.
        SurveyTaskFragment.findOrCreate(getFragmentManager())
                .submitAnswers(surveyId, page.question.id, page.answers(), createCallback("onAnswers").withArgs(current));
    }

    @CallbackKeep
    private void onAnswers(int position, DsApiResponse<DsApiAnswers> response) {
        // Re-enabled whatever the outcome, so after an error the same page can be sent again.
        binding.nextButton.setEnabled(true);
        if (!ApiResponses.isSuccessful(response)) {
            // On failure the pager stays on the page, and no retry callback is given.
            handleApiError(false, null, null, response.error);
        } else if (position + 1 < questions().size()) {
            binding.viewPager.setCurrentItem(position + 1);
        } else {
            SurveyTaskFragment.findOrCreate(getFragmentManager()).completeSurvey(surveyId, createCallback("onSurveyComplete"));
        }
    }

    @CallbackKeep
    private void onSurveyComplete(DsApiResponse<DsApiSuccess> response) {
        if (ApiResponses.isSuccessful(response)) {
            // Marked completed in the cache before the activity finishes with RESULT_OK, so
            // whatever reads DataStore next sees the survey as done.
            DataStore.markSurveyCompleted(surveyId);
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            handleApiError(false, null, null, new DsApiError[]{response.error});
        }
    }

    private class QuestionPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return questions().size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A fresh QuestionPage is built each time, so a page the pager destroyed and rebuilds
            // starts with no answer.
            QuestionPage page = new QuestionPage(LayoutInflater.from(container.getContext()), container, questions().get(position));
            // Pads pages with nulls so set() can reach this index: creating page 2 in an empty
            // list adds three nulls, then fills index 2.
            while (pages.size() <= position) {
                pages.add(null);
            }
            pages.set(position, page);
            container.addView(page.binding.getRoot());
            // The QuestionPage itself is the pager's key object, matched to its view in
            // isViewFromObject.
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(((QuestionPage) object).binding.getRoot());
            if (position < pages.size()) {
                // The slot is cleared, not removed, so the other pages keep their indexes.
                pages.set(position, null);
            }
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == ((QuestionPage) object).binding.getRoot();
        }
    }

    /**
     * One question's page and the answer given on it: free text; the chosen option or options;
     * the options in the ranked order; or, on a rating or score scale, the option at the chosen
     * step.
     */
    static class QuestionPage {
        final DsApiQuestionWithOptions question;
        final SurveyQuestionBinding binding;
        /**
         * A copy of the question's options that is never null and is shared with the adapter, so a
         * drag reorders exactly the list answers() reads.
         */
        final List<DsApiQuestionOption> options;
        final OptionAdapter adapter;

        QuestionPage(LayoutInflater inflater, ViewGroup container, DsApiQuestionWithOptions question) {
            this.question = question;
            this.options = question.options != null ? new ArrayList<>(question.options) : new ArrayList<DsApiQuestionOption>();
            binding = SurveyQuestionBinding.inflate(inflater, container, false);
            binding.setQuestion(question);
            binding.questionText.setText(question.text);
            SurveyQuestionTypeEnum type = question.getType();
            // Only MultiSelect allows several checked rows; every other type gets single choice.
            adapter = new OptionAdapter(options, type == SurveyQuestionTypeEnum.MultiSelect);
            binding.rankingList.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
            binding.rankingList.setAdapter(adapter);
            if (type == SurveyQuestionTypeEnum.Ranking) {
                // Options are ranked by dragging them up or down.
                new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
                    @Override
                    public boolean onMove(@NonNull RecyclerView list, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
                        // Swaps the two rows in the shared list before notifying the adapter, so
                        // the order answers() sends follows each drag step. Returning true accepts
                        // the move.
                        Collections.swap(options, from.getAdapterPosition(), to.getAdapterPosition());
                        adapter.notifyItemMoved(from.getAdapterPosition(), to.getAdapterPosition());
                        return true;
                    }

                    // Swipe directions are 0, so no swipe reaches this.
                    @Override
                    public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
                    }
                }).attachToRecyclerView(binding.rankingList);
            }
            if (type == SurveyQuestionTypeEnum.Rating || type == SurveyQuestionTypeEnum.NetPromoterScore) {
                // The seek bar runs over option indexes: 11 options give max 10, and step 0 is the
                // first option. With no options the max is 0.
                binding.ratingSeekBar.setMax(Math.max(0, options.size() - 1));
                if (!options.isEmpty()) {
                    binding.ratingOptionLow.setText(options.get(0).text);
                    // The labels show the first, middle and last options; the middle is index 5 of
                    // 11, or index 2 of 4.
                    binding.ratingOptionMid.setText(options.get(options.size() / 2).text);
                    binding.ratingOptionHigh.setText(options.get(options.size() - 1).text);
                }
            }
        }

        List<DsApiSubmittedAnswer> answers() {
            // The list can come back empty (nothing checked, or no options), and it is sent as it
            // is.
            List<DsApiSubmittedAnswer> answers = new ArrayList<>();
            SurveyQuestionTypeEnum type = question.getType();
            if (type == SurveyQuestionTypeEnum.FreeForm) {
                DsApiSubmittedAnswer answer = new DsApiSubmittedAnswer();
                // Free text always gives exactly one answer, even when the text is empty.
                answer.freeFormText = binding.freeFormAnswer.getText().toString();
                answers.add(answer);
            } else if (type == SurveyQuestionTypeEnum.Rating || type == SurveyQuestionTypeEnum.NetPromoterScore) {
                int step = binding.ratingSeekBar.getProgress();
                // Guards the empty option list, where the seek bar still reports step 0.
                if (step >= 0 && step < options.size()) {
                    answers.add(answerFor(options.get(step)));
                }
            } else if (type == SurveyQuestionTypeEnum.Ranking) {
                // Ranking sends every option, in the current dragged order.
                for (DsApiQuestionOption option : options) {
                    answers.add(answerFor(option));
                }
            } else {
                // The other types send the checked options in option order, not click order.
                for (int i = 0; i < options.size(); i++) {
                    if (adapter.checked.contains(i)) {
                        answers.add(answerFor(options.get(i)));
                    }
                }
            }
            return answers;
        }

        private static DsApiSubmittedAnswer answerFor(DsApiQuestionOption option) {
            DsApiSubmittedAnswer answer = new DsApiSubmittedAnswer();
            // An option answer carries only the option id.
            answer.optionId = option.id;
            return answer;
        }
    }

    /**
     * The options as checkable rows: one checked at a time, or any number for a multi-select.
     */
    static class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionHolder> {
        final List<DsApiQuestionOption> options;
        final boolean multiple;
        /**
         * Adapter positions of the checked rows, holding at most one in single choice. answers()
         * reads it only for choice types, whose rows never move.
         */
        final List<Integer> checked = new ArrayList<>();

        OptionAdapter(List<DsApiQuestionOption> options, boolean multiple) {
            this.options = options;
            this.multiple = multiple;
        }

        @NonNull
        @Override
        public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Both platform layouts have a CheckedTextView at their root, which the cast relies
            // on.
            int layout = multiple ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_single_choice;
            return new OptionHolder((CheckedTextView) LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull OptionHolder holder, int position) {
            holder.view.setText(options.get(position).text);
            // Checked state comes from the list on every bind, because row views are recycled.
            holder.view.setChecked(checked.contains(position));
        }

        @Override
        public int getItemCount() {
            return options.size();
        }

        class OptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            final CheckedTextView view;

            OptionHolder(CheckedTextView view) {
                super(view);
                this.view = view;
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Boxed, so that remove() drops this value rather than the entry at this index;
                // with an int, remove(3) would take out the fourth entry.
                Integer position = getAdapterPosition();
                if (checked.contains(position)) {
                    checked.remove(position);
                } else {
                    if (!multiple) {
                        // In single choice the previous row is dropped before the new one is
                        // added.
                        checked.clear();
                    }
                    checked.add(position);
                }
                // Rebinds every row, because in single choice the previously checked row must show
                // as unchecked too.
                notifyDataSetChanged();
            }
        }
    }
}
