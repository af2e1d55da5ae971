package com.ellavio.transmedical_driver.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.viewpager.widget.ViewPager;

import com.ellavio.transmedical_driver.Adapters.InitPagerAdapter;
import com.ellavio.transmedical_driver.Fragments.HomeScreenFragment;
import com.ellavio.transmedical_driver.Fragments.PaySummaryScreenFragment;
import com.ellavio.transmedical_driver.Fragments.RecieptScreenFragment;
import com.ellavio.transmedical_driver.Fragments.ScheduleScreenFragment;
import com.ellavio.transmedical_driver.R;
import com.ellavio.transmedical_driver.Services.LocationService;
import com.ellavio.transmedical_driver.SingletonClasses.UserDataSingleton;

import java.util.Arrays;

/**
 * The main screen of a signed-in driver: home, schedule, pay summary and fuel receipt pages.
 */
public class MainFragmentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The fragments read the driver code and domain from the singleton, which must hold the
        // values the login has just stored.
        UserDataSingleton.getInstance(this).updateObjectOnLogin();
        setContentView(R.layout.activity_main_fragment);

        ViewPager viewPager = findViewById(R.id.mainViewPager);
        viewPager.setAdapter(new InitPagerAdapter(getSupportFragmentManager(), Arrays.asList(
                new HomeScreenFragment(), new ScheduleScreenFragment(),
                new PaySummaryScreenFragment(), new RecieptScreenFragment())));

        startService(new Intent(this, LocationService.class));
    }
}
