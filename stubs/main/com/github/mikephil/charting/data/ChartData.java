/*
 * Part of a small replacement written for this project for the MPAndroidChart library, not the
 * library's code: only what the app's charts call.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The data sets of one chart. */
public abstract class ChartData<S extends DataSet<E>, E extends Entry> {

    private final List<S> dataSets = new ArrayList<>();

    @SafeVarargs
    ChartData(S... sets) {
        dataSets.addAll(Arrays.asList(sets));
    }

    public List<S> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public void addDataSet(S set) {
        dataSets.add(set);
    }

    /** Adds the entry to the set at dataSetIndex; with no such set it is dropped. */
    public void addEntry(E entry, int dataSetIndex) {
        if (dataSetIndex >= 0 && dataSetIndex < dataSets.size()) {
            dataSets.get(dataSetIndex).getEntries().add(entry);
        }
    }

    /** Removes every data set. */
    public void clearValues() {
        dataSets.clear();
    }

    /** The entries of all sets together. */
    public int getEntryCount() {
        int count = 0;
        for (S set : dataSets) {
            count += set.getEntryCount();
        }
        return count;
    }
}
