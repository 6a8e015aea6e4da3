/*
 * Replacement of the AndDown markdown library, which no registry here serves: it hands
 * markdownToHtml on to org.commonmark.
 */
package com.commonsware.cwac.anddown;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class AndDown {

    public String markdownToHtml(String raw) {
        return HtmlRenderer.builder().build().render(Parser.builder().build().parse(raw == null ? "" : raw));
    }
}
