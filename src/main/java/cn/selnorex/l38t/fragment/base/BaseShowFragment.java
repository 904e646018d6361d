package cn.selnorex.l38t.fragment.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.Date;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.UI.draw.DayWeekMonthView;
import cn.selnorex.l38t.UI.showView.datachart.BaseFragBottomView;
import cn.selnorex.l38t.utils.viewUtil.DateDrawTool;

/**
 * Base of the old chart pages: the page frame (baseFragBottomView) with its period picker. The
 * arrows and tabs call loadData with the period's date; timeType is 1 day, 2 week, 3 month. The
 * page loads today when it is shown, and again on reload.
 */
public abstract class BaseShowFragment extends Fragment {
    protected Activity activity;
    protected BaseFragBottomView baseFragBottomView;
    protected boolean isSelected;
    protected int timeType = 1;
    protected Date dateNow = new Date();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        isSelected = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        isSelected = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_show, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData(dateNow);
    }

    protected void initView(View view) {
        baseFragBottomView = (BaseFragBottomView) view.findViewById(R.id.base_frag_bottom_view);
        DayWeekMonthView timeView = baseFragBottomView.getTimeView();
        timeView.showDayOnly();
        timeView.setSelectedListener(new DayWeekMonthView.DayWeekMonthViewSelectedListener() {
            @Override
            public void onLeftSelected() {
                onTimeTypeSelected(0);
            }

            @Override
            public void onCenterSelected() {
                onTimeTypeSelected(1);
            }

            @Override
            public void onRightSelected() {
                onTimeTypeSelected(2);
            }

            @Override
            public void onDayClick() {
            }

            @Override
            public void onDayPreClick() {
                loadData(step(-1));
            }

            @Override
            public void onDayNextClick() {
                loadData(step(1));
            }
        });
    }

    /** A tab of the picker (0 left, 1 center, 2 right) was chosen. */
    protected void onTimeTypeSelected(int tab) {
    }

    /** The date of the period before (-1) or after (1) the one shown: a day, or a week's or month's first day. */
    private Date step(int direction) {
        switch (timeType) {
            case 2:
                return direction < 0 ? DateDrawTool.getCurrentDateLastWeekBeginDate(dateNow) : DateDrawTool.getCurrentDateNextWeekBeginDate(dateNow);
            case 3:
                return direction < 0 ? DateDrawTool.getCurrentDateLastMonthBeginDate(dateNow) : DateDrawTool.getCurrentDateNextMonthBeginDate(dateNow);
            default:
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dateNow);
                calendar.add(Calendar.DATE, direction);
                return calendar.getTime();
        }
    }

    /** Shows the period of date in the picker; subclasses then ask for its data. */
    protected void loadData(Date date) {
        dateNow = date;
        String label;
        switch (timeType) {
            case 2:
                label = DateDrawTool.dateToStr(DateDrawTool.getNowSunday(date), "MM/dd") + "-" + DateDrawTool.dateToStr(DateDrawTool.getNowSaturday(date), "MM/dd");
                break;
            case 3:
                label = DateDrawTool.dateToStr(date, "yyyy/MM");
                break;
            default:
                label = DateDrawTool.dateToStr(date, "yyyy-MM-dd");
        }
        baseFragBottomView.getTimeView().setTvDay(label);
    }

    /** Loads the period shown again (after new data reached the server). */
    public void reload() {
        if (baseFragBottomView != null) {
            loadData(dateNow);
        }
    }
}
