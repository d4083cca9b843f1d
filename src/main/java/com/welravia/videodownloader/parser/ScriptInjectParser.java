/*
 * Finds up to five fragments of a page between a start marker and an end marker, then injects a
 * script built from one of them into the original HTML. The constructor fixes the markers, the
 * template, the insertion point and the index of the fragment to use. parse keeps the page in html
 * and searches a copy without newlines and spaces; afterwards getHtml and getValues return the
 * page and the fragments.
 */
package com.welravia.videodownloader.parser;

import com.welravia.videodownloader.network.CacheableResponse;

import java.util.ArrayList;

public class ScriptInjectParser implements CacheableResponse {

    private final String startMarker;
    private final String endMarker;
    private final String template;
    private String html;
    private int index;
    private String insertBefore;
    private ArrayList<String> values;

    public ScriptInjectParser(String startMarker, String endMarker, String insertBefore, String template, int index) {
        this.startMarker = startMarker;
        this.endMarker = endMarker;
        // The script is placed before this text, which defaults to "</body>".
        this.insertBefore = insertBefore!=null?insertBefore:"</body>";
        this.index = index;
        this.template = template;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    public String getHtml() {
        return html;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    @Override
    public boolean parse(String result) {
        html = result;
        String compactHtml = html.replaceAll("\n","").replaceAll(" ","");
        String _startMarker = startMarker != null? startMarker : "\"file\":";
        String _endMarker = endMarker != null? endMarker : ")";
        int start = compactHtml.indexOf(_startMarker);
        ArrayList<String> values = new ArrayList<>();
        int limit = 0;
        while (start > -1 && limit < 5) {
            int nextMarker = compactHtml.indexOf(_endMarker, start);
            if(nextMarker > start) {
                int end = nextMarker + _endMarker.length();
                // The fragment keeps the end marker; with the default markers, `"file":foo(x)`
                // gives "foo(x)".
                String value = compactHtml.substring(start + _startMarker.length(), end);
                values.add(value);
                start = compactHtml.indexOf(_startMarker, end);
                limit++;
            }else {
                // The search stops once no end marker follows the current start marker.
                break;
            }
        }
        // Nothing is injected, and getValues stays null, unless there are more fragments than
        // index; for example, index 1 needs at least two fragments.
        if(!values.isEmpty() && values.size() > index){
            this.values = values;
            String value = values.get(index);
            String injectScript = "<script>window.HTMLOUT.processHTML("+value+")</script>";
            if(template != null && !template.trim().isEmpty()){
                // A non-blank template replaces the default script, with each "%%funcplacehold%%"
                // set to the chosen fragment.
                injectScript = template.replace("%%funcplacehold%%", value);
            }
            // The script goes in front of every occurrence of insertBefore; if there is none, html
            // is unchanged.
            html = html.replace(insertBefore, injectScript + insertBefore);
        }
        return false;
    }
}
