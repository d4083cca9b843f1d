package com.welravia.videodownloader.parser;

public class StringDecoder {
    /*
	Shifts every character down by 3 and adds the results
	alternately to the end and to the front of the output.
	*/
    public static String decodeShift(String result) {
        String dropNumbers = "";
        int ii = 0;
        int back = -1;
        for (int i = 0; i < result.length(); i++) {
            new StringBuffer();
            char m = (char) (result.charAt(i) - 3);
            while (true) {
                if (ii % 2 == 0) {
                    dropNumbers = dropNumbers + m;
                    if (ii > back) {
                        break;
                    }
                    back--;
                } else {
                    dropNumbers = m + dropNumbers;
                    if (ii > back) {
                        break;
                    }
                    back--;
                }
                ii++;
            }
            ii++;
            back++;
        }
        return dropNumbers;
    }

    public static String stripPathSegments(String number) {
        for (int i = 0; i < 3; i++) {
            number = number.substring(number.indexOf("/") + 1);
        }
        return number;
    }

    /*
	Reads the input as pairs of hex digits and adds the characters
	alternately to the end and to the front of the output.
	*/
    public static String decodeHex(String number) {
        String dropNumbers = "";
        int back = -1;
        int ii = 0;
        for (int i = 0, v = 1; i < number.length() && v < number.length(); i = i + 2, v = v + 2) {
            char k = (char) Integer.parseInt(new StringBuffer().append("" + number.charAt(i)).append("" + number.charAt(v)).toString(), 16);
            while (true) {
                if (ii % 2 == 0) {
                    dropNumbers = dropNumbers + k;
                    if (ii > back) {
                        break;
                    }
                    back--;
                } else {
                    dropNumbers = k + dropNumbers;
                    if (ii > back) {
                        break;
                    }
                    back--;
                }
                ii++;
                i += 2;
                v += 2;
            }
            ii++;
            back++;
        }
        return dropNumbers;
    }
}
