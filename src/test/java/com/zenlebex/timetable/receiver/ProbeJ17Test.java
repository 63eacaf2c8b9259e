package com.zenlebex.timetable.receiver;

import com.zenlebex.timetable.model.Dates;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeJ17Test {
    @Test
    public void probe() {
        for (String tz : new String[]{"Etc/GMT-5", "Etc/GMT+11", "Etc/GMT-12"}) {
            TimeZone.setDefault(TimeZone.getTimeZone(tz));
            System.out.println("PROBE " + tz + " passed=" + Dates.todayPassedMinutes() + " dow=" + Dates.todayOfWeek() + " cal=" + new java.util.Date() + " zero=" + Dates.formatAlarmTime(Dates.zeroTimeOfToday()) + " fmt=" + Dates.formatDate(new java.util.Date()));
        }
    }
    @Test
    public void probe2() {
        System.out.println("PROBE2 " + TimeZone.getDefault().getID());
    }
}
