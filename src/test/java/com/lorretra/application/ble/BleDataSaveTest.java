/*
 * Checks that two step saves for today through BleDataSave leave one row holding the later values.
 */
package com.lorretra.application.ble;

import com.lorretra.application.ApplicationDB;
import com.lorretra.application.model.StepModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BleDataSaveTest {

    @Test
    public void todaysStepsKeepOneRowThatLaterDataUpdates() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        BleDataSave.save(3, new StepModel(new Date(), today, 100, 70, 3));
        BleDataSave.save(3, new StepModel(new Date(), today, 2500, 1750, 80));

        // Counting rows for today's stepDay proves the second save updated the first row instead
        // of adding one.
        assertEquals(1, DataSupport.where("stepDay = ?", today).count(StepModel.class));
        StepModel step = ApplicationDB.getInstance().getOnDayStep(today);
        assertEquals(2500, step.getStepNum());
        assertEquals(1750, step.getStepMileage());
        assertEquals(80, step.getStepCalorie());
    }
}
