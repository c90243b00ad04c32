/*
 * Composes and submits a post: a title, a description, an optional media preview (a pager of
 * candidate images, a single image or GIF, or a video) and tag and category chips picked through
 * multi-choice dialogs. onCreate reads the community settings to set the tag and category modes,
 * starts asynchronous fetches whose results come back by name to onPostTags and onAllCategories,
 * and restores the post, media and selections from the arguments and saved state. onViewCreated
 * then picks one media preview and binds the text fields. A submit goes from the menu item or the
 * IME Go action through submitWithRequiredSelections, validateAndSubmit and an optional
 * mobile-data confirmation to submitPostNow, which hands everything to PostTaskFragment.
 * onSubmitPost shows ConfirmDialogFragment, and closing that dialog calls onConfirm, which
 * finishes the activity and may open broadcast composition. The modes and the flattened category
 * list are static, so the nested dialog and state classes read the same values.
 */
package com.garlevio.android.voicestorm.submit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.databinding.BaseObservable;
import android.databinding.ObservableBoolean;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.dolby.share.R;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.ChannelUtils;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.MediaCaptureFragment;
import com.garlevio.android.voicestorm.activity.MessageDialog;
import com.garlevio.android.voicestorm.activity.PostTaskFragment;
import com.garlevio.android.voicestorm.broadcast.BroadcastComposeHelper;
import com.garlevio.android.voicestorm.customviews.AuthorView;
import com.garlevio.android.voicestorm.customviews.PostView;
import com.garlevio.android.voicestorm.databinding.SubmitPostBinding;
import com.garlevio.android.voicestorm.media.MediaMetadata;
import com.garlevio.android.voicestorm.media.MediaSource;
import com.garlevio.android.voicestorm.subscriptions.SubscriptionTaskFragment;
import com.garlevio.android.voicestorm.util.FileUtils;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.android.voicestorm.util.WebViewUtils;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.session.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiCategories;
import com.garlevio.dsapi.v1.type.DsApiCategory;
import com.garlevio.dsapi.v1.type.DsApiCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPostCandidateImage;
import com.garlevio.dsapi.v1.type.DsApiPostTag;
import com.garlevio.dsapi.v1.type.DsApiPostTags;
import com.garlevio.dsapi.v1.type.DsApiSuccess;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Also acts as the data-binding view model: the layout is given this fragment, so its public
 * observables, state objects and click and editor handlers are what the bound views use.
 */
public class SubmitPostFragment extends BaseFragment
        implements ViewPager.OnPageChangeListener, MessageDialog.DialogButtonListener {
    public static final String FRAGMENT_TAG = SubmitPostFragment.class.getName() + ".FRAGMENT_TAG";

    private SubmitPostBinding binding;

    /**
     * Estimated width of the media container in pixels, computed in onViewCreated. It sets the
     * image resize width, the minimum pager height and the video width.
     */
    private int displayWidth;
    /**
     * Image sent with the post. It starts from the arguments and is replaced by the URL of the
     * shown candidate image once the pager is built or a page is selected.
     */
    private Uri imageUri;
    /**
     * Video source restored from the arguments. When it is non-null, a video preview is shown and
     * submitting first checks the network type.
     */
    private MediaSource mediaHelper;
    private DsApiPost post;
    /**
     * Candidate images sorted tallest first; null until showCandidateImages runs. Pager positions
     * index into this list.
     */
    private List<DsApiPostCandidateImage> candidateImages;

    /**
     * Bound to the layout as the progress indicator. It is set in submitPostNow, cleared in
     * onSubmitPost and carried across recreation through the saved state.
     */
    public ObservableBoolean inProgress = new ObservableBoolean(false);

    private List<DsApiPostTag> tags;
    private List<DsApiCategory> categories;
    /**
     * Static, so TagState, CategoryState and later instances see the same value. onPostTags can
     * lower it to Disabled when the server returns no tags.
     */
    private static DsApiEnums.AllowOrRequireEnum tagsMode;
    private static DsApiEnums.AllowOrRequireEnum categoriesMode;
    /**
     * Flat list of user-selectable categories filled by onAllCategories. CategoryState and
     * SelectionDialogFragment read it directly.
     */
    private static List<DsApiCategory> allCategories = new ArrayList<>();

    /**
     * Drives the enabled state of the submit menu item in onPrepareOptionsMenu. It is false while
     * a submission is running.
     */
    private boolean submitEnabled = true;
    /**
     * elapsedRealtime of the last accepted menu click, used to ignore quick repeat taps.
     */
    private long lastClickTime = 0;

    /**
     * Observable state objects for the layout; they only report new values after notifyChange is
     * called on them.
     */
    public SubmitPostFragment.TagState tagState = new SubmitPostFragment.TagState();
    public CategoryState categoryState = new CategoryState();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        DsApiCommunityInfo communityInfo = DsApiHelper.getInstance(getContext()).getApiConfig().getCommunityInfo();
        tagsMode = communityInfo.getAllowUsersToTagPosts();
        // Categories count only when the community uses categories for content; otherwise they are
        // Disabled whatever the allow setting is.
        categoriesMode = communityInfo.useCategoriesForContent ?
                communityInfo.getAllowUsersToCategorizePosts() : DsApiEnums.AllowOrRequireEnum.Disabled;

        // Fetches only for features that are not disabled. Each result may still switch its
        // feature off if the server has nothing to offer.
        if(tagsMode != DsApiEnums.AllowOrRequireEnum.Disabled)
            fetchPostTags();

        if(categoriesMode != DsApiEnums.AllowOrRequireEnum.Disabled)
            fetchCategories();

        Bundle args = getOwnArguments();
        // A post passed in by the caller; its tags prefill the selection only when tagging is
        // enabled.
        Parcelable postParcel = args.getParcelable("com.garlevio.android.voicestorm.Post");
        if (postParcel != null) {
            post = Parcels.unwrap(postParcel);

            if(tagsMode != DsApiEnums.AllowOrRequireEnum.Disabled)
                tags = post.tags;
        }
        imageUri = args.getParcelable("com.garlevio.android.voicestorm.PostImageUrl");
        mediaHelper = SubmitPostActivity.restoreVideoSource(args);

        // With no post in the arguments, a default text post is used, so later code can read post
        // fields without null checks.
        if (post == null)
            post = createDefaultPost();

        // Selections saved on recreation replace the post's own tags, so choices made in the
        // dialogs survive rotation.
        if(savedInstanceState != null && savedInstanceState.containsKey("BUNDLE_CURRENT_TAGS"))
            tags = Parcels.unwrap(savedInstanceState.getParcelable("BUNDLE_CURRENT_TAGS"));

        if(savedInstanceState != null && savedInstanceState.containsKey("BUNDLE_CURRENT_CATEGORIES"))
            categories = Parcels.unwrap(savedInstanceState.getParcelable("BUNDLE_CURRENT_CATEGORIES"));

        // From here on both lists are non-null; submitWithRequiredSelections, submitPostNow and
        // TagState call isEmpty or size on them without checks.
        if(tags == null)
            tags = new ArrayList<>();
        if(categories == null)
            categories = new ArrayList<>();

        // Makes the bound views re-read the modes set above.
        getTagState().notifyChange();
        getCategoryState().notifyChange();
    }


    @CallbackKeep
    private void fetchPostTags() {
        PostTaskFragment.findOrCreate(getFragmentManager()).loadPostTags(createCallback("onPostTags"));
    }

    @CallbackKeep
    private void fetchCategories() {
        SubscriptionTaskFragment.obtain(getFragmentManager()).loadCategories(createCallback("onAllCategories"));
    }

    @CallbackKeep
    private void onPostTags(DsApiResponse<DsApiPostTags> response) {
        if (ApiResponses.isSuccessful(response)) {
            if (response.result.tags != null && !response.result.tags.isEmpty()) {
                DataStore.setPostTags(new ArrayList<>(response.result.tags.values()));
            } else {
                DataStore.setPostTags((List<DsApiPostTag>) null);
                tagsMode = DsApiEnums.AllowOrRequireEnum.Disabled;
            }
            getActivity().invalidateOptionsMenu();
            getTagState().notifyChange();
        } else
            handleApiError(true, null, createCallback("fetchPostTags"), response.error);
    }

    @CallbackKeep
    private void onAllCategories(DsApiResponse<DsApiCategories> response) {
        if (ApiResponses.isSuccessful(response)) {
            if (response.result.categories != null && !response.result.categories.isEmpty()) {
                // Cleared first, so a repeated fetch does not add the same categories twice.
                allCategories.clear();

                for (DsApiCategory category : response.result.categories) {
                    if (category.isUserSelectable)
                        allCategories.add(category);

                    if (category.childCategories != null && category.childCategories.size() != 0) {

                        for (DsApiCategory childCategory : category.childCategories) {
                            if (childCategory.isUserSelectable) {
                                allCategories.add(childCategory);

                                if (!DataStore.isFlatCategories())
                                    childCategory.name = category.name +" > "+ childCategory.name;
                            }
                        }
                    }
                }

                DataStore.setCategoriesLoaded(true);

                // Categories were returned but none can be chosen, so the category UI is turned
                // off.
                if(allCategories.isEmpty())
                    categoriesMode = DsApiEnums.AllowOrRequireEnum.Disabled;

                DataStore.setCategories(allCategories);

            } else {
                DataStore.setCategories((List<DsApiCategory>) null);
                categoriesMode = DsApiEnums.AllowOrRequireEnum.Disabled;
            }
            getCategoryState().notifyChange();
        } else
            handleApiError(true, null, createCallback("fetchCategories"), response.error);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("BUNDLE_CURRENT_TAGS", Parcels.wrap(tags));
        outState.putParcelable("BUNDLE_CURRENT_CATEGORIES", Parcels.wrap(categories));
        outState.putBoolean("BUNDLE_IN_PROGRESS", inProgress.get());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_submit, menu);
        super.onCreateOptionsMenu(menu, inflater);
        getHostActivity().tintMenuIcons();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Reflects submitEnabled, which the code refreshes by calling invalidateOptionsMenu
        // whenever it changes.
        menu.findItem(R.id.menu_submit_post).setEnabled(submitEnabled);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Preventing multiple clicks, using threshold of 1000 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return true;
        lastClickTime = SystemClock.elapsedRealtime();

        // A disabled item, such as during a running submission, is consumed but does nothing.
        if (item.isEnabled()) {
            submitWithRequiredSelections();
        }

        return true;
    }

    /**
     * Checks the required selections before submitting. Required tags and required categories both
     * empty gives the combined message; only tags missing gives the tag message; only categories
     * missing gives the category message; otherwise the post is validated and sent.
     */
    private void submitWithRequiredSelections() {
        if (tagsMode == DsApiEnums.AllowOrRequireEnum.Required && tags.isEmpty() ) {
            if (categoriesMode == DsApiEnums.AllowOrRequireEnum.Required && categories.isEmpty())
                Toast.makeText(getContext(), getString(R.string.submit_post_error_selection_required), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(getContext(), getString(R.string.submit_post_error_tag_required), Toast.LENGTH_SHORT).show();
        }
        else if (categoriesMode == DsApiEnums.AllowOrRequireEnum.Required && categories.isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.submit_post_error_category_required), Toast.LENGTH_SHORT).show();
        }
        else {
            validateAndSubmit();
        }
    }

    @CallbackKeep
    private void onTagsDialog(List<DsApiPostTag> newTags) {
        tags = newTags;

        refreshTagsAndCategories();
        getTagState().notifyChange();
    }

    @CallbackKeep
    private void onCategoryDialog(List<DsApiCategory> newCategories) {
        categories = newCategories;

        refreshTagsAndCategories();
        getCategoryState().notifyChange();
    }

    /**
     * Default for a new post: an active text post that is pending approval, with an unknown source
     * and shown in the app.
     */
    private static DsApiPost createDefaultPost() {
        DsApiPost result = new DsApiPost();
        result.setStatus(DsApiEnums.StatusEnum.Active);
        result.setPostSourceType(DsApiEnums.ArticleSourceTypeEnum.Unknown);
        result.setDisplayMode(DsApiEnums.DisplayModeEnum.DisplayInApp);
        result.setApprovalState(DsApiEnums.ApprovalStateEnum.Pending);
        result.setPostType(DsApiEnums.ArticleTypeEnum.Text);
        return result;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        binding = SubmitPostBinding.inflate(inflater, container, false);
        binding.setViewModel(this);
        DsApiSession session = DsApiSession.getInstance();
        binding.broadcastSwitch.setVisibility(
                !DsApiConfig.getInstance().getPrivateMobileCommunityInfo().postsRequireApproval && (session.getUserPrivileges().canManageCommunity && session.getUserPermissions().editBroadcast || session.getUserPrivileges().canManageOrganization)
                ? View.VISIBLE : View.GONE
        );
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        displayWidth = hostActivity.estimateViewWidth(binding.mediaContainer, binding.getRoot());
        binding.viewPagerContainer.setVisibility(View.GONE);
        binding.image.setVisibility(View.GONE);
        binding.video.setVisibility(View.GONE);
        List<DsApiPostCandidateImage> mCandidateImages = post.candidateImages;
        if (mCandidateImages != null && !mCandidateImages.isEmpty())
            showCandidateImages(mCandidateImages);
        else if (imageUri != null)
            showImageUri(imageUri);
        else if (mediaHelper != null)
            MediaCaptureFragment.getOrCreate(getFragmentManager()).extractMetadata(mediaHelper, createCallback("onCreateMediaMetadataHelper"));

        // Provider posts hide the description and show a provider byline instead.
        boolean providerPost = ChannelUtils.isProviderPost(post.provider);
        if (!providerPost)
            setDescription(post.description);
        else
            binding.descriptionContainer.setVisibility(View.GONE);

        setTitleText(post.title);
        // Tapping the title opens it for editing and closes description editing, so only one input
        // is open at a time.
        binding.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleTitleEdit(true);
                toggleDescriptionEdit(false);
            }
        });
        binding.description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleTitleEdit(false);
                toggleDescriptionEdit(true);
            }
        });

        // Provider icon and author byline are bound only for provider posts.
        if (providerPost) {
            binding.bylineLayout.setVisibility(View.VISIBLE);
            PostView.loadProviderIcon(getContext(), post, binding.provider);
            AuthorView.bindAuthorText(post.author, post.provider, binding.byline);
        }
        else
            binding.bylineLayout.setVisibility(View.GONE);

        refreshTagsAndCategories();

        // Restores the progress indicator after recreation, so an upload still running stays
        // visible.
        if(savedInstanceState != null) {
            boolean inProgress = savedInstanceState.getBoolean("BUNDLE_IN_PROGRESS");
            this.inProgress.set(inProgress);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (binding.video != null) {
            binding.video.release();
        }
    }

    /**
     * Sorts the images tallest first and starts a download for each one that is not yet in
     * DataStore's cache. Each download ends in onDownloadImage, which retries updateImagePager,
     * and the pager adapter is only set once every image is cached.
     */
    private void showCandidateImages(List<DsApiPostCandidateImage> candidateImages) {
        binding.viewPagerContainer.setVisibility(View.VISIBLE);
        this.candidateImages = sortImagesByHeight(candidateImages);
        for (int i = 0; i < this.candidateImages.size(); i++) {
            DsApiPostCandidateImage candidateImage = this.candidateImages.get(i);
            if (!DataStore.hasCandidateImage(candidateImage.url)) {
                SubmitPostTaskFragment.obtain(getFragmentManager())
                        .loadCandidateImage(candidateImage, displayWidth,
                                FragmentCallback.create("onDownloadImage")
                                        .attachFragment(SubmitPostFragment.this));
            }
        }

        /* Pager height: tallest image, but at least half the display width */
        ViewGroup.LayoutParams params = binding.viewPager.getLayoutParams();
        // The first image is the tallest after sorting. For example, with a display width of 1080
        // and a tallest image of 400, the pager height is max(400, 540) = 540.
        params.height = Math.max(this.candidateImages.get(0).height, (displayWidth / 2));
        binding.viewPager.setLayoutParams(params);

        binding.viewPager.addOnPageChangeListener(this);
        // Keeps every page alive at once: with 4 images the limit is 3, and with one image it
        // stays 1.
        binding.viewPager.setOffscreenPageLimit(Math.max(1, this.candidateImages.size() - 1));
        updateImagePager();
    }

    /**
     * A GIF is decoded to a static frame on a pool thread to learn its height at display width,
     * then shown animated in the container's WebView as inline base64 data. Other images are
     * loaded by Picasso into the ImageView. If decoding fails, the frame is null and no GIF is
     * shown.
     */
    private void showImageUri(final Uri uri) {
        binding.image.setVisibility(View.VISIBLE);
        String contentType = getContext().getContentResolver().getType(imageUri);
        if (contentType != null && contentType.equals("image/gif")) {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    return loadGifBitmap((Void[]) params);
                }

                @Override
                protected void onPostExecute(Object result) {
                    showGif((Bitmap) result);
                }

                protected Bitmap loadGifBitmap(Void... params) {
                    Bitmap staticGif = null;
                    try {
                        // A resize height of 0 keeps the aspect ratio at the given width. get()
                        // blocks, which is why this runs in doInBackground.
                        staticGif = Picasso.with(getContext()).load(uri).resize(displayWidth, 0).get();
                    } catch (Exception ignore) {
                    }
                    return staticGif;
                }

                protected void showGif(Bitmap staticGif) {
                    if (staticGif != null) {
                        WebView webview = WebViewUtils.findWebView(binding.mediaContainer);
                        // The WebView is sized to the decoded frame height before loading, so the
                        // animated image fits without scrolling.
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webview.getLayoutParams();
                        params.height = staticGif.getHeight();
                        webview.setLayoutParams(params);
                        webview.loadData("<style>img { width:100%; } </style> <img src=\"data:image/gif;base64," + Base64.encodeToString(FileUtils.readUriBytes(getContext(), uri), Base64.DEFAULT) + "\"/>", "text/html", null);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else
            Picasso.with(getContext()).load(uri).resize(displayWidth, 0).into(binding.image);
    }

    @CallbackKeep
    private void onCreateMediaMetadataHelper(MediaMetadata metadata) {
        showVideo(mediaHelper, metadata);
    }

    /**
     * Fits the video to the display width and the container's maximum height. For example, a
     * 1920×1080 video at a display width of 1080 scales to a height of 1080×1080/1920 = 607.5,
     * which is capped by maxHeight if smaller and rounded to 608. A video narrower than the
     * display keeps its height.
     */
    private void showVideo(MediaSource mediaHelper, MediaMetadata metadata) {
        float videoWidth = metadata.getWidth();
        float videoHeight = metadata.getHeight();
        if (displayWidth < videoWidth)
            videoHeight = videoHeight * displayWidth / videoWidth;
        int maxHeight = binding.mediaContainer.getMaxHeight();
        if (maxHeight < videoHeight)
            videoHeight = maxHeight;
        binding.video.setLayoutParams(new FrameLayout.LayoutParams(displayWidth, Math.round(videoHeight), Gravity.CENTER_HORIZONTAL));
        binding.video.setResetOnEnd(true);
        binding.video.setFullscreenEnabled(false);
        binding.video.setCaptionsEnabled(false);
        binding.video.setVisibility(View.VISIBLE);
        binding.video.loadVideo(mediaHelper.getUri(), null, null);
        binding.image.setVisibility(View.GONE);
    }

    /**
     * Returns the images in descending height order, leaving the input list unchanged. A single
     * image is wrapped as an unmodifiable view instead of being copied. For example, heights [200,
     * 500, 300] give [500, 300, 200], because the comparator compares rhs to lhs.
     */
    private static List<DsApiPostCandidateImage> sortImagesByHeight(List<DsApiPostCandidateImage> candidateImages) {
        List<DsApiPostCandidateImage> tempList;

        if (candidateImages.size() == 1)
            tempList = Collections.unmodifiableList(candidateImages);
        else {
            tempList = new ArrayList<>(candidateImages);

            Collections.sort(tempList, new Comparator<DsApiPostCandidateImage>() {
                @Override
                public int compare(DsApiPostCandidateImage lhs, DsApiPostCandidateImage rhs) {
                    return Integer.valueOf(rhs.height).compareTo(lhs.height);
                }
            });
        }

        return tempList;
    }

    @CallbackKeep
    private void onDownloadImage(DsApiPostCandidateImage candidateImage, Bitmap result) {
        DataStore.putCandidateImage(candidateImage.url, result);
        updateImagePager();
    }

    /**
     * Does nothing until every candidate is cached. It then sets the adapter, makes the first
     * (tallest) image the one to submit and shows the page indicator only when there is more than
     * one image.
     */
    private void updateImagePager() {
        if (candidateImages != null && allImagesDownloaded()) {
            CandidateImagePagerAdapter adapter =
                    new CandidateImagePagerAdapter(getActivity(), candidateImages);
            binding.viewPager.setAdapter(adapter);
            /* make the first image selected */
            imageUri = Uri.parse(candidateImages.get(0).url);

            if (1 < candidateImages.size()) {
                binding.pageIndicator.setVisibility(View.VISIBLE);
                binding.pageIndicator.setViewPager(binding.viewPager);
                binding.pageIndicator.setOnPageChangeListener(this);
            } else
                binding.pageIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * True when every candidate URL is in the cache; an empty list also gives true.
     */
    private boolean allImagesDownloaded() {
        boolean result = true;
        for (int i = 0; i < candidateImages.size(); i++) {
            if (!DataStore.hasCandidateImage(candidateImages.get(i).url))
                result = false;
        }
        return result;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        // The shown page decides which candidate image is sent with the post.
        imageUri = Uri.parse(candidateImages.get(i).url);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    public void refreshTagsAndCategories(){
        // Each list is cleared and redrawn from scratch, one chip per entry.
        binding.tagLayout.removeAllViews();
        if(tags != null && tags.isEmpty() == false) {
            for(DsApiPostTag tag : tags) {
                TextView tv = new TextView(getActivity());
                tv.setText(tag.name);
                tv.setBackgroundResource(R.drawable.tag);
                tv.setTextSize(20);
                tv.setGravity(Gravity.CENTER);
                binding.tagLayout.addView(tv);
            }
        }
        binding.flowLayout.removeAllViews();
        if(categories != null && categories.isEmpty() == false) {
            for(DsApiCategory category : categories) {
                TextView tv = new TextView(getActivity());
                tv.setText(category.name);
                tv.setBackgroundResource(R.drawable.tag);
                tv.setTextSize(20);
                tv.setGravity(Gravity.CENTER);
                binding.flowLayout.addView(tv);
            }
        }


    }



    private void setTitleText(CharSequence text) {
        // Title and description share the same switch between a display TextView and an EditText.
        setEditableText(text, binding.title, binding.titleInput);
    }

    private void setDescription(CharSequence text) {
        setEditableText(text, binding.description, binding.descriptionInput);
    }

    /**
     * Puts the text in both views; empty text opens the field for editing with the keyboard, and
     * other text shows it read-only. The EditText parameter is named image.
     */
    private void setEditableText(CharSequence text, TextView textView, EditText image) {
        textView.setText(text);
        image.setText(text);
        toggleEditField(TextUtils.isEmpty(text), textView, image);
    }

    private CharSequence toggleTitleEdit(boolean edit) {
        return toggleEditField(edit, binding.title, binding.titleInput);
    }

    private CharSequence toggleDescriptionEdit(boolean edit) {
        return toggleEditField(edit, binding.description, binding.descriptionInput);
    }

    /**
     * With edit true, copies the shown text into the EditText, shows and focuses it, requests the
     * soft keyboard and returns the shown text. With edit false, returns the EditText's text and
     * switches back to the display view only when that text is non-empty and the input is visible,
     * so an emptied field stays editable. submitPostNow sends the returned values.
     */
    private CharSequence toggleEditField(boolean edit, TextView textView, EditText image) {
        CharSequence result;
        if (edit) {
            result = textView.getText();
            image.setText(result);
            textView.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            image.requestFocus();
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(image, InputMethodManager.SHOW_IMPLICIT);
        } else {
            result = image.getText();
            if (!TextUtils.isEmpty(result)) {
                if (image.getVisibility() == View.VISIBLE) {
                    textView.setText(result);
                    textView.setVisibility(View.VISIBLE);
                    image.setVisibility(View.GONE);
                }
            }
        }
        return result;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The IME Go action runs the same required checks as the menu item; other actions are not
        // consumed.
        switch (actionId) {
            case EditorInfo.IME_ACTION_GO:
                submitWithRequiredSelections();
                return true;
        }
        return false;
    }


    public SubmitPostFragment.TagState getTagState() {
        return tagState;
    }

    public CategoryState getCategoryState() { return categoryState; }

    public void onAddButtonClicked(View v){
        // Opens SelectionDialogFragment for tags or categories with the name of the result
        // callback, a dialog-type value and the current selection. The chosen list comes back to
        // onTagsDialog or onCategoryDialog. The two type values must match the cases in
        // SelectionDialogFragment.onCreateDialog.
        DialogFragment fragment;
        Bundle bundle = new Bundle();
        switch(v.getId()){
            case R.id.add_tags:
                fragment = new SelectionDialogFragment();
                bundle.putParcelable("BUNDLE_CALLBACK", FragmentCallback.create("onTagsDialog").attachFragment(this));
                bundle.putInt("BUNDLE_DIALOG_TYPE", 201719);

                if(tags != null)
                    bundle.putParcelable("BUNDLE_CURRENT_TAGS", Parcels.wrap(tags));

                fragment.setArguments(bundle);
                fragment.show(getFragmentManager(), SelectionDialogFragment.FRAGMENT_TAG);
                break;
            case R.id.add_categories:
                fragment = new SelectionDialogFragment();
                bundle.putParcelable("BUNDLE_CALLBACK", FragmentCallback.create("onCategoryDialog").attachFragment(this));
                bundle.putInt("BUNDLE_DIALOG_TYPE", 312057);

                if(categories != null)
                    bundle.putParcelable("BUNDLE_CURRENT_CATEGORIES", Parcels.wrap(categories));

                fragment.setArguments(bundle);
                fragment.show(getFragmentManager(), SelectionDialogFragment.FRAGMENT_TAG);
                break;
        }
    }

    public void validateAndSubmit() {
        // An empty title stops the submit and shows an error on the title input.
        if (TextUtils.isEmpty(binding.titleInput.getText())) {
            binding.titleInput.setError(
                    getString(R.string.submit_post_error_title_required));
            return;
        }
        // Only media posts check the network. With no active network an error is shown; on mobile
        // data a confirmation is shown whose positive button reaches submitPostNow through
        // onDialogButtonPressed; any other connection submits at once.
        if (mediaHelper != null) {
            ConnectivityManager cm = (ConnectivityManager) getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            if (activeNetwork == null)
                MessageDialog.showErrorDialog(getActivity(), getString(R.string.error_no_internet), false);
            else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                MessageDialog.showConfirmDialog(this, false, null,
                        getString(R.string.submit_post_confirm_video_upload), null, this, null);
            } else
                submitPostNow();
        } else {
            submitPostNow();
        }
    }

    @Override
    @CallbackKeep
    public void onDialogButtonPressed(Bundle args) {
        // Only the positive button of the mobile-data confirmation submits; other buttons do
        // nothing.
        switch (args.getInt(MessageDialog.BUTTON_WHICH_KEY)) {
            case DialogInterface.BUTTON_POSITIVE:
                submitPostNow();
                break;
        }
    }

    public void submitPostNow() {
        // Closing both editors yields the final title and description and also copies non-empty
        // edits back into the display views.
        CharSequence title = toggleTitleEdit(false);
        CharSequence description = toggleDescriptionEdit(false);
        CharSequence byline = binding.bylineInput.getText();
        // The activity id is read as a boxed Long, so it stays null when the arguments do not hold
        // it.
        Long activityId = (Long) getOwnArguments().get("com.garlevio.android.voicestorm.ActivityId");
        boolean providerPost = ChannelUtils.isProviderPost(post.provider);

        // The server receives only the ids of the selected categories.
        List<Long> categoryIds = new ArrayList<>(categories.size());
        for(DsApiCategory category : categories)
            categoryIds.add(category.id);

        PostTaskFragment.findOrCreate(getFragmentManager())
                .postPost(getContext().getApplicationContext(), title.toString(),
                        description.toString(), byline.toString(), tags, post, activityId,
                        providerPost, imageUri, mediaHelper, categoryIds, createCallback("onSubmitPost"));
        // Locks the UI and the submit item until onSubmitPost runs.
        inProgress.set(true);
        submitEnabled = false;
        getActivity().invalidateOptionsMenu();
    }

    @CallbackKeep
    private void onSubmitPost(DsApiResponse<DsApiPost> postResponse,
                              DsApiResponse<DsApiSuccess> successResponse) {
        submitEnabled = true;
        getActivity().invalidateOptionsMenu();
        inProgress.set(false);
        if (ApiResponses.isSuccessful(postResponse) &&
                (successResponse == null || ApiResponses.isSuccessful(successResponse))) {
            ConfirmDialogFragment df = new ConfirmDialogFragment();
            df.setArguments(BundleBuilder.create()
                    .put("BUNDLE_CALLBACK",
                            FragmentCallback.create("onConfirm")
                                    .attachFragment(this)
                                    .withArgs(postResponse.result))
                    .build());
            df.show(getFragmentManager(), ConfirmDialogFragment.FRAGMENT_TAG);

            DataStore.setSubmittedPost(postResponse.result);
        } else {
            handleApiError(true, getString(R.string.submit_post_submit_error_default), null,
                    postResponse.error, successResponse != null ? successResponse.error : null);
        }
    }

    @CallbackKeep
    private void onConfirm(DsApiPost result) {
        // A captured local video file is deleted once the post is accepted; a non-file media
        // source is kept.
        if (mediaHelper instanceof MediaSource.FileMediaSource) {
            //noinspection ResultOfMethodCallIgnored
            ((MediaSource.FileMediaSource) mediaHelper).getFile().delete();
            mediaHelper = null;
        }
        hostActivity.finish();

        // Broadcast composition opens only when the switch was shown and checked. It gets the new
        // post id and asks to wait until the post is ready when it is a video post.
        if (binding.broadcastSwitch.getVisibility() == View.VISIBLE && binding.broadcastSwitch.isChecked()) {
            ActivityNavigator.launch(getActivity(), ActivityNavigator.Destination.BroadcastCompose, BundleBuilder.create()
                    .put("com.garlevio.android.voicestorm.PostId", result.postId)
                    .put(BroadcastComposeHelper.WAIT_UNTIL_READY, result.getPostType() == DsApiEnums.ArticleTypeEnum.Video)
                    .build());
        }
    }

    /**
     * Builds pager pages from the sorted candidates. A GIF is shown in a WebView that loads its
     * HTML-encoded URL at a height converted by toPixels; other images are ImageViews showing the
     * cached bitmap. Each page's view is also the key object, which is why isViewFromObject
     * compares by identity.
     */
    private class CandidateImagePagerAdapter extends PagerAdapter {
        private Context context;
        private List<DsApiPostCandidateImage> images;

        public CandidateImagePagerAdapter(Context context, List<DsApiPostCandidateImage> images) {
            this.context = context;
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object item) {
            return view == item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object o;
            final DsApiPostCandidateImage image = images.get(position);
            if(image.mimeType.equalsIgnoreCase("image/gif")){
                WebView iv = new WebView(context);
                iv.loadDataWithBaseURL(null, "<style>img { width: 100%;} </style> <img src=\""+TextUtils.htmlEncode(image.url)+"\"></img>","text/html", "utf-8", null);

                iv.setTag(position);

                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ObjectUtils.toPixels(getContext(), image.height));
                o = iv;
                container.addView(iv,lp);
            }
            else{
                ImageView iv  = new ImageView(context);
                container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setImageBitmap(DataStore.getCandidateImage(image.url));
                iv.setTag(position);
                o = iv;
            }

            return o;
        }
    }

    /**
     * One dialog class serves both tags and categories, chosen by the dialog-type argument. The
     * check arrays come from the saved state or from the current selection. The save button
     * collects checked items in list order and passes them to the parent by name through the
     * fragment manager; cancel sends nothing.
     */
    public static class SelectionDialogFragment extends DialogFragment {
        public static final String FRAGMENT_TAG = SelectionDialogFragment.class.getName() + ".FRAGMENT_TAG";
        private Dialog dialog;
        private static int dialogType;
        private boolean[] tagChecks;
        private boolean[] categoryChecks;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Both lists come from DataStore, so the choices offered are whatever the last fetch
            // stored.
            List<DsApiCategory> categories = DataStore.getAllCategories();
            List<DsApiPostTag> tags = DataStore.getAllTags();
            dialogType = getArguments().getInt("BUNDLE_DIALOG_TYPE");

            switch( dialogType ) {
                case 201719:
                    if (savedInstanceState != null) {
                        tagChecks = savedInstanceState.getBooleanArray("BUNDLE_CHECKS_TAGS");
                    } else {
                        // Tags are matched to the current selection by name. For example, all tags
                        // [A, B, C] with B selected give checks [false, true, false].
                        tagChecks = new boolean[tags.size()];

                        List<CharSequence> currentTagNames = Arrays.asList(
                                tagNames(Parcels.<List<DsApiPostTag>>unwrap(getArguments().getParcelable("BUNDLE_CURRENT_TAGS"))));

                        for (int i = 0; i < tags.size(); i++) {
                            tagChecks[i] = currentTagNames.contains(tags.get(i).name);
                        }
                    }

                    dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                            .setTitle(R.string.submit_post_tag_title)
                            .setMultiChoiceItems(tagNames(tags), tagChecks,
                                    new DialogInterface.OnMultiChoiceClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which,
                                                            boolean isChecked) {
                                            // Checks are changed in place, so the save button and
                                            // onSaveInstanceState see the latest state.
                                            tagChecks[which] = isChecked;
                                        }
                                    })
                            .setPositiveButton(R.string.submit_post_tag_save,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            List<DsApiPostTag> selectedTags =
                                                    new ArrayList<>(tags.size());
                                            for (int i = 0; i < tagChecks.length; i++) {
                                                if (tagChecks[i]) {
                                                    selectedTags.add(tags.get(i));
                                                }
                                            }
                                            FragmentCallback callback = getArguments().getParcelable("BUNDLE_CALLBACK");
                                            if (callback != null) {
                                                callback.invokeWithManager(getFragmentManager(), selectedTags);
                                            }
                                        }
                                    })
                            .setNegativeButton(R.string.cancel, null)
                            .setCancelable(true)
                            .create();
                    break;

                case 312057:
                    if (savedInstanceState != null) {
                        categoryChecks = savedInstanceState.getBooleanArray("BUNDLE_CHECKS_CATEGORIES");
                    } else {
                        // Categories are matched to the current selection by id rather than by
                        // name, because their names may carry a parent prefix.
                        categoryChecks = new boolean[allCategories.size()];

                        List<Long> currentCatIds = Arrays.asList(
                                categoryIds(Parcels.<List<DsApiCategory>>unwrap(getArguments().getParcelable("BUNDLE_CURRENT_CATEGORIES"))));

                        for (int i = 0; i < categories.size(); i++) {
                            categoryChecks[i] = currentCatIds.contains(categories.get(i).id);
                        }
                    }

                    dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                            .setTitle(R.string.submit_post_category_title)
                            .setMultiChoiceItems(categoryNames(categories), categoryChecks,
                                    new DialogInterface.OnMultiChoiceClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which,
                                                            boolean isChecked) {
                                            categoryChecks[which] = isChecked;
                                        }
                                    })
                            .setPositiveButton(R.string.submit_post_tag_save,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            List<DsApiCategory> selectedCategories =
                                                    new ArrayList<>(allCategories.size());

                                            for (int i = 0; i < categoryChecks.length; i++) {
                                                if (categoryChecks[i]) {
                                                    selectedCategories.add(categories.get(i));
                                                }
                                            }

                                            // Writes each selected category name to the debug log.
                                            for(int i=0; i<selectedCategories.size(); i++) {
                                                Log.d("SubmitPostFragment", "Selected Categories: "+ selectedCategories.get(i).name);
                                            }

                                            FragmentCallback callback = getArguments().getParcelable("BUNDLE_CALLBACK");
                                            if (callback != null) {
                                                callback.invokeWithManager(getFragmentManager(), selectedCategories);
                                            }
                                        }
                                    })
                            .setNegativeButton(R.string.cancel, null)
                            .setCancelable(true)
                            .create();

                    break;
            }

            return dialog;
        }

        /**
         * Names in list order, so index i matches tagChecks[i] and the multi-choice items.
         */
        private CharSequence[] tagNames(List<DsApiPostTag> tags) {
            CharSequence[] result = new CharSequence[tags.size()];
            for (int i = 0; i < tags.size(); i++) {
                result[i] = tags.get(i).name;
            }
            return result;
        }

        private CharSequence[] categoryNames(List<DsApiCategory> categories) {
            CharSequence[] result = new CharSequence[categories.size()];
            for (int i = 0; i < categories.size(); i++)
                result[i] = categories.get(i).name;

            return result;
        }

        /**
         * Boxed Long values, so Arrays.asList gives a list whose contains check works with the
         * category ids.
         */
        private Long[] categoryIds(List<DsApiCategory> categories) {
            Long[] result = new Long[categories.size()];
            for (int i = 0; i < categories.size(); i++) {
                result[i] = categories.get(i).id;
            }
            return result;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putBooleanArray("BUNDLE_CHECKS_TAGS", tagChecks);
            outState.putBooleanArray("BUNDLE_CHECKS_CATEGORIES", categoryChecks);
        }
    }

    /**
     * Tells the user the post was submitted, using the community's own confirmation text when it
     * is non-empty and the default string otherwise.
     */
    public static class ConfirmDialogFragment extends DialogFragment {
        public static final String FRAGMENT_TAG = ConfirmDialogFragment.class.getName() + ".FRAGMENT_TAG";

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String message = DsApiConfig.getInstance().getCommunityInfo().postSubmissionConfirmation != null
                    && !DsApiConfig.getInstance().getCommunityInfo().postSubmissionConfirmation.isEmpty() ?
                    DsApiConfig.getInstance().getCommunityInfo().postSubmissionConfirmation :
                    getResources().getString(R.string.submit_post_confirm_message);
            return new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                    .setTitle(R.string.submit_post_confirm_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            Bundle args = getArguments();
            if (args != null) {
                FragmentCallback callback = args.getParcelable("BUNDLE_CALLBACK");
                if (callback != null) {
                    callback.invokeWithManager(getFragmentManager());
                }
            }
        }
    }

    /**
     * Data-binding getters for the category section, based on the static mode and category list;
     * the layout re-reads them after notifyChange.
     */
    public class CategoryState extends BaseObservable {
        public boolean isRequired() {
            return categoriesMode == DsApiEnums.AllowOrRequireEnum.Required;
        }

        public boolean hasNoCategories() {
            // True when no user-selectable category is loaded, including before the first fetch
            // ends.
            return allCategories.isEmpty();
        }

        public boolean isDisabled() { return categoriesMode == DsApiEnums.AllowOrRequireEnum.Disabled; }
    }

    public class TagState extends BaseObservable {
        public boolean isRequired() {
            return tagsMode == DsApiEnums.AllowOrRequireEnum.Required;
        }

        public boolean isSelectionEmpty() {
            // Relies on onCreate leaving tags non-null; the dialog also returns a new list, never
            // null.
            return tags.isEmpty();
        }

        public boolean hasAvailableTags() {
            // Reads the tags stored by onPostTags, not the current selection.
            return !DataStore.getAllTags().isEmpty();
        }

        public boolean isDisabled() {
            return tagsMode == DsApiEnums.AllowOrRequireEnum.Disabled;
        }
    }

}
