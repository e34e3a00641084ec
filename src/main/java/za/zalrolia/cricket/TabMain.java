package za.zalrolia.cricket;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * Hosts three tabs. ODI and Test both receive the extras this activity was launched with. News
 * Feed loads its own data and gets none.
 */
public class TabMain extends TabActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabview);

        getResources();
        TabHost tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Resusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab
		Bundle extras = getIntent().getExtras();

        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, MainActivity.class);
        // MainActivity treats missing extras as a failed build, so the loader's data must be
        // forwarded here.
        intent.putExtras(extras);
        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec("rankings").setIndicator("ODI")
                      .setContent(intent);
        tabHost.addTab(spec);

        // Do the same for the other tabs
        intent = new Intent().setClass(this, testMainActivity.class);
        intent.putExtras(extras);
        // Each tab has its own tag, which names its activity, so switching tabs keeps both.
        spec = tabHost.newTabSpec("testRankings").setIndicator("Test")
                      .setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, NewsFeed.class);
        spec = tabHost.newTabSpec("news").setIndicator("News Feed")
                      .setContent(intent);
        tabHost.addTab(spec);

        tabHost.setCurrentTab(0);
        //make smaller
        int iCnt=tabHost.getTabWidget().getChildCount();
        for(int i=0; i < iCnt; i++){
            // Halves each tab indicator's height with integer division, e.g. 65 becomes 32.
            tabHost.getTabWidget().getChildAt(i).getLayoutParams().height /= 2;
        }

    }
}
