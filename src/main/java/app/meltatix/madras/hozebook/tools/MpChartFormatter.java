/*
 * Chart value formatter that ignores the digits passed to its constructor and prints every value
 * cast to int, e.g. 3.9 becomes "3" and -2.7 becomes "-2".
 */
package app.meltatix.madras.hozebook.tools;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class MpChartFormatter extends DefaultValueFormatter {

    public MpChartFormatter(int digits) {
        super(digits);
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return ((int) value) + "";
    }
}
