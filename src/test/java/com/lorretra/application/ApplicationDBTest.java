/*
 * Checks ApplicationDB's queries over saved model rows: per-day month summaries for steps, heart
 * rate, sleep, blood pressure and blood oxygen, the seven newest heart readings, the stored user,
 * and replacing the clock and app lists. Each month query takes a list of day strings, and the
 * tests expect one DayBean per day, in the same order, with zeros for days without data. assertDay
 * labels each failed check with the day and field, and the expected numbers are worked out from
 * the rows each test saves.
 */
package com.lorretra.application;

import com.lorretra.application.adapter.AppAdapter;
import com.lorretra.application.bean.DayBean;
import com.lorretra.application.model.AppModel;
import com.lorretra.application.model.BoModel;
import com.lorretra.application.model.BpModel;
import com.lorretra.application.model.ClockModel;
import com.lorretra.application.model.HeartModel;
import com.lorretra.application.model.SleepModel;
import com.lorretra.application.model.StepModel;
import com.lorretra.application.model.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplicationDBTest {
    private static final String DAY1 = "2024-05-01";
    private static final String DAY2 = "2024-05-02";
    private static final String DAY3 = "2024-05-03";
    /**
     * Three consecutive days, the middle one never given data, so each month query must fill in an
     * all-zero entry for it.
     */
    private static final List<String> DAYS = Arrays.asList(DAY1, DAY2, DAY3);

    private ApplicationDB db;

    @Before
    public void setUp() {
        db = ApplicationDB.getInstance();
    }

    /**
     * sum, max, min and count hold different measures per query, so each test's expected values
     * say which field is which.
     */
    private static void assertDay(DayBean day, String name, int sum, int max, int min, int count) {
        assertEquals(name, day.getDay());
        assertEquals(name + " sum", sum, day.getDaySum());
        assertEquals(name + " max", max, day.getDayMax());
        assertEquals(name + " min", min, day.getDayMin());
        assertEquals(name + " count", count, day.getDayCount());
    }

    @Test
    public void monthStepTakesTheDaysLastRowAndCountsOnlyDaysWithSteps() {
        // Both rows are for DAY1; the summary must use the last one, 1000 steps, 600 mileage and
        // 40 calories, not add them to 1500, and it counts the day once.
        new StepModel(new Date(), DAY1, 500, 300, 20).save();
        new StepModel(new Date(), DAY1, 1000, 600, 40).save();
        // A row with zero steps leaves its day counted as empty, count 0.
        new StepModel(new Date(), DAY3, 0, 0, 0).save();

        List<DayBean> month = db.getMonthStep(DAYS);
        assertEquals(3, month.size());
        // sum, max and min are steps, calories and mileage
        assertDay(month.get(0), DAY1, 1000, 40, 600, 1);
        assertDay(month.get(1), DAY2, 0, 0, 0, 0);
        assertDay(month.get(2), DAY3, 0, 0, 0, 0);
    }

    @Test
    public void monthHeartAndSleepAggregateEachDay() {
        new HeartModel(DAY1 + " 08:00:00", DAY1, 0, 0, 60).save();
        new HeartModel(DAY1 + " 09:00:00", DAY1, 0, 0, 80).save();
        new HeartModel(DAY3 + " 09:00:00", DAY3, 0, 0, 70).save();
        new SleepModel(DAY1, 0, 0, DAY1 + " 01:00", DAY1 + " 03:00", 1, 100, 20).save();
        new SleepModel(DAY1, 0, 0, DAY1 + " 04:00", DAY1 + " 06:00", 1, 50, 70).save();

        List<DayBean> heart = db.getMonthHeart(DAYS);
        // DAY1 readings 60 and 80 give sum 140, max 80, min 60 and count 2.
        assertDay(heart.get(0), DAY1, 140, 80, 60, 2);
        assertDay(heart.get(1), DAY2, 0, 0, 0, 0);
        assertDay(heart.get(2), DAY3, 70, 70, 70, 1);

        List<DayBean> sleep = db.getMonthSleep(DAYS);
        // max is deep sleep, min light sleep
        assertDay(sleep.get(0), DAY1, 0, 150, 90, 2);
        assertDay(sleep.get(1), DAY2, 0, 0, 0, 0);
        assertDay(sleep.get(2), DAY3, 0, 0, 0, 0);
    }

    @Test
    public void monthBpAndBoAverageEachDay() {
        new BpModel(DAY1 + " 08:00:00", DAY1, 120, 80, 70).save();
        // This row uses the longer constructor; both rows must still land on DAY1 with their high,
        // low and heart-rate values.
        new BpModel(DAY1 + " 09:00:00", DAY1, 0, 0, 131, 91, 75).save();
        new BoModel(DAY1, DAY1 + " 08:00:00", "97").save();
        new BoModel(DAY3 + " 08:00:00", DAY3, 0, 0, "96").save();
        new BoModel(DAY3, DAY3 + " 09:00:00", "99").save();

        List<DayBean> bp = db.getMonthBp(DAYS);
        // max, min and sum are the averages of high, low and heart rate, truncated
        assertDay(bp.get(0), DAY1, 72, 125, 85, 2);
        assertDay(bp.get(1), DAY2, 0, 0, 0, 0);

        List<DayBean> bo = db.getMonthBo(DAYS);
        // DAY1's single reading of 97 is its own average.
        assertDay(bo.get(0), DAY1, 0, 97, 0, 1);
        assertDay(bo.get(1), DAY2, 0, 0, 0, 0);
        // 97.5 is rounded half-even by the "0" pattern
        assertDay(bo.get(2), DAY3, 0, 98, 0, 2);
    }

    @Test
    public void lastSevenHeartIsNewestFirstAndLimitedToSeven() {
        // Nine readings saved in shuffled hour order; the query must sort them itself, newest
        // first, and keep the seven from hour 9 down to hour 3.
        int[] hours = {3, 9, 1, 7, 5, 2, 8, 4, 6};
        for (int hour : hours) {
            // Every hour is one digit, so the date strings sort in time order, and a rate of 60 +
            // hour ties each row to its hour.
            new HeartModel(DAY1 + " 0" + hour + ":00:00", DAY1, 0, 0, 60 + hour).save();
        }
        List<HeartModel> last = db.getLastSevenHeart();
        assertEquals(7, last.size());
        for (int i = 0; i < 7; i++) {
            assertEquals(DAY1 + " 0" + (9 - i) + ":00:00", last.get(i).getHeartDate());
            assertEquals(69 - i, last.get(i).getHeartRate());
        }
    }

    @Test
    public void saveClockListReplacesTheListAndAListedClockSavesInPlace() {
        db.saveClockList(Arrays.asList(new ClockModel("8:00", false), new ClockModel("9:00", false),
                new ClockModel("10:00", false)));
        // The second save must replace the three earlier clocks, leaving only these two in the
        // order given.
        db.saveClockList(Arrays.asList(new ClockModel("6:30", true), new ClockModel("7:00", false)));

        List<ClockModel> clocks = db.getClockList();
        assertEquals(2, clocks.size());
        assertEquals("6:30", clocks.get(0).getClockTime());
        assertTrue(clocks.get(0).isClockOnOFF());
        assertEquals("7:00", clocks.get(1).getClockTime());

        // AlertSetActivity edits a clock from the list and saves it: the row changes, none is added
        ClockModel second = clocks.get(1);
        second.setClockOnOFF(true);
        second.saveFast();
        clocks = db.getClockList();
        assertEquals(2, clocks.size());
        // The same id and a count of two show the edit updated the existing row.
        assertEquals(second.getId(), clocks.get(1).getId());
        assertTrue(clocks.get(1).isClockOnOFF());
    }

    @Test
    public void getUserGivesTheFirstUserOrTheNamedOne() {
        // With no user saved, a null name finds nothing.
        assertNull(db.getUser(null));
        UserModel first = new UserModel("170", "65");
        first.setUserName("first");
        first.save();
        UserModel second = new UserModel("160", "50");
        second.setUserName("second");
        second.setUserSex(1);
        second.save();

        // A null name gives the first user saved, a name finds that user with height, weight and
        // sex, and an unknown name gives null.
        assertEquals("first", db.getUser(null).getUserName());
        UserModel found = db.getUser("second");
        assertEquals("160", found.getUserHeight());
        assertEquals("50", found.getUserWeight());
        assertEquals(1, found.getUserSex());
        assertNull(db.getUser("nobody"));
    }

    @Test
    public void saveAppListReplacesTheStoredApps() {
        // The second save must drop this entry; each Menu's package, name and check become one
        // stored app row.
        db.saveAppList(Arrays.asList(new AppAdapter.Menu("com.example.old", "Old", true)));
        db.saveAppList(Arrays.asList(new AppAdapter.Menu("com.example.mail", "Mail", true),
                new AppAdapter.Menu("com.example.chat", "Chat", false)));

        List<AppModel> apps = db.getAppList();
        assertEquals(2, apps.size());
        assertEquals("com.example.mail", apps.get(0).getMenuId());
        assertTrue(apps.get(0).isMenuCheck());
        assertEquals("Chat", apps.get(1).getMenuName());
        assertFalse(apps.get(1).isMenuCheck());
    }
}
