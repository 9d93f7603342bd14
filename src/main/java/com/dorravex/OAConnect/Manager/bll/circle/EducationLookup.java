package com.dorravex.OAConnect.Manager.bll.circle;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.StringUtil;

public class EducationLookup {

    static EducationLookup instance;

    public static EducationLookup getInstance() {
        if (instance == null) {
            instance = new EducationLookup();
        }
        return instance;
    }

    /**
     * The position is a 1-based string, e.g. "1" gives array element 0, and "0" or negative gives
     * "".
     */
    public String getEducation(String postion) {
        if (StringUtil.isEmpty((Object) postion)) {
            return "";
        }
        String title = "";
        String[] DducationList = GlobalApplication.globalContext.getResources().getStringArray(R.array.job_post_highest_education);
        // Non-numeric text throws NumberFormatException, and a position past the array length
        // throws ArrayIndexOutOfBoundsException.
        int index = Integer.parseInt(postion) - 1;
        if (index >= 0) {
            title = DducationList[index];
        }
        return title;
    }
}
