package net.caldetra.mea.util;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * List support for Html.fromHtml: ul/ol/li where the framework leaves them to the handler (below
 * API 24), and the custom tag customli, which Utils.transformHtmlTags puts in place of the li of
 * ordered lists from API 24 on, so they get numbers ("1. ", "2. ") instead of bullets.
 */
public class HtmlTagHandler implements Html.TagHandler {

    private static final int BULLET = -1;
    /**
     * One entry per open list: the next number of an ol, or BULLET for an ul.
     */
    private final Deque<Integer> mLists = new ArrayDeque<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        switch (tag.toLowerCase()) {
            case "ul":
            case "ol":
                if (opening) {
                    mLists.push(tag.equalsIgnoreCase("ol") ? 1 : BULLET);
                } else if (!mLists.isEmpty()) {
                    mLists.pop();
                }
                newLine(output);
                break;
            case "li":
            case "customli":
                newLine(output);
                if (opening) {
                    for (int i = 1; i < mLists.size(); i++) {
                        output.append("    ");
                    }
                    Integer next = mLists.peek();
                    if (next == null || next == BULLET) {
                        output.append("\u2022 ");
                    } else {
                        output.append(String.valueOf(next)).append(". ");
                        mLists.pop();
                        mLists.push(next + 1);
                    }
                }
                break;
            default:
                break;
        }
    }

    private static void newLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append("\n");
        }
    }
}
