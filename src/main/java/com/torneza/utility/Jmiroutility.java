/*
 * Static helpers with no state of their own, apart from a fixed baseline density. The largest
 * helper copies one question's block of 100-byte records out of a packed image file into a
 * temporary file, using an index file whose 8-byte text entries are parsed by chanBytetoString.
 * Other helpers read and write small fixed-offset level and score files under a root path, undo a
 * one-step character shift, merge a new score into a five-place ranking, and convert between dp
 * and px. The network check and the toast builder take their Context from JmiroContextHolder.
 */
package com.torneza.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torneza.constant.JmiroConstants;
import com.torneza.constant.JmiroContextHolder;
import com.torneza.digit.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

public class Jmiroutility {
	/**
	 * Baseline of 160 dpi, at which one dp equals one px.
	 */
	private static final float DEFAULT_DENSITY_VALUE = 160; 

	static public String getImageFileNew(int qno, int typedno, String appDir) {
		final String FILE_EXTENSION = ".sum"; // 문제파일 확장자
		final String INDX_EXTENSION = ".idx"; // [인덱스]파일 확장자

		String sumFileName = ""; // 그림들의 본체 [총합]파일명
		String indxFileName = ""; // 문항별 색인 [*.idx] 파일명
		String tempPicFile = ""; // 해당회차의 문항들만 모은 임시 본체파일

		sumFileName = "total" + String.valueOf(typedno).trim();
		sumFileName = appDir + "/image/" + sumFileName;

		indxFileName = sumFileName + INDX_EXTENSION;
		sumFileName = sumFileName + FILE_EXTENSION;
		tempPicFile = appDir + "/image/stemp.sys";

		// The temp file is cleared first, so each call starts from an empty file rather than
		// overwriting a longer old one.
		new File(tempPicFile).delete();

		// 임시 main파일 쓰기.
		try {
			int endPtr = -1, sttPtr = -1;
			byte[] ptr = new byte[8];
			byte[] buff = new byte[100];
			RandomAccessFile rndFile = new RandomAccessFile(indxFileName, "r");

			// Index entry qno-1 gives the end record and entry qno-2 the start, so for qno 1 the
			// seek is negative, which throws and yields "-1".
			rndFile.seek((qno - 1) * 8);
			rndFile.read(ptr, 0, 8);
			// All 8 bytes of the entry are decoded and trimmed, then parsed as a record number.
			endPtr = Integer.valueOf(chanBytetoString(ptr, 0, 7));

			rndFile.seek((qno - 2) * 8);
			rndFile.read(ptr, 0, 8);
			sttPtr = Integer.valueOf(chanBytetoString(ptr, 0, 7));
			rndFile.close();

			rndFile = new RandomAccessFile(sumFileName, "r");
			// The temp file is opened, and so created, even when the block is then judged too
			// short.
			RandomAccessFile rndTemp = new RandomAccessFile(tempPicFile, "rw");


			// A span of 0 or 1 record returns "-1" instead of a path.
			if (endPtr - sttPtr < 2) {
				tempPicFile = "-1";
			} else {
				// For start 40 and end 45, records 40 to 44 (bytes 4000 to 4499) become bytes 0 to
				// 499 of the temp file.
				for (int i = sttPtr; i < endPtr; i++) {
					rndFile.seek(i * 100);
					rndFile.read(buff, 0, 100);

					rndTemp.seek((i - sttPtr) * 100);
					rndTemp.write(buff);
				}
			}

			rndFile.close();
			rndTemp.close();

		} catch (FileNotFoundException e) {
			return "-1";
		} catch (Exception e) {
			e.printStackTrace();
			return "-1";
		}

		return tempPicFile;
	}

	
	public static String chanBytetoString(byte[] buff, int n1, int n2) {
		String rst = "";
		try {
			int i = 0;
			// The range is inclusive: n1 0 and n2 7 take 8 bytes. A bad range throws and is turned
			// into "".
			byte[] bn = new byte[n2 - n1 + 1];
			for (i = 0; i < n2 - n1 + 1; i++) {
				bn[i] = buff[i + n1];
			}
			rst = new String(bn, "KSC5601");
			rst = rst.trim();

		} catch (Exception e) {
			rst = "";
		}
		return rst;
	}

	public static String controlLevel(int attr, String skin, String root) {
		// ---------------------------------------------------
		// 진행능력치 관련 Get/SET 함수.
		//
		// 파라메터 내용
		// 1. attr - 기능구분번호 (0 = GET, 1 = SET).
		// 2. skin - SET시의 [인식능력치 점수].
		// 3. root - 루트패스.
		// ---------------------------------------------------
		String result = "0";
		String FILENAME = "/plus/currentlevel.dat";
		RandomAccessFile rndLevel = null;
		byte[] buff = new byte[5];

		FILENAME = root + FILENAME;

		switch (attr) {
		case 0:
			// level 데이터 Get.
			try {
				rndLevel = new RandomAccessFile(FILENAME, "r");
				rndLevel.seek(0);
				rndLevel.read(buff, 0, 5);
				// Not trimmed: if the file holds fewer than 5 bytes, the unread zero bytes stay in
				// the result.
				result = new String(buff, "KSC5601");

				rndLevel.close();
				rndLevel = null;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 1:
			// skin encodes the level plus 10000, so "10012" means level 12. The parse sits outside
			// any try, so non-numeric text throws to the caller.
			int cnt = Integer.parseInt(skin) - 10000;
			if (cnt > JmiroConstants.Extras.MAXLEVEL) {
				cnt = JmiroConstants.Extras.MAXLEVEL;
				skin = String.valueOf(cnt + 10000);
			}

			try {
				rndLevel = new RandomAccessFile(FILENAME, "rw");
				rndLevel.seek(0);
				// Bytes are written from offset 0 without truncating, so any longer old content
				// stays after them. The SET branch always returns "0".
				rndLevel.write(skin.getBytes());
				rndLevel.close();
				rndLevel = null;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return result;
	}

	public static String getScoreNSetting(int attr, int scsQ, String score,String root) {
		String rtnRst = null;
		byte[] buff = new byte[70];
		String FILENAME = "";
		RandomAccessFile rndScore = null;
		// scsQ 0 selects score.dat and every other value selects score1.dat.
		if (scsQ == 0) {
			FILENAME = "/plus/score.dat";
		} else {
			FILENAME = "/plus/score1.dat";
		}

		FILENAME = root + FILENAME;
		
		switch (attr) {
		case 0:
			// 성적데이터 Get.
			try {
				rndScore = new RandomAccessFile(FILENAME, "r");
				rndScore.seek(0);
				rndScore.read(buff, 0, 70);
				// Returns null if the read fails, and 70 characters padded with zero bytes if the
				// file is shorter.
				rtnRst = new String(buff, "KSC5601");
				rndScore.close();
				rndScore = null;

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 1:
			try {
				rndScore = new RandomAccessFile(FILENAME, "rw");
				rndScore.seek(0);
				// Written in the platform default charset from offset 0, with no truncation. SET
				// returns null.
				rndScore.write(score.getBytes());
				rndScore.close();
				rndScore = null;

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		return rtnRst;
	}

	// 각 문자의 코드값을 1씩 줄여 복원 (9자 이상이면 앞 9자만 복원하고 나머지는 그대로 붙임).
	public static String Decoding_Word(String Word) {
		int i;
		int asciivalue;
		String result = "";
		String tempResult = "";
		String Description = "";

		if (TextUtils.isEmpty(Word) == false) {
			if (Word.length() < 9) {
				for (i = 0; i < Word.length(); i++) {
					asciivalue = CharToASCII(Word.substring(i, i + 1).charAt(0));
					result += Character.toString(ASCIIToChar(asciivalue - 1));
				}
				return result;

			} else {
				for (i = 0; i < Word.length(); i++) {
					asciivalue = CharToASCII(Word.substring(i, i + 1).charAt(0));
					Description += Character.toString(ASCIIToChar(asciivalue - 1));
					if (i == 8) {
						// With "BCDEFGHIJxyz", the first nine characters shift to "ABCDEFGHI" and
						// "xyz" is appended unchanged.
						tempResult = Word.substring(9, Word.length());
						result = Description + tempResult;
						break;
					}
				}
				return result;
			}
		} else {
			return result;
		}
	}

	public static char ASCIIToChar(int i) {
		return (char) i;
	}

	public static int CharToASCII(char c) {
		return (int) c;
	}

	/**
	 * scoreCode is 5 name--score pairs joined by "--", as the games store it. For example,
	 * "ZENRO--1000--ORCA--800--LION--600--TIGER--400--BEAR--200".
	 */
	public static String[][] getScore(String scoreCode, String title, int score) {
		String[][] score5 = new String[5][3];
		// Only slots 0 to 4 are used. Slots that fail to parse stay 0.
		int[] scoreRnk = new int[6];

		int t, r, i;
		try {
			String[] pairs = scoreCode.split("--");
			for (i = 0; i < 5; i++) {
				score5[i][0] = pairs[i * 2];
				score5[i][1] = pairs[i * 2 + 1].trim();
				scoreRnk[i] = Integer.parseInt(score5[i][1]);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// With score forced to 0 and all stored ranks non-negative, t reaches 5 and no
			// insertion happens.
			score = 0; 
		}

		t = 0;
		for (i = 0; i < 5; i++) {
			// t counts stored scores at or above the new one. For a descending list this is its
			// insert index, and ties place the new entry after equal scores. With the sample
			// string and 700, t is 2.
			if (score <= scoreRnk[i]) {
				t = t + 1;
			}
		}

		if (t < 5) {
			// Entries from t down are pushed one place lower, so the fifth entry (BEAR in the
			// sample) is dropped.
			for (r = 4; r > t; r--) {
				score5[r][0] = score5[r - 1][0];
				score5[r][1] = score5[r - 1][1];
				scoreRnk[r] = scoreRnk[r - 1];
			}
			score5[t][0] = title;
			scoreRnk[t] = score;
			score5[t][1] = String.valueOf(scoreRnk[t]);
		}

		for (i = 0; i < 5; i++) {
			score5[i][0] = score5[i][0] + "            ";
			// Names are padded with spaces and cut to exactly 12 characters. A name slot left null
			// becomes the text "null" padded.
			score5[i][0] = score5[i][0].substring(0, 12);
		}
		for (r = 0; r < 5; r++) {
			// Column 2 holds the parsed number, so "0800" in column 1 appears as "800" here.
			score5[r][2] = String.valueOf(scoreRnk[r]);
		}

		return score5;
	}
	
   public static int dpToPx(Context context, float dps) {
        // At 480 dpi, 10 dp gives 10 × 3 = 30 px, truncated toward zero.
        return (int)(dps * (densityDpi(context) / DEFAULT_DENSITY_VALUE));
    }

   
    public static int pxToDp(Context context, int pxs) {
        // At 480 dpi, 30 px gives 10 dp.
        return (int)(pxs / (densityDpi(context) / DEFAULT_DENSITY_VALUE));
    }
    
    public static float densityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }
    
    public static boolean checkNetwork() {
	try {
	    ConnectivityManager conManager = (ConnectivityManager) JmiroContextHolder.getContext()
		    .getSystemService(Context.CONNECTIVITY_SERVICE);
	    State mState = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
		    .getState();
	    // Wi-Fi is checked before mobile data, and a network that is still connecting counts as
	    // available.
	    if (mState == State.CONNECTED || mState == State.CONNECTING) {
		return true;
	    }

	    mState = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
		    .getState();
	    if (mState == State.CONNECTED || mState == State.CONNECTING) {
		return true;
	    }
	    return false;
	} catch (NullPointerException e) {
	    return false;
	}
    }

    
    /**
     * The toast is only built, so the caller must call show(). time is passed straight to
     * setDuration.
     */
    public static Toast jmiroToast(String text, int time) {
	LayoutInflater inflater = (LayoutInflater) JmiroContextHolder.getContext()
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View layout = inflater.inflate(R.layout.toast_layout, null);

	TextView jText = layout.findViewById(R.id.jmiro_toast);
	jText.setText(text);

	Toast toast = new Toast(JmiroContextHolder.getContext());
	// Centred horizontally, with a vertical offset of 175 px.
	toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 175);
	toast.setDuration(time);
	toast.setView(layout);

	return toast;
    }
}
