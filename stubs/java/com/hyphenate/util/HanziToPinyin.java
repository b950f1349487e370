/*
 * Stand-in for the Hyphenate IM SDK's HanziToPinyin (not served by any registry). Each character
 * becomes one token: Latin letters and digits stay as they are, Chinese characters get their
 * pinyin through ICU's "Han-Latin" transliterator, and anything it cannot spell in Latin letters
 * (or every non-Latin character when ICU is missing) gets "#".
 */
package com.hyphenate.util;

import java.text.Normalizer;
import java.util.ArrayList;

public class HanziToPinyin {
    private static final HanziToPinyin INSTANCE = new HanziToPinyin();
    private Object transliterator;
    private boolean transliteratorTried;

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;

        public Token() {
        }

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    public static HanziToPinyin getInstance() {
        return INSTANCE;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null) {
            return tokens;
        }
        int i = 0;
        while (i < input.length()) {
            int cp = input.codePointAt(i);
            String source = new String(Character.toChars(cp));
            i += Character.charCount(cp);
            if (cp < 128) {
                tokens.add(new Token(Token.LATIN, source, source));
                continue;
            }
            String pinyin = toLatin(source);
            if (pinyin.isEmpty()) {
                tokens.add(new Token(Token.UNKNOWN, source, "#"));
            } else {
                tokens.add(new Token(Token.PINYIN, source, pinyin.toUpperCase()));
            }
        }
        return tokens;
    }

    /** Latin letters for the character, without tone marks; "" when there are none. */
    private String toLatin(String source) {
        android.icu.text.Transliterator t = transliterator();
        if (t == null) {
            return "";
        }
        String latin = Normalizer.normalize(t.transliterate(source), Normalizer.Form.NFD)
                .replaceAll("[^A-Za-z]", "");
        return latin;
    }

    private synchronized android.icu.text.Transliterator transliterator() {
        if (!transliteratorTried) {
            transliteratorTried = true;
            try {
                transliterator = android.icu.text.Transliterator.getInstance("Han-Latin");
            } catch (RuntimeException | LinkageError e) {
                transliterator = null;
            }
        }
        return (android.icu.text.Transliterator) transliterator;
    }
}
