/*
 * The division list plus flags for showing, requiring and allowing multiple division selections,
 * and a prompt text; fields only.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiDivisions
{
    public boolean showUserDivisionSelectionDuringOnboarding;
    public ArrayList<DsApiDivision> divisions;
    public boolean allowMultipleDivisions;
    public boolean showUserDivisionSelection;
    public boolean requireUserDivisionSelection;
    public String prompt;
}
