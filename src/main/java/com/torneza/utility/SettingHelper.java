/*
 * Static facade that reads and writes the app's persisted settings through the single
 * SettingManager instance. Each getter passes a fixed key and a default to a typed SettingManager
 * read, and gets that default back while the key has never been written or after
 * initSettingsPreference has cleared the store. Each setter boxes its argument and hands it to
 * SettingManager.setValue, which picks the SharedPreferences put method by the value's runtime
 * type. A getter and its setter share one key string, and a key has to be written with the type
 * its getter reads, or the typed read fails.
 */
package com.torneza.utility;

/**
 * Setting Manager를 지원한다.
 */
public class SettingHelper {
    /**
     * Captured once when the class loads, so the first call to any method here also creates
     * SettingManager and opens its preferences.
     */
    private static SettingManager mPrefManager = SettingManager.getInstance();


    public static void initSettingsPreference() {
        // Erases every stored key, not only the ones named in this class, and writes the change
        // before returning; afterwards each getter returns its default, for example getRelayPoint
        // gives 10 and getStartLevel gives 1.
        mPrefManager.initialize();

    }


    public static void setValue(String key, Object value) {
        // Public route to the package-private SettingManager.setValue for any key; a Boolean,
        // Float, Integer, Long or String is stored, and any other type or null leaves the store
        // unchanged.
        mPrefManager.setValue(key, value);
    }


    public static void setDataVersion(int versionData) {
        // Because apply updates the in-memory preferences at once, a getter called right after a
        // setter already returns the new value even while the disk write is still pending.
        mPrefManager.setValue("data_version", versionData);
    }

    public static int getDataVersion() {
        return mPrefManager.getInt("data_version", 0);
    }

    public static void setRelayPoint(int recordData) {
        // Stored under joker_number rather than a key that matches the method name, so code that
        // reads this setting by key must use that string.
        mPrefManager.setValue("joker_number", recordData);
    }

    public static int getRelayPoint() {
        return mPrefManager.getInt("joker_number", 10);
    }

    public static void setInstallApp(String appData) {
        mPrefManager.setValue("install_app", appData);
    }

    public static String getInstallApp() {
        return mPrefManager.getString("install_app", "0000000");
    }


    public static void setBackColor(int colorData) {
        mPrefManager.setValue("background_color", colorData);
    }

    public static int getBackColor() {
        return mPrefManager.getInt("background_color", 2);
    }

    public static void setStartLevel(int levelData) {
        mPrefManager.setValue("start_level", levelData);
    }

    public static int getStartLevel() {
        return mPrefManager.getInt("start_level", 1);
    }

    public static void setGradeLevel(int levelData) {
        // The key is best_score even though the methods are named for a grade level.
        mPrefManager.setValue("best_score", levelData);
    }

    public static int getGradeLevel() {
        return mPrefManager.getInt("best_score", 0);
    }

    public static void setTourImage(int imageData) {
        mPrefManager.setValue("tour_image", imageData);
    }

    public static int getTourImage() {
        return mPrefManager.getInt("tour_image", 0);
    }


    public static void setDigitLevel(int levelData) {
        mPrefManager.setValue("digit_level", levelData);
    }

    public static int getDigitLevel() {
        return mPrefManager.getInt("digit_level", 0);
    }

    public static void setPuzzleLevel(int levelData) {
        mPrefManager.setValue("puzzle_level", levelData);
    }

    public static int getPuzzleLevel() {
        return mPrefManager.getInt("puzzle_level", 0);
    }

    public static void setGameColor(int colorData) {
        mPrefManager.setValue("gamebackground_color", colorData);
    }

    public static int getGameColor() {
        return mPrefManager.getInt("gamebackground_color", 0);
    }

    public static void setNickName(String nameData) {
        mPrefManager.setValue("nick_name", nameData);
    }

    public static String getNickName() {
        return mPrefManager.getString("nick_name", "Orca");
    }

    public static void setNamePassword(int passwordData) {
        mPrefManager.setValue("name_password", passwordData);
    }

    public static int getNamePassword() {
        return mPrefManager.getInt("name_password", 0);
    }

    public static void setUseSound(boolean useData) {
        // Sound stays off until setUseSound(true) has been stored.
        mPrefManager.setValue("use_sound", useData);

    }

    public static boolean isUseSound() {
        return mPrefManager.getBoolean("use_sound", false);
    }

    public static void setPersonRank(int rankData) {
        mPrefManager.setValue("person_ranking", rankData);
    }

    public static int getPersonRank() {
        return mPrefManager.getInt("person_ranking", 90000);
    }

    public static void setTodayDate(String dateData) {
        mPrefManager.setValue("today_date", dateData);
    }

    public static String getTodayDate() {
        return mPrefManager.getString("today_date", "00");
    }

    public static void setTodayNumber(int numberData) {
        // Stored under today_address, and paired with getTodayNumber, which reads the same key.
        mPrefManager.setValue("today_address", numberData);
    }

    public static int getTodayNumber() {
        return mPrefManager.getInt("today_address", 0);
    }


    public static void setMyCurrentPoint(int infoData) {
        mPrefManager.setValue("mycurrent_point", infoData);
    }

    public static int getMyCurrentPoint() {
        return mPrefManager.getInt("mycurrent_point", 0);
    }

    public static void setHighScore(boolean infoData) {
        // Reads false until setHighScore(true) is stored; the flag keeps its value until it is
        // overwritten or cleared.
        mPrefManager.setValue("newhigh_score", infoData);
    }

    public static boolean getHighScore() {
        return mPrefManager.getBoolean("newhigh_score", false);
    }

    public static void setMonthChange(int infoData) {
        mPrefManager.setValue("month_check", infoData);
    }

    public static int getMonthChange() {
        return mPrefManager.getInt("month_check", 0);
    }

    public static void setTotalScore(String infoData) {
        mPrefManager.setValue("total_score", infoData);
    }

    public static void setIQTotalScore(String infoData) {
        mPrefManager.setValue("iqtotal_score", infoData);
    }

    public static String getIQTotalScore() {
        // When no table is stored, returns five name and score pairs joined by "--", with scores
        // falling from 1000 to 200 in steps of 200; getTotalScore uses the same default, so both
        // tables start out identical.
        return mPrefManager.getString("iqtotal_score", "ZENRO--1000--ORCA--800--LION--600--TIGER--400--BEAR--200");
    }

    public static String getTotalScore() {
        return mPrefManager.getString("total_score", "ZENRO--1000--ORCA--800--LION--600--TIGER--400--BEAR--200");
    }


    public static void setTotalMonthScore(String infoData) {
        mPrefManager.setValue("totalmonth_score", infoData);
    }

    public static String getTotalMonthScore() {
        return mPrefManager.getString("totalmonth_score", "");
    }

    public static void setMonthBestScore(int infoData) {
        mPrefManager.setValue("monthperson_score", infoData);
    }

    public static int getMonthBestScore() {
        return mPrefManager.getInt("monthperson_score", 300);
    }

    public static void setLastPoint(int infoData) {
        mPrefManager.setValue("last_point", infoData);
    }

    public static int getLastPoint() {
        return mPrefManager.getInt("last_point", 0);
    }


    //game
    public static void setGameSort(int sortData) {
        mPrefManager.setValue("game_sort", sortData);
    }

    public static int getGameSort() {
        return mPrefManager.getInt("game_sort", 0);
    }

    public static void setReturnValue(int valueData) {
        mPrefManager.setValue("intent_value", valueData);
    }

    public static int getReturnValue() {
        // Returns -1 when nothing is stored, so a stored 0 can still be told apart from a value
        // that was never set.
        return mPrefManager.getInt("intent_value", -1);
    }


    public static void setSelectAd(int adData) {
        mPrefManager.setValue("ad_value", adData);
    }

    public static int getSelectAd() {
        return mPrefManager.getInt("ad_value", 1);
    }

    public static void setActivityResult(int resultData) {
        mPrefManager.setValue("activity_result", resultData);
    }

    public static int getActivityResult() {
        return mPrefManager.getInt("activity_result", 0);
    }

}
