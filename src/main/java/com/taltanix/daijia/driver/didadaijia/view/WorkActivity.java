/*
 * Work screen that inflates its layout, keeps the no-network banner and notice marker views for
 * the show and hide methods, and on each creation starts an update check against the server host
 * with this build's versionCode.
 */
package com.taltanix.daijia.driver.didadaijia.view;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.taltanix.daijia.driver.didadaijia.R;
import com.taltanix.daijia.driver.didadaijia.update.UpdateAgent;
import com.taltanix.daijia.driver.didadaijia.utils.RetrofitUtils;

/**
 * 上班等单的界面
 */
public class WorkActivity extends BaseActivity {
    private View mNoInternet;
    private View mNoticeMark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work);
        mNoInternet = findViewById(R.id.no_internet);
        mNoticeMark = findViewById(R.id.notice_mark);

        //检查更新
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // Example: versionCode 12 gives the host followed by "checkUpdate?versionCode=12", so
            // the host must end with "/". No next step is set on the agent, so the flow ends after
            // the prompt or ignore.
            new UpdateAgent(this, RetrofitUtils.getHost() + "checkUpdate?versionCode=" + versionCode).check();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void showNoInternet() {
        mNoInternet.setVisibility(View.VISIBLE);
    }

    public void showInternetReconned() {
        mNoInternet.setVisibility(View.GONE);
    }

    public void refreshNotice() {
        // No method in this class hides the marker again.
        mNoticeMark.setVisibility(View.VISIBLE);
    }
}
