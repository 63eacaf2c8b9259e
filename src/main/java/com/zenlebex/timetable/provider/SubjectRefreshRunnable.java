/*
 * A Runnable that, when run, asks AlarmIntentService to refresh and set subject alarms using the
 * owning provider's context; SubjectProvider posts it after data changes.
 */
package com.zenlebex.timetable.provider;

import com.zenlebex.timetable.service.AlarmIntentService;

class SubjectRefreshRunnable implements Runnable {
    final SubjectProvider provider;
    SubjectRefreshRunnable(SubjectProvider provider) {
        this.provider = provider;
    }

    @Override
    public void run() {
        AlarmIntentService.startActionRefreshAndSetSubjectAlarm(provider.getContext());
    }
}
