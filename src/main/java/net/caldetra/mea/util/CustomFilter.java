package net.caldetra.mea.util;

import android.text.InputFilter;
import android.text.Spanned;

public final class CustomFilter {

    /**
     * Removes only the first SURROGATE or OTHER_SYMBOL char and the char after it, then returns.
     * Example: "ab" + surrogate pair + "c" gives "abc".
     */
    public static String filterEmoji(String txt){
        char[] chars = txt.toCharArray();

        for(int i =0;i<chars.length;i++){
            char currentChar = chars[i];
            int currentCharType = Character.getType(currentChar);
            if(currentCharType==Character.SURROGATE||currentCharType==Character.OTHER_SYMBOL){
                //found emoji
                if(i<=1&&txt.length()<=1){
                    txt = "";
                } else {
                    int emojiCharCount = Math.min(2, txt.length() - i);
                    String txtPart1 = txt.substring(0,i);
                    String txtPart2 = txt.substring((i+emojiCharCount),txt.length());
                    txt = txtPart1 + txtPart2;
                }
                return txt;
            }
        }
        return  txt;
    }

    /**
     * Only the first match in the inserted text is removed. A text without a match is returned
     * unchanged.
     */
    public static InputFilter getEmojiInputFilter(){
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                //Source end sais it is counting "emoji sign" as two so in this 2 numbers is included one emoji which needs to be filtered out
                if(end!=0){
                    char[] chars = source.toString().toCharArray();

                    for(int i =0;i<chars.length;i++){
                        char currentChar = chars[i];
                        int currentCharType = Character.getType(currentChar);
                        if(currentCharType==Character.SURROGATE||currentCharType==Character.OTHER_SYMBOL){
                            //found emoji
                            if(i<=1 && end <=1 ){
                                // if it is at beginning or is one sign after last emoji
                                source = "";
                            } else {
                                int emojiCharCount = Character.isHighSurrogate(currentChar) ? 2 : 1;
                                // Removes two chars for a surrogate pair or when the match lies within
                                // two chars of end, otherwise one, never past end. Example: "ab" +
                                // surrogate pair, end 4, i 2 gives "ab".
                                if(end<=i+2){
                                    emojiCharCount= Math.min(2, end - i);
                                }

                                String txtPart1 = source.toString().substring(0,i);
                                String txtPart2 = source.toString().substring((i+emojiCharCount),end);

                                source = txtPart1 + txtPart2;
                            }
                            return source;
                        }
                    }
                }
                return source;
            }
        };
    }
}
