/*
 * Configures a shared date picker and shows it as a cascade of wheels: year, month and day, plus
 * hour and minute when showHour is set. The provider fills each wheel from its parent's selected
 * value, clipping years, months and days to the min and max dates and sizing months by their
 * length. The comparer marks the default date's parts so each wheel opens on them. show() hands
 * both to WheelPicker and turns the picked strings back into a Date for the callback. Because one
 * static instance is reused, settings from an earlier use stay until overwritten.
 */
package com.drasarel.widget.picker;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatePicker {
    /**
     * Single shared instance: with() and every setter write to it, so bounds, default and callback
     * carry over between pickers unless reset.
     */
    private static DatePicker instance = new DatePicker();
    private Context mContext;
    private CallBack mCallBack;
    private Date minDate;
    private Date maxDate;
    private Date defaultDate;
    /**
     * Year and month last chosen on the upper wheels, kept so the day level, which only gets the
     * month, also knows the year.
     */
    private int selectYear;
    private int selectMonth;
    private boolean showHour = false;

    /**
     * Level 0 lists years, 1 months of the parent year, 2 days of the parent month, 3 hours and 4
     * minutes, all as decimal strings.
     */
    private WheelPicker.Provider<String> provider = new WheelPicker.Provider<String>() {
        @Override
        public List<String> provide(int level, String parent) {
            List<String> data = new ArrayList<>();
            if (level == 0) {
                Calendar temp_start = Calendar.getInstance();
                if (minDate != null) {
                    temp_start.setTime(minDate);
                } else {
                    // With no min or max, the range is the current year minus 50 to plus 50, which
                    // gives 101 entries.
                    temp_start.add(Calendar.YEAR, -50);
                }
                Calendar temp_end = Calendar.getInstance();
                if (maxDate != null) {
                    temp_end.setTime(maxDate);
                } else {
                    temp_end.add(Calendar.YEAR, 50);
                }
                int start = temp_start.get(Calendar.YEAR);
                int end = temp_end.get(Calendar.YEAR);
                while (start <= end) {
                    data.add(String.valueOf(start++));
                }
            } else if (level == 1) {
                // The parent is null or empty when the year wheel has no selection; falling back
                // to "1" keeps parseInt from throwing.
                if (TextUtils.isEmpty(parent)) parent = "1";
                // Relies on the month wheel being filled before the day wheel, as WheelPicker
                // fills wheels top to bottom.
                selectYear = Integer.parseInt(parent);
                int start = 1;
                // Date.getYear counts from 1900 and getMonth from 0, hence the offsets; a min date
                // in June (getMonth 5) in the chosen year gives months 6 to 12.
                if (minDate != null && selectYear == minDate.getYear() + 1900)
                    start = minDate.getMonth() + 1;
                int end = 12;
                if (maxDate != null && selectYear == maxDate.getYear() + 1900)
                    end = maxDate.getMonth() + 1;
                while (start <= end) {
                    data.add(String.valueOf(start++));
                }
            } else if (level == 2) {
                if (TextUtils.isEmpty(parent)) parent = "1";
                selectMonth = Integer.parseInt(parent);
                int start = 1;
                // Days are clipped only in the exact min or max year and month; a min on the 15th
                // of that month gives days 15 to 31.
                if (minDate != null && selectYear == minDate.getYear() + 1900 && selectMonth == minDate.getMonth() + 1)
                    start = minDate.getDate();
                int end = 31;
                if (maxDate != null && selectYear == maxDate.getYear() + 1900 && selectMonth == maxDate.getMonth() + 1)
                    end = maxDate.getDate();
                else {
                    // Outside the max month the length comes from the calendar: 31, 30, or 28 or
                    // 29 for February.
                    switch (selectMonth) {
                        case 1:
                        case 3:
                        case 5:
                        case 7:
                        case 8:
                        case 10:
                        case 12:
                            end = 31;
                            break;
                        case 4:
                        case 6:
                        case 9:
                        case 11:
                            end = 30;
                            break;
                        case 2:
                            // Leap years get a 29-day February: divisible by 4, but not by 100
                            // unless by 400.
                            if (selectYear % 4 == 0 && (selectYear % 100 != 0 || selectYear % 400 == 0)) end = 29;
                            else end = 28;
                            break;
                        default:
                            end = 31;
                    }
                }
                while (start <= end) {
                    data.add(String.valueOf(start++));
                }
            } else if (level == 3) {
                int start = 0;
                int end = 23;
                while (start <= end) {
                    data.add(String.valueOf(start++));
                }
            } else if (level == 4) {
                int start = 0;
                int end = 59;
                while (start <= end) {
                    data.add(String.valueOf(start++));
                }
            }
            return data;
        }
    };

    private WheelPicker.Comparer<String> comparer = new WheelPicker.Comparer<String>() {
        @Override
        public boolean compare(int level, String refer) {
            // Without a default date nothing matches and every wheel starts at index 0.
            if (defaultDate != null) {
                Calendar temp = Calendar.getInstance();
                temp.setTime(defaultDate);
                // Each level turns the default's field into a decimal string and compares it with
                // the wheel item, so it must match the provider's String.valueOf output; the month
                // adds 1 to be 1-based like the wheel.
                switch (level) {
                    case 0:
                        return String.valueOf(temp.get(Calendar.YEAR)).equals(refer);
                    case 1:
                        return String.valueOf(temp.get(Calendar.MONTH) + 1).equals(refer);
                    case 2:
                        return String.valueOf(temp.get(Calendar.DATE)).equals(refer);
                    case 3:
                        return String.valueOf(temp.get(Calendar.HOUR_OF_DAY)).equals(refer);
                    case 4:
                        return String.valueOf(temp.get(Calendar.MINUTE)).equals(refer);
                }
            }
            return false;
        }
    };


    /**
     * Stores the context on the shared instance and returns it; each builder method returns that
     * same object.
     */
    public static DatePicker with(Context context) {
        instance.mContext = context;
        return instance;
    }

    public DatePicker callback(CallBack callBack) {
        this.mCallBack = callBack;
        return instance;
    }

    public DatePicker setDefault(Date date) {
        defaultDate = date;
        return instance;
    }

    public DatePicker setMax(Date date) {
        maxDate = date;
        return instance;
    }

    public DatePicker setMin(Date date) {
        minDate = date;
        return instance;
    }

    public DatePicker showHour(boolean showHour) {
        this.showHour = showHour;
        return instance;
    }

    public void show() {
        // Five wheels with the time parts, otherwise three; onResult reads exactly that many
        // results.
        WheelPicker.with(mContext, showHour ? 5 : 3, provider, comparer).callback(new WheelPicker.CallBack<String>() {
            @Override
            public void onResult(List<WheelPicker.Result<String>> results) {
                Calendar resultDate = Calendar.getInstance();
                if (showHour) {
                    // The wheel month is 1-based but Calendar months start at 0, so "3" becomes 2;
                    // seconds and milliseconds keep the values from getInstance.
                    resultDate.set(Integer.parseInt(results.get(0).getValue()), Integer.parseInt(results.get(1)
                            .getValue()) - 1, Integer.parseInt(results.get(2).getValue()), Integer
                            .parseInt(results.get(3).getValue()), Integer.parseInt(results.get(4).getValue()));
                } else {
                    // This set overload changes only year, month and day, so the hour, minute and
                    // second stay at the moment the picker was confirmed.
                    resultDate.set(Integer.parseInt(results.get(0).getValue()), Integer.parseInt(results.get(1)
                            .getValue()) - 1, Integer.parseInt(results.get(2).getValue()));
                }
                // No callback set means the chosen date is dropped.
                if (mCallBack != null) mCallBack.onResult(resultDate.getTime());
            }
        }).show();
    }

    public interface CallBack {
        void onResult(Date date);
    }
}
