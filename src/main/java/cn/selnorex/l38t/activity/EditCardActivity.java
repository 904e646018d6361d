/*
 * Mirrors the four main-screen card flags of AppCardConfig in four switches. onCreate loads the
 * stored flags, and each tap writes the tapped switch's new state straight back, with no separate
 * save step.
 */
package cn.selnorex.l38t.activity;

import android.os.Bundle;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.config.AppCardConfig;

/**
 * Which cards the main screen shows: a switch each, saved at once.
 */
public class EditCardActivity extends BaseActivity {

    @BindView(R.id.sw_card_sport)
    Switch swCardSport;
    @BindView(R.id.sw_card_heart)
    Switch swCardHeart;
    @BindView(R.id.sw_card_sleep)
    Switch swCardSleep;
    @BindView(R.id.sw_card_ads)
    Switch swCardAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_card);
        setTitle(getString(R.string.title_edit_card));
        // The switches exist only from here on, since BaseActivity binds the views inside
        // setContentView.
        swCardSport.setChecked(AppCardConfig.getCardSportShow());
        swCardHeart.setChecked(AppCardConfig.getCardHeartShow());
        swCardSleep.setChecked(AppCardConfig.getCardSleepShow());
        swCardAds.setChecked(AppCardConfig.getCardAdsShow());
    }

    @OnClick({R.id.sw_card_sport, R.id.sw_card_heart, R.id.sw_card_sleep, R.id.sw_card_ads})
    public void onClick(Switch view) {
        // The click arrives after the switch has toggled, so isChecked is the state the user just
        // chose; ids not listed change nothing.
        switch (view.getId()) {
            case R.id.sw_card_sport:
                AppCardConfig.setCardSportShow(view.isChecked());
                break;
            case R.id.sw_card_heart:
                AppCardConfig.setCardHeartShow(view.isChecked());
                break;
            case R.id.sw_card_sleep:
                AppCardConfig.setCardSleepShow(view.isChecked());
                break;
            case R.id.sw_card_ads:
                AppCardConfig.setCardAdsShow(view.isChecked());
                break;
        }
    }
}
