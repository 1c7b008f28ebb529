package xyz.sellevia.element;

/**
 * Texts of the template file and of the license messages, by fixed index. Entry 0 is the header
 * line that TemplateParser.readVersion reads back, entries 4 and 5 the dashed and compact date
 * patterns. The tags (6 to 14) are tokens whose String.hashCode() is the code that
 * DocTemplate.parse matches. Labels and messages are opaque tokens.
 */
final class TemplateStrings
{
    static final String[] TEXTS = {
        "%1% %2%='%3%'>",  // 0: header line: %1% opening word, %2% VER, %3% version
        "TS1",
        "TS2",
        "TS3",
        "yyyy-MM-dd HH:mm:ss",  // 4: dashed date pattern (creation and last change dates)
        "yyyyMMddHHmmss",  // 5: compact date pattern (dates read without dashes)
        "TS6_0Wudrau",  // 6: tag: creation date
        "TS7_Tra1tdw",  // 7: tag: last change date
        "TS8_AFa3wug",  // 8: tag: issuer (product name and version)
        "TS9_6ywpnfe",  // 9: tag: license type
        "TS10_0ZzA2yr",  // 10: tag: licensees
        "TS11_6wmywrq",  // 11: tag: author
        "TS12_1sxucrr",  // 12: tag: version
        "TS13_8dgyyua",  // 13: tag: license info
        "TS14_08tdkta",  // 14: tag: checksum
        "TS15",
        "TS16",
        "TS17",
        "TS18",
        "TS19",
        "TS20",
        "TS21",
        "TS22",
        "TS23",
        "TS24",
        "TS25",
        "TS26",
        "TS27",
        "TS28",
        "TS29",
        "TS30",
        "TS31",
        "TS32",
        "TS33",
        "TS34",
        "TS35",
        "TS36",
        "TS37",
        "TS38",
        "TS39",
        "TS40",
        "TS41",
        "TS42",
        "TS43",
        "TS44",
        "TS45",
        "TS46",
        "TS47",
        "TS48",
        "TS49",
        "TS50",
        "TS51",
        "TS52",
        "TS53",
        "TS54",
        "TS55",
        "TS56",
        "TS57",
        "TS58",
    };
    
    /**
     * With html the text is escaped for HTML, otherwise it is returned as it is.
     */
    static String escape(String text, boolean html)
    {
        return (html? xyz.sellevia.util.StringUtil.escapeHtml(text): text);
    }
    
    /**
     * With html the line breaks of the message become &lt;br&gt; tags, otherwise it is returned as
     * it is.
     */
    static String formatMessage(String msg, boolean html)
    {
        return (html? xyz.sellevia.util.StringUtil.newlinesToBr(msg): msg);
    }
}
