package com.garlevio.android.voicestorm.activity;

import com.garlevio.dsapi.v1.DsApiError;

/**
 * Base for screens that edit data through the API from the toolbar menu.
 */
public abstract class BaseApiFragment extends BaseFragment {
    private final MenuHelper menuHelper = new MenuHelper();

    public MenuHelper getMenuHelper() {
        return menuHelper;
    }

    protected boolean handleApiErrors(boolean ignoreAuthError, String overrideMsg, Callback authCallback, DsApiError... errors) {
        return handleApiError(ignoreAuthError, overrideMsg, authCallback, errors);
    }

    public class MenuHelper {
        /**
         * Tints the menu just inflated to match the toolbar color.
         */
        public void updateMenuState() {
            BaseToolbarActivity host = getHostActivity();
            if (host != null) {
                host.tintMenuIcons();
            }
        }
    }
}
