/*
 * Groups fixed values used across the app: a ranking server base address, a default '--' separated
 * name and score string, background and button resource arrays, string key names, a ranking row
 * count, and grid and stage limits. The nested classes hold no state and only group names.
 * AccessServer_Activity reads SERVER_PAGE and CommonFlag.RANKING_NUMBER.
 */
package com.torneza.constant;

import com.torneza.digit.R;

public class JmiroConstants {

    // 월 순위 기본값
    public static final String MY_MONTHSCORE = "EAGLE--1000--FALCON--800--LION--600--TIGER--400--BEAR--200";

    // Ranking 서버 주소
    public static final String SERVER_PAGE = "http://ranking-server.example/";
    // 배경 및 버튼 색상 리소스
    public static final int[] backcolor = {R.drawable.gradient0, R.drawable.background0, R.drawable.background1,
            R.drawable.gradient4, R.drawable.gradient5};
    /**
     * Has five entries, the same count as backcolor.
     */
    public static final int[] buttoncolor = {R.color.button2, R.color.button1, R.color.button2,
            R.color.button4, R.color.button5};
    // 데이터 버전 키
    public static final String DATA_VERSION = "data_version";


    /**
     * String key names. The string value, not the constant's name, is the real key, and several
     * values differ from their names: GRADE_LEVEL is "best_score" and MONTH_CHANGE is
     * "month_check".
     */
    public static class TorneZa {
        public static final String BACK_COLOR = "background_color";
        public static final String GAME_COLOR = "gamebackground_color";
        public static final String USE_SOUND = "use_sound";
        public static final String HIGH_SCORE = "newhigh_score";
        public static final String AD_VALUE = "ad_value";
        public static final String ACTIVITY_RESULT = "activity_result";
        public static final String PERSON_RANKING = "person_ranking";
        public static final String NICK_NAME = "nick_name";
        public static final String TODAY_DATE = "today_date";
        public static final String TODAY_ADDRESS = "today_address";
        public static final String NAME_PASSWORD = "name_password";
        public static final String LAST_POINT = "last_point";                // 현재 최고 기록 보관
        public static final String INSTALL_APP = "install_app";
        public static final String TOUR_IMAGE = "tour_image";
        public static final String GAME_SORT = "game_sort";
        public static final String INTENT_VALUE = "intent_value";       // 화면 번호 저장
        public static final String GRADE_LEVEL = "best_score";

        public static final String DIGIT_LEVEL = "digit_level";               // 레벨 구분
        public static final String START_LEVEL = "start_level";             // 레벨 구분
        public static final String MONTH_CHANGE = "month_check";
        public static final String PUZZLE_LEVEL = "puzzle_level";
        public static final String TOTAL_SCORE = "total_score";             // 총계
        public static final String MYCURRENT_POINT = "mycurrent_point";             // 한 판씩 자신최고점수 Digti
        public static final String IQTOTAL_SCORE = "iqtotal_score";             // IQ 총계
        public static final String MONTHPERSON_SCORE = "monthperson_score";             // 한 달의 최고기록 연속적 갱신점수
        public static final String TOTALMONTH_SCORE = "totalmonth_score";             // 한 달의 토탈 랭킹
        public static final String JOKER_NUM = "joker_number";          //  조커 개수




    }

    public static class CommonFlag {
        /**
         * AccessServer_Activity reads at most this many name and score pairs in its second tab.
         * When the server returns fewer entries than this, it skips the last one. When it returns
         * this many or more, it reads all of them.
         */
        public static final int RANKING_NUMBER = 50;         //  랭킹 개수 
    }


    /**
     * Integer limits for grid size and stage count. MATRIX and MAX_MATRIX bound the starting grid.
     */
    public static class Extras {
        public static final int MATRIX = 2;         // 처음 스타트 그리드 행렬
        public static final int MAX_MATRIX = 6;     // 최고 스타트 그리드 행렬
        public static final int MAXLEVEL = 39;      // 최고 스테이지
        public static final int UPPOINT = 100;

    }

}
