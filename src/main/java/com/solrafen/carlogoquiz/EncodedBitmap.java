package com.solrafen.carlogoquiz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class EncodedBitmap {
    public EncodedBitmap(String id, Context c){
        String id_lowercase = id.toLowerCase();
        // Raw resource names are lowercase, so the id is lowered first. An unknown name yields 0,
        // and openRawResource then throws.
        int resid = c.getResources().getIdentifier("raw/"+id_lowercase, "raw",
                c.getPackageName());
        InputStream is = c.getResources().openRawResource(resid);
        byte inputData[] = null;
        try {
            inputData = StreamUtils.readAll(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //now we have the byte array, try to decode
        for (int i=0; i < KeyAssembler.seed.length; i++)
            inputData[i] = (byte)(inputData[i] ^ KeyAssembler.seed[i]);

        // Only the first seed.length bytes are XORed, so the file must be at least that long.
        // decodeByteArray returns null if the bytes are no image.
        bitmap = BitmapFactory.decodeByteArray(inputData,0,inputData.length);

    }
    public Bitmap getBitmap() {return bitmap;}
    private Bitmap bitmap;
}
