/*
 * Groups a category list with flags, a default category id and a prompt for category subscription;
 * plain public fields only.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiCategories
{
    public long landingPageDefaultCategory;
    public boolean requireSubscriptionSelection;
    public ArrayList<DsApiCategory> categories;
    public boolean enableCategorySubscription;
    public String subscriptionPrompt;
}
