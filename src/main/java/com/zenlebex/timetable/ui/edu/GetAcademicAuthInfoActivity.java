/*
 * Hosts an AuthFragment for the target named in the launching intent's "target" extra. It returns
 * the collected AcademicAuthInfo to the caller under "academic_auth_info" with RESULT_OK.
 */
package com.zenlebex.timetable.ui.edu;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.zenlebex.timetable.model.AcademicAuthInfo;
import com.zenlebex.timetable.model.Targets;
import com.zenlebex.timetable.ui.base.AppActivity;
import com.zenlebex.youjia.R;

public class GetAcademicAuthInfoActivity extends AppActivity implements OnAcademicAuthInfoSettedListener {

    @Override
    protected int layoutResId() {
        return R.layout.activity_refresh_target;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            // valueOf throws if the extra is missing or does not name a Targets constant.
            Targets target = Targets.valueOf(getIntent().getStringExtra("target"));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, AuthFragment.newInstance(target))
                    .commit();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ok;
        switch (item.getItemId()) {
            // Up navigation finishes without setting a result, so the caller gets the default
            // canceled result.
            case android.R.id.home: {
                finish();
                ok = true;
                break;
            }
            default:
                ok = super.onOptionsItemSelected(item);
        }
        return ok;
    }

    @Override
    public void refresh(AcademicAuthInfo info) {
        Intent intent = new Intent();
        intent.putExtra("academic_auth_info", info);
        setResult(RESULT_OK, intent);
        finish();
    }
}
