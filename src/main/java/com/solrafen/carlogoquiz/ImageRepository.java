package com.solrafen.carlogoquiz;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Singleton holding quiz entries read from R.raw.fail. The arrays hold at most 120 entries, and
 * more throws while loading.
 */
public class ImageRepository {

    private static final String[] choiceLabels = {"a","b","c","d"};

    private static ImageRepository instance = null;

    private String [] questions  = new String[120]; //an array of questions words

    private String [][] options; //a two dim array for possible options
    
    private String [] answers = new String [120]; //an array containing the solutions to quest


    private int lastIndex; //index that is set to position of last element of arrays above

    private ImageRepository(Context c) {

        options = new String[120][4];

        InputStream is = c.getResources().openRawResource(R.raw.fail);
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line;
        int idx = 0;
        int wordPosition = 0;

        try {
            while ((line = br.readLine()) != null) {

                // Blank lines are skipped so they never count as one of an entry's two lines.
                if (line.trim().isEmpty()) continue;

                if ( wordPosition == 0 ) { //question
                    // Questions stay encoded and are decoded on every getQuestion call, while
                    // answers are decoded once here.
                    questions[idx] = line;
                } else
                if ( wordPosition == 1 ) { //answer
                    answers[idx] = decodeString(line);
                }
                wordPosition++;
                if ( wordPosition == 2 ) { idx++; wordPosition = 0;} //each entry spans two non-empty lines
            }

            br.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // A trailing question without an answer line is not counted. An empty file gives -1, so
        // every lookup returns null.
        lastIndex = idx - 1;

    }

    /**
     * Not synchronized. The Context of the first call is the one the file is read with.
     */
    public static ImageRepository getInstance(Context c) {
        if (instance == null) {
            instance = new ImageRepository(c);
        }
        return instance;
    }


    /**
     *  method to decode an obfuscated string by shifting every character down by 4
     */
    private String decodeString(String unreadable) {
        // For example 'e' (101) becomes 'a' (97).
        char [] array = unreadable.toCharArray();

        for (int i=0;i<array.length;i++) {
            array[i] -= 4;
        }
        return String.valueOf(array);
    }


    /**
     * method to return the question according to the index
     * @param index index of questions to return
     * @return string word of question
     */
    public String getQuestion(int index) {

        if (index > lastIndex)
            return null;
        return decodeString(questions[index]).toUpperCase();

    }

    /**
     * method to return the images for a question
     * @param questionIndex for which question the images should be returned
     * @return an array of 4 slots, of which only the first holds the image of the answer
     */
    public EncodedBitmap[] getImages(int questionIndex, Context c) {

        // Only the upper bound is checked, so callers must pass a non-negative index.
        if (questionIndex > lastIndex)
            return null;

        EncodedBitmap [] optionsReturn = new EncodedBitmap [4];

        // The decoded answer doubles as the raw resource name of the image.
        String answer = answers[questionIndex];
        for (int i=0;i<1;i++) {
            optionsReturn[i] = new EncodedBitmap(answer,c);
        }

        return optionsReturn;
    }

}
