package com.lorretra.application.ble;

import com.lorretra.application.ApplicationDB;
import com.lorretra.application.Global;
import com.lorretra.application.model.ClockModel;
import com.lorretra.application.model.HeartModel;
import com.lorretra.application.model.SleepModel;
import com.lorretra.application.model.StepModel;

import java.util.List;

public class  BleDataSave {

    /**
     * Stores parsed device data by command code; data must be the type matching cmd, or the cast
     * throws. Unlisted codes are ignored.
     */
    public static void save(int cmd,Object data){
        ApplicationDB db = ApplicationDB.getInstance();

        switch (cmd){
            case Global.CLOCK: // alarm clock list
                List<ClockModel> alarmModelList = (List<ClockModel>) data;
                db.saveClockList(alarmModelList);
                break;
            case Global.STEP: // a day's step data, live (today) or from the watch's history
                StepModel stepModel = (StepModel) data;
                // Keeps one step row per day: the record's own day's row, found by its "yyyy-MM-dd"
                // date such as "2017-03-05", is updated if present, otherwise a new row is saved.
                StepModel findSport = db.getOnDayStep(stepModel.getStepDay());
                if(findSport == null){
                    stepModel.save();
                }else {
                    db.updateStep(findSport.getId(),stepModel);
                }
                break;
            case Global.HEART: // heart rate record
                HeartModel heartModel = (HeartModel) data;
                // Heart rate and sleep records are always inserted as new rows, never merged.
                heartModel.save();
                break;
            case Global.SLEEP: // sleep record
                SleepModel sleepModel = (SleepModel) data;
                sleepModel.save();
                break;
        }
    }

}
