package com.dorravex.OAConnect.Manager.bll.circle;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.StringUtil;

public class SalaryLookup {

    static SalaryLookup instance;

    public static SalaryLookup getInstance() {
        if (instance == null) {
            instance = new SalaryLookup();
        }
        return instance;
    }

    /**
     * Same 1-based mapping as the education lookup: "1" gives the first salary entry, and "0" or
     * below gives "".
     */
    public String getSalary(String postion) {
        if (StringUtil.isEmpty((Object) postion)) {
            return "";
        }
        String title = "";
        String[] MoneyList = GlobalApplication.globalContext.getResources().getStringArray(R.array.job_post_expected_salary);
        int index = Integer.parseInt(postion) - 1;
        if (index >= 0) {
            title = MoneyList[index];
        }
        return title;
    }
}
