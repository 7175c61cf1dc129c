/*
 * Builds an array of uppercase letters derived from one input letter, each a fixed step past the
 * previous one.
 */
package com.solrafen.carlogoquiz;

public class LetterShift {
    public static char[] shiftLetters(char letter, int amountOfLetters) {
        int letterAsInt = letter;


        if (letterAsInt > 90)
            letterAsInt = letterAsInt - 'a' + 'A';

        char[] ret = new char[amountOfLetters];

        for(int i =0; i< amountOfLetters; i++){
            // The offset starts at 7 and grows by 3 per slot, with 26 subtracted until the value
            // is at most 90. For example, 'Z' (90) in slot 0 gives 97, which wraps to 71, 'G'.
            int k = letterAsInt + 7 + (i * 3);
            while(k > 90){
                k -= 26;
            }
            ret[i] = (char)k;
        }


        return ret;
    }

}
