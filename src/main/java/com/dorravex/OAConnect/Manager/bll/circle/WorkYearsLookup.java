package com.dorravex.OAConnect.Manager.bll.circle;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.StringUtil;

public class WorkYearsLookup {

    static WorkYearsLookup instance;

    public static WorkYearsLookup getInstance() {
        if (instance == null) {
            instance = new WorkYearsLookup();
        }
        return instance;
    }

    /**
     * The position is 1-based, e.g. "2" gives element 1; non-numeric text or an out-of-range value
     * throws.
     */
    public String getRecruitWorkYears(String postion) {
        if (StringUtil.isEmpty((Object) postion)) {
            return "";
        }
        String title = "";
        String[] WorkYearsList = GlobalApplication.globalContext.getResources().getStringArray(R.array.job_post_recruit_work_years);
        int index = Integer.parseInt(postion) - 1;
        if (index >= 0) {
            title = WorkYearsList[index];
        }
        return title;
    }

    /**
     * Same mapping as getRecruitWorkYears, but it reads the job work years array instead.
     */
    public String getJobWorkYears(String postion) {
        if (StringUtil.isEmpty((Object) postion)) {
            return "";
        }
        String title = "";
        String[] WorkYearsList = GlobalApplication.globalContext.getResources().getStringArray(R.array.job_post_job_work_years);
        int index = Integer.parseInt(postion) - 1;
        if (index >= 0) {
            title = WorkYearsList[index];
        }
        return title;
    }
}
