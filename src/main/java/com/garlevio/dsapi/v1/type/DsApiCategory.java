/*
 * A category node with ids for itself and its parent, a display order, text, state flags and
 * nested child categories of the same type.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiCategory
{
    public int displayOrder;
    public long parentCategoryId;
    public long id;
    public boolean isUserSelectable;
    public String name;
    public boolean isForced;
    public boolean isSubscribed;
    public boolean isHidden;
    public boolean isPinned;
    public ArrayList<DsApiCategory> childCategories;
    public String description;
}
