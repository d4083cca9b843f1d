/*
 * Parses a JSON string into a search URL, a title and a list of MediaInfo entries. Whether any app
 * named in "apps" is installed chooses between the "isearch"/"istr" and "dsearch"/"dstr" keys. The
 * same answer also decides whether entries marked inverted are kept. Each entry's optional "dmsg"
 * names another root key, whose text becomes that entry's notification message.
 */
package com.welravia.downloaderlib.entity;

import com.welravia.downloaderlib.config.DownloadUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListResponse {
 public String searchUrl;
 public String title;
 public ArrayList<MediaInfo> items ;

 /**
  * Throws JSONException if the text is not an object, "list" is missing, or an entry lacks "u".
  * Other entry fields fall back to 0 or an empty string through optInt and optString.
  */
 public static AppListResponse parse(String jsonStr) throws JSONException {
  JSONObject jRoot = new JSONObject(jsonStr);
  AppListResponse appListResponse = new AppListResponse();
  appListResponse.items = new ArrayList<MediaInfo>();


  boolean apps = false;
  if (jRoot.has("apps")) {
   apps = DownloadUtils.isAnyAppInstalled(jRoot.getString("apps"));
  }


  /*---------------- Search url and title ---------------------*/
  if (apps) {
   if (jRoot.has("isearch")) {
    appListResponse.searchUrl = jRoot.getString("isearch");
   }
   if (jRoot.has("istr")) {
    appListResponse.title = jRoot.getString("istr");
   }
  } else {
   if (jRoot.has("dsearch")) {
    appListResponse.searchUrl = jRoot.getString("dsearch");
   }
   if (jRoot.has("dstr")) {
    appListResponse.title = jRoot.getString("dstr");
   }
  }

  JSONArray jList = jRoot.getJSONArray("list");
  for (int i = 0; i < jList.length(); i++) {
   JSONObject jItem = jList.getJSONObject(i);
   int th = jItem.optInt("th");
   boolean isInvert = jItem.optInt("inv") == 1;
   String t = jItem.optString("t");
   String d = jItem.optString("d");
   String u = jItem.getString("u");
   String lu = jItem.optString("lu");
   boolean isAudioOnly = jItem.optInt("ia") == 1;
   boolean isUrl = jItem.optInt("surl") == 1;
   boolean isSportsUrl = jItem.optInt("sports_url") == 1;
   boolean isInstaItem = jItem.optInt("ii") == 1;
   // "dmsg" holds a key into the root object, not the message itself: dmsg "m1" with root
   // "m1":"Update" gives notifymsg "Update", and an empty value becomes null.
   String url =
     jItem.has("dmsg") ? jItem.getString("dmsg") : null;
   String notifymsg =
     (url != null && jRoot.has(url)) ? jRoot.getString(url) : null;
   if (notifymsg != null && notifymsg.isEmpty()) {
    notifymsg = null;
   }

   // Plain entries are always kept. Inverted ones are kept when an app is installed, and otherwise
   // only when th is positive and DownloadUtils.isTimeExpired(th) is true.
   if (!isInvert) {
    appListResponse.items.add(new MediaInfo(t, d, u, lu, isAudioOnly, isInstaItem,
      notifymsg, isUrl, isSportsUrl));
   } else {
    if (apps) {
     appListResponse.items.add(new MediaInfo(t, d, u, lu, isAudioOnly,
       isInstaItem, notifymsg, isUrl, isSportsUrl));
    } else if (th > 0 && isValidThreshold(th)) {
     appListResponse.items.add(new MediaInfo(t, d, u, lu, isAudioOnly,
       isInstaItem, notifymsg, isUrl, isSportsUrl));
    }

   }
  }

  return appListResponse;
 }

 /**
  * Zero gives true, a positive value defers to isTimeExpired, and a negative value gives false.
  * The caller already requires th > 0, so only the middle branch matters there.
  */
 private static boolean isValidThreshold(int th) {
  if (th == 0) {
   return true;
  } else if (th > 0) {
   return DownloadUtils.isTimeExpired(th);
  }
  return false;
 }
}
