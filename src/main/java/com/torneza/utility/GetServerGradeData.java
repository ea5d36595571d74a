/*
 * Builds a form body from the id, game, score and type and posts it through JsonApiTask as soon as
 * the object is constructed; nothing is kept or returned.
 */
package com.torneza.utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GetServerGradeData {

    // Sends the player's record to the ranking server; the answer is only traced on failure.
    public GetServerGradeData(String strId, String strGame, String strScore, int nType) {
        String str;
        try {
            // Only the id is percent-encoded as UTF-8; if that charset is missing, no request is
            // sent.
            str = "n=" + URLEncoder.encode(strId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        str += "&g=" + strGame;
        str += "&s=" + strScore;
        str += "&t=" + nType;

        new JsonApiTask(item -> {
            if (item == null) System.out.println("[TRACE], GetServerGradeData.onResponse(item) : " + item);
        }).execute("http://ranking.example/api/v2/q-00s", str);
    }
}
