/*
 * Scans a page body for a url that starts right after startMarker and ends at the next quote. It
 * removes characters at the positions listed in removeIndices and puts prefix in front, which
 * gives extractedUrl. If nameMarker is non-empty, it also takes a quoted value near that marker as
 * resultUrl and appends a quoted title found after titleMarker. If startMarker is absent, only
 * found is set, to whether the page is not an error page. parse returns false on every path and
 * swallows exceptions, so a failure part way through leaves fields partly set.
 */
package com.welravia.videodownloader.model;

import android.text.TextUtils;

import com.welravia.videodownloader.helper.DeviceUtils;
import com.welravia.videodownloader.network.CacheableResponse;

public class PageUrlParser implements CacheableResponse {
	private final String prefix;
	private final String removeIndices;
	private String resultUrl;
	private String extractedUrl;
	private String startMarker;
	private String nameMarker;
	private String titleMarker;
	/**
	 * found is assigned only when startMarker is missing from the body.
	 */
	public boolean found;
	public PageUrlParser(String removeIndices, String prefix, String startMarker, String nameMarker, String titleMarker) {
		this.prefix = prefix;
		this.startMarker = startMarker;
		this.nameMarker = nameMarker;
		this.titleMarker = titleMarker;
		this.removeIndices = removeIndices;
	}

	/**
	 * removeIndices holds ascending positions in the original url, separated by "&". Each removal
	 * shifts later characters left by one, so i is subtracted: for "abcdef" and "1&3", removing
	 * index 1 gives "acdef", and then index 3-1=2 removes "d", which leaves "acef". An entry that
	 * is not a number throws, and parse catches it.
	 */
	private String rebuildUrl(String url, String startMarker, String prefix, String removeIndices){
		if(removeIndices!=null){
			String[] parts = removeIndices.split("&");
			for (int i = 0; i < parts.length; i++) {
				int nb = Integer.parseInt(parts[i]);
				nb -= i;  
				url = url.substring(0, nb) + url.substring(nb+1);
			} 
		}
		return prefix + url;
	}

	public String getExtractedUrl() {
		return extractedUrl;
	}


	public String getResultUrl() {
		return resultUrl;
	}

	@Override
	public boolean isCacheable() {
		return false;
	}

	@Override
	public boolean parse(String body) {
		try{
			String content = body;
			int pos = content.indexOf(startMarker);

			if(pos==-1){
				found = DeviceUtils.isNotErrorPage(content);
			}else{
				// The url starts just after the marker, so the marker text itself is not included.
				pos+= startMarker.length();

				int doubleQuotePos = content.indexOf("\"", pos);
				int singleQuotePos = content.indexOf("'", pos);
				// The url ends at the first quote of either kind; a kind that is absent is passed
				// over. With neither, substring throws and the catch leaves the fields unchanged.
				int endPos = singleQuotePos==-1 || (doubleQuotePos>-1 && doubleQuotePos<singleQuotePos)?doubleQuotePos:singleQuotePos;           
				try{
					extractedUrl = content.substring(pos,endPos); 
					extractedUrl = rebuildUrl(extractedUrl, startMarker, prefix, removeIndices);
					if(nameMarker!=null){
						if(!TextUtils.isEmpty(nameMarker)){
							pos = content.indexOf(nameMarker);
							// The value is the single-quoted text whose closing quote is the first
							// single quote after the marker; it is trimmed, and it is used only if
							// it starts with "http". Otherwise the same extraction is done with
							// double quotes.
							String partName = content.substring(content.lastIndexOf("'",content.indexOf("'", pos)-1)+1,content.indexOf("'", pos)).trim();
							if(partName.startsWith("http"))
								resultUrl = partName;
							else {
								partName = content.substring(content.lastIndexOf("\"",content.indexOf("\"", pos)-1)+1,content.indexOf("\"", pos)); 
								resultUrl = partName;
							}
							if(titleMarker!=null){
								pos = content.indexOf(titleMarker);
								// The title is the text between the first two double quotes from
								// titleMarker up to the next ";". It is appended only when
								// non-empty.
								String line = content.substring(pos,content.indexOf(";", pos));
								int a = line.indexOf("\"");
								int b = line.indexOf("\"",a+1);
								String title = line.substring(a+1, b);
								if(title!=null){
									if(!title.isEmpty())
										resultUrl += title;
								}
							}
						}
					}
				}catch(Exception e){	
				}
			}
		}catch(Exception e){
		}
		return false;
	}

}
