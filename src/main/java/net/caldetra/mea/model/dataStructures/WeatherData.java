package net.caldetra.mea.model.dataStructures;

/**
 * One forecast entry of the weather feed.
 */
public class WeatherData {

    public double mTemp;
    public double minTemp;
    public double maxTemp;
    /**
     * ms.
     */
    public long mTimeStamp;
    /**
     * The icon code of the weather service, e.g. "01d".
     */
    public String mIcon;
    public String weatherDesc;
    // Display texts of mTimeStamp in the user's date and time format
    public String mDate;
    public String mDay;
    public String mTime;

    public void setTemp(double temp) {
        mTemp = temp;
    }

    public void setMinTemp(double temp) {
        minTemp = temp;
    }

    public void setMaxTemp(double temp) {
        maxTemp = temp;
    }
}
