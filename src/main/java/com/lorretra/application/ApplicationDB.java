/*
 * Singleton data-access layer over LitePal's DataSupport for health records, alarms, app menu
 * items and the user. Single-day queries filter on a per-type day string column. Recent-history
 * queries sort on a date column and keep seven rows. Month methods walk the caller's list of day
 * strings and return one DayBean per day in the same order. The DayBean slots daySum, dayMax,
 * dayMin and dayCount mean different things for each record type, as noted at each method.
 */
package com.lorretra.application;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

public class ApplicationDB {

    public static ApplicationDB instance;
    private SQLiteDatabase db;

    private ApplicationDB(){
        db = Connector.getDatabase();
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized ApplicationDB getInstance(){
        if (instance == null){
            instance = new ApplicationDB();
        }
        return instance;
    }

    /**
     * A null name returns the first stored user; otherwise it returns the first row whose userName
     * matches, or null if none does.
     */
    public UserModel getUser(String userName){
        return userName == null? DataSupport.findFirst(UserModel.class):
                DataSupport.where("userName = ?",userName)
                .findFirst(UserModel.class);
    }

    public void saveClockList(List<ClockModel> list) {
        // Replaces every stored alarm: all ClockModel rows are deleted before the list is saved,
        // so an empty list leaves no alarms.
        DataSupport.deleteAll(ClockModel.class);
        for (ClockModel model :list) {
            model.save();
        }
    }

    public void clearClockData() {
        DataSupport.deleteAll(ClockModel.class);
    }

    public List<ClockModel> getClockList() {
        return DataSupport.findAll(ClockModel.class);
    }

    public StepModel getOnDayStep(String day){
        // findLast picks the last matching row, so when a day has several step rows the latest one
        // wins; null when the day has none.
        return DataSupport.where("stepDay = ?",day)
                .findLast(StepModel.class);
    }

    public List<DayBean> getMonthStep(List<String> days) {
        List<DayBean>  dayData = new ArrayList<>();
        for (String day : days) {
            DayBean dayBean = new DayBean(day);
            StepModel stepModel = DataSupport.where("stepDay = ?",day)
                    .findLast(StepModel.class);
            // For steps, daySum holds the step count, dayMax the calories and dayMin the mileage;
            // a day without a row gets zeros.
            dayBean.setDaySum(stepModel == null ?0:stepModel.getStepNum());
            dayBean.setDayMax(stepModel == null ?0:stepModel.getStepCalorie());
            dayBean.setDayMin(stepModel == null ?0:stepModel.getStepMileage());
            // The ternary parses as stepModel==null ? 0 : (getStepNum()==0 ? 0 : 1), so dayCount
            // is 1 only for a day with a non-zero step count.
            dayBean.setDayCount(stepModel == null ?0:stepModel.getStepNum() == 0? 0:1);
            dayData.add(dayBean);
        }
        return dayData;
    }

    public boolean updateStep(int id,StepModel stepModel) {
        ContentValues values = new ContentValues();
        values.put("stepNum",stepModel.getStepNum());
        values.put("stepMileage",stepModel.getStepMileage());
        values.put("stepCalorie",stepModel.getStepCalorie());
        // Changes only the three step columns of the row with this id, and returns true when at
        // least one row was updated.
        int i = DataSupport.update(StepModel.class, values, id);
        return  i > 0;
    }

    public List<HeartModel> getLastSevenHeart() {
        // Returns up to seven heart readings, newest heartDate first, and fewer if fewer are
        // stored.
        return DataSupport.order("heartDate desc")
                .limit(7)
                .find(HeartModel.class);
    }

    public List<DayBean> getMonthHeart(List<String> days){
        List<DayBean>  dayData = new ArrayList<>();
        for (String day : days) {
            DayBean dayBean = new DayBean(day);
            // For heart, the four slots hold the sum, max, min and count of heartRate, so an
            // average is sum/count, e.g. 210/3 = 70; each day runs four queries.
            dayBean.setDaySum(DataSupport.where("heartDay = ?",day)
                    .sum(HeartModel.class,"heartRate",int.class));
            dayBean.setDayMax(DataSupport.where("heartDay = ?",day)
                    .max(HeartModel.class,"heartRate",int.class));
            dayBean.setDayMin(DataSupport.where("heartDay = ?",day)
                    .min(HeartModel.class,"heartRate",int.class));
            dayBean.setDayCount(DataSupport.where("heartDay = ?",day)
                    .count(HeartModel.class));
            dayData.add(dayBean);
        }
        return dayData;
    }

    public HeartModel getLastHeart(){
        return DataSupport.findLast(HeartModel.class);
    }



    public List<SleepModel> getOnDaySleep(String day) {
        return DataSupport.where("sleepDay = ?",day).find(SleepModel.class);
    }

    public List<SleepModel> getOnSleeps() {
        return DataSupport.findAll(SleepModel.class);
    }

    public List<DayBean> getMonthSleep(List<String> days) {
        List<DayBean>  dayData = new ArrayList<>();
        for (String day : days) {
            DayBean dayBean = new DayBean(day);
            // For sleep, dayMax is the day's total deep sleep and dayMin its total light sleep
            // over all rows; daySum is never set here.
            dayBean.setDayMax(DataSupport.where("sleepDay = ?",day)
                    .sum(SleepModel.class,"sleepDeep",int.class));
            dayBean.setDayMin(DataSupport.where("sleepDay = ?",day)
                    .sum(SleepModel.class,"sleepLight",int.class));
            dayBean.setDayCount(DataSupport.where("sleepDay = ?",day)
                    .count(SleepModel.class));
            dayData.add(dayBean);
        }
        return dayData;
    }

    public List<BpModel> getOnDayBp(String day){
        return DataSupport.where("bpDay = ?",day).find(BpModel.class);
    }

    public List<BpModel> getLastBp() {
        return DataSupport.order("bpDate desc")
                .limit(7)
                .find(BpModel.class);
    }

    public List<DayBean> getMonthBp(List<String> days) {
        List<DayBean> dayData = new ArrayList<>();
        for (String day : days) {
            DayBean dayBean = new DayBean(day);
            // For blood pressure, dayMax, dayMin and daySum carry the day's averages of bpHp, bpLp
            // and bpHr, and the int cast truncates, so 120.8 becomes 120.
            dayBean.setDayMax((int) DataSupport.where("bpDay = ?",day).average(BpModel.class,"bpHp"));
            dayBean.setDayMin((int) DataSupport.where("bpDay = ?",day).average(BpModel.class,"bpLp"));
            dayBean.setDaySum((int) DataSupport.where("bpDay = ?",day).average(BpModel.class,"bpHr"));
            dayBean.setDayCount(DataSupport.where("bpDay = ?",day).count(BpModel.class));
            dayData.add(dayBean);
        }
        return dayData;
    }

    public List<BoModel> getOnDayBo(String day){
        return DataSupport.where("boDay = ?",day).find(BoModel.class);
    }

    public List<BoModel> getLastBo() {
        return DataSupport.order("boDate desc").limit(7).find(BoModel.class);
    }

    public List<DayBean> getMonthBo(List<String> days) {
        List<DayBean> dayData = new ArrayList<>();
        for (String day : days) {
            DayBean dayBean = new DayBean(day);
            double bo = DataSupport.where("boDay = ?",day).average(BoModel.class,"boRate");
            // Pattern "0" rounds the average to a whole number before it is parsed as an int, e.g.
            // 97.6 becomes 98 (default rounding is half-even); only dayMax and dayCount are
            // filled.
            DecimalFormat myformat = new DecimalFormat("0");
            dayBean.setDayMax(Integer.parseInt(myformat.format(bo)));
            dayBean.setDayCount(DataSupport.where("boDay = ?",day).count(BoModel.class));
            dayData.add(dayBean);
        }
        return dayData;
    }

    public List<AppModel> getAppList() {
        return DataSupport.findAll(AppModel.class);
    }

    public void saveAppList(List<AppAdapter.Menu> menuList) {
        // Deletes every AppModel row first, so the table ends up holding exactly one row per entry
        // in menuList.
        DataSupport.deleteAll(AppModel.class);
        for (AppAdapter.Menu menu : menuList) {
            new AppModel(menu.menuId,menu.menuName,menu.menuCheck).save();
        }
    }
}
