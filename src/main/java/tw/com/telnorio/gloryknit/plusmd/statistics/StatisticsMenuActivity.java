/*
 * Shows a statistics menu whose two buttons open StatisticsChangeActivity and
 * SleepingChartActivity through explicit intents.
 */
package tw.com.telnorio.gloryknit.plusmd.statistics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import tw.com.telnorio.gloryknit.plusmd.R;
import tw.com.telnorio.gloryknit.plusmd.custom.BaseActivity;

public class StatisticsMenuActivity extends BaseActivity {


    /**
     * Assigned in initData, which onCreate runs before the listeners are attached, so the intents
     * have a context by the time a button can be clicked.
     */
    private BaseActivity mContext;
    private Button changeChart, changeSleep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_menu);
        initBase();
        initView();
        initData();
        initOnClickListener();
    }

    private void initOnClickListener() {
        // Both intents carry only the target class and no extras.
        changeChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext,StatisticsChangeActivity.class);
                startActivity(intent);
            }
        });
        changeSleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext,SleepingChartActivity.class);
                startActivity(intent);
            }
        });

    }

    private void initData() {
        mContext = this;
    }

    /**
     * Only the title and bottom bar are shown here; no back button visibility is set, unlike the
     * change screen.
     */
    private void initBase() {
        setTitle(getString(R.string.statistics_name));
        setTitleVisibility(View.VISIBLE);
        setBottomVisibility(View.VISIBLE);
    }

    private void initView() {
        changeChart = (Button)findViewById(R.id.change_chart_btn);
        changeSleep = (Button)findViewById(R.id.change_sleep_btn);
    }
}
