package com.lorretra.application.ble;

import com.lorretra.application.ApplicationDB;
import com.lorretra.application.model.ClockModel;
import com.lorretra.application.model.HeartModel;
import com.lorretra.application.model.SleepModel;
import com.lorretra.application.model.StepModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class  BleDataSave {

    /**
     * Stores parsed device data by command code; data must be the type matching cmd, or the cast
     * throws. Unlisted codes are ignored.
     */
    public static void save(int cmd,Object data){
        ApplicationDB db = ApplicationDB.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        switch (cmd){
            case 1: // alarm clock list
                List<ClockModel> alarmModelList = (List<ClockModel>) data;
                db.saveClockList(alarmModelList);
                break;
            case 3: // today's step data
                StepModel stepModel = (StepModel) data;
                // Keeps one step row per day: today's row, found by its "yyyy-MM-dd" date such as
                // "2017-03-05", is updated if present, otherwise a new row is saved.
                StepModel findSport = db.getOnDayStep(sdf.format(new Date()));
                if(findSport == null){
                    stepModel.save();
                }else {
                    db.updateStep(findSport.getId(),stepModel);
                }
                break;
            case 10: // heart rate record
                HeartModel heartModel = (HeartModel) data;
                // Heart rate and sleep records are always inserted as new rows, never merged.
                heartModel.save();
                break;
            case 12: // sleep record
                SleepModel sleepModel = (SleepModel) data;
                sleepModel.save();
                break;
        }
    }

}
