/*
 * Creates a named folder at the root of external storage. It tries fixed sdcard paths when storage
 * is not reported as mounted.
 */
package com.evmeria.folder;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CreateFolder

{

    Context contextFolder;

    public CreateFolder(Context context){
        this.contextFolder = context;
    }

    public boolean createFolder(String folderName){

        // The result is true only when the folder already existed on mounted storage. A newly
        // created folder, an unmounted state or an exception all give false.
        boolean status = false;
        try{
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                File folder = new File(Environment.getExternalStorageDirectory(), folderName);

                if(!folder.exists())
                {
                    status=false;
                    folder.mkdir();
                }
                else
                {
                    status=true;
                }


            }
            else if (!new File("/sdcard/"+folderName).mkdir()){
                new File("/mnt/sdcard/"+folderName).mkdir();
            }
            return status;
        }catch (Exception e) {
            return false;
        }
    }

}
